/*
 * Shows the WeChat official account screen with only a titled top bar and a back button; any
 * content comes from the layout alone.
 */
package com.evdarex.as.seller.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.widget.TopMenuBar;

public class WeChatActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = WeChatActivity.class.getSimpleName();
		setContentView(R.layout.activity_wechat);
		initTitleBar();
		initContent();
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("微信公众号");
		Button titleLeftButton = topMenuBar.getLeftButton();
		// Bounds are set to the intrinsic size because setCompoundDrawables draws with them as
		// given.
		Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(),
				leftDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		topMenuBar.hideRightButton();
	}

	private void initContent() {
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled, and clicks within 500 ms of the last accepted one are
		// dropped.
		if(System.currentTimeMillis() - lastClickTime < 500L ) return;
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
			case R.id.title_btn_left:
				back();
				break;
		}
	}
}
