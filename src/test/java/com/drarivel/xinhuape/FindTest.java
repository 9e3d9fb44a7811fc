/*
 * Robolectric tests of the activity list and its page, the article list, the article screen's
 * comments and likes, and the article list adapter, run against the base class's API server after
 * logging parent 1 in. table() reads a named array of the server's store under its lock, and the
 * tests add data through it before opening a screen. article() opens an article and waits until
 * its comments have loaded, so the later asserts see server data. A like or a comment is checked
 * both on screen and in the stored arrays.
 */
package com.drarivel.xinhuape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivel.xinhuape.activity.ActivityAreaActivity;
import com.drarivel.xinhuape.activity.ActivtiyAreaDescActivity;
import com.drarivel.xinhuape.activity.ParentingActivity;
import com.drarivel.xinhuape.activity.ParentingDescActivity;
import com.drarivel.xinhuape.adapter.ParentingCapsuleAdapter;
import com.drarivel.xinhuape.bean.UserInfo;
import com.drarivel.xinhuape.http.UrlConfig;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FindTest extends AppTestBase {

	@Before
	public void login() throws Exception {
		loginAs("13800000001");
	}

	/**
	 * Returns the array held in the store, so changes made through it reach the server's data, and
	 * later reads see the server's changes.
	 */
	private JSONArray table(String name) {
		synchronized (server) {
			return server.store().optJSONArray(name);
		}
	}

	private ParentingDescActivity article(String id) throws Exception {
		Intent intent = new Intent(app, ParentingDescActivity.class).putExtra("parenting_id", id).putExtra("title", "文章");
		ParentingDescActivity a = Robolectric.buildActivity(ParentingDescActivity.class, intent).setup().get();
		LinearLayout comments = a.findViewById(R.id.ll_comment_container);
		// Waits for at least one comment row, so article() suits only articles that already have a
		// comment.
		waitFor(() -> comments.getChildCount() > 0);
		return a;
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void activityListShowsActivitiesAndOpensOne() throws Exception {
		synchronized (server) {
			// The added activity is expected to be listed first, giving three entries in all.
			table("activities").put(new JSONObject().put("id", "9").put("title", "秋季郊游").put("pic", "upload/activity/9.jpg")
					.put("content", "十月一起去郊游。").put("add_time", "2024-09-01 09:00"));
		}
		ActivityAreaActivity list = Robolectric.buildActivity(ActivityAreaActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.lv_Data);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("9", ((Map<?, ?>) lv.getAdapter().getItem(0)).get("id"));

		lv.performItemClick(null, 0, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		WebView page = Robolectric.buildActivity(ActivtiyAreaDescActivity.class, next).setup().get().findViewById(R.id.webView);
		String url = shadowOf(page).getLastLoadedUrl();
		// The page URL is ACTIVITY_AREA followed by id=1, the current token and the chosen
		// activity's id.
		assertEquals(UrlConfig.ACTIVITY_AREA + "id=1&token=" + UserInfo.getToken() + "&activity_id=9", url);
		// Fetching that URL goes through the proxy to the API server, and the page it returns must
		// contain the activity's title.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("秋季郊游"));
		}
	}

	@Test
	public void articleListShowsAndPages() throws Exception {
		synchronized (server) {
			// Ten articles with ids 4 to 13, each dated one day after the one before.
			for (int i = 4; i <= 13; i++) {
				table("parenting").put(new JSONObject().put("id", "" + i).put("intro", "文章" + i).put("pic", "upload/parenting/1.jpg")
						.put("time", "2024-04-" + (10 + i)).put("add_time", "2024-04-" + (10 + i) + " 08:00"));
			}
		}
		ParentingActivity list = Robolectric.buildActivity(ParentingActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lv_Data)).getRefreshableView();
		// The first page holds ten articles; reaching the last item loads the next page, which
		// brings the total to thirteen.
		waitFor(() -> articles(lv) == 10);
		list.onLastItemVisible();
		waitFor(() -> articles(lv) == 13);
		PullToRefreshListView ptr = list.findViewById(R.id.lv_Data);
		ptr.setRefreshing(false);
		// A refresh reloads only the first page, so the count falls back to ten.
		list.onRefresh(ptr);
		waitFor(() -> !ptr.isRefreshing());
		assertEquals(10, articles(lv));

		View row = lv.getAdapter().getView(1, null, lv); // the header row is 0
		// The first day row is expected to start with the newest article, id 13.
		assertEquals("文章13", text(row.findViewById(R.id.tv_title)));
		row.findViewById(R.id.rl_title).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals("13", next.getStringExtra("parenting_id"));
	}

	/**
	 * Sums the sizes of the "news" lists of every item that is a Map, which skips the header
	 * items. For example, two days holding 3 and 7 articles give 10.
	 */
	private static int articles(ListView lv) {
		int n = 0;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			if (item instanceof Map) {
				n += ((List<?>) ((Map<?, ?>) item).get("news")).size();
			}
		}
		return n;
	}

	@Test
	public void recycledDayRowWithoutArticlesKeepsNoneOfTheLastOne() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Map<String, Object> day = new HashMap<String, Object>(), empty = new HashMap<String, Object>();
		day.put("news", new ArrayList<Map<String, String>>(List.of(Map.of("id", "1", "intro", "文章", "pic", "p.jpg"))));
		empty.put("news", new ArrayList<Map<String, String>>());
		ParentingCapsuleAdapter days = new ParentingCapsuleAdapter(a, new ArrayList<Map<String, Object>>(List.of(day, empty)));
		// The row built for the day with an article is recycled as the convertView for the empty
		// day, so the title and the click must be cleared.
		View row = days.getView(1, days.getView(0, null, null), null);
		assertEquals("", text(row.findViewById(R.id.tv_title)));
		row.findViewById(R.id.rl_title).performClick();
		// Tapping the cleared row must start nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void articleShowsPageAndComments() throws Exception {
		ParentingDescActivity a = article("1");
		assertTrue(shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("&parenting_id=1"));
		LinearLayout comments = a.findViewById(R.id.ll_comment_container);
		assertEquals(1, comments.getChildCount());
		assertEquals("很实用，谢谢分享！", text(comments.getChildAt(0).findViewById(R.id.tv_comment)));
		assertEquals("王芳", text(comments.getChildAt(0).findViewById(R.id.tv_name)));
	}

	@Test
	public void newCommentIsStoredAndListed() throws Exception {
		ParentingDescActivity a = article("1");
		((EditText) a.findViewById(R.id.et_comment)).setText("谢谢老师");
		a.findViewById(R.id.btn_send).performClick();
		LinearLayout comments = a.findViewById(R.id.ll_comment_container);
		waitFor(() -> comments.getChildCount() == 2);
		assertEquals("谢谢老师", text(comments.getChildAt(0).findViewById(R.id.tv_comment)));
		// The new comment is stored second in the comments array under the logged-in user's id
		// "1", while the screen lists it first.
		assertEquals("1", table("comments").optJSONObject(1).optString("user_id"));
	}

	@Test
	public void emptyCommentIsRefused() throws Exception {
		ParentingDescActivity a = article("1");
		((EditText) a.findViewById(R.id.et_comment)).setText("  ");
		a.findViewById(R.id.btn_send).performClick();
		// A refused comment changes no view to wait on, so the looper is idled for a fixed time
		// instead.
		idle();
		assertEquals("评论内容不能为空", toast());
		// The store still holds only the one comment it had before.
		assertEquals(1, table("comments").length());
	}

	@Test
	public void likeRaisesCountAndSecondTapUndoesIt() throws Exception {
		// Tapping the count's parent view toggles the like; the count and the stored loves must
		// change together.
		TextView count = article("1").findViewById(R.id.tv_praisenum);
		((View) count.getParent()).performClick();
		waitFor(() -> "1".equals(text(count)));
		// The logged-in user's id is added to the article's loves.
		assertEquals("[\"1\"]", table("parenting").optJSONObject(0).optJSONArray("loves").toString());

		TextView again = article("1").findViewById(R.id.tv_praisenum); // reopened: the like is known
		assertEquals("1", text(again));
		((View) again.getParent()).performClick();
		waitFor(() -> "0".equals(text(again)));
		// A second tap removes the user's id again, leaving the loves array empty.
		assertEquals(0, table("parenting").optJSONObject(0).optJSONArray("loves").length());
	}
}
