/*
 * Lets the user change the nickName kept in the cached login info, starting from an empty text
 * box. The save sends the typed nickName with the cached name and iconUrl to
 * InfoHttpTool.complete. A progress dialog covers the request and is dismissed whatever the
 * outcome. Only a success updates the cache through BaseHttpTool and closes the screen.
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
public class UpdateNickNameActivity extends BaseActivity{

	private UserInfo info;
	private EditText nickNameEditText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = UpdateNickNameActivity.class.getSimpleName();
		setContentView(R.layout.activity_update_nickname);

		initTitleBar();

		initContent();
	}

	@Override
	protected void initTitleBar() {
		 TopMenuBar titleBar = findViewById(R.id.top_title_bar);
		 titleBar.setTitle("修改昵称");

		 Button titleLeftButton = titleBar.getLeftButton();
		 Drawable leftIcon = getResources().getDrawable(R.drawable.icon_left_button);
		 leftIcon.setBounds(0, 0, leftIcon.getIntrinsicWidth(), leftIcon.getIntrinsicHeight());
		 titleLeftButton.setCompoundDrawables(leftIcon, null, null, null);
		 titleLeftButton.setOnClickListener(this);
	}

	private void initContent() {
		// The cached login info supplies the name and iconUrl that are resent unchanged, and it
		// receives the new nickName after a success.
		info = BaseHttpTool.getSingleton().getLoginInfo(context);

		nickNameEditText = findViewById(R.id.nick_name_et);
		findViewById(R.id.save_btn).setOnClickListener(this);
	}

	private void updateNickname() {
		final String nickName = nickNameEditText.getText().toString().trim();
		// Only empty or whitespace-only input is rejected here; this screen checks no length
		// limit.
		if(TextUtils.isEmpty(nickName)){
			showTipMsg("请输入昵称");
		}else {
			final CustomProgressDialog dialog = CustomProgressDialog.show(context, "加载中...", false, null);
			// The nickName is the only changed value; name and iconUrl come from the cached info
			// so the request keeps them as they were.
			InfoHttpTool.getSingleton().complete(context, dialog, info.name, info.iconUrl,nickName, new HttpTool.OnResponseListener() {
				@Override
				public void onSuccess(BaseData data) {

					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					UpdateNickNameActivity.this.showTipMsg("修改成功");
					// Writes to the cache only after the server accepts, so a failure leaves the
					// stored nickName untouched.
					info.nickName = nickName;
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
		// Taps within 500 ms of the last accepted tap are dropped.
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();

		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		case R.id.save_btn:
			updateNickname();
			break;
		default:
			break;
		}
	}
}
