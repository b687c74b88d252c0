/*
 * Holds one ImageView reference for a list cell's view cache.
 */
package com.evdarex.as.seller.adaper;

import android.widget.ImageView;

class ItemViewCache {
	public ImageView imageView;

}
