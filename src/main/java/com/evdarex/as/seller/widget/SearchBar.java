/*
 * EditText kept to one line whose soft keyboard shows a search action, reported to an editor
 * action listener as IME_ACTION_SEARCH.
 */
package com.evdarex.as.seller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * 搜索输入框：单行，软键盘显示“搜索”键
 */
public class SearchBar extends EditText {

	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	}
}
