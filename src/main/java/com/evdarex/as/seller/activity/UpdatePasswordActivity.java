/*
 * Changes the login password from three text boxes: old password, new password and its
 * confirmation. Trimmed inputs go through an ordered set of checks, and the first failing check
 * shows its tip and stops. Only input that passes every check reaches InfoHttpTool.updatePwd. A
 * success shows a tip and closes the screen; an error leaves the screen open with the typed
 * values.
 */
package com.evdarex.as.seller.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.interfaces.InfoHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.widget.TopMenuBar;

/**
 * 修改密码
 *
 */
public class UpdatePasswordActivity extends BaseActivity{

	/**
	 * Inputs for old password, new password and confirmation, looked up in initContent.
	 */
	private EditText oldPasswordEditText,newPasswordEditText,surePasswordEditText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = UpdatePasswordActivity.class.getSimpleName();
		setContentView(R.layout.activity_update_password);

		initTitleBar();

		initContent();

	}
	@Override
	protected void initTitleBar() {
		 TopMenuBar titleBar = findViewById(R.id.top_title_bar);
		 titleBar.setTitle("修改密码");
		 Button titleLeftButton = titleBar.getLeftButton();
		 Drawable leftIcon = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		 leftIcon.setBounds(0, 0, leftIcon.getIntrinsicWidth(), leftIcon.getIntrinsicHeight());
		 titleLeftButton.setCompoundDrawables(leftIcon, null, null, null);
		 titleLeftButton.setOnClickListener(this);
	}
	private void initContent() {
		 oldPasswordEditText = findViewById(R.id.old_password_et);
		 newPasswordEditText = findViewById(R.id.new_password_et);
		surePasswordEditText = findViewById(R.id.retrievepwd_sure_password_et);

		findViewById(R.id.save_btn).setOnClickListener(this);
	}
	private void updatePassword() {
		final String oldPwd = oldPasswordEditText.getText().toString().trim();
		final String newPwd = newPasswordEditText.getText().toString().trim();
		final String surePassword = surePasswordEditText.getText().toString().trim();

		// Checks run in this order, so a mismatch is reported before a bad length. For example,
		// "abc12" typed twice passes the match check and then fails the length check.
		if(TextUtils.isEmpty(oldPwd)){
			showTipMsg("请输入旧密码");
		}else if(TextUtils.isEmpty(newPwd)){
			showTipMsg("请输入新密码");
		}else if(!newPwd.equals(surePassword)){
			showTipMsg("两次输入密码不一致");
		}else if(newPwd.length()<6 || newPwd.length()>20){
			showTipMsg("密码长度不正确");
		}else {
			// The old password is sent only after the new one passes every local check.
			InfoHttpTool.getSingleton().updatePwd(context, oldPwd, newPwd, new HttpTool.OnResponseListener() {
				@Override
				public void onSuccess(BaseData data) {
					UpdatePasswordActivity.this.showTipMsg("修改成功");
					UpdatePasswordActivity.this.finish();
				}
				@Override
				public void onError() {}
				});
			}
		}

	@Override
	public void onClick(View v) {
		// Taps within 500 ms of the last accepted tap are ignored, so a double tap sends one
		// request.
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();

		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		case R.id.save_btn:
			updatePassword();
			break;
		default:
			break;
		}
	}
}
