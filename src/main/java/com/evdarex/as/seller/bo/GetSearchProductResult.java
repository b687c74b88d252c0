/*
 * Wraps a product search: data holds the matching products and the result count, which is kept as
 * a string rather than a number.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class GetSearchProductResult extends BaseData{

	private static final long serialVersionUID = 1L;
	public ProductData data;

	public class ProductData extends BaseData {
		private static final long serialVersionUID = 1L;
		public List<ProductInfo> products;//商品数据集合
		public String resultNum; //查询结果数量
	}

}
