/*
 * Wraps a list of ProductInfo one level down, so callers reach it through data.products; either
 * level stays null until assigned.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class ProductResult extends BaseData{

	private static final long serialVersionUID = 1L;
	
	public ProductData data;

	/**
	 * Inner class, so a ProductData can only be created through an existing ProductResult
	 * instance.
	 */
	public class ProductData extends BaseData{

		private static final long serialVersionUID = 1L;

		public List<ProductInfo> products;
		
	}
}
