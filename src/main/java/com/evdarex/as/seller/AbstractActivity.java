/*
 * Base for the app's screens. It keeps the activity as context and declares the title-bar setup
 * each screen must supply. It also provides a no-op click handler, which subclasses override with
 * their own 500 ms repeat-click guard based on lastClickTime. validContext is shared with
 * BaseFragment to check whether an Activity can still show UI.
 */
package com.evdarex.as.seller;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evdarex.as.seller.utils.CommonUtils;

/**
 * 所有界面的基类
 */
public abstract class AbstractActivity extends FragmentActivity implements View.OnClickListener {
	protected String TAG = getClass().getSimpleName();
	protected Activity context;
	/** 防重复点击 */
	protected long lastClickTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	/** 初始化标题栏，子类在setContentView之后调用 */
	protected abstract void initTitleBar();

	public void showTipMsg(String msg) {
		CommonUtils.showTipMsg(this, msg);
	}

	protected void back() {
		finish();
	}

	protected boolean isValidContext(Context c) {
		return validContext(c);
	}

	/** 仍可显示界面的Activity：未结束、未销毁 */
	static boolean validContext(Context c) {
		if (!(c instanceof Activity)) {
			return false;
		}
		Activity activity = (Activity) c;
		if (activity.isFinishing()) {
			return false;
		}
		// isDestroyed exists only from API 17, so on older devices the isFinishing check is the
		// only test.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
	}

	@Override
	public void onClick(View v) {
	}
}
