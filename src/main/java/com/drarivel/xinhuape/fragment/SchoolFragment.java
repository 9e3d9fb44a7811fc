/*
 * Shows a school page with a swiping banner above a pull-to-refresh list that switches among four
 * tabs: a paged album, a schedule list, paged notices and a fixed menu of four school entries. The
 * field type decides what getData requests, which adapter onClick installs and what the refresh
 * and last-item listeners do. Every request answers through back, which parses the reply by
 * request code, fills the matching shared list and notifies that list's adapter. A timer started
 * in onStart advances currentItem every five seconds and posts to the handler, which moves the
 * pager; onPageSelected then relights the dots. Likes tapped on album rows go out through myClick
 * and are applied to albumList by back, using the row index carried with the request.
 */
package com.drarivel.xinhuape.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.adapter.AlbumAdapter;
import com.drarivel.xinhuape.adapter.NoticeAdapter;
import com.drarivel.xinhuape.adapter.ScheduleAdapter;
import com.drarivel.xinhuape.adapter.SchoolHomeAdapter;
import com.drarivel.xinhuape.http.ResponseBean;
import com.drarivel.xinhuape.http.UrlConfig;
import com.drarivel.xinhuape.http.VolleyHelper;
import com.drarivel.xinhuape.http.VolleyMethod;
import com.drarivel.xinhuape.utils.FinalBitmapUtil;
import com.drarivel.xinhuape.utils.MyClick;
import com.drarivel.xinhuape.utils.StringUtil;
import com.drarivel.xinhuape.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * The fragment is its own listener for the tab labels, pager page changes, network replies and
 * album row clicks, so all these callbacks read and write the same fields below.
 */
public class SchoolFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener,
		VolleyHelper.ObserverCallBack, MyClick {
	/**
	 * view is the header layout inflated in init; it holds the tab labels, the pager and the dot
	 * strip, and initData adds it to the list as a header.
	 */
	private View view;
	private PullToRefreshListView ptrListView;
	private ListView lv_data;
	private TextView tv_album, tv_schedule, tv_notice, tv_school;
	/**
	 * ACTION_BANNER_CHANGE, ACTION_COMMENT and ACTION_HIDE_IMM are handler message codes.
	 * ACTION_GOOD shares the value 0 but is only compared against the click type in myClick, so
	 * the two never meet.
	 */
	public static final int ACTION_BANNER_CHANGE = 0;
	public static final int ACTION_COMMENT = 1;
	public static final int ACTION_GOOD = 0;
	protected static final int ACTION_HIDE_IMM = 300;
	private LayoutInflater mInflater;
	private Intent mIntent;
	// 顶部ViewPager
	private ViewPager viewPager;
	private ArrayList<View> viewList = new ArrayList<View>();
	/**
	 * Banner entries, each read by its "logo" key; back refills this same object in place, so
	 * fillGuanggao and setPointerView both see the current banners.
	 */
	private ArrayList<Map<String, String>> list;
	// 轮播上次显示到哪个图片了
	private int currentItem;
	// 底部容纳指示器的容器
	private LinearLayout bottomPointer;
	private AlbumAdapter albumAdapter;
	private NoticeAdapter noticeAdapter;// 校园通知
	private ScheduleAdapter scheduleAdapter;// 园所风采
	private SchoolHomeAdapter schoolAdapter;// 校园首页
	private boolean albumFlat;
	private boolean noticeFlat;
	private ArrayList<Map<String, String>> noticeList = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, Object>> albumList = new ArrayList<Map<String, Object>>();
	private ArrayList<Map<String, Object>> shceduleList = new ArrayList<Map<String, Object>>();
	private ArrayList<Map<String, String>> schoolList = new ArrayList<Map<String, String>>();
	/**
	 * 1 album, 2 schedule, 3 notices, 4 school menu; it starts at 1 to match the album adapter
	 * that initData installs.
	 */
	private int type = 1;// 页面切换分类
	private FinalBitmapUtil fb;
	/**
	 * Both pages are reset to 1 on each fresh load or refresh and raised by one for each load-more
	 * request.
	 */
	private int albumpage = 1, noticePage = 1;

	/**
	 * isHasMore turns false once a load-more page comes back empty, after which last-item events
	 * stop requesting album pages; isLoadMore tells back whether to append a reply or replace the
	 * list.
	 */
	private boolean isHasMore = true, isLoadMore = false;// 是否刷新加载
	/**
	 * Same pair for the notice tab, read by the notice branch of back and by the listeners.
	 */
	private boolean isHasMore_n = true, isLoadMore_n = false;// 是否刷新加载
	private boolean isHasMore_sc = true, isLoadMore_sc = false;// 是否刷新加载
	private PopupWindow reply_pw;
	/**
	 * Built with no looper argument, so messages run on the thread that created the fragment; the
	 * banner task runs on an executor thread and uses this handler to get pager changes back onto
	 * that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_HIDE_IMM:
				// 隐藏输入法
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// The decor view's window token is used, so the keyboard is hidden whichever view
				// in the window holds focus.
				imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				break;
			case ACTION_BANNER_CHANGE:
				viewPager.setCurrentItem(currentItem);
				break;
			case ACTION_COMMENT:
				// Toggles the reply popup: a call while it is showing only dismisses it.
				sendCommentDialog();
				break;
			}
		}
	};
	/**
	 * Set in myClick from the tapped row's tag and again in back from the index the request
	 * carried.
	 */
	private int goodPosition;
	public static final String POSITION = "position";

	public SchoolFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// rootView is kept across view recreation. The first call builds everything; later calls
		// only detach the cached root from its old parent, because a view that still has a parent
		// cannot be added to a new container.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.layout_album_homepage, null);
			// Order matters: init finds the views that initListener and initData use, and getData
			// then starts the requests for the starting tab.
			init();
			initListener();
			getData();
			initData();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	private void init() {
		fb = FinalBitmapUtil.create(getActivity());
		mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = mInflater.inflate(R.layout.layout_school_headview, null);
		// rootView must already be inflated here, which onCreateView does before calling init.
		ptrListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_Data);
		lv_data = ptrListView.getRefreshableView();
		tv_album = (TextView) view.findViewById(R.id.tv_album);
		tv_schedule = (TextView) view.findViewById(R.id.tv_schedule);
		tv_notice = (TextView) view.findViewById(R.id.tv_notice);
		tv_school = (TextView) view.findViewById(R.id.tv_school);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		list = new ArrayList<Map<String, String>>();
		bottomPointer = (LinearLayout) view.findViewById(R.id.ll_points);

		// list was created just above, so its size is 0 and the first branch is the one taken:
		// data is requested and fillGuanggao builds no pages and no dots until the banner reply
		// refills list.
		if (list.size() == 0) {
			getData();
			fillGuanggao(list);
		} else {
			fillGuanggao(list);
		}
	}

	private void initListener() {
		ptrListView.setOnRefreshListener(getRefreshListener());
		ptrListView.setOnLastItemVisibleListener(getLastItemVisibleListener());
		if (type == 3) {
			lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				}
			});
		}
		tv_album.setOnClickListener(this);
		tv_schedule.setOnClickListener(this);
		tv_notice.setOnClickListener(this);
		tv_school.setOnClickListener(this);
		// Page changes reach onPageSelected, which keeps currentItem in step so the timer
		// continues from a page the user swiped to.
		viewPager.setOnPageChangeListener(this);

	}

	/**
	 * 设置轮播图
	 * 
	 * @param banners
	 */
	private void fillGuanggao(final ArrayList<Map<String, String>> banners) {
		// Builds one full-size banner page per entry in banners; each call replaces the pages and dots.
		viewList = new ArrayList<View>();
		bottomPointer.removeAllViews();
		for (int i = 0; i < banners.size(); i++) {
			final int position = i;
			final ImageView iv = new ImageView(getActivity());
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// The image URL is read 200 ms after the page is created rather than at once; banners
			// must still hold an entry at this position by then.
			iv.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Backslashes are stripped before the path is appended to the base address;
					// for example "a\/b.jpg" becomes "a/b.jpg".
					String path = banners.get(position).get("logo");
					if (path.contains("\\")) {
						path = path.replace("\\", "");
					}
					fb.displayForPicture(iv, "http://xhyj.example/" + path);
				}
			}, 200);

			viewList.add(iv);
		}
		// A fresh adapter wraps the new viewList on each call, so the pager shows only the banners
		// just built.
		viewPager.setAdapter(new MyViewPagerAdapter(viewList));
		// The indicator count comes from the field list, not from banners, so the dots match the
		// banner only when banners is that same list.
		setPointerView(list.size(), currentItem);
	}

	/**
	 * When offline it returns before touching any list, so each list keeps what it last held. Type
	 * 1 resets album paging and asks for page 1 plus the banner pictures; type 2 clears and
	 * requests the schedule; type 3 resets notice paging; type 4 builds its menu locally with no
	 * dialog and no request.
	 */
	private void getData() {
		if (!StringUtil.isNetworkConnected(getActivity())) {
			ToastUtil.makeShortText(getActivity(), "网络未连接");
			return;
		}
		if (type == 1) {
			showWaitDialog();
			albumList.clear();
			isHasMore = true;
			isLoadMore = false;
			albumpage = 1;
			// The page goes out as a string, so albumpage 1 is sent as "1".
			VolleyMethod.gartenAlbum(getActivity(), this, albumpage + "", null);
			VolleyMethod.adPic(getActivity(), this, null);
		} else if (type == 2) {
			showWaitDialog();
			shceduleList.clear();
			VolleyMethod.schedule(getActivity(), this, null);
		} else if (type == 3) {
			showWaitDialog();
			noticeList.clear();
			isHasMore_n = true;
			isLoadMore_n = false;
			noticePage = 1;
			VolleyMethod.notices(getActivity(), this, noticePage + "", null);
		} else if (type == 4) {
			getSchoolData();
		}
	}

	/**
	 * Clears first so that repeated visits to the tab do not duplicate the menu; each of the four
	 * entries holds display text and a "type" from "1" to "4".
	 */
	private void getSchoolData() {
		schoolList.clear();
		Map<String, String> map = new HashMap<String, String>();
		map.put("text", "校园简介");
		map.put("type", "1");
		schoolList.add(map);
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("text", "校园新闻");
		map2.put("type", "2");
		schoolList.add(map2);
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("text", "教师风采");
		map3.put("type", "3");
		schoolList.add(map3);
		Map<String, String> map4 = new HashMap<String, String>();
		map4.put("text", "院长信箱");
		map4.put("type", "4");
		schoolList.add(map4);
	}

	private void initData() {
		tv_album.setEnabled(false);
		tv_notice.setEnabled(true);
		tv_schedule.setEnabled(true);
		tv_school.setEnabled(true);
		albumAdapter = new AlbumAdapter(getActivity(), albumList, this);
		// The header is added before setAdapter, which older platform versions require for list
		// headers.
		lv_data.addHeaderView(view, null, true);
		lv_data.setHeaderDividersEnabled(false);
		lv_data.setDividerHeight(15);
		lv_data.setAdapter(albumAdapter);

	}

	@Override
	public void onClick(View v) {

		// Each tab disables its own label to mark it as chosen, enables the other three, sets
		// type, starts loading and then installs a new adapter over that tab's list. Replies
		// arrive later, so the adapter created a few lines after getData is the one back notifies;
		// for type 4, getSchoolData fills the list synchronously before its adapter is built.
		switch (v.getId()) {
		case R.id.tv_album:
			tv_album.setEnabled(false);
			tv_notice.setEnabled(true);
			tv_schedule.setEnabled(true);
			tv_school.setEnabled(true);
			type = 1;
			getData();
			// Only the album tab keeps a 15 px gap between rows; the other tabs set it to 0.
			lv_data.setDividerHeight(15);
			lv_data.setBackgroundResource(R.color.school_album_bg);
			albumAdapter = new AlbumAdapter(getActivity(), albumList, this);
			lv_data.setAdapter(albumAdapter);
			break;
		case R.id.tv_schedule:
			tv_album.setEnabled(true);
			tv_schedule.setEnabled(false);
			tv_notice.setEnabled(true);
			tv_school.setEnabled(true);
			type = 2;
			getData();
			lv_data.setDividerHeight(0);
			scheduleAdapter = new ScheduleAdapter(getActivity(), shceduleList);
			lv_data.setAdapter(scheduleAdapter);
			lv_data.setBackgroundResource(R.color.white);
			break;
		case R.id.tv_notice:

			tv_album.setEnabled(true);
			tv_schedule.setEnabled(true);
			tv_notice.setEnabled(false);
			tv_school.setEnabled(true);
			type = 3;
			getData();
			lv_data.setDividerHeight(0);
			noticeAdapter = new NoticeAdapter(getActivity(), noticeList);
			lv_data.setAdapter(noticeAdapter);
			lv_data.setBackgroundResource(R.color.white);
			break;
		case R.id.tv_school:
			tv_album.setEnabled(true);
			tv_notice.setEnabled(true);
			tv_schedule.setEnabled(true);
			tv_school.setEnabled(false);
			type = 4;
			getData();
			lv_data.setDividerHeight(0);
			lv_data.setBackgroundResource(R.color.white);
			schoolAdapter = new SchoolHomeAdapter(getActivity(), schoolList);
			lv_data.setAdapter(schoolAdapter);
			break;
		default:
			break;
		}

	}

	/**
	 * Appends count dots and lights only the one at position. fillGuanggao removes the old dots first.
	 */
	private void setPointerView(int count, int position) {
		// 创建指示器组合
		for (int i = 0; i < count; i++) {
			// 容器初始化
			ImageView iv = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each dot gets 3 px of margin on every side.
			params.setMargins(3, 3, 3, 3);
			// position is currentItem; if it is past the last dot, no dot is lit.
			if (i == position) {
				// 选中的资源画面
				iv.setImageResource(R.drawable.point_white);
			} else {
				// 没选中资源
				iv.setImageResource(R.drawable.point_light_white);
			}
			bottomPointer.addView(iv, params);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The stored page is where the next tick of ViewPagerTask advances from.
		currentItem = position;
		setPoint(position);
	}

	/**
	 * 设定当前的指示器 由位置决定的
	 * 
	 * @param position
	 */
	private void setPoint(int position) {

		// Lights the child whose index equals position; the children are the dots made by
		// setPointerView, so the index matches the pager page only when the dot count equals the
		// page count.
		if (bottomPointer.getChildCount() > 0) {
			// 判断那个需要点亮
			for (int i = 0; i < bottomPointer.getChildCount(); i++) {
				ImageView iv = (ImageView) bottomPointer.getChildAt(i);
				if (i == position) {
					iv.setImageResource(R.drawable.point_white);
				} else {
					iv.setImageResource(R.drawable.point_light_white);
				}
			}
		}
	}

	private class ViewPagerTask implements Runnable {
		public void run() {
			// 轮播图尚未加载时跳过
			if (viewList.size() == 0) {
				return;
			}
			// Wraps around; with 3 pages, currentItem 2 becomes (2 + 1) % 3 = 0, the first banner.
			currentItem = (currentItem + 1) % viewList.size();

			// This runs on the executor thread, so it only posts a message and leaves the pager
			// change to the handler.
			Message msg = new Message();
			msg.what = ACTION_BANNER_CHANGE;
			handler.sendMessage(msg);
		}
	}

	private ScheduledExecutorService scheduledExecutorService;

	@Override
	public void onStart() {
		super.onStart();

		// A new executor is made on each start because onStop shuts down the previous one, and a
		// shut-down executor rejects new tasks.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 开始轮播 延迟1秒开始 每五秒切换一次
		scheduledExecutorService.scheduleAtFixedRate(new ViewPagerTask(), 1, 5, TimeUnit.SECONDS);
	}

	@Override
	public void onStop() {
		super.onStop();
		// shutdown stops further runs of the fixed-rate task; a run already in progress can still
		// post one message.
		scheduledExecutorService.shutdown();
	}

	private void sendCommentDialog() {
		if (reply_pw != null && reply_pw.isShowing()) {
			reply_pw.dismiss();
			return;
		} else {
			final View view = LayoutInflater.from(getActivity()).inflate(R.layout.reply_pop_window, null);
			// The popup is rebuilt from the layout every time it opens and fills the screen, so
			// its root view receives touches anywhere.
			reply_pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			EditText et_replyInput = (EditText) view.findViewById(R.id.et_input);
			InputMethodManager imm = (InputMethodManager) et_replyInput.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 切换输入法

			// ADJUST_RESIZE lets the popup shrink above the keyboard, and focusable lets its
			// EditText take input.
			reply_pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			reply_pw.setOutsideTouchable(true);
			reply_pw.setFocusable(true);
			// 点击输入区域上方时隐藏输入法并关闭弹窗
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The touch y is in the popup root's coordinates and is compared with the top
					// of the input bar; a touch above the bar hides the keyboard and closes the
					// popup. Returning true consumes every touch on the root.
					int height = view.findViewById(R.id.ll_reply_input).getTop();
					int y = (int) event.getY();
					if (y < height) {
						handler.sendEmptyMessage(ACTION_HIDE_IMM);
						reply_pw.dismiss();
					}
					return true;
				}
			});
			// A non-null background drawable is what lets outside touches and the back key dismiss
			// a PopupWindow on older platforms.
			reply_pw.setBackgroundDrawable(new BitmapDrawable());
			reply_pw.setAnimationStyle(R.style.AnimBottom);
			reply_pw.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}

	}

	/**
	 * Pages are prebuilt views held in a list. instantiateItem adds the view itself and returns it
	 * as the page key, so isViewFromObject is an identity test, and destroyItem removes the view
	 * by position from the same list.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是页卡
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)// 销毁Item
		{
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) // 实例化Item
		{
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Network callback for every request started here. The request code says which request answered:
	 * 17 banner, 18 album, 19 schedule, 20 notices, 274 like, 275 unlike.
	 */
	@Override
	public void back(String json, int flag, int requestCode, Object obj) {
		// The wait dialog and refresh spinner are closed for every reply, whether it succeeds or
		// not.
		dismissDialog();
		if (ptrListView.isRefreshing()) {
			ptrListView.onRefreshComplete();
		}
		Bundle bundle;
		ArrayList<Map<String, Object>> data;
		ArrayList<Map<String, String>> list;
		// Only replies with flag -1 are parsed; for other flags nothing more happens after the
		// dialog closes.
		if (flag == -1) {
			if (UrlConfig.CODE_KINDERGARTEN_PHOTOALBUM == requestCode) {// 相册列表
				try {
					bundle = ResponseBean.parsePhotoAlbum(json);
					int isSucceed = bundle.getInt("state");
					// State 1 is success; any other state shows the server's message.
					if (isSucceed == 1) {
						data = (ArrayList<Map<String, Object>>) bundle.getSerializable("list");
						if (data != null && data.size() > 0) {
							// isLoadMore decides append versus replace; for example, a load-more
							// page of 10 rows on 10 existing rows gives 20, while a refresh leaves
							// only the new 10.
							if (!isLoadMore) {
								albumList.clear();
							}
							albumList.addAll(data);
							albumAdapter.notifyDataSetChanged();
						} else {
							// An empty page ends paging when it came from load-more. An empty first
							// page empties the list.
							if (isLoadMore) {// 加载更多无数据后设置没有下一页
								isHasMore = false;
							} else {
								albumList.clear();
								albumAdapter.notifyDataSetChanged();
							}
							ToastUtil.makeShortText(getActivity(), "没有更多数据");
						}
					} else {
						ToastUtil.makeShortText(getActivity(), bundle.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (UrlConfig.CODE_KINGDERFARTEN_ADPIC == requestCode) {// 广告图片
				try {
					bundle = ResponseBean.parseAdPic(json);
					int isSucceed = bundle.getInt("state");
					if (isSucceed == 1) {
						list = (ArrayList<Map<String, String>>) bundle.getSerializable("list");
						if (list != null && list.size() > 0) {
							// The local list shadows the field, so this.list is refilled in place;
							// an empty or missing banner list leaves the current banner as it was.
							this.list.clear();
							this.list.addAll(list);
							fillGuanggao(this.list);
						}
					} else {
						ToastUtil.makeShortText(getActivity(), bundle.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (UrlConfig.CODE_KINDERGARTEN_SCHEDULE == requestCode) {// 园所风采
				try {
					bundle = ResponseBean.parseSchedule(json);
					int isSucceed = bundle.getInt("state");
					if (isSucceed == 1) {
						data = (ArrayList<Map<String, Object>>) bundle.getSerializable("list");
						if (data != null && data.size() > 0) {
							// The schedule is not paged: a non-empty reply replaces the whole
							// list, and an empty one leaves it unchanged.
							shceduleList.clear();
							shceduleList.addAll(data);
							scheduleAdapter.notifyDataSetChanged();
						}
					} else {
						ToastUtil.makeShortText(getActivity(), bundle.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (UrlConfig.CODE_KINDERGARTEN_NOTICES == requestCode) {// 院所通知
				try {
					bundle = ResponseBean.parseNotices(json);
					int isSucceed = bundle.getInt("state");
					if (isSucceed == 1) {
						list = (ArrayList<Map<String, String>>) bundle.getSerializable("list");
						if (list != null && list.size() > 0) {
							if (!isLoadMore_n) {
								noticeList.clear();
							}
							noticeList.addAll(list);
							noticeAdapter.notifyDataSetChanged();
						} else {
							if (isLoadMore_n) {// 加载更多无数据后设置没有下一页
								isHasMore_n = false;
							} else {
								noticeList.clear();
								noticeAdapter.notifyDataSetChanged();
							}
							ToastUtil.makeShortText(getActivity(), "没有更多数据");
						}
					} else {
						ToastUtil.makeShortText(getActivity(), bundle.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (UrlConfig.CODE_KINDERGARTEN_SETLOVE == requestCode) {// 设置点赞
				// The cast expects the Integer index that myClick passes as the request's last
				// argument.
				goodPosition = (Integer) obj;
				try {
					bundle = ResponseBean.parseSetLove(json);
					int isSucceed = bundle.getInt("state");
					if (isSucceed == 1) {
						// goodPosition is the index this like request carried as its tag, so this
						// updates the album entry that was tapped for it.
						albumList.get(goodPosition).put("is_love", "1");
						// The like count is taken from the reply rather than being raised by one
						// locally.
						albumList.get(goodPosition).put("love_nums", bundle.getString("love_nums"));
						ToastUtil.makeShortText(getActivity(), "点赞成功");
						albumAdapter.notifyDataSetChanged();
					} else {
						ToastUtil.makeShortText(getActivity(), bundle.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (UrlConfig.CODE_KINDERGARTEN_UNSETLOVE == requestCode) {// 取消点赞
				// Mirror of the like branch: on success the entry is marked "0" and takes the
				// server's count.
				goodPosition = (Integer) obj;
				try {
					bundle = ResponseBean.parseUnSetLove(json);
					int isSucceed = bundle.getInt("state");
					if (isSucceed == 1) {
						albumList.get(goodPosition).put("is_love", "0");
						albumList.get(goodPosition).put("love_nums", bundle.getString("love_nums"));
						ToastUtil.makeShortText(getActivity(), "取消赞");
						albumAdapter.notifyDataSetChanged();
					} else {
						ToastUtil.makeShortText(getActivity(), bundle.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 上拉加载更多
	 * 
	 * @return
	 */
	private PullToRefreshBase.OnLastItemVisibleListener getLastItemVisibleListener() {
		// Requests the next page only while the tab's has-more flag is true, and does nothing for
		// the schedule and menu tabs. The load-more flag stays true until a refresh or getData
		// resets it; for example, after pages 1 and 2 have loaded, the next event asks for page 3.
		return new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (type == 1) {// 园所相册
					if (isHasMore) {
						isLoadMore = true;
						albumpage++;
						showWaitDialog();
						VolleyMethod.gartenAlbum(getActivity(), SchoolFragment.this, albumpage + "", null);
					}
				} else if (type == 3) {// 园所通知
					if (isHasMore_n) {
						isLoadMore_n = true;
						noticePage++;
						showWaitDialog();
						VolleyMethod.notices(getActivity(), SchoolFragment.this, noticePage + "", null);
					}
				}

			}
		};
	}

	/**
	 * 下拉刷新
	 * 
	 * @return
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> getRefreshListener() {
		// Paging is reset before the network check, so even a refresh made offline leaves the next
		// load-more starting from page 2.
		return new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (type == 1) {// 刷新园所相册
					isHasMore = true;
					isLoadMore = false;
					albumpage = 1;
					if (!StringUtil.isNetworkConnected(getActivity())) {
						ToastUtil.makeShortText(getActivity(), "网络未连接");
						ptrListView.onRefreshComplete();
					} else {
						showWaitDialog();
						VolleyMethod.gartenAlbum(getActivity(), SchoolFragment.this, albumpage + "", null);
					}
				} else if (type == 3) {
					isHasMore_n = true;
					isLoadMore_n = false;
					noticePage = 1;
					if (!StringUtil.isNetworkConnected(getActivity())) {
						ToastUtil.makeShortText(getActivity(), "网络未连接");
						ptrListView.onRefreshComplete();
					} else {
						showWaitDialog();
						VolleyMethod.notices(getActivity(), SchoolFragment.this, noticePage + "", null);
					}
				} else {
					// The other tabs send no request, so nothing else would end the spinner.
					ptrListView.onRefreshComplete();
				}
			}

		};
	}

	@Override
	public void myClick(View view, int type) {
		Map<String, Object> map;
		int isGood;
		switch (type) {
		case ACTION_GOOD:// 点赞
			map = (Map<String, Object>) view.getTag();
			isGood = Integer.parseInt(map.get("is_love") + "");
			goodPosition = Integer.parseInt(map.get(POSITION) + "");
			if (isGood == 0) {
				showWaitDialog();
				VolleyMethod.albumSetLove(getActivity(), this, map.get("id") + "", goodPosition);
			} else {
				showWaitDialog();
				VolleyMethod.albumUnSetLove(getActivity(), this, map.get("id") + "", goodPosition);
			}
			break;

		}

	}

	@Override
	public void myLongClick(View view, int type) {

	}
}
