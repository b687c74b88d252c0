/*
 * TextView that draws its text rotated 45 degrees around the view's center.
 */
package com.evdarex.as.seller.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 斜着显示的文字，用作商品图片角上的折扣标签（如“8.5折”）
 */
public class TiltTextView extends TextView {
	/** 文字旋转的角度 */
	private static final float DEGREES = 45;

	public TiltTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save and restore keep the rotation from reaching anything drawn after this view.
		canvas.save();
		canvas.rotate(DEGREES, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
