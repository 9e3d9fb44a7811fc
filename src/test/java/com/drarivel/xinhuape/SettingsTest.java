/*
 * Covers screens reached from the Me tab and system settings: the attendance list and leave form,
 * ranking, help, feedback, version update, the about page, the picture cache and logout. open logs
 * in as parent 1 and builds the requested activity. rows unwraps the pull-to-refresh list's header
 * adapter, and last reads the newest record of a server table under the server object's lock.
 * confirm presses a dialog's positive button and then drains the main looper, so work the click
 * posted runs before the test continues. pickDate sets the leave form's date wheels.
 */
package com.drarivel.xinhuape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivel.xinhuape.activity.AttendanceActivity;
import com.drarivel.xinhuape.activity.AttendanceListActivity;
import com.drarivel.xinhuape.activity.HelpActivity;
import com.drarivel.xinhuape.activity.LoginActivity;
import com.drarivel.xinhuape.activity.RankListActivity;
import com.drarivel.xinhuape.activity.SendAdviceActivity;
import com.drarivel.xinhuape.activity.SystemSettingActivity;
import com.drarivel.xinhuape.activity.WebBrowserActivity;
import com.drarivel.xinhuape.timepicker.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Scanner;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTestBase {

	private <T extends Activity> T open(Class<T> c) throws Exception {
		loginAs("13800000001");
		return Robolectric.buildActivity(c).setup().get();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static ListAdapter rows(Activity a) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.ptrlistview)).getRefreshableView();
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private JSONObject last(String table) {
		synchronized (server) {
			// optJSONObject returns null for an out-of-range index, so an empty table gives null
			// rather than throwing.
			return server.store().optJSONArray(table).optJSONObject(server.store().optJSONArray(table).length() - 1);
		}
	}

	private AlertDialog latestAlert() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void confirm(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the tasks the click queued on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void attendanceListShowsDaysAndApproval() throws Exception {
		AttendanceListActivity a = open(AttendanceListActivity.class);
		// The seeded leave starts 2024-03-13, lasts 2 days and is approved.
		waitFor(() -> rows(a).getCount() == 1);
		View row = rows(a).getView(0, null, null);
		assertEquals("2024-03-13", text(row, R.id.tv_start_time));
		assertEquals("2天", text(row, R.id.tv_leave_days));
		assertEquals("已批准", text(row, R.id.tv_leave_state));
	}

	@Test
	public void attendanceListPagesOnAfterAnOfflineOrFailedEnd() throws Exception {
		synchronized (server) {
			// Adds 24 leaves, ids 2 to 25, dated 2024-04-02 to 2024-04-25; %02d pads single-digit
			// days. With 25 rows and pages of 10, the counts go 10, 20, 25. Newest first, index 10
			// is 04-15 and index 24 is the seeded 03-13.
			for (int i = 2; i <= 25; i++) {
				server.store().getJSONArray("leaves").put(new JSONObject().put("id", "" + i).put("u_id", "1").put("type", "0")
						.put("from_time", String.format("2024-04-%02d", i)));
			}
		}
		AttendanceListActivity a = open(AttendanceListActivity.class);
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.ptrlistview);
		waitFor(() -> rows(a).getCount() == 10);
		reachEndOfflineAndWithLostSession(ptr);
		scrollToEnd(ptr);
		waitFor(() -> rows(a).getCount() == 20);
		assertEquals("2024-04-15", text(rows(a).getView(10, null, null), R.id.tv_start_time));
		scrollToEnd(ptr);
		waitFor(() -> rows(a).getCount() == 25);
		assertEquals("2024-03-13", text(rows(a).getView(24, null, null), R.id.tv_start_time));
	}

	/**
	 * Month index 0 is January and the day wheel counts from 0, so day 10 selects the 10th. The
	 * year wheel is left on the current year.
	 */
	private void pickDate(AttendanceActivity a, int id, int day) {
		a.findViewById(id).performClick();
		AlertDialog d = latestAlert();
		// The wheels sit on a white background.
		assertEquals(Color.WHITE, ((ColorDrawable) ((View) d.findViewById(R.id.monthwheel).getParent()).getBackground()).getColor());
		((WheelView) d.findViewById(R.id.monthwheel)).setCurrentItem(0);
		((WheelView) d.findViewById(R.id.daywheel)).setCurrentItem(day - 1);
		confirm(d);
	}

	@Test
	public void leaveRequestIsStoredAndListed() throws Exception {
		AttendanceListActivity list = open(AttendanceListActivity.class);
		list.findViewById(R.id.btn_ask_for_leave).performClick();
		Intent i = shadowOf(list).getNextStartedActivity();
		AttendanceActivity a = Robolectric.buildActivity(AttendanceActivity.class, i).setup().get();
		pickDate(a, R.id.rl_start_time, 10);
		pickDate(a, R.id.rl_end_time, 12);
		((EditText) a.findViewById(R.id.et_content)).setText("回老家");
		a.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> a.isFinishing());
		String start = Calendar.getInstance().get(Calendar.YEAR) + "-01-10";
		assertEquals(start, last("leaves").optString("from_time"));
		// 10 to 12 stores interval_time 3, counting both end days.
		assertEquals("3", last("leaves").optString("interval_time"));
		AttendanceListActivity again = Robolectric.buildActivity(AttendanceListActivity.class).setup().get();
		// The new leave must appear first among the two rows and be marked not approved.
		waitFor(() -> rows(again).getCount() == 2);
		View row = rows(again).getView(0, null, null);
		assertEquals(start, text(row, R.id.tv_start_time));
		assertEquals("未批准", text(row, R.id.tv_leave_state));
	}

	@Test
	public void leaveWithoutDatesOrReasonIsRefused() throws Exception {
		// Checks run in order: start date first, then reason, then end date against start date.
		// Setting the end to the 9th makes it earlier than the 10th.
		AttendanceActivity a = open(AttendanceActivity.class);
		a.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请选择开始时间", toast());
		pickDate(a, R.id.rl_start_time, 10);
		pickDate(a, R.id.rl_end_time, 12);
		a.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请假原因不能为空", toast());
		pickDate(a, R.id.rl_end_time, 9);
		((EditText) a.findViewById(R.id.et_content)).setText("回老家");
		a.findViewById(R.id.btn_confirm).performClick();
		assertEquals("结束时间不能早于开始时间", toast());
		// After idling, the newest leave must still be the seeded id 1, so no refused form sent a
		// request.
		idle();
		assertEquals("1", last("leaves").optString("id"));
	}

	@Test
	public void rankingShowsRowsAndMyPlace() throws Exception {
		RankListActivity a = open(RankListActivity.class);
		waitFor(() -> rows(a).getCount() == 4);
		View first = rows(a).getView(0, null, null);
		assertEquals("王芳", text(first, R.id.tv_name));
		assertEquals("LV5", text(first, R.id.tv_grade));
		assertNotNull(((ImageView) first.findViewById(R.id.iv_ranknum)).getDrawable());
		// The first row shows a medal image, while row 3 shows its place as the number 4.
		assertEquals("4", text(rows(a).getView(3, null, null), R.id.tv_ranknum));
		assertEquals("我的排名：第3名", text(a.getWindow().getDecorView(), R.id.tv_my_rank));
		synchronized (server) {
			// Changes parent 1's server record, so the next refresh must move the shown place to
			// 1.
			server.store().getJSONArray("parents").getJSONObject(0).put("rank", "9");
		}
		View ptr = a.findViewById(R.id.ptrlistview);
		// Each entry is an action and a y coordinate at x = 10. The gesture is down at 0, two
		// small moves, a long drag to 3000, then up, which is enough travel to start a refresh.
		int[][] pull = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 20 }, { MotionEvent.ACTION_MOVE, 30 },
				{ MotionEvent.ACTION_MOVE, 3000 }, { MotionEvent.ACTION_UP, 3000 } };
		for (int[] e : pull) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		}
		waitFor(() -> "我的排名：第1名".equals(text(a.getWindow().getDecorView(), R.id.tv_my_rank)));
		synchronized (server) {
			for (int i = 0; i < 4; i++) {
				// Gives all four parents k_id 9, after which the next refresh must return no rows.
				server.store().getJSONArray("parents").getJSONObject(i).put("k_id", "9");
			}
		}
		// A one-element array lets the anonymous observer increment a count the test can read.
		int[] told = { 0 };
		rows(a).registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0]++;
			}
		});
		for (int[] e : pull) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		}
		waitFor(() -> rows(a).getCount() == 0);
		assertEquals(1, told[0]); // the list view is told its rows are gone
	}

	@Test
	public void helpShowsEntriesAndOpensOne() throws Exception {
		HelpActivity a = open(HelpActivity.class);
		ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.epListView);
		waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 3);
		View title = lv.getExpandableListAdapter().getGroupView(0, false, null, lv);
		assertEquals("如何修改密码？", text(title, R.id.tv_help_title));
		// Clicking group 0 must expand it, and its child must contain the password help text.
		lv.performItemClick(title, 0, 0);
		assertTrue(lv.isGroupExpanded(0));
		View content = lv.getExpandableListAdapter().getChildView(0, 0, true, null, lv);
		assertTrue(text(content, R.id.tv_help_content).contains("原密码"));
	}

	@Test
	public void feedbackIsStoredAndEmptyFeedbackRefused() throws Exception {
		SendAdviceActivity a = open(SendAdviceActivity.class);
		a.findViewById(R.id.btn_send).performClick();
		// Empty feedback is refused with a toast; typed feedback must be stored as the newest
		// record.
		assertEquals("内容不能为空", toast());
		((EditText) a.findViewById(R.id.et_content)).setText("希望多发照片");
		a.findViewById(R.id.btn_send).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("希望多发照片", last("feedback").optString("content"));
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		synchronized (server) {
			// Sets the server's version to 1.1, which the update check must treat as newer.
			server.store().getJSONObject("android").put("version", "1.1");
		}
		SystemSettingActivity a = open(SystemSettingActivity.class);
		a.findViewById(R.id.rl_update_version).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		confirm(latestAlert());
		// peekNextStartedActivity leaves the intent queued while waiting; getNextStartedActivity
		// then takes it.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		// The install intent must carry the APK MIME type and point at a file holding the
		// downloaded bytes.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("apk 1.1", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void sameVersionIsTheLatest() throws Exception {
		SystemSettingActivity a = open(SystemSettingActivity.class);
		a.findViewById(R.id.rl_update_version).performClick();
		waitFor(() -> "当前已是最新版本".equals(toast()));
	}

	@Test
	public void aboutShowsItsPage() throws Exception {
		SystemSettingActivity a = open(SystemSettingActivity.class);
		a.findViewById(R.id.rl_about).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		WebBrowserActivity w = Robolectric.buildActivity(WebBrowserActivity.class, i).setup().get();
		assertEquals("关于我们", text(w.getWindow().getDecorView(), R.id.tv_titile));
		String url = shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl();
		// Fetches the page's URL directly. The \A delimiter makes Scanner return the whole stream
		// as one token.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("客服电话"));
		}
	}

	@Test
	public void clearCacheEmptiesThePictureCache() throws Exception {
		SystemSettingActivity a = open(SystemSettingActivity.class);
		String url = "http://app-server.example/upload/logo/p1.png";
		FinalBitmap fb = FinalBitmap.create(a);
		ImageView first = new ImageView(a);
		// The first display loads asynchronously. A second view then gets a drawable at once from
		// the cache.
		fb.display(first, url);
		waitFor(() -> first.getDrawable() != null);
		ImageView cached = new ImageView(a);
		fb.display(cached, url);
		assertNotNull(cached.getDrawable());
		a.findViewById(R.id.rl_clearCache).performClick();
		confirm(latestAlert());
		ImageView after = new ImageView(a);
		fb.display(after, url);
		// After the cache is cleared, a new view gets no drawable synchronously.
		assertNull(after.getDrawable());
	}

	@Test
	public void logoutLeadsToLoginWithoutSavedPassword() throws Exception {
		SystemSettingActivity a = open(SystemSettingActivity.class);
		// Stores a password first so that its removal by logout can be observed.
		app.getSharedPreferences("account_info", Context.MODE_PRIVATE).edit().putString("pwd", "123456").commit();
		a.findViewById(R.id.btn_exit).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(flags, next.getFlags() & flags);
		// Unlike a password change, which leaves pwd as an empty string, logout must remove the
		// key.
		assertFalse(app.getSharedPreferences("account_info", Context.MODE_PRIVATE).contains("pwd"));
	}
}
