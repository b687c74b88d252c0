package com.evdarex.thrid.services.umeng;

import android.app.Activity;

import com.evdarex.thrid.interfaces.um.ThridLoginInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the third-party sign-in module (WeChat, Weibo, QQ): no platform is reachable here,
 * so it hands back the identity of the settings seller.thrid.id and seller.thrid.name
 * in the chosen platform's fields.
 */
public class ThridLoginService {
	public static final String WEIXIN = "WEIXIN";
	public static final String SINA = "SINA";
	public static final String QQ = "QQ";

	public ThridLoginService(Activity activity) {
	}

	public void login(String platform, ThridLoginInterface callback) {
		String id = System.getProperty("seller.thrid.id", "thrid-user-1");
		String name = System.getProperty("seller.thrid.name", "第三方用户");
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("access_token", "token-" + id);
		if (WEIXIN.equals(platform)) {
			info.put("unionid", id);
			info.put("openid", id);
			info.put("nickname", name);
		} else if (SINA.equals(platform)) {
			info.put("uid", id);
			info.put("screen_name", name);
		} else if (QQ.equals(platform)) {
			info.put("openid", id);
			info.put("screen_name", name);
		} else {
			info = null;
		}
		callback.thridLoginResult(info);
	}
}
