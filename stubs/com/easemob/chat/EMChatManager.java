package com.easemob.chat;

import com.easemob.EMCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Small working replacement of the IM SDK's chat manager: an in-memory chat store on this device.
 * Login binds the store to a user (each user keeps their own conversations, as the SDK's local
 * database does); there is no IM server here: a sent message is stored at once, and a message from
 * a peer enters through receiveMessage, which tells the registered listeners.
 */
public class EMChatManager {
	private static EMChatManager instance = new EMChatManager();
	private String currentUser;
	/** user -> (peer -> conversation) */
	private final Map<String, Hashtable<String, EMConversation>> stores = new HashMap<String, Hashtable<String, EMConversation>>();
	private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * Accepts any non-empty name and password without a server check, and calls the callback on
	 * the caller's thread before returning; the SDK's login runs asynchronously against the IM
	 * server.
	 */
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

	/**
	 * This body is empty because conversations live only in memory, so unlike the SDK nothing is
	 * read from a local database.
	 */
	public void loadAllConversations() {
	}

	public void logout(EMCallBack callBack) {
		currentUser = null;
		if (callBack != null) {
			callBack.onSuccess();
		}
	}

	/** The logged-in user's conversations by peer (the live table; empty when nobody is logged in). */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		String user = currentUser == null ? "" : currentUser;
		Hashtable<String, EMConversation> conversations = stores.get(user);
		if (conversations == null) {
			conversations = new Hashtable<String, EMConversation>();
			stores.put(user, conversations);
		}
		return conversations;
	}

	/** The conversation with this peer, started empty if there was none. */
	public synchronized EMConversation getConversation(String userName) {
		EMConversation conversation = getAllConversations().get(userName);
		if (conversation == null) {
			conversation = new EMConversation(userName);
			getAllConversations().put(userName, conversation);
		}
		return conversation;
	}

	/** Deletes the conversation with this peer and its messages; false when there was none. */
	public synchronized boolean deleteConversation(String userName) {
		return getAllConversations().remove(userName) != null;
	}

	/** Unread received messages over all conversations. */
	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : getAllConversations().values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/**
	 * Sends a message to its receipt: it joins that conversation in progress, then succeeds, or fails
	 * when nobody is logged in or a picture or voice file is missing.
	 */
	public void sendMessage(EMMessage message, EMCallBack callBack) {
		// Runs synchronously with no network: the status and callback are settled before this
		// returns, unlike the SDK's send.
		message.status = EMMessage.Status.INPROGRESS;
		if (message.getTo() == null) {
			fail(message, callBack, "没有接收方");
			return;
		}
		getConversation(message.getTo()).addMessage(message);
		if (currentUser == null) {
			fail(message, callBack, "未登录");
		} else if (message.getBody() instanceof FileMessageBody
				&& !new File(((FileMessageBody) message.getBody()).getLocalUrl()).isFile()) {
			fail(message, callBack, "文件不存在");
		} else {
			message.status = EMMessage.Status.SUCCESS;
			if (callBack != null) {
				callBack.onSuccess();
			}
		}
	}

	private static void fail(EMMessage message, EMCallBack callBack, String why) {
		message.status = EMMessage.Status.FAIL;
		if (callBack != null) {
			callBack.onError(-1, why);
		}
	}

	/** A message from a peer comes in: it joins that conversation as unread, then the listeners are told. */
	public void receiveMessage(EMMessage message) {
		getConversation(message.getFrom()).addMessage(message);
		for (EMMessageListener listener : listeners) {
			listener.onMessageReceived(message);
		}
	}

	public void addMessageListener(EMMessageListener listener) {
		listeners.add(listener);
	}

	public void removeMessageListener(EMMessageListener listener) {
		listeners.remove(listener);
	}
}
