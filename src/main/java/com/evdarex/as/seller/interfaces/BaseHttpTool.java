/*
 * Keeps the seller's login session in a private SharedPreferences table and wraps the
 * account-level server requests. getLoginInfo, saveLoginInfo and deleteLoginInfo read, write and
 * clear the same set of keys, and a stored token is what marks a session as present. Each request
 * method builds a map of string form fields and hands it to HttpTool.doPost with a Gson TypeToken,
 * so the reply is parsed into the matching BaseResult payload and delivered to the caller's
 * listener. logout differs: it posts the stored token through the inherited doPost, parses the
 * reply itself, and so needs a saved session first.
 */
package com.evdarex.as.seller.interfaces;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdarex.as.seller.bo.AddressMetaBean;
import com.evdarex.as.seller.bo.SMSInfo;
import com.evdarex.as.seller.bo.ScanData;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.bo.VersionInfo;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.BaseResult;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.CommonUtils;
import com.evdarex.as.seller.utils.LogUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BaseHttpTool extends AbstractHttpTool {

	/**
	 * The one shared instance, created on the first getSingleton call and reused after that.
	 */
	private static BaseHttpTool service = null;

	/**
	 * Synchronized so that two threads calling at the same moment cannot both see null and build
	 * separate instances; every later call returns the same object.
	 */
	public synchronized static BaseHttpTool getSingleton() {
		if (service == null) {
			service = new BaseHttpTool();
		}
		return service;
	}

	/**
	 * 获取登陆信息
	 *
	 * @param context
	 * @return
	 */
	public UserInfo getLoginInfo(Context context) {
		// Stays null unless a token is stored, so callers can treat a null return as meaning no
		// saved session.
		UserInfo userInfo = null;

		SharedPreferences preferences = context.getSharedPreferences(
				CommonUtils.PRE_LOGIN_TAB, Context.MODE_PRIVATE);
		String token = preferences.getString(CommonUtils.PRE_TOKEN, null);
		// Only the token decides presence. After saveLoginInfo with a null token, or after
		// deleteLoginInfo, this branch is skipped and null is returned, even if other keys still
		// hold values.
		if (token != null) {
			userInfo = new UserInfo();
			userInfo.token = preferences.getString(CommonUtils.PRE_TOKEN, null);
			userInfo.name = preferences.getString(CommonUtils.PRE_NAME, null);
			userInfo.overseasAddress = preferences.getString(CommonUtils.PRE_ADDR, null);
			userInfo.sellerId = preferences.getString(CommonUtils.PRE_USER_ID, null);
			userInfo.iconUrl = preferences.getString(CommonUtils.PRE_ICON, null);
			userInfo.rateOfPraise = preferences.getString(CommonUtils.PRE_PRAISE_RATE, null);
			userInfo.turnoverRate = preferences.getString(
					CommonUtils.PRE_TURN_RATE, null);
			userInfo.followerNum = preferences.getString(
					CommonUtils.PRE_FOLLOW_NUM, null);
			userInfo.phone = preferences.getString(
					CommonUtils.PRE_PHONE, null);
			userInfo.storeId = preferences.getString(
					CommonUtils.PRE_STOREID, null);
			userInfo.nickName = preferences.getString(
					CommonUtils.PRE_NICKNAME, null);
			userInfo.productNum = preferences.getString(CommonUtils.PRE_PRODUCTNUM, null);
			// Int fields read back as 0 when the key is missing, while the string fields come back
			// as null.
			userInfo.payPwd = preferences.getInt(CommonUtils.PRE_PAYPWD, 0);
			userInfo.thirdId = preferences.getString(
					CommonUtils.PRE_THIRD_ID, null);
			userInfo.thirdType = preferences.getString(
					CommonUtils.PRE_THIRD_TYPE, null);
			userInfo.thirdName = preferences.getString(
					CommonUtils.PRE_THIRD_NAME, null);
			userInfo.certification = preferences.getInt(CommonUtils.CERTIFICATION, 0);
			userInfo.sellerLv = preferences.getInt(CommonUtils.SELLERLV, 0);
		}
		return userInfo;
	}

	/**
	 * 保存登陆信息
	 *
	 * @param context
	 * @param userInfo
	 */
	public void saveLoginInfo(Context context, UserInfo userInfo) {
		SharedPreferences sp = context.getSharedPreferences(CommonUtils.PRE_LOGIN_TAB,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// userInfo must not be null. Every field is written, so a null string field clears the
		// stored value instead of keeping the earlier one.
		editor.putString(CommonUtils.PRE_TOKEN, userInfo.token);
		editor.putString(CommonUtils.PRE_USER_ID, userInfo.sellerId);
		editor.putString(CommonUtils.PRE_NAME, userInfo.name);
		editor.putString(CommonUtils.PRE_ADDR, userInfo.overseasAddress);
		editor.putString(CommonUtils.PRE_ICON, userInfo.iconUrl);
		editor.putString(CommonUtils.PRE_PRAISE_RATE, userInfo.rateOfPraise);
		editor.putString(CommonUtils.PRE_TURN_RATE, userInfo.turnoverRate);
		editor.putString(CommonUtils.PRE_FOLLOW_NUM, userInfo.followerNum);
		editor.putString(CommonUtils.PRE_PHONE, userInfo.phone);
		editor.putString(CommonUtils.PRE_STOREID, userInfo.storeId);
		editor.putString(CommonUtils.PRE_NICKNAME, userInfo.nickName);
		editor.putString(CommonUtils.PRE_PRODUCTNUM, userInfo.productNum);
		editor.putInt(CommonUtils.PRE_PAYPWD, userInfo.payPwd);
		editor.putString(CommonUtils.PRE_THIRD_ID, userInfo.thirdId);
		editor.putString(CommonUtils.PRE_THIRD_TYPE, userInfo.thirdType);
		editor.putString(CommonUtils.PRE_THIRD_NAME, userInfo.thirdName);
		editor.putInt(CommonUtils.CERTIFICATION, userInfo.certification);
		editor.putInt(CommonUtils.SELLERLV, userInfo.sellerLv);
		// commit writes synchronously, so a getLoginInfo call made right after this returns sees
		// the new values.
		editor.commit();
	}

	/**
	 * 删除登陆信息
	 *
	 * @param context
	 */
	public void deleteLoginInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CommonUtils.PRE_LOGIN_TAB,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Putting null for a string key removes that key, so with the token gone getLoginInfo
		// returns null afterwards.
		editor.putString(CommonUtils.PRE_TOKEN, null);
		editor.putString(CommonUtils.PRE_USER_ID, null);
		editor.putString(CommonUtils.PRE_NAME, null);
		editor.putString(CommonUtils.PRE_ADDR, null);
		editor.putString(CommonUtils.PRE_ICON, null);
		editor.putString(CommonUtils.PRE_PRAISE_RATE, null);
		editor.putString(CommonUtils.PRE_TURN_RATE, null);
		editor.putString(CommonUtils.PRE_FOLLOW_NUM, null);
		editor.putString(CommonUtils.PRE_PHONE, null);
		editor.putString(CommonUtils.PRE_STOREID, null);
		editor.putString(CommonUtils.PRE_NICKNAME, null);
		editor.putString(CommonUtils.PRE_PRODUCTNUM, null);
		// Int keys are reset to 0, the same default getLoginInfo uses when a key is missing.
		editor.putInt(CommonUtils.PRE_PAYPWD, 0);
		editor.putString(CommonUtils.PRE_THIRD_ID, null);
		editor.putString(CommonUtils.PRE_THIRD_TYPE, null);
		editor.putString(CommonUtils.PRE_THIRD_NAME, null);
		editor.putInt(CommonUtils.CERTIFICATION, 0);
		editor.putInt(CommonUtils.SELLERLV, 0);
		// The remember-account flag lives in the same table but is not touched here, so it
		// survives this reset.
		editor.commit();
	}

	/**
	 * 记住账号
	 *
	 * @param context
	 * @param remmber
	 */
	public void setRemmberAccount(Context context, boolean remmber) {
		SharedPreferences sp = context.getSharedPreferences(CommonUtils.PRE_LOGIN_TAB,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(CommonUtils.PRE_REMMBER, remmber);
		editor.commit();
	}

	/**
	 * 是否记住账号
	 *
	 * @param context
	 * @return
	 */
	public boolean isRemmberAccount(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				CommonUtils.PRE_LOGIN_TAB, Context.MODE_PRIVATE);
		// Defaults to false when the flag has never been set.
		return preferences.getBoolean(CommonUtils.PRE_REMMBER, false);
	}

	/**
	 * 检测版本更新
	 *
	 * @param context
	 * @param clientType
	 * @param listener
	 */
	public void checkVersion(Context context, int clientType, HttpTool.OnResponseListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "Android");
		// clientType is sent as its decimal string; for example, 2 becomes "2".
		params.put("clientType", String.valueOf(clientType));
		// Passes false for the flag that the goods requests call isShowProDialog, and parses the
		// reply as a VersionInfo payload.
		HttpTool.doPost(context, "https://203.0.113.10/bmzb/base!checkVersion.action", params, false, new TypeToken<BaseResult<VersionInfo>>(
		) {
		}.getType(), listener);
	}

	/**
	 * 登录接口
	 *
	 * @param context
	 * @param email
	 * @param password
	 * @param external
	 * @param listener
	 */
	public void login(Context context, String email, String password, int external,
					  HttpTool.OnResponseListener listener) {
		// Only the email is logged; the password goes into the request map only.
		LogUtils.debug("HttpTool", "login参数，email=" + email);
		Map<String, String> params = new HashMap<String, String>();
		params.put("external", valueOf(external));
		params.put("email", email);
		params.put("password", password);
		// The anonymous TypeToken subclass keeps the generic argument at runtime, which lets
		// HttpTool parse the body as BaseResult<UserInfo>, not a raw map.
		HttpTool.doPost(context, "https://203.0.113.10/bmzb/basic!sellerLogin.action", params, true, new TypeToken<BaseResult<UserInfo>>(
		) {
		}.getType(), listener);
	}

	/**
	 * 注册接口
	 *
	 * @param context
	 * @param external
	 * @param email
	 * @param password
	 * @param overseasAddress
	 * @param listener
	 */
	public void register(Context context, int external, String email, String password, String overseasAddress,
						 HttpTool.OnResponseListener listener) {
		LogUtils.debug("HttpTool", "register参数，external=" + external + "，email=" + email
				+ "，overseasAddress=" + overseasAddress);
		Map<String, String> params = new HashMap<String, String>();
		params.put("external", valueOf(external));
		params.put("email", email);
		params.put("password", password);
		params.put("overseasAddress", overseasAddress);
		// The reply is parsed into the same BaseResult<UserInfo> shape as login.
		HttpTool.doPost(context, "https://203.0.113.10/bmzb/basic!sellerRegister.action", params, true, new TypeToken<BaseResult<UserInfo>>(
		) {
		}.getType(), listener);
	}

	/**
	 * 第三方登录接口
	 *
	 * @param context
	 * @param thirdType
	 * @param thirdId
	 * @param thirdName
	 * @param external
	 * @param listener
	 */
	public void thridLogin(Context context, String thirdType, String thirdId, String thirdName,
						   int external, HttpTool.OnResponseListener listener) {
		LogUtils.debug("HttpTool", "thridLogin参数，thirdType=" + thirdType + "，thirdId=" + thirdId
				+ "，thirdName=" + thirdName + "，external=" + external);
		Map<String, String> params = new HashMap<String, String>();
		params.put("thirdType", thirdType);
		params.put("thirdId", thirdId);
		params.put("thirdName", thirdName);
		params.put("external", valueOf(external));
		// Sends only the third-party identity and external. Unlike thridLoginBind, it sends no
		// email, password or address.
		HttpTool.doPost(context, "https://203.0.113.10/bmzb/basic!validSellerLoginByThird.action", params, true, new TypeToken<BaseResult<UserInfo>>(
		) {
		}.getType(), listener);
	}

	/**
	 * 第三方登录绑定卖家账号接口
	 *
	 * @param context
	 * @param thirdType
	 * @param thirdId
	 * @param thirdName
	 * @param external
	 * @param email
	 * @param password
	 * @param overseasAddress
	 * @param listener
	 */
	public void thridLoginBind(Context context, String thirdType, String thirdId, String thirdName,
							   int external, String email, String password, String overseasAddress, HttpTool.OnResponseListener listener) {
		LogUtils.debug("HttpTool", "thridLogin参数，thirdType=" + thirdType + "，thirdId=" + thirdId
				+ "，thirdName=" + thirdName + "，external=" + external + "，email=" + email
				+ "，overseasAddress=" + overseasAddress);
		Map<String, String> params = new HashMap<String, String>();
		params.put("thirdType", thirdType);
		params.put("thirdId", thirdId);
		params.put("thirdName", thirdName);
		params.put("email", email);
		params.put("password", password);
		params.put("overseasAddress", overseasAddress);
		params.put("external", valueOf(external));
		// Sends the third-party identity together with the seller credentials in one request, and
		// the reply is parsed as UserInfo.
		HttpTool.doPost(context, "https://203.0.113.10/bmzb/basic!sellerLoginByThird.action", params, true,
				new TypeToken<BaseResult<UserInfo>>() {
				}.getType(), listener);
	}

	/**
	 * 退出接口
	 *
	 * @param context
	 * @return
	 */
	public BaseResult logout(Context context) {
		// A saved session is required: getLoginInfo returns null when no token is stored, and the
		// token is read straight from that result.
		final UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("token", userInfo.token));
		// Uses the inherited doPost with a NameValuePair list, not HttpTool's listener form, so
		// the raw body comes back here as a string.
		String response = doPost("https://203.0.113.10/bmzb/base!logout.action", params);
		LogUtils.debug("HttpTool", "logout====>" + response);
		BaseResult result = null;
		// Returns null both when no response arrives and when Gson cannot parse it. In the parse
		// case the exception is only printed.
		if (null != response) {
			Gson gson = new Gson();
			try {
				// The reply is parsed into the raw BaseResult class, so no typed payload is read.
				result = gson.fromJson(response, BaseResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 验证手机号码，获取验证码
	 *
	 * @param context
	 * @param type
	 * @param phone
	 * @param listener
	 */
	public void verifyPhone(Context context, int type, String phone, HttpTool.OnResponseListener listener) {
		LogUtils.debug("HttpTool", "verifyPhone参数，phone=" + phone + "type:" + type);
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("type", valueOf(type));
		// type is sent as a decimal string next to the phone, and the reply is parsed as SMSInfo.
		HttpTool.doPost(context, "https://203.0.113.10/bmzb/base!identifingCode.action", params, true, new TypeToken<BaseResult<SMSInfo>>(
		) {
		}.getType(), listener);
	}

	/**
	 * 找回密码
	 *
	 * @param context
	 * @param email    账号
	 * @param listener
	 */
	public void resetPassword(Context context, String email, HttpTool.OnResponseListener listener) {
		LogUtils.debug("HttpTool", "resetPassword参数，email=" + email);
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		// Only the account email is sent, and the reply carries plain BaseData.
		HttpTool.doPost(context, "https://203.0.113.10/bmzb/basic!sellerRetrievePwd.action", params, true, new TypeToken<BaseResult<BaseData>>(
		) {
		}.getType(), listener);
	}

	/**
	 * 扫描二维码
	 *
	 * @param context
	 * @param barCode
	 * @param listener
	 */
	public void scanBarCode(Context context, String barCode, HttpTool.OnResponseListener listener) {
		LogUtils.debug("HttpTool", "scanBarCode参数，barCode=" + barCode);
		Map<String, String> params = new HashMap<String, String>();
		params.put("barCode", barCode);
		// Parses the reply as ScanData. uploadScanBarCode sends the same barCode field to a
		// different action and expects only BaseData.
		HttpTool.doPost(context, "https://203.0.113.10/bmzb/basic!QRInquiry.action", params, true, new TypeToken<BaseResult<ScanData>>() {
		}.getType(), listener);
	}

	/**
	 * 上传二维码信息
	 *
	 * @param context
	 * @param barCode
	 * @param listener
	 */
	public void uploadScanBarCode(Context context, String barCode, HttpTool.OnResponseListener listener) {
		LogUtils.debug("HttpTool", "scanBarCode参数，barCode=" + barCode);
		Map<String, String> params = new HashMap<String, String>();
		params.put("barCode", barCode);
		HttpTool.doPost(context, "https://203.0.113.10/bmzb/basic!QRUpload.action", params, true, new TypeToken<BaseResult<BaseData>>(
		) {
		}.getType(), listener);
	}

	/**
	 * 获取地址库
	 *
	 * @param context
	 * @param isShow
	 * @param listener
	 */
	public void getAddressMetaBean(Context context, boolean isShow, HttpTool.OnResponseListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		// No form fields are sent, and the caller's isShow fills the flag that login fixes to
		// true.
		HttpTool.doPost(context, "https://203.0.113.10/bmzb/base!queryAddrMeta.action", params, isShow, new TypeToken<BaseResult<AddressMetaBean>>(
		) {
		}.getType(), listener);
	}
}
