// Stand-in for the Easemob chat SDK: one conversation (a person or a group) and its messages, kept in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount;
	private String extField = "";

	EMConversation(String username) {
		this.username = username;
	}

	public String getUserName() {
		return username;
	}

	public boolean isGroup() {
		// Read from the last message here, so an empty conversation is never a group, unlike
		// Easemob's stored flag.
		return getLastMessage() != null && getLastMessage().getChatType() == EMMessage.ChatType.GroupChat;
	}

	void addMessage(EMMessage message) {
		messages.add(message);
		if (message.direct == EMMessage.Direct.RECEIVE) {
			unreadMsgCount++;
		}
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void resetUnreadMsgCount() {
		unreadMsgCount = 0;
	}

	public String getExtField() {
		return extField;
	}

	public void setExtField(String extField) {
		this.extField = extField;
	}
}
