package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

public class ProductQuoteInfo extends BaseData {
	private static final long serialVersionUID = -1551381525315654940L;
	
	public String productPic; //商品图片
	
	public String productId;      //商品id
	public String quotedPrice;    //报价
	/**
	 * Dates are kept as Strings here, unlike the long timestamps in NormsPricesBean.
	 */
	public String startTime;      //开始时间 年月日
	public String endTime;       //结束时间 年月日
	public String soldNum;       //已经售出的数量
	public String surplusNum;    //剩余数量
	public String productName;    //商品名字
	public String salePriceId;     //规格和价格的编号
	/**
	 * Left unset this is 0, which reads as neither editable nor deletable.
	 */
	public int type;             //0为不可修改和删除， 1 为可修改 和 删除
}
