/*
 * One-to-one or group chat screen on the Easemob SDK. onCreate must run init, initListener,
 * getData and initData in that order: the views must exist before listeners attach, and the intent
 * extras must be read before initData opens the conversation for toChatId and sets the title. The
 * conversation's message list backs an ArrayAdapter, and both sending from the editor and incoming
 * SDK events call notifyDataSetChanged on it. The activity registers for SDK events in onCreate,
 * unregisters in onDestroy and clears the unread count on every pause.
 */
package com.drarivel.xinhuape.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.bean.UserInfo;
import com.drarivel.xinhuape.utils.FinalBitmapUtil;
import com.drarivel.xinhuape.utils.Utils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMEventListener;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifierEvent;
import com.easemob.chat.TextMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName:个人会话
 *
 */
public class ChatActivity extends BaseActivity implements
		TextView.OnEditorActionListener, View.OnClickListener, EMEventListener {

	private ImageView iv_back;
	private EditText et_sendmsg;
	private TextView tv_title;
	private ImageView iv_voice;
	private ImageView iv_face;
	private ImageView iv_more;
	private ListView lv_msg;
	/**
	 * 2 means a group chat; any other value, including the default 1, is treated as one-to-one.
	 */
	private int chatType;
	/**
	 * Read in getData from extras with the "group" prefix for group chats and the "user" prefix
	 * otherwise.
	 */
	private String toChatId, toChatName, toChatLogo;
	private EMConversation conversation;
	private ArrayAdapter<EMMessage> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chat_person);

		init();

		initListener();

		getData();

		initData();

	}

	private void init() {

		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);

		iv_voice = (ImageView) findViewById(R.id.iv_voice);
		iv_face = (ImageView) findViewById(R.id.chatting_biaoqing_focuse_btn);
		iv_more = (ImageView) findViewById(R.id.chatting_more_btn);

		et_sendmsg = (EditText) findViewById(R.id.et_sendmessage);
		lv_msg = (ListView) findViewById(R.id.list);

	}

	private void initListener() {
		et_sendmsg.setOnEditorActionListener(this);
		iv_back.setOnClickListener(this);
		EMChatManager.getInstance().registerEventListener(this);
	}

	private void getData() {
		// 1 单聊 (userId/userName/userLogo), 2 群聊 (groupId/groupName/groupLogo)
		Intent intent = getIntent();
		chatType = intent.getIntExtra("chatType", 1);
		// Any chatType except 2 reads the user keys, so a missing chatType extra opens a
		// one-to-one chat.
		String key = chatType == 2 ? "group" : "user";
		toChatId = intent.getStringExtra(key + "Id");
		toChatName = intent.getStringExtra(key + "Name");
		toChatLogo = intent.getStringExtra(key + "Logo");
	}

	private void initData() {
		tv_title.setText(toChatName);
		// Opened by toChatId, the same id that later becomes the receipt of each sent message.
		conversation = EMChatManager.getInstance().getConversation(toChatId);
		try {
			// The conversations list shows this name and reopens the chat with it.
			conversation.setExtField(new JSONObject().put("name", toChatName).put("logo", toChatLogo).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Created once and captured by the adapter so every row shares one loader.
		final FinalBitmapUtil fb = FinalBitmapUtil.create(this);
		// The layout id 0 is never used because getView inflates its own row layouts.
		adapter = new ArrayAdapter<EMMessage>(this, 0, conversation.getAllMessages()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				EMMessage message = getItem(position);
				boolean sent = message.direct == EMMessage.Direct.SEND;
				// Rows are not recycled: each call inflates a fresh sent or received layout, since
				// a reused view could be the wrong kind.
				View view = getLayoutInflater().inflate(sent ? R.layout.row_sent_message : R.layout.row_received_message, null);
				((TextView) view.findViewById(R.id.tv_chatcontent)).setText(message.getBody().getMessage());
				// A sent row shows the logged-in user's logo, a received row the partner logo from
				// the intent.
				fb.displayForHeader((ImageView) view.findViewById(R.id.iv_userhead), Utils.getLogo(sent ? UserInfo.getLogo() : toChatLogo));
				return view;
			}
		};
		lv_msg.setAdapter(adapter);
		lv_msg.setSelection(adapter.getCount() - 1);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String content = et_sendmsg.getText().toString();
		// Text that is empty after trimming returns false, leaving the key to the default handling
		// and the text in the box.
		if (TextUtils.isEmpty(content.trim())) {
			return false;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// Only chatType 2 sets GroupChat; otherwise the message keeps the SDK's default chat type.
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatId);
		EMChatManager.getInstance().sendMessage(message);
		adapter.notifyDataSetChanged();
		lv_msg.setSelection(adapter.getCount() - 1);
		// The box is cleared only after the message has been handed to sendMessage.
		et_sendmsg.setText("");
		return true;
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// The event data is cast to a message and captured for the Runnable below.
		final EMMessage message = (EMMessage) event.getData();
		// Adapter changes must happen on the UI thread, so the work is posted there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyNewMessage(message);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Messages shown while this screen was open count as read.
		conversation.resetUnreadMsgCount();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initListener so events stop reaching this activity once
		// it is destroyed.
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

}
