/*
 * Describes one banner by its id, picture and the product it links to, all kept as strings.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

public class BannerInfo extends BaseData {
	private static final long serialVersionUID = 7757060276927171651L;
	public String bannerId;   //'banner图片编号',
	public String bannerPic;  //'图片地址',
	public String productId;  //'商品ID',

	/**
	 * Prints all three fields in one line; a field that was never set shows as the text null.
	 */
	@Override
	public String toString() {
		return "BannerInfo [bannerId=" + bannerId + ", bannerPic=" + bannerPic
				+ ", productId=" + productId + "]";
	}
	
}
