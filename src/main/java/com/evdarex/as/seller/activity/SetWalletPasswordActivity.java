/*
 * Lets the user set a six-character wallet password typed twice, sends it through WalletHttpTool
 * and, on success, opens the wallet screen and closes itself. Input checks run locally before any
 * request. The title bar back button and the save button both route through onClick.
 */
package com.evdarex.as.seller.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.interfaces.WalletHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.widget.TopMenuBar;

public class SetWalletPasswordActivity extends BaseActivity {
	private EditText newPasswordEditText;
	private EditText surePasswordEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TAG = SetWalletPasswordActivity.class.getSimpleName();
		setContentView(R.layout.activity_set_wallet_password);
		
		initTitleBar();
		initContent();
	}
	
	@Override
	protected void initTitleBar() {
		TopMenuBar titleBar = findViewById(R.id.top_title_bar);
		titleBar.setTitle("设置钱包密码");
		
		Button titleLeftButton = titleBar.getLeftButton();
		Drawable icon = getResources().getDrawable(R.drawable.icon_left_button);
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(icon, null, null, null);
		titleLeftButton.setOnClickListener(this);
	}

	private void initContent() {
		newPasswordEditText = findViewById(R.id.new_password_et);
		surePasswordEditText = findViewById(R.id.again_password_et);
		
		findViewById(R.id.save_btn).setOnClickListener(this);
	}

	/**
	 * Runs the checks in order and shows only the first failure: empty new password, length other
	 * than 6 after trimming, empty confirmation, then mismatch. For example, "12345" stops at the
	 * length check. The length test counts characters of any kind, not only digits.
	 */
	private void saveWalletPassword() {
		String newPassword = newPasswordEditText.getText().toString().trim();
		String surePassword = surePasswordEditText.getText().toString().trim();

		if (TextUtils.isEmpty(newPassword)) {
			showTipMsg("请输入新密码");
		} else if (newPassword.length() != 6) {
			showTipMsg("请输入6位数密码");
		} else if (TextUtils.isEmpty(surePassword)) {
			showTipMsg("请输入确认密码");
		} else if (!newPassword.equals(surePassword)) {
			showTipMsg("两次输入密码不一致");
		} else {
			WalletHttpTool.getSingleton().setWalletPassword(context, newPassword, true, new HttpTool.OnResponseListener() {
				@Override
				public void onSuccess(BaseData data) {
					showTipMsg("修改成功");
					
					// The wallet screen is started and this one finished, so going back does not
					// return here.
					Intent intent = new Intent(context, MyWalletActivity.class);
					startActivity(intent);
					finish();
				}

				@Override
				public void onError() {
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Ignores clicks within 500 ms of the last accepted one, so a double tap on save sends one
		// request.
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastClickTime < 500) {
			return;
		}
		lastClickTime = currentTime;
	
		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		case R.id.save_btn:
			saveWalletPassword();
			break;
		}
	}
}
