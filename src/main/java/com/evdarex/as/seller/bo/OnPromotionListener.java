/*
 * Callback that receives the whole ActivityInfo of a tapped promotion, not just its id.
 */
package com.evdarex.as.seller.bo;

public interface OnPromotionListener {
	public void onPromotonClick(ActivityInfo activityInfo);
}
