/*
 * Holds the two ids that select a quote list: a product type id and a spec value id.
 */
package com.evdarex.as.seller.bo;

import java.io.Serializable;

public class GetQuoteListParams implements Serializable {
	private static final long serialVersionUID = 1L;

	public String normsTypeId;//商品类型id  参数1
	public String normsValueId;//商品规格值id  参数2
	
	/**
	 * Prints both ids in one line; an unset id shows as null.
	 */
	@Override
	public String toString() {
		return "GetQuoteListParams [normsTypeId=" + normsTypeId + ", normsValueId="
				+ normsValueId + "]";
	}

}
