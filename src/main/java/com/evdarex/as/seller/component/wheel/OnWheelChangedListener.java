package com.evdarex.as.seller.component.wheel;

/**
 * 滚轮当前条目改变的监听
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
