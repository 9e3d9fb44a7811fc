// Stand-in for the Easemob chat SDK: keeps the conversations on the phone (in memory) and sends nowhere;
// deliverMessage plays the chat server's part and hands an arriving message to the registered listeners.
package com.easemob.chat;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private final List<EMEventListener> listeners = new CopyOnWriteArrayList<EMEventListener>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	public void sendMessage(EMMessage message) {
		getConversation(message.getTo()).addMessage(message);
	}

	public void registerEventListener(EMEventListener listener) {
		listeners.add(listener);
	}

	public void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	public void deliverMessage(EMMessage message) {
		boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
		getConversation(group ? message.getTo() : message.getFrom()).addMessage(message);
		for (EMEventListener listener : listeners) {
			listener.onEvent(new EMNotifierEvent(message));
		}
	}
}
