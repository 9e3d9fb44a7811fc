/*
 * Robolectric tests of the contact lists, profile screens and chat screens, run against the API
 * server that the base class starts. Before each test, a teacher, a parent, a post and a group are
 * added to the server's store and a parent is logged in. Every activity is opened through open(),
 * which records its controller so that closeAll tears it down afterwards. The helpers open the
 * main screen's message tab, open the seeded teacher's profile and send text the way the
 * keyboard's send key does. Incoming messages are pushed straight into the chat manager to check
 * what appears in a chat and when a notification is raised.
 */
package com.drarivel.xinhuape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.drarivel.xinhuape.activity.ChatActivity;
import com.drarivel.xinhuape.activity.MainActivity;
import com.drarivel.xinhuape.activity.MyShareListActivity;
import com.drarivel.xinhuape.activity.ParentInfoActivity;
import com.drarivel.xinhuape.activity.ShowBigImageActivity;
import com.drarivel.xinhuape.activity.TeacherInfoActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ChatTest extends AppTestBase {
	/**
	 * Holds one controller for each activity opened by open(), in the order they were opened, so
	 * that closeAll can end each of them after the test.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void seed() throws Exception {
		// The store is also read by the server's thread, so every change to it holds the server's
		// lock, as the base class does.
		synchronized (server) {
			JSONObject s = server.store();
			// The two picture ids '7,8' give the profile grid its two cells, and the phone number
			// is the one the dial intent must carry.
			s.getJSONArray("teachers").put(new JSONObject("{id:'900',hx_name:'t900',name:'赵青',phone:'13911112222',logo:'',"
					+ "technical_post:'园长',age:'40',rank:'2',intro:'欢迎',k_id:'1',g_id:'1',cid:'1',pic_ids:'7,8'}"));
			s.getJSONArray("parents").put(new JSONObject("{id:'901',hx_name:'p901',name:'钱多',appellation:'爸爸',rank:'1',"
					+ "intro:'钱小宝的爸爸',k_id:'1',g_id:'1',cid:'1',s_id:'1'}"));
			// A post by parent 901 with a single picture id, which matches the one grid cell the
			// parent profile test expects.
			s.getJSONArray("circles").put(new JSONObject("{id:'901',k_id:'1',type:'2',user_id:'901',content:'x',pic_ids:'11',"
					+ "add_time:'2024-03-30 10:00',loves:[],comment_nums:'0'}"));
			// 'g901' is the conversation id the group chat check reads after a message is sent to
			// this group.
			s.getJSONArray("groups").put(new JSONObject("{id:'901',name:'兴趣小组',k_id:'1',g_id:'1',cid:'1',groupid:'g901'}"));
		}
		loginAs("13800000001");
	}

	@After
	public void closeAll() {
		for (ActivityController<?> c : opened) {
			// The controllers are ended in lifecycle order, so each activity runs its pause, stop
			// and destroy callbacks.
			c.pause().stop().destroy();
		}
	}

	/**
	 * setup() takes the activity through creation until it is resumed and visible. A null intent
	 * means the activity gets no extras.
	 */
	private <T extends Activity> T open(Class<T> c, Intent i) {
		ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
		opened.add(ac);
		return ac.get();
	}

	private Intent next(Activity a) {
		// Each call takes the next started intent off the activity's queue, so two calls return
		// two different starts. It returns null if nothing was started.
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Each call opens a fresh main screen, selects tab index 3 and idles so that the tab can load.
	 * With contacts set, it taps the contact button, waits until the group list has rows and
	 * returns the parent list. Otherwise it returns the conversation list.
	 */
	private ListView messageTab(boolean contacts) throws Exception {
		MainActivity main = open(MainActivity.class, null);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		idle();
		if (contacts) {
			main.findViewById(R.id.btn_contact).performClick();
			waitFor(() -> ((ListView) main.findViewById(R.id.listView_group)).getCount() > 0);
			return (ListView) main.findViewById(R.id.listView);
		}
		return (ListView) main.findViewById(R.id.list);
	}

	private String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * The wait ends only once the name from the server's teacher record is shown, so the asserts
	 * that follow see loaded data.
	 */
	private TeacherInfoActivity teacher() throws Exception {
		TeacherInfoActivity a = open(TeacherInfoActivity.class,
				new Intent(app, TeacherInfoActivity.class).putExtra("tid", "900").putExtra("userId", "t900"));
		waitFor(() -> text(a.findViewById(R.id.tv_name)).equals("赵青"));
		return a;
	}

	private void send(ChatActivity chat, String text) {
		EditText et = (EditText) chat.findViewById(R.id.et_sendmessage);
		et.setText(text);
		// The send action on the editor runs the same path as the keyboard's send key.
		et.onEditorAction(EditorInfo.IME_ACTION_SEND);
	}

	@Test
	public void contactsListTeachersParentsAndGroups() throws Exception {
		ListView parents = messageTab(true);
		Activity main = (Activity) parents.getContext();
		LinearLayout gallery = (LinearLayout) main.findViewById(R.id.ll_gallery);
		// The seeded teacher was appended to the teachers array, so its card is expected as the
		// gallery's last child.
		View card = gallery.getChildAt(gallery.getChildCount() - 1);
		assertEquals("赵青", text(card.findViewById(R.id.tv_name)));
		assertEquals("园长", text(card.findViewById(R.id.tv_type)));
		card.performClick();
		assertEquals("900", next(main).getStringExtra("tid"));
		// getView with no recycled view builds the row for the last position, where the appended
		// parent is expected.
		View row = parents.getAdapter().getView(parents.getCount() - 1, null, parents);
		assertEquals("钱多", text(row.findViewById(R.id.tv_name)));
		row.findViewById(R.id.rl_headPic).performClick();
		assertEquals("p901", next(main).getStringExtra("userId"));
		ListView groups = (ListView) main.findViewById(R.id.listView_group);
		View group = groups.getAdapter().getView(groups.getCount() - 1, null, groups);
		assertEquals("兴趣小组", text(group.findViewById(R.id.tv_name)));
		group.findViewById(R.id.rl_headPic).performClick();
		// The chat opens with the very intent the group row's click started, so it receives the
		// same extras.
		ChatActivity chat = open(ChatActivity.class, next(main));
		assertEquals("兴趣小组", text(chat.findViewById(R.id.tv_title)));
		send(chat, "大家好");
		// A message sent to the group must be recorded as a group chat under the group's id.
		assertEquals(EMMessage.ChatType.GroupChat, EMChatManager.getInstance().getConversation("g901").getLastMessage().getChatType());
	}

	@Test
	public void teacherProfileShowsDetailsAndDialsPhone() throws Exception {
		TeacherInfoActivity a = teacher();
		// The title is not the bare name: the asserted text is derived from the seeded name.
		assertEquals("赵老师", text(a.findViewById(R.id.tv_titile)));
		assertEquals("欢迎", text(a.findViewById(R.id.tv_declaration)));
		GridView gv = (GridView) a.findViewById(R.id.gridview);
		// One cell for each id in the teacher's pic_ids.
		assertEquals(2, gv.getCount());
		gv.getAdapter().getView(1, null, gv).findViewById(R.id.iv_image).performClick();
		assertEquals(1, next(a).getIntExtra(ShowBigImageActivity.POSITION, 0));
		a.findViewById(R.id.ll_call).performClick();
		Intent dial = next(a);
		// ACTION_DIAL only opens the dialer with the number filled in. The tel: URI comes from the
		// seeded phone number.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13911112222", dial.getDataString());
	}

	@Test
	public void parentProfileShowsDetailsAndOpensTheirPosts() throws Exception {
		ParentInfoActivity a = open(ParentInfoActivity.class,
				new Intent(app, ParentInfoActivity.class).putExtra("pid", "901").putExtra("userId", "p901"));
		waitFor(() -> text(a.findViewById(R.id.tv_name)).equals("钱多"));
		assertEquals("钱小宝的爸爸", text(a.findViewById(R.id.tv_sign)));
		GridView gv = (GridView) a.findViewById(R.id.gridview);
		assertEquals(1, gv.getCount());
		// This taps item 0 with a null view. That is enough for the click listener, which here is
		// given the position.
		gv.performItemClick(null, 0, 0);
		Intent posts = next(a);
		assertEquals(MyShareListActivity.class.getName(), posts.getComponent().getClassName());
		assertEquals("901", posts.getStringExtra("pid"));
	}

	@Test
	public void sentMessageShowsInChatAndHeadsConversations() throws Exception {
		TeacherInfoActivity t = teacher();
		t.findViewById(R.id.ll_send_msg).performClick();
		ChatActivity chat = open(ChatActivity.class, next(t));
		assertEquals("赵青", text(chat.findViewById(R.id.tv_title)));
		ListView lv = (ListView) chat.findViewById(R.id.list);
		int before = lv.getCount();
		// Text made only of spaces must add no row. The real message that follows must add exactly
		// one row, at index `before`.
		send(chat, "   ");
		assertEquals(before, lv.getCount());
		send(chat, "老师您好");
		assertEquals(before + 1, lv.getCount());
		assertEquals("老师您好", text(lv.getAdapter().getView(before, null, lv).findViewById(R.id.tv_chatcontent)));
		// A new main screen is opened, and its conversation list is expected to put the latest
		// conversation first.
		ListView list = messageTab(false);
		Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(0);
		assertEquals("赵青", first.get("name"));
		assertEquals("老师您好", first.get("content"));
		list.performItemClick(null, 0, 0);
		assertEquals("t900", next((Activity) list.getContext()).getStringExtra("userId"));
	}

	@Test
	public void arrivingMessageShowsAndNotifiesOnlyInBackground() throws Exception {
		// This opens a chat with t900 directly, without passing through the profile screen.
		ChatActivity chat = open(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("chatType", 1).putExtra("userId", "t900"));
		ListView lv = (ListView) chat.findViewById(R.id.list);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		deliver("在吗");
		assertEquals("在吗", text(lv.getAdapter().getView(lv.getCount() - 1, null, lv).findViewById(R.id.tv_chatcontent)));
		// While the app counts as in the foreground, an arriving message must raise no
		// notification.
		assertEquals(0, shadowOf(nm).size());
		// Listing the app's process as IMPORTANCE_CACHED makes any code that reads the running
		// processes treat the app as being in the background.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, null);
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(p));
		deliver("明天见");
		assertEquals(1, shadowOf(nm).size());
		// "android.text" is the extras key under which a notification stores its text.
		assertTrue(shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text").contains("明天见"));
	}

	/**
	 * Builds a received text message from t900 and hands it to the chat manager, as if it had
	 * arrived over the network.
	 */
	private void deliver(String text) {
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.setFrom("t900");
		m.addBody(new TextMessageBody(text));
		EMChatManager.getInstance().deliverMessage(m);
	}
}
