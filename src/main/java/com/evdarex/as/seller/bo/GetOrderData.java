/*
 * Carries the list of orders, each a MyOrderInfo; the list is null until assigned.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class GetOrderData extends BaseData {

	private static final long serialVersionUID = 1L;

	public List<MyOrderInfo> orders;// 订单数据集合
}
