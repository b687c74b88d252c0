/*
 * Holds app-wide state. On start it stores itself in the static instance and prepares an image
 * cache directory. It records that directory's path and the installed version code in an in-memory
 * parameter map, and sets up the global ImageLoader with a default placeholder. Other code reads
 * the map through the typed getters. The chat account name and password live in private shared
 * preferences so they survive restarts, and logout clears both before signing out of the chat SDK.
 * The location field is a plain public slot that other code writes and reads.
 */
package com.evdarex.as.seller;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.amap.api.location.AMapLocation;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evdarex.as.seller.utils.Constant;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用全局：图片加载初始化、应用参数、环信账号、定位结果
 */
public class ASApplication extends Application {
	/**
	 * Set in onCreate, so it is non-null only once the Application has been created; ChatActivity
	 * reads the projectPath parameter through it.
	 */
	public static ASApplication instance;

	/** 定位结果（LocationService写入） */
	public AMapLocation amapLocation;

	/**
	 * Values are either Strings stored by putAppParam or the Integer localVersion put directly in
	 * onCreate; the typed getters below accept either kind.
	 */
	private Map<String, Object> appParams = new HashMap<String, Object>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 图片缓存目录
		File dir = new File(getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir(), "america");
		dir.mkdirs();
		// The trailing slash lets callers append a file name directly, as ChatActivity does when
		// it names voice recordings.
		putAppParam("projectPath", dir.getAbsolutePath() + "/");
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			appParams.put("localVersion", info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails the version is stored as 1, so the key always holds an
			// Integer after onCreate.
			appParams.put("localVersion", 1);
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_cover)
				.showImageOnFail(R.drawable.default_cover)
				.showImageForEmptyUri(R.drawable.default_cover)
				.cacheInMemory(true).cacheOnDisk(true).build();
		// Every displayImage call without its own options uses these: the cover placeholder while
		// loading, on failure and for empty URIs, plus memory and disk caching. This init must run
		// before any ImageLoader use.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());
	}

	public String getStringAppParam(String key) {
		Object value = appParams.get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * Returns 0 for a missing key or for a value that is not an Integer, for example a String
	 * stored through putAppParam.
	 */
	public int getIntAppParam(String key) {
		Object value = appParams.get(key);
		return value instanceof Integer ? (Integer) value : 0;
	}

	public void putAppParam(String key, String value) {
		appParams.put(key, value);
	}

	private SharedPreferences chatPreferences() {
		return getSharedPreferences(Constant.PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/** 环信账号 */
	public String getUserName() {
		return chatPreferences().getString("chat_username", null);
	}

	public void setUserName(String userName) {
		// commit() writes synchronously, so the value is stored before the call returns.
		chatPreferences().edit().putString("chat_username", userName).commit();
	}

	public void setPassword(String password) {
		chatPreferences().edit().putString("chat_password", password).commit();
	}

	/** 退出环信 */
	public void logout(EMCallBack callBack) {
		// The saved credentials are removed locally first, whatever the outcome of the chat
		// logout; the callback reports only the chat side.
		chatPreferences().edit().remove("chat_username").remove("chat_password").commit();
		EMChatManager.getInstance().logout(callBack);
	}
}
