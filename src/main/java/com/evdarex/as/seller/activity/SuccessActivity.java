/*
 * Shows a confirmation screen whose confirm button closes the activity; taps within 500 ms of the
 * last accepted one are ignored.
 */
package com.evdarex.as.seller.activity;

import android.os.Bundle;
import android.view.View;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.widget.TopMenuBar;

/** 支付成功
 */
public class SuccessActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = SuccessActivity.class.getSimpleName();
		setContentView(R.layout.activity_pay_success);
		initTitleBar();
		initContent();
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("钱包提现");
		// Hiding both title buttons leaves the confirm button as the only way out on screen.
		topMenuBar.hideRightButton();
		topMenuBar.hideLeftButton();
	}
	
	private void initContent() {
		findViewById(R.id.sure_btn).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		if(System.currentTimeMillis() - lastClickTime < 500){
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.sure_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
}
