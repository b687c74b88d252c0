package com.evdarex.as.seller.interfaces.result;

import com.evdarex.as.seller.interfaces.http.BaseData;

/**
 * 退款信息
 */
public class GetDrawbackDateResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	public DrawBack data;

	public static class DrawBack extends BaseData {
		private static final long serialVersionUID = 1L;
		public String remark;// 退款原因
		public String refundPic;// 退款图片
		public int refundType;// 0退货退款，其他仅退款
	}
}
