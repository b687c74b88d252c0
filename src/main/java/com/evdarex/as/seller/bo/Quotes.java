/*
 * One price quote: price id and price as strings, an int number, a start time and the SellerInfo
 * behind it.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

public class Quotes extends BaseData{
	
	private static final long serialVersionUID = 1L;
	
	public String salePriceId;
	public String salePrice;
	public int number;
	public String beginTime;
	public SellerInfo seller;
	
	/**
	 * Embeds the seller's full toString output, so the result grows with that seller's products
	 * and product types.
	 */
	@Override
	public String toString() {
		return "Quotes [salePriceId=" + salePriceId + ", salePrice="
				+ salePrice + ", number=" + number + ", beginTime=" + beginTime
				+ ", seller=" + seller + "]";
	}
	
}
