/*
 * Carries one product id string, null until set.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

public class ScanData extends BaseData{

	private static final long serialVersionUID = 7977907704387204016L;
	
	public String productId;

}
