// Stand-in for the Easemob chat SDK: the event handed to listeners; its data is the new message.
package com.easemob.chat;

public class EMNotifierEvent {
	private final Object data;

	EMNotifierEvent(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
