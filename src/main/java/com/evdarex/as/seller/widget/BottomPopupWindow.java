/*
 * A focusable full-screen popup with the pop_bg color as background that closes on an outside
 * touch. Only the child tagged with the Integer 1 slides in, and the public listener is told when
 * the window closes.
 */
package com.evdarex.as.seller.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.evdarex.as.seller.R;

/**
 * 底部弹出窗口：全屏半透明背景，内容（tag为1的子视图）从底部滑入
 */
public class BottomPopupWindow extends PopupWindow {
	/** 窗口关闭时回调，可为null */
	public View.OnClickListener listener;

	public BottomPopupWindow(Context context, final View contentView) {
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.pop_bg)));
		setOutsideTouchable(true);
		// findViewWithTag compares with equals, so the tag must be the Integer 1, not the string
		// "1"; without such a child nothing animates.
		View animated = contentView.findViewWithTag(1);
		if (animated != null) {
			animated.startAnimation(AnimationUtils.loadAnimation(context, R.anim.action_in));
		}
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (listener != null) {
					// The content view is passed as the clicked view; listener is read at
					// dismissal, so it may be set any time before then.
					listener.onClick(contentView);
				}
			}
		});
	}
}
