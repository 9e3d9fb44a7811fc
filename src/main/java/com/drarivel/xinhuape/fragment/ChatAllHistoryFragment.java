/*
 * Lists the chat SDK's conversations, newest first, with last message time, text and unread count.
 * refresh rebuilds the row maps for MsgListAdapter on every resume and on every SDK event while
 * the fragment is resumed; the listener is registered in onResume and removed in onPause. A tap
 * opens ChatActivity with chatType, id, name and logo under the same extra keys that
 * ChatActivity.getData reads.
 */
package com.drarivel.xinhuape.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.activity.ChatActivity;
import com.drarivel.xinhuape.adapter.MsgListAdapter;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMEventListener;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话列表: the chat service's conversations, the latest first; a row opens its chat.
 */
public class ChatAllHistoryFragment extends BaseFragment implements AdapterView.OnItemClickListener, EMEventListener {

	private ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private MsgListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept across view recreation; when it is reused it is first removed from
		// its old parent, since adding a view that already has a parent throws
		// IllegalStateException.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_conversation_history, null);
			ListView lv = (ListView) rootView.findViewById(R.id.list);
			adapter = new MsgListAdapter(getActivity(), list);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(this);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes before registering so the list is current even if no event arrives.
		refresh();
		EMChatManager.getInstance().registerEventListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// refresh changes the adapter's data, so it is posted to the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
	}

	public void refresh() {
		ArrayList<EMConversation> conversations = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Conversations without a last message are skipped, so the comparator below never gets
			// null.
			if (conversation.getLastMessage() != null) {
				conversations.add(conversation);
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				// Comparing b to a sorts by descending time: times 200 and 100 put the 200 first.
				return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
			}
		});
		list.clear();
		for (EMConversation conversation : conversations) {
			EMMessage last = conversation.getLastMessage();
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", conversation.getUserName());
			map.put("chatType", conversation.isGroup() ? "2" : "1");
			map.put("name", conversation.getUserName());
			try {
				// The chat screen keeps the name and logo here; a conversation only received from has none.
				JSONObject ext = new JSONObject(conversation.getExtField());
				// Replaces the user-name default when the ext field holds a name; an ext field
				// that does not parse as JSON keeps that default and leaves no logo.
				map.put("name", ext.optString("name", conversation.getUserName()));
				map.put("logo", ext.optString("logo", null));
			} catch (JSONException e) {
			}
			// Shown as month-day hour:minute.
			map.put("time", DateFormat.format("MM-dd HH:mm", last.getMsgTime()).toString());
			map.put("content", last.getBody().getMessage());
			int unread = conversation.getUnreadMsgCount();
			// Zero unread messages show nothing instead of "0".
			map.put("num", unread > 0 ? String.valueOf(unread) : "");
			list.add(map);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, String> map = list.get(position);
		// Chooses the same "group" or "user" key prefix that ChatActivity uses to read the extras.
		String key = "2".equals(map.get("chatType")) ? "group" : "user";
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		// Parsed back to an int because ChatActivity reads it with getIntExtra.
		intent.putExtra("chatType", Integer.parseInt(map.get("chatType")));
		intent.putExtra(key + "Id", map.get("id"));
		intent.putExtra(key + "Name", map.get("name"));
		intent.putExtra(key + "Logo", map.get("logo"));
		startActivity(intent);
	}
}
