/*
 * Callback that passes a collection type code and its count, with the count given as a string.
 */
package com.evdarex.as.seller.bo;

public interface OnTabsNumberListener {
	 public void onNumberClick(int collectionType,String num);
}
