/*
 * Hosts two message pages in one container and switches between them with radio buttons. The
 * custom-message page is created and shown on start, and the official page is created on first
 * selection. Both then stay in the FragmentManager and are toggled by hide and show.
 * currentFragment records which page is visible, so selecting it again does nothing. A text link
 * opens CustomMessageActivity, and the title back button closes the screen.
 */
package com.evdarex.as.seller.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.fargment.OfficilMessageFragment;
import com.evdarex.as.seller.fargment.SubMessageFragment;
import com.evdarex.as.seller.widget.TopMenuBar;

/**
 * 消息推送：定制消息（按规则推送的商品）和官方消息两页，可进入定制消息规则
 */
public class ActionMessageActivity extends BaseActivity {
	/** 定制消息 */
	private SubMessageFragment subMessageFragment = null;
	/** 官方消息 */
	private OfficilMessageFragment officilMessageFragment = null;
	/** 当前显示的页 */
	private Fragment currentFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = ActionMessageActivity.class.getSimpleName();
		setContentView(R.layout.activity_action_message);
		initTitleBar();
		initContent();
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("消息推送");
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable drawableLeft = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawableLeft, null, null, null);
		titleLeftButton.setOnClickListener(this);
		topMenuBar.hideRightButton();
	}

	private void initContent() {
		findViewById(R.id.customMessage_rb).setOnClickListener(this);
		findViewById(R.id.officil_rb).setOnClickListener(this);
		findViewById(R.id.add_custom_message_tv).setOnClickListener(this);
		subMessageFragment = new SubMessageFragment();
		showFragment(subMessageFragment);
	}

	/**
	 * 显示一页，隐藏另一页；每页第一次显示时加入
	 */
	private void showFragment(Fragment fragment) {
		// Reselecting the visible page would otherwise hide and show it in a needless transaction.
		if (fragment == currentFragment) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentFragment != null) {
			transaction.hide(currentFragment);
		}
		// A page is added the first time it is shown and only shown afterwards, so its view and
		// state survive switching instead of being rebuilt.
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			transaction.add(R.id.fragment_layout, fragment);
		}
		transaction.commit();
		// Set right after commit, which runs asynchronously, so the next call already compares
		// against the new page.
		currentFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// 切页跟随单选按钮的选中状态，不受防重复点击限制
		switch (v.getId()) {
		case R.id.customMessage_rb:
			showFragment(subMessageFragment);
			return;
		case R.id.officil_rb:
			// Created on first selection only; the same instance is reused on every later switch,
			// which the isAdded check in showFragment relies on.
			if (officilMessageFragment == null) {
				officilMessageFragment = new OfficilMessageFragment();
			}
			showFragment(officilMessageFragment);
			return;
		default:
			break;
		}
		// 防止快速重复点击
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();

		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		// The link to custom rules is guarded against double taps, so two quick taps open only one
		// CustomMessageActivity.
		case R.id.add_custom_message_tv:
			startActivity(new Intent(context, CustomMessageActivity.class));
			break;
		default:
			break;
		}
	}
}
