package com.evdarex.as.seller.bo;

import android.view.View;

/**
 * Has two abstract methods, so a lambda cannot implement it. Implementers must supply both.
 */
public interface OnMyDeleteListener {
	public void onDeleteClick(View mView, int pos, NormsPricesBean mnormsPricesBean);
	public void onupdateClick(View mView, int pos, NormsPricesBean mnormsPricesBean);
}
