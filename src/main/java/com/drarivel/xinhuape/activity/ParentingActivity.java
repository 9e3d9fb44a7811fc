/*
 * Shows the parenting-capsule list in a pull-to-refresh list and loads it one page at a time.
 * initData sends page 1. Each successful non-empty reply in back() appends its rows, advances page
 * and sets isMore, which lets onLastItemVisible fetch the next page. Pull-to-refresh resets page
 * to 1 and empties the list before reloading. page always holds the next page to request, not the
 * last one loaded.
 */
package com.drarivel.xinhuape.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.adapter.ParentingCapsuleAdapter;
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
 * 育儿胶囊
 */
public class ParentingActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, VolleyHelper.ObserverCallBack {
	private PullToRefreshListView ptrListView;
	private ListView lv_data;
	private ParentingCapsuleAdapter adapter;
	private ArrayList<Map<String, Object>> list;
	private Intent mIntent;
	private ImageView iv_back;
	private LinearLayout ll_parenting4;
	/**
	 * Starts false, so scrolling to the bottom fetches nothing until a first page has come back
	 * with rows.
	 */
	private boolean isMore;         // 记录是否有更多数据
	/**
	 * Raised in back() only after a non-empty page arrives, so a failed request is retried with
	 * the same number.
	 */
	private int page = 1;           // 页数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_parenting);

		init();
		initListener();
		initData();
	}

	private void initData() {
		adapter = new ParentingCapsuleAdapter(this, list);
		lv_data.setAdapter(adapter);

		// 请求网络，取数据
		if (!StringUtil.isNetworkConnected(this)) {
			ToastUtil.makeShortText(this, "网络未连接");
		} else {
			showWaitDialog();
			// 育儿胶囊数据
			VolleyMethod.parentingCapsule(this, this, String.valueOf(page), null);
		}
	}

	private void init() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ptrListView = (PullToRefreshListView) findViewById(R.id.lv_Data);
		lv_data = ptrListView.getRefreshableView();
		list = new ArrayList<>();
	}

	private void initListener() {
		iv_back.setOnClickListener(this);
		ptrListView.setOnRefreshListener(this);
		ptrListView.setOnLastItemVisibleListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * 滑到底部时加载下一页
	 */
	@Override
	public void onLastItemVisible() {
		// page already points past the last loaded page, so this asks for the next one.
		if (isMore) {
			showWaitDialog();
			// 育儿胶囊数据
			VolleyMethod.parentingCapsule(this, this, String.valueOf(page), null);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A refresh always reloads from page 1; back() then stops the spinner.
		showWaitDialog();
		page = 1;
		// The list is cleared before the reply arrives, and the screen is told at once.
		list.clear();
		adapter.notifyDataSetChanged();
		// 育儿胶囊数据
		VolleyMethod.parentingCapsule(this, this, String.valueOf(page), null);
	}

	@Override
	public void back(String jsonString, int flag, int requestCode, Object obj) {
		dismissDialog();

		// Only replies whose flag is -1 are processed here.
		if (flag == -1) {
			// 育儿胶囊数据
			if (requestCode == UrlConfig.CODE_DISCOVER_PARENTINGCAPSULE) {
				// FinishRefresh calls onRefreshComplete from onPostExecute, which runs on the main
				// thread after this callback has returned.
				new FinishRefresh().execute();
				try {
					Bundle bundle = ResponseBean.parseParentingCapsule(jsonString);
					int state = bundle.getInt("state");
					if (state == 1) {
						ArrayList<Map<String, Object>> tempList = (ArrayList<Map<String, Object>>) bundle.getSerializable("list");

						// 有更多数据
						if (tempList != null && tempList.size() > 0) {
							// Example: page 1 returning 10 rows sets page to 2, appends the rows
							// and allows the next scroll load.
							page++;
							isMore = true;
							list.addAll(tempList);
							// setData receives the same list object that was just appended to.
							adapter.setData(list);
						} else {
							// An empty page ends paging; isMore stays false on later scrolls until
							// a refresh brings rows again.
							isMore = false;
						}
					} else {
						isMore = false;
						ToastUtil.makeShortText(this, bundle.getString("message"));
					}
				}catch (JSONException e) {
					e.printStackTrace();
					new FinishRefresh().execute();
				}
			}
		}
	}

	/**
	 * The background step does nothing; the task exists only to run onRefreshComplete on the main
	 * thread in onPostExecute.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			ptrListView.onRefreshComplete();
		}
	}
}
