/*
 * Wraps one order, a MyOrderInfo, in the order field; the field is null until assigned.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

public class OrderDetailInfo extends BaseData {
	private static final long serialVersionUID = 418018383660780016L;

	public MyOrderInfo order;// 订单数据

}
