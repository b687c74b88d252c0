package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class MyOrderInfo extends BaseData{
	private static final long serialVersionUID = -6700286991617969231L; 
	public String deliveryNum;  //送货次数 1继续
	public String takeTime;     //提货日期
	public String userId;       //普通用户ID
	public String payTime;       //付款时间
	public String orderId;       //订单ID
	public String totalPrice;       //总额
	public String orderNo;       //订单号
	/**
	 * Left unset this is 0, which is neither of the listed pay types.
	 */
	public int payType;       //  1 现金 2 美元
	/**
	 * Left unset this is 0, the first listed state. A default object therefore looks like a real
	 * status.
	 */
	public int refundType;       //0 为充值，1退款中，2已退款，3退款失败,4申请解冻',
	public String createTime;
	public String totalNum;//商品数量
	
	public int takeDay;      //提货时选择的天数 1 2 3
	public int orderType;    //0全款 , 1尾款
	/**
	 * An unset int is 0, which this field's scale reads as not set.
	 */
	public int isSetTake;    //是否设置提货日期：0未设置，1已设置 
	public String deliveryType;  //运输类型
	public CommentInfo comment;  //评论信息
	
	public AddressData address;
	
	public List<SellerInfo> sellers;  //商家
}
