/*
 * Wraps product categories in two levels: the result's data field holds a nested object whose list
 * holds the ProductTypeInfo entries.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class GetProductTypesResult extends BaseData{
	
	public class GetProductTypesData extends BaseData{
		private static final long serialVersionUID = 1L;
		public List<ProductTypeInfo> productTypes;//分类数据
	}
	

	private static final long serialVersionUID = 1L;

	
	public GetProductTypesData data;

}
