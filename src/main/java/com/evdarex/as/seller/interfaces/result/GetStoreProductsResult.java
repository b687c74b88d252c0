package com.evdarex.as.seller.interfaces.result;

import com.evdarex.as.seller.bo.ProductQuoteInfo;
import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

/**
 * 店铺商品
 */
public class GetStoreProductsResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	public GetStoreProductsData data;

	public static class GetStoreProductsData extends BaseData {
		private static final long serialVersionUID = 1L;
		public List<ProductQuoteInfo> products;
		public String productNum;
	}
}
