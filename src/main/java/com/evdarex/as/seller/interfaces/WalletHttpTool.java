/*
 * Sends the wallet requests: setting, changing, checking and resetting the payment password,
 * reading wallet data and asking for a withdrawal. Each method attaches the session token from
 * BaseHttpTool's stored login when one exists, adds its own fields, and posts with a Gson type for
 * the expected result. All response handling is left to the listener. Password arguments in this
 * class always pass through CommonUtils.md5 before they are put in the map, so the typed text is
 * never placed in the request parameters directly.
 */
package com.evdarex.as.seller.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.bo.WalletInfo;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.BaseResult;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.CommonUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 钱包相关接口类
 */
public class WalletHttpTool extends AbstractHttpTool {
	/**
	 * Lazily created shared instance; the class keeps no other state, so one object serves every
	 * caller.
	 */
	private static WalletHttpTool service = null;

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized WalletHttpTool getSingleton() {
		if (service == null) {
			service = new WalletHttpTool();
		}
		return service;
	}

	/**
	 * 设置钱包密码
	 * 
	 * @param context
	 * @param pwd
	 * @param isShowProDialog
	 * @param listener
	 */
	public void setWalletPassword(final Context context, String pwd,
			boolean isShowProDialog, final HttpTool.OnResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		// When no login is stored the token key is left out, and only the password field is sent.
		UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
		if (userInfo != null) {
			params.put("token", userInfo.token);
		}
		// pwd is passed through CommonUtils.md5, the same transform that getProvingPassword
		// applies to the password it checks.
		params.put("password", CommonUtils.md5(pwd));

		Type responseType = new TypeToken<BaseResult<BaseData>>() {
		}.getType();
		HttpTool.doPost(context, "https://203.0.113.1/bmzb/wallet!putUpPayPwd.action", params,
				isShowProDialog, responseType, listener);
	}

	/**
	 * 修改钱包密码
	 * 
	 * @param context
	 * @param oldpwd
	 * @param newpwd
	 * @param isShowProDialog
	 * @param listener
	 */
	public void updateWalletPassword(final Context context, String oldpwd,
			String newpwd, boolean isShowProDialog,
			final HttpTool.OnResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
		if (userInfo != null) {
			params.put("token", userInfo.token);
		}
		// The old and the new password each go through their own CommonUtils.md5 call and are
		// stored under separate keys.
		params.put("oldPassword", CommonUtils.md5(oldpwd));
		params.put("newPassword", CommonUtils.md5(newpwd));

		Type responseType = new TypeToken<BaseResult<BaseData>>() {
		}.getType();
		HttpTool.doPost(context, "https://203.0.113.1/bmzb/wallet!updatePayPwd.action", params,
				isShowProDialog, responseType, listener);
	}

	/**
	 * 获取钱包信息
	 * 
	 * @param context
	 * @param isShowProDialog
	 * @param listener
	 */
	public void getWalletInfo(Context context, boolean isShowProDialog,
			HttpTool.OnResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
		if (userInfo != null) {
			params.put("token", userInfo.token);
		}

		// WalletInfo is the only specific payload type in this class; every other wallet action
		// expects a plain BaseData.
		Type responseType = new TypeToken<BaseResult<WalletInfo>>() {
		}.getType();
		HttpTool.doPost(context, "https://203.0.113.1/bmzb/wallet!walletData.action", params,
				isShowProDialog, responseType, listener);
	}

	/**
	 * 忘记支付密码
	 * 
	 * @param context
	 * @param isShowProDialog
	 * @param listener
	 */
	public void forgetWalletPassword(Context context, boolean isShowProDialog,
			HttpTool.OnResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		// Sends only the token, and to an indiv action rather than a wallet one. With no stored
		// login the request carries no parameters at all.
		UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
		if (userInfo != null) {
			params.put("token", userInfo.token);
		}

		Type responseType = new TypeToken<BaseResult<BaseData>>() {
		}.getType();
		HttpTool.doPost(context, "https://203.0.113.1/bmzb/indiv!reSetPayPwd.action", params,
				isShowProDialog, responseType, listener);
	}

	/**
	 * 钱包提现功能
	 * 
	 * @param context
	 * @param money
	 *            提现金额
	 * @param name
	 *            真实姓名
	 * @param bankCard
	 *            银行卡号
	 * @param bank
	 *            开户银行
	 * @param isShowProDialog
	 * @param listener
	 */
	public void WalletBackCash(Context context, String money, String name,
			String bankCard, String bank, boolean isShowProDialog,
			HttpTool.OnResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
		if (userInfo != null) {
			params.put("token", userInfo.token);
		}
		// The withdrawal fields are sent exactly as passed. The amount stays a string, with no
		// parsing, range or format check here, and null values are placed in the map as they are.
		params.put("money", money);
		params.put("name", name);
		params.put("bankCard", bankCard);
		params.put("bank", bank);

		Type responseType = new TypeToken<BaseResult<BaseData>>() {
		}.getType();
		HttpTool.doPost(context, "https://203.0.113.1/bmzb/wallet!drawMoney.action", params, isShowProDialog,
				responseType, listener);
	}

	/**
	 * 验证钱包密码
	 * 
	 * @param context
	 * @param pwd
	 * @param isShowProDialog
	 * @param listener
	 */
	public void getProvingPassword(Context context, String pwd,
			boolean isShowProDialog, HttpTool.OnResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
		if (userInfo != null) {
			params.put("token", userInfo.token);
		}
		// Applies the same CommonUtils.md5 transform as setWalletPassword to the password being
		// checked.
		params.put("password", CommonUtils.md5(pwd));

		Type responseType = new TypeToken<BaseResult<BaseData>>() {
		}.getType();
		HttpTool.doPost(context, "https://203.0.113.1/bmzb/wallet!validatePayPwd.action", params,
				isShowProDialog, responseType, listener);
	}
}
