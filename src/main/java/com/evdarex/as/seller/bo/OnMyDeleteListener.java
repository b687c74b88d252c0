/*
 * Two callbacks, one for delete and one for update, each given the tapped View, the position and
 * the affected price entry.
 */
package com.evdarex.as.seller.bo;

import android.view.View;

public interface OnMyDeleteListener {
	public void onDeleteClick(View view, int position, NormsPricesBean normsPricesBean);
	public void onupdateClick(View view, int position, NormsPricesBean normsPricesBean);
}
