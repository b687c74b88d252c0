/*
 * Callback that receives the id of a chosen seller as a string.
 */
package com.evdarex.as.seller.bo;

public interface OnSellerListener {
	public void onSellerClick(String sellerId);
}
