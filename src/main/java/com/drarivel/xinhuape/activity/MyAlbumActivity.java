/*
 * Shows the user's albums in a pull-to-refresh list, loaded page by page from the server. The
 * fields page, isLoadMore and isHasMore are shared between the two list listeners and back.
 * Pulling down resets them so that page 1 replaces the list, and reaching the last item asks for
 * the next page, which is appended. Results are written into list, the same object that was given
 * to MyAlbumAdapter, and then notifyDataSetChanged is called.
 */
package com.drarivel.xinhuape.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.adapter.MyAlbumAdapter;
import com.drarivel.xinhuape.http.ResponseBean;
import com.drarivel.xinhuape.http.UrlConfig;
import com.drarivel.xinhuape.http.VolleyHelper;
import com.drarivel.xinhuape.http.VolleyMethod;
import com.drarivel.xinhuape.utils.StringUtil;
import com.drarivel.xinhuape.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

/**
 * 我的专辑
 */
public class MyAlbumActivity extends BaseActivity implements View.OnClickListener,
		VolleyHelper.ObserverCallBack {

	private ImageView iv_back;
	private MyAlbumAdapter adapter;
	private ArrayList<Map<String, Object>> list;
	private PullToRefreshListView ptrListView;
	private ListView lv_data;

	/**
	 * Set to false when a load-more reply brings an empty page; only a pull-to-refresh sets it
	 * back to true.
	 */
	private boolean isHasMore = true;
	/**
	 * Tells getData whether to advance the page, and tells back whether to append to the list or
	 * replace it.
	 */
	private boolean isLoadMore = false;
	private int page = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_album_listview);
		init();
		initListener();
		getData();
		initData();
	}

	private void initListener() {
		iv_back.setOnClickListener(this);
		ptrListView.setOnRefreshListener(getRefreshListener());
		ptrListView.setOnLastItemVisibleListener(getLastItemVisibleListener());
	}

	private PullToRefreshBase.OnLastItemVisibleListener getLastItemVisibleListener() {
		return new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (isHasMore) {
					isLoadMore = true;
					// getData advances the page only when it sends the request, and a failed
					// load-more takes it back.
					getData();
				}
			}
		};
	}

	private PullToRefreshBase.OnRefreshListener<ListView> getRefreshListener() {
		return new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting all three values makes the next reply replace the list from page 1.
				isHasMore = true;
				isLoadMore = false;
				page = 1;
				getData();
			}
		};
	}

	private void init() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ptrListView = (PullToRefreshListView) findViewById(R.id.ptrlistview);
		lv_data = ptrListView.getRefreshableView();
		list = new ArrayList<Map<String, Object>>();
	}

	private void getData() {
		if (!StringUtil.isNetworkConnected(MyAlbumActivity.this)) {
			ToastUtil.makeShortText(MyAlbumActivity.this, "网络未连接");
		} else {
			// For example, at page 1, reaching the last item sets isLoadMore and requests page 2;
			// if the server then reports failure, back moves page back to 1.
			if (isLoadMore) {
				page++;
			}
			showWaitDialog();
			// 向服务器发送请求获取数据列表
			VolleyMethod.myAlbums(MyAlbumActivity.this,
					MyAlbumActivity.this, page,null);
		}
	}

	private void initData() {
		adapter = new MyAlbumAdapter(MyAlbumActivity.this, list);
		lv_data.setAdapter(adapter);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	@Override
	public void back(String response, int flag, int requestCode,
			Object cookieObj) {
		dismissDialog();
		// Stops the refresh spinner on every reply, whatever its request code or outcome.
		if (ptrListView.isRefreshing()) {
			ptrListView.onRefreshComplete();
		}
		// 82: 我的专辑列表请求
		if (requestCode == UrlConfig.CODE_USER_ALBUMS) {
			try {
				Bundle bundle = ResponseBean.parseMyAlbums(response);
				int state = bundle.getInt("state");
				if (state == 1) {
					@SuppressWarnings("unchecked")
					ArrayList<Map<String, Object>> newList = (ArrayList<Map<String, Object>>) bundle
							.getSerializable("list");
					// An empty page during a refresh leaves the old rows in place; during
					// load-more it stops further paging.
					if (newList != null && newList.size() > 0) {
						if (!isLoadMore) {
							list.clear();
						}
						list.addAll(newList);
						adapter.notifyDataSetChanged();
					} else if (isLoadMore) {
						// 加载更多时没有取到数据，没有更多记录
						isHasMore = false;
					}
				} else {
					// Undoes the increment made in getData, so the next attempt asks for the same
					// page again.
					if (isLoadMore) {
						page--;
					}
					ToastUtil.makeShortText(MyAlbumActivity.this,
							bundle.getString("message"));
				}
			} catch (JSONException e) {
				// The exception is only printed, so list, page and flags keep whatever values they
				// had.
				e.printStackTrace();
			}
		}

	}
}
