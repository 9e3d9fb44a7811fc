// Stand-in for the Easemob chat SDK: what the app registers to hear of arriving messages.
package com.easemob.chat;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
