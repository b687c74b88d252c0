/*
 * Wraps a seller search: data holds the matching sellers and the result count, which is kept as a
 * string rather than a number.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class GetSearchSellerResult extends BaseData{

	private static final long serialVersionUID = 1L;

	public class SellerData extends BaseData {
		private static final long serialVersionUID = 1L;
		public List<SellerInfo> sellers;//商家数据集合
		public String resultNum;//查询结果数量
	}

	public SellerData data;

}
