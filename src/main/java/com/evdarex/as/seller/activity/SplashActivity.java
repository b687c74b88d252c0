/*
 * Runs the launch sequence: on start it starts the location service, loads the saved login,
 * registers with the push service and, one second later, opens the app. When logged in, it first
 * posts the token and whether the last location lies outside 中国; if that fails, the login is
 * cleared before continuing. Either way a version check follows, and its result, if any, is handed
 * to the next screen. Finally it compares the stored version number with the current one to pick
 * the welcome, login or main screen, then finishes.
 */
package com.evdarex.as.seller.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.google.gson.reflect.TypeToken;
import com.tencent.android.tpush.XGPushManager;
import com.evdarex.as.seller.ASApplication;
import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.bo.VersionInfo;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.BaseResult;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 初始化数据->版本检测->跳转到首页/登陆（如新版本第一次登陆跳转到WelcomeActivity）
 */
public class SplashActivity extends BaseActivity {
	/**
	 * Holds "curVersion", the version number recorded on the previous launch.
	 */
	private SharedPreferences preferences = null;
	private UserInfo userInfo;// 登录信息
	/**
	 * Stays null if the version check fails, and then no VersionInfo extra is passed on.
	 */
	private VersionInfo version;

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = SplashActivity.class.getSimpleName();
		setContentView(R.layout.activity_splash);
		preferences = getSharedPreferences(CommonUtils.PRE_LOGIN_TAB, Context.MODE_PRIVATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		XGPushManager.onActivityStoped(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every onStart, so returning to this screen repeats the whole sequence.
		startService(new Intent("com.evdarex.as.seller.service.LocationService"));
		// 读取登录信息
		userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
		if (userInfo != null) {
			// Registers with sellerId here; the later move to the main screen registers again with
			// userId.
			XGPushManager.registerPush(context, userInfo.sellerId);
		}
		XGPushManager.setTag(context, "seller");
		// 延迟1秒
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				openApp();
			}
		}, 1000);
	}

	@Override
	protected void initTitleBar() {
	}

	/**
	 * 打开应用。已登录时上报是否位于境外
	 */
	private void openApp() {
		if (userInfo != null) {
			AMapLocation amapLocation = ASApplication.instance.amapLocation;
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", userInfo.token);
			// A missing location counts as "0"; only a known country other than 中国 gives "1".
			params.put("external", amapLocation != null
					&& !amapLocation.getCountry().equals("中国") ? "1" : "0");
			HttpTool.doPost(context, "https://203.0.113.2/bmzb/basic!openData.action", params, false,
					new TypeToken<BaseResult<BaseData>>() {
					}.getType(), new HttpTool.OnResponseListener() {
						@Override
						public void onSuccess(BaseData data) {
							versionCheck();
						}

						@Override
						public void onError() {
							// Clearing both the stored login and userInfo makes the later routing
							// treat the user as logged out.
							BaseHttpTool.getSingleton().deleteLoginInfo(
									SplashActivity.this.context);
							userInfo = null;
							versionCheck();
						}
					});
		} else {
			versionCheck();
		}
	}

	/**
	 * 版本检查。检查结果传给后续页面
	 */
	private void versionCheck() {
		BaseHttpTool.getSingleton().checkVersion(SplashActivity.this.context, 1,
				new HttpTool.OnResponseListener() {
					@Override
					public void onSuccess(BaseData data) {
						version = (VersionInfo) data;
						versionCheckProcess();
					}

					@Override
					public void onError() {
						versionCheckProcess();
					}
				});
	}

	/**
	 * 版本检查后处理。跳转到引导页、登陆或主页
	 */
	private void versionCheckProcess() {
		// Example: a stored 0 on first install against a current 5 differ, so login is cleared and
		// the welcome screen opens; on the next launch both are 5, and routing then depends on
		// login.
		final int oldVersion = preferences.getInt("curVersion", 0);
		final int curVersion = ((ASApplication) getApplication())
				.getIntAppParam("localVersion");
		// 保存版本号
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("curVersion", curVersion);
		// The new number is saved before routing, so the welcome screen is chosen only once per
		// version change.
		editor.commit();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The wait runs on a new thread so the main thread is not blocked;
					// startActivity and finish are then called from this thread.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Intent intent = null;
				Bundle bundle = new Bundle();
				if (version != null) {
					bundle.putSerializable("VersionInfo", version);
				}
				// 版本变更，引导页
				if (curVersion != oldVersion) {
					BaseHttpTool.getSingleton()
							.deleteLoginInfo(SplashActivity.this.context);
					intent = new Intent(SplashActivity.this,
							WelcomeActivity.class).putExtras(bundle);
					startActivity(intent);
				} else {
					if (userInfo == null) {
						// 未登录
						intent = new Intent(SplashActivity.this.context,
								LoginActivity.class).putExtras(bundle);
					} else {
						XGPushManager.registerPush(SplashActivity.this.context,
								userInfo.userId);
						intent = new Intent(SplashActivity.this.context,
								IndexActivity.class).putExtras(bundle);
					}
					// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target instead
					// of stacking a new copy; the welcome path does not set these flags.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
				// finish runs on every path, so the splash screen does not stay in the back stack.
				finish();
			}
		}).start();
	}

}
