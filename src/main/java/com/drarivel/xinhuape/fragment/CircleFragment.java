/*
 * Shows a paged feed of shared posts under a profile header, with like and unlike actions on each
 * post. On first view creation, the fragment requests page 1 and the header together.
 * Pull-to-refresh and a successful return from the publish screen both reset paging to page 1.
 * Reaching the last item requests the next page. Every network response arrives in back(), which
 * uses the request code to tell header, list, like and unlike results apart. The page, isHasMore
 * and isLoadMore fields are shared between the listeners that send list requests and back(), and
 * they decide whether a list response replaces or extends list.
 */
package com.drarivel.xinhuape.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.activity.MyShareListActivity;
import com.drarivel.xinhuape.activity.PublishActivity;
import com.drarivel.xinhuape.adapter.ShareAdapter;
import com.drarivel.xinhuape.bean.UserInfo;
import com.drarivel.xinhuape.http.ResponseBean;
import com.drarivel.xinhuape.http.UrlConfig;
import com.drarivel.xinhuape.http.VolleyHelper;
import com.drarivel.xinhuape.http.VolleyMethod;
import com.drarivel.xinhuape.myview.CircleImageView;
import com.drarivel.xinhuape.utils.FinalBitmapUtil;
import com.drarivel.xinhuape.utils.MyClick;
import com.drarivel.xinhuape.utils.StringUtil;
import com.drarivel.xinhuape.utils.ToastUtil;
import com.drarivel.xinhuape.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

public class CircleFragment extends BaseFragment implements View.OnClickListener,
		VolleyHelper.ObserverCallBack, MyClick {

	/**
	 * Header layout inflated separately from rootView and added to the list as its header view, so
	 * it scrolls with the posts.
	 */
	private View view;
	private CircleImageView iv_headPic;
	private ImageView iv_grade;
	private ImageView iv_titleBg;
	private ImageView iv_publish;

	private TextView tv_grade;
	private TextView tv_name;
	private PopupWindow reply_pw;
	private LayoutInflater mInflater;

	private Intent intent;

	private static final int PUBLISH_CODE = 1;
	public static final String POSITION = "position";

	/**
	 * Number of the last list page requested. It is raised before each load-more request and reset
	 * to 1 on refresh or after publishing.
	 */
	private int page = 1;
	private ArrayList<Map<String, Object>> list;
	/**
	 * Becomes false once a load-more response is empty, which stops further paging until a refresh
	 * resets it.
	 */
	private boolean isHasMore = true;
	/**
	 * True while a load-more request is outstanding. back() uses it to append instead of replace,
	 * and it blocks a second load-more request.
	 */
	private boolean isLoadMore = false;
	private ShareAdapter adapter;

	private FinalBitmapUtil fb;

	private PullToRefreshListView ptrListView;
	private ListView lv_data;

	/***
	 * 评论
	 */
	public static final int ACTION_COMMENT = 1;
	/***
	 * 点赞
	 */
	public static final int ACTION_GOOD = 2;
	/**
	 * 隐藏IMM
	 */
	protected static final int ACTION_HIDE_IMM = 300;

	// 请求标识
	private int mRequestId;
	private int mGetHeadId;
	private int mCommId;
	private int mGoodId;
	private int mCancelGoodId;

	/**
	 * Index into list of the item whose like request was sent last; each request also carries its
	 * own index as the tag, which its response uses.
	 */
	private int goodPosition;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view and its state are built only once. On later calls the cached rootView is
		// detached from its old parent, because a view can have only one parent.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.layout_share_listview, null);
			mInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			init();
			initListener();
			initData();

		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		return rootView;
	}

	private void init() {
		// 获取身份信息
		UserInfo.getUserInfo(getActivity());
		fb = FinalBitmapUtil.create(getActivity());
		view = mInflater.inflate(R.layout.layout_headview_circle, null);

		iv_titleBg = (ImageView) view.findViewById(R.id.titleBg);
		iv_grade = (ImageView) view.findViewById(R.id.iv_grade);
		iv_headPic = (CircleImageView) view.findViewById(R.id.headPic);
		tv_grade = (TextView) view.findViewById(R.id.tv_grade);
		tv_name = (TextView) view.findViewById(R.id.tv_name);

		ptrListView = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_Data);
		lv_data = ptrListView.getRefreshableView();
		// The adapter keeps a reference to this same list, so back() changes it in place and then
		// calls notifyDataSetChanged.
		list = new ArrayList<>();
		iv_publish = (ImageView) rootView.findViewById(R.id.iv_publish);
	}

	private void initListener() {
		iv_headPic.setOnClickListener(this);
		iv_publish.setOnClickListener(this);
		ptrListView.setOnRefreshListener(getRefreshListener());
		ptrListView.setOnLastItemVisibleListener(getLastItemVisibleListener());
	}

	private void initData() {
		// Passing this as the MyClick handler routes like taps from list rows to myClick.
		adapter = new ShareAdapter(getActivity(), list, this);
		// The header is added before setAdapter, because on older Android versions addHeaderView
		// must come first.
		lv_data.addHeaderView(view);
		lv_data.setAdapter(adapter);

		// Without a network nothing is requested, so the list stays empty until a refresh.
		if (!StringUtil.isNetworkConnected(getActivity())) {
			ToastUtil.makeShortText(getActivity(), "网络未连接");
		} else {
			showWaitDialog();
			VolleyMethod.shareList(getActivity(), this,
					String.valueOf(page), null);
			// Both the first page and the header are requested together; back() tells them apart
			// by the request code.
			VolleyMethod.shareHead(getActivity(), this, null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_publish:
			intent = new Intent(getActivity(), PublishActivity.class);
			startActivityForResult(intent, PUBLISH_CODE);
			break;

		case R.id.headPic:
			intent = new Intent(getActivity(), MyShareListActivity.class);
			// Opens the share list for the current user's own id.
			intent.putExtra("pid", UserInfo.getId());
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// Adds nothing to the base handling, which only dismisses the dialog and reports errors.
		super.onRequestFinished(requestId, resultCode, payload);
	}

	/**
	 * 上拉到底监听器
	 */
	private PullToRefreshBase.OnLastItemVisibleListener getLastItemVisibleListener() {
		return new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (isHasMore && !isLoadMore) {
					// Page is raised only when the request is sent, and no further page is asked
					// for until that response arrives.
					if (!StringUtil.isNetworkConnected(getActivity())) {
						ToastUtil.makeShortText(getActivity(), "网络未连接");
					} else {
						isLoadMore = true;
						page++;
						showWaitDialog();
						VolleyMethod.shareList(getActivity(),
								CircleFragment.this, String.valueOf(page), null);
					}

				}
			}

		};
	}

	/**
	 * 下拉刷新监听器
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> getRefreshListener() {
		return new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Paging flags are reset before sending, so the response is treated as a first
				// page and replaces the list.
				isHasMore = true;
				isLoadMore = false;
				page = 1;
				if (!StringUtil.isNetworkConnected(getActivity())) {
					ToastUtil.makeShortText(getActivity(), "网络未连接");
					// No response will arrive to end the refresh, so the indicator is stopped
					// here.
					ptrListView.onRefreshComplete();
				} else {
					showWaitDialog();
					VolleyMethod.shareList(getActivity(),
							CircleFragment.this, String.valueOf(page), null);

				}
			}
		};
	}

	@Override
	public void back(String response, int flag, int requestCode, Object obj) {
		dismissDialog();
		// Every response, of any kind, closes the dialog and ends a pending pull-to-refresh.
		if (ptrListView.isRefreshing())
			ptrListView.onRefreshComplete();
		if (requestCode == UrlConfig.CODE_CIRCLE_SHARELISTINFO) {
			try {
				Bundle bundle = ResponseBean.parseShareHead(response);
				if (bundle.getInt("state") == 1) {
					String logo = bundle.getString("logo");
					String pic = bundle.getString("bg_pic");

					if (StringUtil.isEmpty(logo)) {
						iv_headPic.setImageResource(R.drawable.icon_head_default);
					} else {
						logo = "http://app.server.example/" + logo;
						if (logo != null && logo.contains("\\")) {
							logo = logo.replace("\\", "");
						}
						final String headerLogo = logo;
						// The header image load is posted to the view's queue with a 200 ms delay.
						// The final copy lets the runnable read the URL.
						iv_headPic.postDelayed(new Runnable() {

							@Override
							public void run() {
								fb.displayForHeader(iv_headPic, headerLogo);
							}
						}, 200);
					}
					if (StringUtil.isEmpty(pic)) {
						iv_titleBg
								.setImageResource(R.drawable.circle_home_page_bg);
					} else {
						pic = "http://app.server.example/" + pic;
						if (pic != null && pic.contains("\\")) {
							pic = pic.replace("\\", "");
						}
						fb.displayForPicture(iv_titleBg, pic);
					}
					// rank must be numeric text. It drives both the grade icon and the label, e.g.
					// "3" gives LV3.
					int rank = Integer.parseInt(bundle.getString("rank"));
					Utils.setRank(getActivity(), rank, iv_grade);

					tv_name.setText(bundle.getString("name")
							+ bundle.getString("appellation"));
					tv_grade.setText("LV" + bundle.getString("rank"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (requestCode == UrlConfig.CODE_CIRCLE_SHARELIST) {
			try {
				Bundle bundle = ResponseBean.parseShareList(response);
				if (bundle.getInt("state") == 1) {
					ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>) bundle
							.getSerializable("list");
					if (data != null && data.size() > 0) {
						// First page replaces the list, later pages append; an empty page stops
						// paging during load more and empties the list otherwise.
						if (!isLoadMore)
							list.clear();
						list.addAll(data);
						adapter.notifyDataSetChanged();
					} else {
						if (isLoadMore)
							isHasMore = false;
						else
							list.clear();
						adapter.notifyDataSetChanged();
						ToastUtil.makeShortText(getActivity(), "没有更多数据");
					}

				} else {
					// A state other than 1 leaves the list unchanged and shows the server's
					// message.
					ToastUtil.makeShortText(getActivity(),
							bundle.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The flag is cleared after every list response, even a parse failure, so the next
			// last-item event can request again.
			isLoadMore = false;
		} else if (requestCode == UrlConfig.CODE_CIRCLE_SETLOVE) {
			// obj is the item index passed with setLove. Reading it from the response ties the
			// update to the right row even when several like requests overlap.
			goodPosition = (Integer) obj;
			try {
				Bundle bundle = ResponseBean.parseSetLove(response);
				if (bundle.getInt("state") == 1) {
					// The row is marked liked and takes the count from the server instead of
					// incrementing it locally.
					list.get(goodPosition).put("is_love", "1");
					list.get(goodPosition).put("love_nums",
							bundle.getString("love_nums"));
					ToastUtil.makeShortText(getActivity(), "点赞成功");
					adapter.notifyDataSetChanged();
				} else {
					ToastUtil.makeShortText(getActivity(),
							bundle.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (requestCode == UrlConfig.CODE_CIRCLE_UNSETLOVE) {
			goodPosition = (Integer) obj;
			try {
				Bundle bundle = ResponseBean.parseUnSetLove(response);
				if (bundle.getInt("state") == 1) {
					// This mirrors the like branch: the row is marked not liked and takes the
					// server's count.
					list.get(goodPosition).put("is_love", "0");
					list.get(goodPosition).put("love_nums",
							bundle.getString("love_nums"));
					ToastUtil.makeShortText(getActivity(), "取消赞");
					adapter.notifyDataSetChanged();
				} else {
					ToastUtil.makeShortText(getActivity(),
							bundle.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void myClick(View view, int type) {
		Map<String, Object> map = null;
		int isLove = 0;
		switch (type) {

		case ACTION_GOOD:
			// The tapped view's tag is the row's map, which must hold "is_love", "position" and
			// "id". Values are turned into text before parsing, so they may be stored as strings
			// or numbers.
			map = (Map<String, Object>) view.getTag();
			isLove = Integer.parseInt(map.get("is_love") + "");
			goodPosition = Integer.parseInt(map.get("position") + "");
			// An is_love of 0 sends a like, and any other number sends an unlike. For example, "1"
			// leads to unSetLove for that id.
			if (isLove == 0) {
				showWaitDialog();
				VolleyMethod.setLove(getActivity(), this, map.get("id") + "",
						goodPosition);
			} else {
				showWaitDialog();
				VolleyMethod.unSetLove(getActivity(), this,
						map.get("id") + "", goodPosition);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void myLongClick(View view, int type) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the publish screen reloads the feed, so cancelling it
		// leaves the list as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PUBLISH_CODE:
				isHasMore = true;
				isLoadMore = false;
				page = 1;
				// This resets paging like pull-to-refresh, but no refresh indicator is running, so
				// nothing needs completing when offline.
				if (!StringUtil.isNetworkConnected(getActivity())) {
					ToastUtil.makeShortText(getActivity(), "网络未连接");
				} else {
					showWaitDialog();
					VolleyMethod.shareList(getActivity(), this,
							String.valueOf(page), null);
				}
				break;
			}
		}
	}
}
