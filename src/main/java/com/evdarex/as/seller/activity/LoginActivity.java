/*
 * Signs a seller in by email and password or through a third-party authorization, then also logs
 * into the chat service before saving the session and opening IndexActivity. Both paths meet in
 * loginChat(), which moves to the main screen only after the chat login callback succeeds. That
 * work is posted to the UI thread. Third-party users without a linked seller account go to
 * RegisterActivity with the partial UserInfo. The static instance is cleared on destroy only while
 * it still refers to this activity.
 */
package com.evdarex.as.seller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.evdarex.thrid.interfaces.um.ThridLoginInterface;
import com.evdarex.thrid.services.umeng.ThridLoginService;
import com.google.gson.Gson;
import com.tencent.android.tpush.XGPushManager;
import com.evdarex.as.seller.ASApplication;
import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.ThridLoginInfo;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.bo.VersionInfo;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.CommonUtils;
import com.evdarex.as.seller.widget.TopMenuBar;

import java.util.Map;

/**
 * 登录界面：邮箱登录、第三方登录，入口到注册和找回密码
 */
public class LoginActivity extends BaseActivity {
	public static LoginActivity instance;

	private EditText emailEditText;
	private EditText passwordEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = LoginActivity.class.getSimpleName();
		instance = this;
		setContentView(R.layout.activity_login);
		initTitleBar();
		emailEditText = findViewById(R.id.login_email_et);
		passwordEditText = findViewById(R.id.login_pwd_et);
		findViewById(R.id.login_login_btn).setOnClickListener(this);
		findViewById(R.id.login_forget_pwd_tv).setOnClickListener(this);
		findViewById(R.id.login_wx_tv).setOnClickListener(this);
		findViewById(R.id.login_xlwb_tv).setOnClickListener(this);
		findViewById(R.id.login_qq_tv).setOnClickListener(this);
		// 有新版本时提示更新
		if (getIntent().hasExtra("VersionInfo")) {
			CommonUtils.showUpdateDialog(this, (VersionInfo) getIntent().getSerializableExtra("VersionInfo"));
		}
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("登录");
		topMenuBar.hideLeftButton();
		Button txtBtnRight = topMenuBar.getRightButton();
		txtBtnRight.setText("注册");
		txtBtnRight.setOnClickListener(this);
	}

	/** 0――国内 1――海外 */
	private int external() {
		AMapLocation location = ASApplication.instance.amapLocation;
		// With no location fix the result is 0. Any other country name counts as overseas.
		return location != null && !location.getCountry().equals("中国") ? 1 : 0;
	}

	private void login() {
		String email = emailEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString().trim();
		// Both fields are trimmed, so whitespace-only input counts as empty. Email is checked
		// first, so only one tip shows at a time.
		if (TextUtils.isEmpty(email)) {
			showTipMsg("请输入邮箱");
		} else if (TextUtils.isEmpty(password)) {
			showTipMsg("请输入密码");
		} else {
			// Only the CommonUtils.md5 result of the password goes into the request, along with
			// the region flag from external().
			BaseHttpTool.getSingleton().login(context, email, CommonUtils.md5(password), external(),
					new HttpTool.OnResponseListener() {
						@Override
						public void onSuccess(BaseData data) {
							// The success data is cast to UserInfo, so the login response must
							// bind to that type.
							loginChat((UserInfo) data);
						}

						@Override
						public void onError() {
						}
					});
		}
	}

	/** 第三方登录：已绑定的账号直接登录，未绑定的去完善信息 */
	private void thridLogin(final String platform) {
		new ThridLoginService(this).login(platform, new ThridLoginInterface() {
			@Override
			public void thridLoginResult(Map<String, Object> info) {
				if (info == null) {
					showTipMsg("授权失败");
					return;
				}
				// Round-trips the SDK's map through JSON so Gson can bind its keys onto
				// ThridLoginInfo fields by name.
				ThridLoginInfo thrid = new Gson().fromJson(new Gson().toJson(info), ThridLoginInfo.class);
				final UserInfo thridUser = new UserInfo();
				// Each platform uses its own id and name fields. Any platform other than WEIXIN or
				// SINA is treated as QQ.
				if (ThridLoginService.WEIXIN.equals(platform)) {
					thridUser.thirdType = "WX";
					thridUser.thirdId = thrid.unionid;
					thridUser.thirdName = thrid.nickname;
				} else if (ThridLoginService.SINA.equals(platform)) {
					thridUser.thirdType = "WB";
					thridUser.thirdId = thrid.uid;
					thridUser.thirdName = thrid.screen_name;
				} else {
					thridUser.thirdType = "QQ";
					thridUser.thirdId = thrid.openid;
					thridUser.thirdName = thrid.screen_name;
				}
				// The server looks up the account by type and id. The name goes along for display.
				BaseHttpTool.getSingleton().thridLogin(context, thridUser.thirdType, thridUser.thirdId,
						thridUser.thirdName, external(), new HttpTool.OnResponseListener() {
							@Override
							public void onSuccess(BaseData data) {
								UserInfo userInfo = (UserInfo) data;
								// A returned token marks an account already linked to a seller.
								// Otherwise the locally built thridUser is handed to registration.
								if (userInfo != null && userInfo.token != null) {
									loginChat(userInfo);
								} else {
									// 未绑定卖家账号
									startActivity(new Intent(context, RegisterActivity.class)
											.putExtra("userInfo", thridUser));
								}
							}

							@Override
							public void onError() {
							}
						});
			}
		});
	}

	/** 登录环信，保存登录信息并进入首页 */
	private void loginChat(final UserInfo userInfo) {
		// The chat account name is the seller id. loginChat is reached from both email and
		// third-party login.
		EMChatManager.getInstance().login(userInfo.sellerId, "123456", new EMCallBack() {
			@Override
			public void onSuccess() {
				// The session is saved and the screen changed on the UI thread, because they touch
				// the application and start an activity.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ASApplication.instance.setUserName(userInfo.sellerId);
						ASApplication.instance.setPassword("123456");
						EMChatManager.getInstance().loadAllConversations();
						// The login info is saved before push registration binds this device to
						// the seller id and tags it "seller".
						BaseHttpTool.getSingleton().saveLoginInfo(context, userInfo);
						XGPushManager.registerPush(context, userInfo.sellerId);
						XGPushManager.setTag(context, "seller");
						startActivity(new Intent(context, IndexActivity.class));
						// finish() removes the login screen from the back stack, so Back from the
						// main screen doesn't return here.
						finish();
					}
				});
			}

			@Override
			public void onError(int code, String message) {
				showTipMsg("登陆失败，请检查网络或稍后重试");
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Taps within 500 ms of the last accepted one are ignored, so a double tap can't send two
		// logins or open two screens.
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
			case R.id.login_login_btn:
				login();
				break;
			case R.id.title_btn_right:
				startActivity(new Intent(context, RegisterActivity.class));
				break;
			case R.id.login_forget_pwd_tv:
				startActivity(new Intent(context, RetrievePasswordActivity.class));
				break;
			case R.id.login_wx_tv:
				thridLogin(ThridLoginService.WEIXIN);
				break;
			case R.id.login_xlwb_tv:
				thridLogin(ThridLoginService.SINA);
				break;
			case R.id.login_qq_tv:
				thridLogin(ThridLoginService.QQ);
				break;
		}
	}
}
