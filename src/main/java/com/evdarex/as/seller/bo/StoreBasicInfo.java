/*
 * Store profile and counters in one object: picture, id, introduction, instructions, address,
 * delivery type, and counts for followers, volume, products, pending payments, refunds, comments
 * and praise, all strings.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

public class StoreBasicInfo extends BaseData {

	private static final long serialVersionUID = -292808251523292963L;

	public String backgroundPic;
	public String storeId;
	public String storeIntroduce;
	// 粉丝数
	public String followerNum;
	// 成交量
	public String volume;
	// 商票数量
	public String productNum;
	public String purInstructions;
	public String overseasAddress;
	// 配送方式
	public String deliveryType;
	// 待付款数量
	public String payNum;
	// 退款数量
	public String refundNum;
	// 评价数量
	public String countComment;
	// 好评率
	public String praiseNum;

}
