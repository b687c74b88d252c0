/*
 * Title bar that inflates a left button, a title and a right button into itself; callers reach the
 * buttons through the getters to set text and clicks, or hide them.
 */
package com.evdarex.as.seller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdarex.as.seller.R;

/**
 * 标题栏：左按钮、标题、右按钮
 */
public class TopMenuBar extends RelativeLayout {
	private Button leftButton;
	private Button rightButton;
	private TextView titleText;

	public TopMenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attached to this layout, which must define title_btn_left, title_btn_right and
		// title_text, otherwise these fields are null.
		LayoutInflater.from(context).inflate(R.layout.whcd_base_view_title_bar, this, true);
		leftButton = findViewById(R.id.title_btn_left);
		rightButton = findViewById(R.id.title_btn_right);
		titleText = findViewById(R.id.title_text);
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	public Button getLeftButton() {
		return leftButton;
	}

	public Button getRightButton() {
		return rightButton;
	}

	/**
	 * GONE removes the button from layout rather than just hiding it.
	 */
	public void hideLeftButton() {
		leftButton.setVisibility(View.GONE);
	}

	public void hideRightButton() {
		rightButton.setVisibility(View.GONE);
	}
}
