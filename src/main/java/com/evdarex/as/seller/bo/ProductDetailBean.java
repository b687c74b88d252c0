/*
 * Wraps one product detail in data. toString uses that object's own toString, or prints null when
 * data is unset.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

public class ProductDetailBean extends BaseData {

	private static final long serialVersionUID = 1L;

	public ProductDetailInfo data;

	@Override
	public String toString() {
		return "ProductDetailBean [data=" + data + "]";
	}

}
