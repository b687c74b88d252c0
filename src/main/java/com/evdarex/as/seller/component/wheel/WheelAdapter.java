package com.evdarex.as.seller.component.wheel;

/**
 * 滚轮的数据
 */
public interface WheelAdapter {
	/** 条目数 */
	int getItemsCount();

	/** 第index个条目的文字，越界时为null */
	String getItem(int index);

	/** 最长条目的字数（决定滚轮宽度） */
	int getMaximumLength();
}
