// Stand-in for the Easemob chat SDK: a chat message (text only), kept on the phone.
package com.easemob.chat;

public class EMMessage {

	public enum Type {
		TXT
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;
	private ChatType chatType = ChatType.Chat;
	private String from;
	private String to;
	private long msgTime = System.currentTimeMillis();
	private TextMessageBody body;

	private EMMessage(Direct direct) {
		this.direct = direct;
	}

	/**
	 * The type argument is ignored in this stub; the Easemob SDK keeps it on the message.
	 */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(Direct.SEND);
	}

	public static EMMessage createReceiveMessage(Type type) {
		return new EMMessage(Direct.RECEIVE);
	}

	public void addBody(TextMessageBody body) {
		this.body = body;
	}

	public TextMessageBody getBody() {
		return body;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
