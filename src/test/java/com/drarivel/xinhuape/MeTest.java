/*
 * Tests the Me tab and the screens it leads to: profile display, personal settings, avatar pick,
 * crop and upload, password change, and the personal album with its paging. Every check is made
 * against the server's store. meTab logs in as parent 1, hosts a MeFragment in a bare
 * FragmentActivity, and keeps the controller in host so tests can pause and resume it to make the
 * tab reload. mine reads the first parent record, so a test can wait until a request has changed
 * it. Media is registered under the MediaStore authority so the picture picker finds one image.
 */
package com.drarivel.xinhuape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivel.xinhuape.activity.AttendanceListActivity;
import com.drarivel.xinhuape.activity.HelpActivity;
import com.drarivel.xinhuape.activity.LoginActivity;
import com.drarivel.xinhuape.activity.ModifyHeadPicActivity;
import com.drarivel.xinhuape.activity.ModifyPswActivity;
import com.drarivel.xinhuape.activity.MyAlbumActivity;
import com.drarivel.xinhuape.activity.PersonSetttingActivity;
import com.drarivel.xinhuape.activity.RankListActivity;
import com.drarivel.xinhuape.activity.ShowBigImageActivity;
import com.drarivel.xinhuape.activity.SystemSettingActivity;
import com.drarivel.xinhuape.bean.UserInfo;
import com.drarivel.xinhuape.fragment.MeFragment;
import com.drarivel.xinhuape.timepicker.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class MeTest extends AppTestBase {
	/**
	 * Kept as a controller, not an activity, so tests can call pause() and resume() on it.
	 */
	private ActivityController<FragmentActivity> host;

	private View meTab() throws Exception {
		loginAs("13800000001");
		host = Robolectric.buildActivity(FragmentActivity.class).setup();
		// The fragment goes into the content frame, and executePendingTransactions makes its views
		// exist before the content view is returned for lookups.
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MeFragment()).commit();
		host.get().getSupportFragmentManager().executePendingTransactions();
		return host.get().findViewById(android.R.id.content);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A field of parent 1 as the stand-in keeps it. */
	private String mine(String key) {
		synchronized (server) {
			// optString returns an empty string when the field is absent, so a wait on it simply
			// keeps polling until the value appears.
			return server.store().optJSONArray("parents").optJSONObject(0).optString(key);
		}
	}

	@Test
	public void meTabShowsProfileAndOpensItsScreens() throws Exception {
		View tab = meTab();
		assertEquals("李明爸爸", text(tab, R.id.tv_name));
		assertEquals("LV3", text(tab, R.id.tv_grade));
		assertEquals(R.drawable.icon_rank3,
				shadowOf(((ImageView) tab.findViewById(R.id.iv_grade)).getDrawable()).getCreatedFromResId());
		ImageView head = (ImageView) tab.findViewById(R.id.iv_headpic);
		// getCreatedFromResId is -1 for a drawable not built from a resource. The wait therefore
		// ends once the head picture is an image loaded at runtime rather than a resource.
		waitFor(() -> shadowOf(head.getDrawable()).getCreatedFromResId() == -1);
		// rows and screens are parallel arrays: clicking rows[i] must start screens[i].
		// getNextStartedActivity removes the intent it returns, so each check sees only that
		// click's start.
		int[] rows = { R.id.rl_person, R.id.rl_album, R.id.rl_attendance, R.id.rl_rank, R.id.rl_help, R.id.rl_setting };
		Class<?>[] screens = { PersonSetttingActivity.class, MyAlbumActivity.class, AttendanceListActivity.class,
				RankListActivity.class, HelpActivity.class, SystemSettingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			tab.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void newAppellationAndBirthdayAreStoredAndShowOnReturn() throws Exception {
		View tab = meTab();
		PersonSetttingActivity a = Robolectric.buildActivity(PersonSetttingActivity.class).setup().get();
		// The screen loads the profile itself; the wait ends when the server's birthday reaches
		// the view.
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.tv_birth).equals("2019-05-01"));
		a.findViewById(R.id.rl_name).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_spinner)).performItemClick(null, 1, 1);
		waitFor(() -> "妈妈".equals(mine("appellation")));
		a.findViewById(R.id.rl_birth).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The wheels sit on a white background.
		assertEquals(Color.WHITE, ((ColorDrawable) ((View) d.findViewById(R.id.yearwheel).getParent()).getBackground()).getColor());
		WheelView year = (WheelView) d.findViewById(R.id.yearwheel);
		// The year wheel opens on the current year.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), year.getCurrentItemValue());
		// Year items count from 1970, so index 15 is 1985. Month index 1 is February and day index
		// 8 is the 9th, which gives the 1985-02-09 that the server and the field must then show.
		year.setCurrentItem(1985 - 1970);
		((WheelView) d.findViewById(R.id.monthwheel)).setCurrentItem(1);
		((WheelView) d.findViewById(R.id.daywheel)).setCurrentItem(8);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "1985-02-09".equals(mine("birthday")));
		assertEquals("1985-02-09", text(a.getWindow().getDecorView(), R.id.tv_birth));
		// Pausing and resuming the host makes the tab reload, so the name now carries the new
		// appellation.
		host.pause().resume();
		assertEquals("李明妈妈", text(tab, R.id.tv_name));
	}

	/** The phone's picture store, with one picture. */
	public static class Media extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; the test sets it before the
		 * provider is queried.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { 1, 1, null, path, "a.png", "a", 10, "Camera" });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String sel, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String sel, String[] args) {
			return 0;
		}
	}

	@Test
	public void pickedAvatarIsUploadedStoredAndShownOnReturn() throws Exception {
		View tab = meTab();
		Media.path = new File(app.getFilesDir(), "a.png").getPath();
		// Registering under MediaStore.AUTHORITY routes the picker's media queries to Media.
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PersonSetttingActivity a = Robolectric.buildActivity(PersonSetttingActivity.class).setup().get();
		a.findViewById(R.id.rl_modify_headpic).performClick();
		// The settings screen starts the picker for a result. Its intent is reused to build the
		// picker and later to deliver the picker's answer.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		ActivityController<ModifyHeadPicActivity> pc = Robolectric.buildActivity(ModifyHeadPicActivity.class, pick).setup();
		((GridView) pc.get().findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		pc.get().findViewById(R.id.btn_confirm).performClick();
		Intent crop = shadowOf(pc.get()).getNextStartedActivityForResult().intent;
		// Recreates the picker before the crop result arrives, so the result reaches a fresh
		// instance, as after the system destroys the activity during the crop.
		ModifyHeadPicActivity p = pc.recreate().get();
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// EXTRA_OUTPUT names the file the crop would write. The test writes a 4 by 4 PNG there
		// itself.
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		// RESULT_OK from the crop must finish the picker. Its result intent is then handed to the
		// settings screen as the answer to pick.
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertTrue(p.isFinishing());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		// Waits for both the new logo path in the server record and the success toast. UserInfo
		// must then hold the same path.
		waitFor(() -> mine("logo").startsWith("upload/new/") && "修改成功".equals(toast()));
		assertEquals(mine("logo"), UserInfo.getLogo());
		host.pause().resume();
		ImageView head = (ImageView) tab.findViewById(R.id.iv_headpic);
		waitFor(() -> shadowOf(head.getDrawable()).getCreatedFromResId() == -1);
	}

	/**
	 * Fills both fields and clicks, without waiting for any reply.
	 */
	private ModifyPswActivity changePassword(String current, String fresh) {
		ModifyPswActivity a = Robolectric.buildActivity(ModifyPswActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_currentpsw)).setText(current);
		((EditText) a.findViewById(R.id.et_newpsw)).setText(fresh);
		a.findViewById(R.id.btn_confirm).performClick();
		return a;
	}

	@Test
	public void passwordChangeIsStoredAndLeadsToLoginAlone() throws Exception {
		loginAs("13800000001");
		ModifyPswActivity a = changePassword("123456", "abcdef");
		waitFor(() -> a.isFinishing());
		assertEquals("abcdef", password("13800000001"));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		// Masking with both flags checks that NEW_TASK and CLEAR_TASK are both set, whatever other
		// flags are present.
		assertEquals(flags, next.getFlags() & flags);
		// The default "x" makes a missing key fail: the pwd entry must exist and be empty.
		assertEquals("", app.getSharedPreferences("account_info", Context.MODE_PRIVATE).getString("pwd", "x"));
	}

	@Test
	public void wrongCurrentPasswordShowsServerMessage() throws Exception {
		loginAs("13800000001");
		ModifyPswActivity a = changePassword("000000", "abcdef");
		waitFor(() -> "原密码错误".equals(toast()));
		assertFalse(a.isFinishing());
	}

	@Test
	public void shortNewPasswordIsRefusedBeforeAnyRequest() throws Exception {
		loginAs("13800000001");
		// abc has three characters, below the six the toast asks for. The refusal appears without
		// idling. Idling afterwards must leave the toast unchanged, and the password stays 123456,
		// so no request was sent.
		changePassword("123456", "abc");
		assertEquals("新密码应为6-16位", toast());
		idle();
		assertEquals("新密码应为6-16位", toast());
		assertEquals("123456", password("13800000001"));
	}

	@Test
	public void myAlbumListsByMonthAndDeletesAPicture() throws Exception {
		loginAs("13800000001");
		synchronized (server) {
			// Adds an April picture for user 1. The list must then show two month rows, April
			// first with day 2, then the existing March entry.
			server.store().getJSONArray("user_albums").put(new JSONObject().put("id", "7").put("user_id", "1")
					.put("pic_id", "4").put("pic", "upload/album/4.jpg").put("add_time", "2024-04-02 09:00")
					.put("day_time", "2").put("month_time", "4"));
		}
		MyAlbumActivity a = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.ptrlistview)).getRefreshableView();
		HeaderViewListAdapter rows = (HeaderViewListAdapter) lv.getAdapter();
		waitFor(() -> rows.getWrappedAdapter().getCount() == 2);
		View april = rows.getWrappedAdapter().getView(0, null, lv);
		assertEquals("4月", text(april, R.id.tv_month));
		assertEquals("2", text(april, R.id.tv_day));
		assertEquals("3月", text(rows.getWrappedAdapter().getView(1, null, lv), R.id.tv_month));

		// Clicking the picture opens it large. There tv_pic deletes it, and record 7 must leave
		// user_albums.
		april.findViewById(R.id.container_pic).performClick();
		Intent show = shadowOf(a).getNextStartedActivity();
		ShowBigImageActivity big = Robolectric.buildActivity(ShowBigImageActivity.class, show).setup().get();
		big.findViewById(R.id.tv_pic).performClick();
		waitFor(() -> "删除成功".equals(toast()));
		synchronized (server) {
			assertFalse(server.store().getJSONArray("user_albums").toString().contains("\"id\":\"7\""));
		}
	}

	@Test
	public void myAlbumPagesOnAfterAnOfflineOrFailedEnd() throws Exception {
		loginAs("13800000001");
		synchronized (server) {
			// Ten May entries with ids 10 to 19 fill the first page exactly. After the failed
			// attempts at the end, one more scroll must still load page two: its single row, index
			// 10, is the March entry.
			for (int i = 10; i < 20; i++) {
				server.store().getJSONArray("user_albums").put(new JSONObject().put("id", "" + i).put("user_id", "1")
						.put("pic", "upload/album/4.jpg").put("day_time", "" + i).put("month_time", "5"));
			}
		}
		MyAlbumActivity a = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.ptrlistview);
		ListView lv = ptr.getRefreshableView();
		HeaderViewListAdapter rows = (HeaderViewListAdapter) lv.getAdapter();
		waitFor(() -> rows.getWrappedAdapter().getCount() == 10);
		reachEndOfflineAndWithLostSession(ptr);
		scrollToEnd(ptr);
		waitFor(() -> rows.getWrappedAdapter().getCount() == 11);
		assertEquals("3月", text(rows.getWrappedAdapter().getView(10, null, lv), R.id.tv_month));
	}
}
