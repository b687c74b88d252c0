/*
 * Callback that receives the id of a chosen product as a string.
 */
package com.evdarex.as.seller.bo;

public interface OnProductListener {

	void onProductListener(String productId);
}
