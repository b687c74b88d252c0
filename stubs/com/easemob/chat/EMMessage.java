package com.easemob.chat;


/**
 * Replacement of the IM SDK's chat message: who sent it to whom, its direction, delivery status,
 * time and body. Made with createSendMessage (this device's user to a peer, given by setReceipt) or
 * createReceiveMessage (a peer, given by setFrom, to this device's user).
 */
public class EMMessage {

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
	}

	public Direct direct;
	public Status status;
	private final Type type;
	private long msgTime = System.currentTimeMillis();
	private String from;
	private String to;
	private MessageBody body;

	private EMMessage(Type type, Direct direct, Status status) {
		this.type = type;
		this.direct = direct;
		this.status = status;
	}

	/** A message from the logged-in user, not yet sent. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND, Status.CREATE);
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	/** A message that came to the logged-in user. */
	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.RECEIVE, Status.SUCCESS);
		message.to = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	/** The peer a message to send goes to. */
	public void setReceipt(String userName) {
		this.to = userName;
	}

	public void setFrom(String userName) {
		this.from = userName;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public Type getType() {
		return type;
	}

	public MessageBody getBody() {
		return body;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	/** The peer of the conversation this message belongs to. */
	String peer() {
		return direct == Direct.SEND ? to : from;
	}
}
