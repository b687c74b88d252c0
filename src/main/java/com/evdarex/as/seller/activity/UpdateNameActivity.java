/*
 * Lets the user change the name stored in the cached login info. initContent reads that info from
 * BaseHttpTool and prefills the text box. The save checks the trimmed text, then calls
 * InfoHttpTool.complete with the new name, passing the stored iconUrl and nickName along
 * unchanged. A progress dialog covers the request and is dismissed on both outcomes, but only
 * success writes the new name into the cache and closes the screen.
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
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.evdarex.as.seller.interfaces.InfoHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.widget.CustomProgressDialog;
import com.evdarex.as.seller.widget.TopMenuBar;

/**
 * 修改昵称
 *
 */
public class UpdateNameActivity extends BaseActivity{

	/**
	 * Login info cached by BaseHttpTool; its other fields are resent as they are, and it is saved
	 * back after a success.
	 */
	private UserInfo info;
	private EditText nameEditText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = UpdateNameActivity.class.getSimpleName();
		setContentView(R.layout.activity_update_name);

		initTitleBar();

		initContent();
	}

	@Override
	protected void initTitleBar() {
		 TopMenuBar titleBar = findViewById(R.id.top_title_bar);
		 titleBar.setTitle("修改昵称");

		 Button titleLeftButton = titleBar.getLeftButton();
		 Drawable leftIcon = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		 leftIcon.setBounds(0, 0, leftIcon.getIntrinsicWidth(), leftIcon.getIntrinsicHeight());
		 titleLeftButton.setCompoundDrawables(leftIcon, null, null, null);
		 titleLeftButton.setOnClickListener(this);
	}

	private void initContent() {
		info = BaseHttpTool.getSingleton().getLoginInfo(context);

		nameEditText = findViewById(R.id.name_et);
		// With no stored name the box stays empty.
		if(info.name!=null){
			nameEditText.setText(info.name);
			nameEditText.setSelection(nameEditText.getText().length());
		}
		findViewById(R.id.save_btn).setOnClickListener(this);
	}

	private void updateName() {
		final String name = nameEditText.getText().toString().trim();
		if(TextUtils.isEmpty(name)){
			showTipMsg("请输入昵称");
		}else if(name.getBytes().length >30){//昵称长度限制在30个字节以内
			showTipMsg("您输入的昵称超出长度范围，请重新输入");
		}else {
			final CustomProgressDialog dialog = CustomProgressDialog.show(context, "加载中...", false, null);
			InfoHttpTool.getSingleton().complete(context, dialog, name, info.iconUrl,info.nickName, new HttpTool.OnResponseListener() {
				@Override
				public void onSuccess(BaseData data) {

					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					UpdateNameActivity.this.showTipMsg("修改成功");
					// The cached copy changes only after the server accepts, so a failed request
					// leaves the stored name as it was.
					info.name = name;
					BaseHttpTool.getSingleton().saveLoginInfo(context, info);
					finish();
				}

				@Override
				public void onError() {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Taps within 500 ms of the last accepted tap are ignored, which keeps a double tap from
		// sending two requests.
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();

		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		case R.id.save_btn:
			updateName();
			break;
		default:
			break;
		}
	}
}
