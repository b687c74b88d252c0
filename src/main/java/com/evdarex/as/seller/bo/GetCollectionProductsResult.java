/*
 * Models a collected-products result. Its data field holds a list of entries, each with a user id,
 * a collect id and a product, plus a collect count kept as a string. The nested classes are
 * non-static and so belong to enclosing instances.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class GetCollectionProductsResult extends BaseData{
	private static final long serialVersionUID = 1L;
	
	public class CollectProductListResult extends BaseData{
		
		public class GetCollectsProduct extends BaseData{
			private static final long serialVersionUID = 1L;
			
			public String userId;//用户id
			public String collectId;//收藏商品id
			public ProductInfo product;//商品数据
		}

		private static final long serialVersionUID = 1L;
		
		public List<GetCollectsProduct> collects;
		public String collectNum;
	}
	
	public CollectProductListResult data;

}
