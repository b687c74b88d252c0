/*
 * Shows the About screen. onCreate inflates the layout and sets the title bar to a back button
 * with no right button. It then fills in the version name read from the package manager. The back
 * button goes through onClick, which ignores taps that come within 500 ms of the last accepted
 * one.
 */
package com.evdarex.as.seller.activity;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.utils.LogUtils;
import com.evdarex.as.seller.widget.TopMenuBar;

/**
 * 关于我们：显示当前版本
 */
public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = AboutActivity.class.getSimpleName();
		setContentView(R.layout.activity_about);
		initTitleBar();
		initContent();
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("关于我们");
		Button titleLeftButton = topMenuBar.getLeftButton();
		// Bounds must be set for setCompoundDrawables to draw the icon; here they are the
		// drawable's own intrinsic size.
		Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		topMenuBar.hideRightButton();
	}

	private void initContent() {
		TextView versionTextView = findViewById(R.id.about_version_code);
		try {
			versionTextView.setText("版本号：V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the version text keeps whatever the layout provides, and the screen still
			// opens normally.
			LogUtils.error(TAG, "读取版本号失败", e);
		}
	}

	@Override
	public void onClick(View v) {
		// A tap 300 ms after an accepted one is dropped and does not move lastClickTime, so the
		// next tap is measured from the accepted one.
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		}
	}
}
