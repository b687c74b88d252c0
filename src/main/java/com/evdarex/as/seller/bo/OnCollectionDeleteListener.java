/*
 * Callback for a delete tap, given the tapped View and the item's list position.
 */
package com.evdarex.as.seller.bo;

import android.view.View;

public interface OnCollectionDeleteListener {
	public void onDeleteClick(View view, int position);
}
