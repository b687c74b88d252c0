/*
 * Describes one picture slot as a path plus a type index taken from PictureType, with a local
 * picture as the default type. It is Serializable, so it can travel as a serializable extra.
 */
package com.evdarex.as.seller.bo;

import java.io.Serializable;

/**
 * 图片项
 */
public class PictureItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String imagePath;
	public int imageType = PictureType.LOCAL.getIndex();

	public PictureItem() {
	}

	public PictureItem(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * Sets only the type and leaves imagePath null, for example PictureType.ICON.getIndex() for a
	 * slot with no picture.
	 */
	public PictureItem(int imageType) {
		this.imageType = imageType;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getImageType() {
		return imageType;
	}
}
