package com.easemob.chat;

import com.easemob.EMCallBack;

/**
 * Small working replacement of the IM SDK's chat manager: an in-memory chat store on this device.
 * Login binds the store to a user; there is no IM server here.
 */
public class EMChatManager {
	private static EMChatManager instance = new EMChatManager();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String userName, String password, EMCallBack callBack) {
		if (userName == null || userName.length() == 0 || password == null || password.length() == 0) {
			callBack.onError(-1, "用户名或密码为空");
			return;
		}
		currentUser = userName;
		callBack.onSuccess();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void loadAllConversations() {
	}

	public void logout(EMCallBack callBack) {
		currentUser = null;
		if (callBack != null) {
			callBack.onSuccess();
		}
	}
}
