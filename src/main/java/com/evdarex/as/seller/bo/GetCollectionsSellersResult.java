/*
 * Models a collected-sellers result. Its data field holds a list of entries, each pairing a
 * collect id with a seller, plus a collect count kept as a string. The nested classes are
 * non-static, so each instance belongs to an enclosing instance.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class GetCollectionsSellersResult extends BaseData{
	
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("serial")
	public class CollectSellerListResult extends BaseData{

		@SuppressWarnings("serial")
		public class GetSellerCollects extends BaseData{
			private static final long serialVersionUID = 1L;
			public String collectId; // 收藏id
			public SellerInfo seller; // 商家数据

		}

		private static final long serialVersionUID = 1L;
		public List<GetSellerCollects> collects;
		public String collectNum;
	}
	public CollectSellerListResult data;

}
