package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Tencent XG push SDK: the push service itself is not rebuilt here.
 * It keeps the account and tag the app binds, so the app's calls run.
 */
public class XGPushManager {
	private static String account;
	private static String tag;

	/**
	 * Only records and logs the account here, while the XG SDK registers the device for push.
	 */
	public static void registerPush(Context context, String account) {
		XGPushManager.account = account;
		Log.d("XGPushManager", "registerPush " + account);
	}

	public static void setTag(Context context, String tag) {
		XGPushManager.tag = tag;
	}

	public static void onActivityStoped(Activity activity) {
	}
}
