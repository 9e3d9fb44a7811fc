/*
 * Exercises the main screen's school tab and the school pages it opens: banner, album, timetable,
 * notices, likes, news, teachers, mailbox and saving a picture. tab logs in as parent 1, builds
 * MainActivity and keeps its pull-to-refresh list in ptr. rows reaches the list's own adapter
 * through the header wrapper, and row builds a fresh view with getView each time, so assertions
 * see the current data. add appends copies of a record to a server table, and next checks which
 * activity was started and launches it. Tests that open another list screen reassign ptr so the
 * same helpers read that screen.
 */
package com.drarivel.xinhuape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drarivel.xinhuape.activity.EmailBoxActivity;
import com.drarivel.xinhuape.activity.MainActivity;
import com.drarivel.xinhuape.activity.NoticeDetailsActivity;
import com.drarivel.xinhuape.activity.SchoolIntorActiviy;
import com.drarivel.xinhuape.activity.SchoolNewsActivity;
import com.drarivel.xinhuape.activity.SchoolNewsDetailsActivity;
import com.drarivel.xinhuape.activity.ShowBigImageActivity;
import com.drarivel.xinhuape.activity.TeachersActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SchoolTest extends AppTestBase {
	private MainActivity host;
	private PullToRefreshListView ptr;

	/** The main screen's school tab for parent 1 (class 1), once its album has loaded. */
	private View tab() throws Exception {
		loginAs("13800000001");
		host = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Set before the wait below, because rows() reads it.
		ptr = (PullToRefreshListView) host.findViewById(R.id.lv_Data);
		waitFor(() -> rows().getCount() > 0);
		return host.findViewById(android.R.id.content);
	}

	private ListAdapter rows() {
		return ((HeaderViewListAdapter) ptr.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	private View row(int i) {
		return rows().getView(i, null, ptr.getRefreshableView());
	}

	private void add(String table, int n, String json) throws Exception {
		synchronized (server) {
			// Appends under the server object's lock.
			JSONArray a = server.store().getJSONArray(table);
			for (int i = 0; i < n; i++) {
				// The templates use single quotes and bare keys, which org.json's parser accepts.
				// Each copy gets id 100 plus the table's current length, so copies from one
				// template still differ: a table holding 2 records gives 102, then 103.
				a.put(new JSONObject(json).put("id", String.valueOf(100 + a.length())));
			}
		}
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Removes the next started intent, checks its target class, and builds that activity from the
	 * same intent so its extras arrive.
	 */
	private <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	@Test
	public void tabShowsBannerAlbumTimetableAndNoticesAndPagesLists() throws Exception {
		// Adds 11 albums for class 1, 10 notices, and one timetable entry for today.
		// getDayOfWeek's value runs from 1 for Monday to 7 for Sunday.
		add("albums", 11, "{k_id:'1',cid:'1',name:'课堂回顾',content:'x',pic_ids:'',add_time:'2024-04-01'}");
		add("notices", 10, "{k_id:'1',title:'t',intro:'i',content:'c',add_time:'2024-04-01'}");
		add("schedule", 1, "{k_id:'1',cid:'1',day_time:'" + LocalDate.now().getDayOfWeek().getValue()
				+ "',time_quantum:'15:00-15:40',content:'故事'}");
		View v = tab();
		ViewPager banner = (ViewPager) v.findViewById(R.id.viewpager);
		waitFor(() -> banner.getAdapter().getCount() == 2);
		// After idling, the banner must still have two pages and two indicator dots, so later
		// callbacks must not add pages.
		idle();
		assertEquals(2, banner.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) v.findViewById(R.id.ll_points)).getChildCount());
		assertEquals(10, rows().getCount());
		scrollToEnd(ptr);
		// A first page holds 10 rows. The second brings the total to 13, and its last row carries
		// one like.
		waitFor(() -> rows().getCount() == 13);
		assertEquals("1", text(row(12), R.id.tv_praise_num));

		// Scrolls once more past the final page before switching tabs; the next tab must still
		// load normally.
		scrollToEnd(ptr);
		idle();
		v.findViewById(R.id.tv_schedule).performClick();
		waitFor(() -> rows().getCount() > 0);
		// charAt(value - 1) maps Monday, value 1, to 一 at index 0 and Sunday, value 7, to 日 at
		// index 6.
		String today = "星期" + "一二三四五六日".charAt(LocalDate.now().getDayOfWeek().getValue() - 1);
		int pink = host.getResources().getColor(R.color.sch_pink), pinks = 0;
		// Exactly one row may be pink, and it must be today's.
		for (int i = 0; i < rows().getCount(); i++) {
			TextView day = (TextView) row(i).findViewById(R.id.tv_nowDate_pink);
			if (day.getCurrentTextColor() == pink) {
				pinks++;
				assertEquals(today, day.getText().toString());
			}
		}
		assertEquals(1, pinks);
		// Returning to the album restarts at the first page of 10 and pages to 13 again.
		v.findViewById(R.id.tv_album).performClick();
		waitFor(() -> rows().getCount() == 10);
		scrollToEnd(ptr);
		waitFor(() -> rows().getCount() == 13);

		v.findViewById(R.id.tv_notice).performClick();
		waitFor(() -> rows().getCount() == 10);
		scrollToEnd(ptr);
		waitFor(() -> rows().getCount() == 13);
		assertEquals("3月1日正式开学，请按时入园。", text(row(12), R.id.tv_content));
		scrollToEnd(ptr);
		idle();
		// After the notice list has reached its end, selecting the notice tab again must reset
		// paging to 10 rows, and scrolling must then reach 13.
		v.findViewById(R.id.tv_notice).performClick();
		waitFor(() -> rows().getCount() == 10);
		scrollToEnd(ptr);
		waitFor(() -> rows().getCount() == 13);
	}

	@Test
	public void refreshEndsOfflineAndOnTabsThatSendNoRequest() throws Exception {
		View v = tab();
		// Offline, a pull must end the refresh at once. On the school home tab, which sends no
		// request, the refresh must end as well.
		setConnected(false);
		pull(ptr);
		assertFalse(ptr.isRefreshing());
		v.findViewById(R.id.tv_school).performClick();
		pull(ptr);
		assertFalse(ptr.isRefreshing());
	}

	@Test
	public void likeRaisesAndUnlikeLowersCount() throws Exception {
		tab();
		// The first tap likes the picture: the count becomes 1 and user 1 joins the record's
		// loves. A second tap unlikes it and the count drops back to 0.
		row(0).findViewById(R.id.ll_good).performClick();
		waitFor(() -> "点赞成功".equals(toast()));
		assertEquals("1", text(row(0), R.id.tv_praise_num));
		synchronized (server) {
			assertTrue(server.store().getJSONArray("albums").getJSONObject(1).getJSONArray("loves").toString().contains("\"1\""));
		}
		row(0).findViewById(R.id.ll_good).performClick();
		waitFor(() -> "取消赞".equals(toast()));
		assertEquals("0", text(row(0), R.id.tv_praise_num));
	}

	@Test
	public void noticeOpensItsDetailPage() throws Exception {
		tab().findViewById(R.id.tv_notice).performClick();
		// The three seeded notices. The first row must be record 3, whose id ends the detail
		// page's URL.
		waitFor(() -> rows().getCount() == 3);
		row(0).findViewById(R.id.ll_base).performClick();
		NoticeDetailsActivity d = next(host, NoticeDetailsActivity.class);
		assertEquals("春游安排", text(d.findViewById(android.R.id.content), R.id.tv_title));
		assertTrue(shadowOf((WebView) d.findViewById(R.id.wv_notice)).getLastLoadedUrl().endsWith("nid=3"));
	}

	@Test
	public void schoolHomeOpensIntroductionAndTeachers() throws Exception {
		// The school home list has four fixed rows: introduction at 0, news at 1, teachers at 2,
		// mailbox at 3. The 9 added teachers plus the existing ones make 12, so the teachers' page
		// two holds 2 rows.
		add("teachers", 9, "{k_id:'1',name:'t',rank:'1'}");
		tab().findViewById(R.id.tv_school).performClick();
		assertEquals(4, rows().getCount());
		row(0).findViewById(R.id.rl_base).performClick();
		SchoolIntorActiviy intro = next(host, SchoolIntorActiviy.class);
		waitFor(() -> text(intro.findViewById(android.R.id.content), R.id.tv_content).startsWith("新华实验幼儿园创办于1998年"));
		assertEquals(2, ((ViewPager) intro.findViewById(R.id.viewpager)).getAdapter().getCount());
		row(2).findViewById(R.id.rl_base).performClick();
		TeachersActivity t = next(host, TeachersActivity.class);
		ptr = (PullToRefreshListView) t.findViewById(R.id.lv_Data);
		waitFor(() -> rows().getCount() == 10);
		assertEquals("王丽", text(row(0), R.id.tv_name));
		scrollToEnd(ptr);
		waitFor(() -> rows().getCount() == 12);
		// Clears the refreshing state, then calls onRefresh directly instead of pulling. A refresh
		// must replace the list with a new first page of 10, not append to it.
		ptr.setRefreshing(false);
		t.onRefresh(ptr);
		waitFor(() -> !ptr.isRefreshing());
		assertEquals(10, rows().getCount());
	}

	@Test
	public void newsListPagesRefreshesAndOpensNews() throws Exception {
		add("news", 10, "{k_id:'1',title:'n',intro:'',pic:'upload/news/1.jpg',content:'c',add_time:'2024-04-01'}");
		tab().findViewById(R.id.tv_school).performClick();
		row(1).findViewById(R.id.rl_base).performClick();
		SchoolNewsActivity a = next(host, SchoolNewsActivity.class);
		ptr = (PullToRefreshListView) a.findViewById(R.id.lv_Data);
		waitFor(() -> rows().getCount() == 10);
		scrollToEnd(ptr);
		waitFor(() -> rows().getCount() == 12);
		assertEquals("我园获评市级示范园", text(row(11), R.id.tv_news_title));
		// A record added after paging must appear first once the list is refreshed.
		add("news", 1, "{k_id:'1',title:'新的一条',pic:'',add_time:'2024-04-02'}");
		ptr.setRefreshing(false);
		a.onRefresh(ptr);
		waitFor(() -> !ptr.isRefreshing());
		assertEquals(10, rows().getCount());
		assertEquals("新的一条", text(row(0), R.id.tv_news_title));
		ptr.getRefreshableView().performItemClick(null, 2, 0);
		SchoolNewsDetailsActivity d = next(a, SchoolNewsDetailsActivity.class);
		// The news detail page must be loaded with the clicked record's id as news_id.
		assertTrue(shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("news_id=111"));
	}

	@Test
	public void mailboxSendsTypedTextAndRefusesEmptyText() throws Exception {
		tab().findViewById(R.id.tv_school).performClick();
		row(3).findViewById(R.id.rl_base).performClick();
		EmailBoxActivity m = next(host, EmailBoxActivity.class);
		// An empty message must be refused with a toast; typed text must be stored as the only
		// email.
		m.findViewById(R.id.btn_send).performClick();
		assertEquals("内容不能为空", toast());
		((EditText) m.findViewById(R.id.et_content)).setText("希望增加户外活动时间");
		m.findViewById(R.id.btn_send).performClick();
		waitFor(m::isFinishing);
		synchronized (server) {
			JSONArray e = server.store().getJSONArray("emails");
			assertEquals(1, e.length());
			assertEquals("希望增加户外活动时间", e.getJSONObject(0).getString("content"));
		}
	}

	@Test
	public void pictureOpenedBigIsSavedToMyAlbum() throws Exception {
		tab();
		row(0).findViewById(R.id.container_pic).performClick();
		ShowBigImageActivity big = next(host, ShowBigImageActivity.class);
		// In this context tv_pic saves the picture. The newest user_albums record must belong to
		// user 1 and point at picture 5.
		big.findViewById(R.id.tv_pic).performClick();
		waitFor(() -> "保存成功".equals(toast()));
		synchronized (server) {
			JSONArray a = server.store().getJSONArray("user_albums");
			JSONObject last = a.getJSONObject(a.length() - 1);
			assertEquals("1", last.getString("user_id"));
			assertEquals("5", last.getString("pic_id"));
		}
	}
}
