/*
 * Carries a list of ProductInfo results, null until assigned.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

/**
 * 商家报价查询
 */
public class SearchSellerQuoteInfo extends BaseData{

	private static final long serialVersionUID = 1L;
	
	public List<ProductInfo> products;
	
}
