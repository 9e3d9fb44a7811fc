/*
 * Robolectric tests of the circle feed, post publishing, the album picker and the personal, parent
 * and teacher post lists, all run against the base class's API server. feed() logs parent 1 in,
 * hosts a CircleFragment in a bare FragmentActivity and waits until both the rows and the header
 * are filled. The row helpers strip the header wrapper from the list adapter, so positions count
 * only posts. Data is set up by appending posts to the server's "circles" array and read back by
 * index under the server's lock. photos() writes real PNG files through MediaStore so that the
 * picker and the background chooser have files to read.
 */
package com.drarivel.xinhuape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drarivel.xinhuape.activity.MyShareListActivity;
import com.drarivel.xinhuape.activity.OthersShareListActivity;
import com.drarivel.xinhuape.activity.PublishActivity;
import com.drarivel.xinhuape.activity.ShowBigImageActivity;
import com.drarivel.xinhuape.activity.TeacherShareListActivity;
import com.drarivel.xinhuape.album.ImageGridAdapter;
import com.drarivel.xinhuape.album.ImagesActivity;
import com.drarivel.xinhuape.fragment.CircleFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CircleTest extends AppTestBase {
	/**
	 * The fragment starts activities through this host, so tests read the started intents from its
	 * shadow.
	 */
	private FragmentActivity host;

	/** The circle tab of parent 1 once its feed has loaded. */
	private View feed() throws Exception {
		loginAs("13800000001");
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// executePendingTransactions runs the commit now, so the fragment's views exist before
		// findViewById is called.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CircleFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		View root = host.findViewById(android.R.id.content);
		waitFor(() -> rows(root).getCount() > 0 && text(root, R.id.tv_name).length() > 0);
		return root;
	}

	private static ListAdapter rows(View screen) {
		// The refreshable ListView wraps its adapter in a HeaderViewListAdapter. Unwrapping it
		// makes counts and positions exclude header and footer views.
		return ((HeaderViewListAdapter) ptr(screen).getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	private static PullToRefreshListView ptr(View screen) {
		return (PullToRefreshListView) screen.findViewById(R.id.lv_Data);
	}

	private static View row(View screen, int i) {
		// A null convertView builds a fresh row on every call, so the row reflects the adapter's
		// current data rather than a stale view.
		return rows(screen).getView(i, null, ptr(screen).getRefreshableView());
	}

	private static void scrollToEnd(View screen) {
		scrollToEnd(ptr(screen));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void addPosts(int n, String json) throws Exception {
		synchronized (server) {
			JSONArray a = server.store().getJSONArray("circles");
			for (int i = 0; i < n; i++) {
				// The id is computed before each put, so ids run on from the array's length. With
				// 4 posts already stored, the new ids are "104", "105" and so on.
				a.put(new JSONObject(json).put("id", String.valueOf(100 + a.length())));
			}
		}
	}

	private JSONObject post(String id) throws Exception {
		synchronized (server) {
			JSONArray a = server.store().getJSONArray("circles");
			// A null id reads the last stored post. Any other id is read at index id − 1, which
			// assumes the stored posts are numbered from 1 in order, so "4" reads index 3.
			return a.getJSONObject(id == null ? a.length() - 1 : Integer.parseInt(id) - 1);
		}
	}

	private static void png(OutputStream out) throws Exception {
		// The try-with-resources block closes the given stream once the 4×4 PNG is written.
		try (OutputStream o = out) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	/** Saves n small pictures on the phone through MediaStore, where the album picker finds them; the last one's URI. */
	private Uri photos(int n) throws Exception {
		Uri u = null;
		for (int i = 0; i < n; i++) {
			ContentValues v = new ContentValues();
			v.put(Media.DISPLAY_NAME, "p" + i + ".png");
			v.put(Media.MIME_TYPE, "image/png");
			// insert returns the new row's URI. Its DATA column gives the file path, and the
			// parent folders are created before the PNG is written there, so the file exists on
			// disk.
			u = app.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v);
			try (Cursor c = app.getContentResolver().query(u, new String[] { Media.DATA }, null, null, null)) {
				c.moveToFirst();
				File f = new File(c.getString(0));
				f.getParentFile().mkdirs();
				png(new FileOutputStream(f));
			}
		}
		// Returns null when n is 0.
		return u;
	}

	private static void tapPictures(ImagesActivity p, int n) {
		GridView g = (GridView) p.findViewById(R.id.gridview);
		for (int i = 0; i < n; i++) {
			// Clicks the first n cells, in order, each one freshly built from the adapter.
			g.getAdapter().getView(i, null, g).performClick();
		}
	}

	@Test
	public void feedShowsPostsAndHeaderLikesAndLoadsMorePages() throws Exception {
		// These ten posts fill the first page of ten. The asserts below then expect the next page
		// to add four more rows, for fourteen in all.
		addPosts(10, "{'k_id':'1','type':'2','user_id':'3','content':'x','pic_ids':'','add_time':'2024-03-12 08:00','loves':[]}");
		View tab = feed();
		assertEquals("李明爸爸", text(tab, R.id.tv_name));
		assertEquals("LV3", text(tab, R.id.tv_grade));
		assertEquals(10, rows(tab).getCount());
		scrollToEnd(tab);
		waitFor(() -> rows(tab).getCount() == 14);
		View p2 = row(tab, 12), teacher = row(tab, 13);
		assertEquals("王芳", text(p2, R.id.tv_name));
		LinearLayout tiles = (LinearLayout) ((LinearLayout) p2.findViewById(R.id.container_pics)).getChildAt(0);
		assertEquals(2, tiles.getChildCount());
		assertTrue(tiles.getChildAt(0).getLayoutParams().width > 0);
		assertEquals("2", text(teacher, R.id.tv_praise_num));
		assertEquals(View.VISIBLE, teacher.findViewById(R.id.container_pic).getVisibility());
		// The first tap must set the count to 1 and add the logged-in user's id to the loves of
		// stored post 4. The second tap must undo both.
		row(tab, 10).findViewById(R.id.ll_good).performClick();
		waitFor(() -> "1".equals(text(row(tab, 10), R.id.tv_praise_num)));
		assertEquals("点赞成功", toast());
		assertEquals("[\"1\"]", post("4").getJSONArray("loves").toString());
		row(tab, 10).findViewById(R.id.ll_good).performClick();
		waitFor(() -> "0".equals(text(row(tab, 10), R.id.tv_praise_num)));
		assertEquals("取消赞", toast());
	}

	@Test
	public void offlineRefreshEndsItsSpinnerAndOfflineLoadMoreSkipsNoPage() throws Exception {
		addPosts(10, "{'k_id':'1','type':'2','user_id':'3','content':'x','pic_ids':'','add_time':'2024-03-12 08:00','loves':[]}");
		View tab = feed();
		// Going offline must not leave the pull spinner running. An offline end-of-list must show
		// the offline toast and must not use up a page: once the network is back, the next scroll
		// still brings the list to 14 rows.
		setConnected(false);
		pull(ptr(tab));
		assertFalse(ptr(tab).isRefreshing());
		scrollToEnd(tab);
		assertEquals("网络未连接", toast());
		setConnected(true);
		scrollToEnd(tab);
		waitFor(() -> rows(tab).getCount() == 14);
	}

	@Test
	public void publishUploadsPickedPicturesAndTheNewPostHeadsTheFeed() throws Exception {
		View tab = feed();
		photos(3);
		tab.findViewById(R.id.iv_publish).performClick();
		// The fragment started the publish screen for a result, so the intent is read from the
		// host's queue of starts made for a result.
		Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
		PublishActivity a = Robolectric.buildActivity(PublishActivity.class, open).setup().get();
		a.findViewById(R.id.tv_title_publish).performClick();
		// With no content entered, publishing must be refused with a toast.
		assertEquals("分享内容不能为空", toast());
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		// Grid item 0 starts the album picker for a result.
		grid.performItemClick(null, 0, 0);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		ImagesActivity p = Robolectric.buildActivity(ImagesActivity.class, pick).setup().get();
		tapPictures(p, 2);
		p.findViewById(R.id.btn_confirm).performClick();
		// Hands the picker's result back to the publish screen, as if the user had returned from
		// it.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		// Sleeps without idling the main looper, so background upload work can run while anything
		// posted to the main thread stays queued.
		Thread.sleep(1500);
		assertEquals(1, grid.getAdapter().getCount()); // the uploads' lists change on the main thread only
		// Once the looper is idled, the two picked pictures join the single cell that was there
		// before.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		grid.performItemClick(null, 1, 1);
		ShowBigImageActivity big = Robolectric.buildActivity(ShowBigImageActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		// The viewer's total shows that two pictures were handed over.
		assertEquals("/2", text(big.getWindow().getDecorView(), R.id.tv_total));
		((EditText) a.findViewById(R.id.et_content)).setText("新的动态");
		a.findViewById(R.id.tv_title_publish).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("发布成功", toast());
		// The newest stored post lists two picture ids.
		assertEquals(2, post(null).getString("pic_ids").split(",").length);
		// Returning RESULT_OK to the host makes the feed reload, and the new post is expected as
		// row 0.
		shadowOf(host).receiveResult(open, Activity.RESULT_OK, null);
		waitFor(() -> "新的动态".equals(text(row(tab, 0), R.id.tv_content)));
	}

	@Test
	public void albumPickerStopsAtNinePictures() throws Exception {
		// With ten pictures available, tapping all ten must stop at nine selected and show the
		// limit toast.
		photos(10);
		ImagesActivity p = Robolectric.buildActivity(ImagesActivity.class).setup().get();
		tapPictures(p, 10);
		waitFor(() -> "只能选择9张图片".equals(toast()));
		assertEquals(9, ImageGridAdapter.selectedPath.size());
	}

	@Test
	public void growthRecordListsMyPostsAndTakesANewBackground() throws Exception {
		loginAs("13800000001");
		synchronized (server) {
			// Clearing bg_pic makes the header start from its resource image, which the final wait
			// expects to be replaced.
			server.store().getJSONArray("parents").getJSONObject(0).put("bg_pic", "");
		}
		Intent open = new Intent(app, MyShareListActivity.class).putExtra("pid", "1");
		MyShareListActivity a = Robolectric.buildActivity(MyShareListActivity.class, open).setup().get();
		View screen = a.getWindow().getDecorView();
		waitFor(() -> rows(screen).getCount() == 1 && text(screen, R.id.tv_name).length() > 0);
		assertEquals("周末带小宝去了植物园。", text(row(screen, 0), R.id.tv_content));
		Uri picked = photos(1);
		screen.findViewById(R.id.titleBg).performClick();
		// Tapping the header background opens a popup; its album item starts an image pick for a
		// result.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_album).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// The MediaStore URI saved above comes back as the picked image.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		ImageView bg = (ImageView) screen.findViewById(R.id.titleBg);
		waitFor(() -> {
			synchronized (server) {
				// Waits until the store's bg_pic holds a path that starts with "upload/new/",
				// which shows that the upload reached the server.
				return server.store().optJSONArray("parents").optJSONObject(0).optString("bg_pic").startsWith("upload/new/");
			}
		});
		// -1 means the drawable was not created from a resource id, so the default image has been
		// replaced by a loaded one.
		waitFor(() -> shadowOf(bg.getDrawable()).getCreatedFromResId() == -1);
	}

	@Test
	public void growthRecordsPageOnAfterAnOfflineEnd() throws Exception {
		loginAs("13800000001");
		// Together with parent 1's one stored post, these ten make eleven, which is one full page
		// plus a second page.
		addPosts(10, "{'k_id':'1','type':'2','user_id':'1','content':'x','pic_ids':'','add_time':'2024-03-12 08:00','loves':[]}");
		// Both list screens must show the offline toast at the end of the list and then still load
		// the eleventh row once back online.
		for (Class<? extends Activity> c : Arrays.asList(MyShareListActivity.class, OthersShareListActivity.class)) {
			Activity a = Robolectric.buildActivity(c, new Intent(app, c).putExtra("pid", "1").putExtra("type", "2")).setup().get();
			View screen = a.getWindow().getDecorView();
			waitFor(() -> rows(screen).getCount() == 10);
			setConnected(false);
			scrollToEnd(screen);
			assertEquals("网络未连接", toast());
			setConnected(true);
			scrollToEnd(screen);
			waitFor(() -> rows(screen).getCount() == 11);
			assertEquals("周末带小宝去了植物园。", text(row(screen, 10), R.id.tv_content));
		}
	}

	@Test
	public void parentAndTeacherListsOpenFromTheFeedWithHeadersAndLikes() throws Exception {
		addPosts(10, "{'k_id':'2','type':'1','user_id':'101','content':'y','pic_ids':'','add_time':'2024-03-01 08:00','loves':[]}");
		View tab = feed();
		// The head picture of row 2 opens the others' list and that of row 3 opens the teacher's
		// list; both intents are taken from the host's queue.
		row(tab, 2).findViewById(R.id.iv_headPic).performClick();
		OthersShareListActivity o = Robolectric.buildActivity(OthersShareListActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		View others = o.getWindow().getDecorView();
		waitFor(() -> rows(others).getCount() == 1 && text(others, R.id.tv_name).length() > 0);
		assertEquals("王芳", text(others, R.id.tv_name));
		row(others, 0).findViewById(R.id.ll_good).performClick();
		waitFor(() -> "1".equals(text(row(others, 0), R.id.tv_praise_num)));
		row(tab, 3).findViewById(R.id.iv_headPic).performClick();
		TeacherShareListActivity t = Robolectric.buildActivity(TeacherShareListActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		View teacher = t.getWindow().getDecorView();
		waitFor(() -> rows(teacher).getCount() == 10 && text(teacher, R.id.tv_name).length() > 0);
		assertEquals("王丽", text(teacher, R.id.tv_name));
		assertEquals("LV6", text(teacher, R.id.tv_grade));
		scrollToEnd(teacher);
		waitFor(() -> rows(teacher).getCount() == 11);
		row(teacher, 10).findViewById(R.id.ll_good).performClick();
		waitFor(() -> "1".equals(text(row(teacher, 10), R.id.tv_praise_num)));
		assertEquals("取消赞", toast());
		ptr(teacher).setRefreshing(false);
		// Calling onRefresh directly with refreshing set must reload only the first page, so the
		// count drops back from 11 to 10.
		t.onRefresh(ptr(teacher));
		waitFor(() -> !ptr(teacher).isRefreshing());
		assertEquals(10, rows(teacher).getCount());
	}
}
