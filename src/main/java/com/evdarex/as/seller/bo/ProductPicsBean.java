/*
 * Describes one product picture by its picture id, product id and address, with a list of labels
 * attached to it.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class ProductPicsBean extends BaseData {

	private static final long serialVersionUID = 1L;

	public String pictureId; // 图片id',
	public String productId; // 产品id',
	public String picAddress; // 图片地址',
	public List<LabelBean> labels;// 标签

	/**
	 * Prints all four fields; the labels list is printed through each LabelBean's toString.
	 */
	@Override
	public String toString() {
		return "ProductPicsBean [pictureId=" + pictureId + ", productId="
				+ productId + ", picAddress=" + picAddress + ", labels="
				+ labels + "]";
	}


}
