package com.easemob.chat;

/**
 * Replacement of the IM SDK's new-message notice: told of each message that came in through
 * EMChatManager.receiveMessage, on the thread that delivered it.
 */
public interface EMMessageListener {
	void onMessageReceived(EMMessage message);
}
