/*
 * Gives each picture type a fixed int index from 0 to 2, which is the value PictureItem stores in
 * place of the enum.
 */
package com.evdarex.as.seller.bo;

/**
 * 图片类型：添加按钮、本地图片、网络图片
 */
public enum PictureType {
	ICON(0), LOCAL(1), REMOTE(2);

	private int index;

	PictureType(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
