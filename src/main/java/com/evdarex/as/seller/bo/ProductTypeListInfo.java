/*
 * Carries a list of ProductTypeInfo entries; the list is null until assigned.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class ProductTypeListInfo extends BaseData {

	private static final long serialVersionUID = 1L;
	
	public List<ProductTypeInfo> productTypes;
	
}
