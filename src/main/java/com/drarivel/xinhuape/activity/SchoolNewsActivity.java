/*
 * Shows kindergarten news as a paged list with pull-to-refresh, and opens the detail screen for a
 * tapped row. onCreate finds the views, registers the listeners, then requests page 1. Pulling
 * down resets page to 1. Reaching the last row increments page and requests the next one. Each
 * response lands in back(), which replaces or extends the shared list and tells the adapter to
 * redraw.
 */
package com.drarivel.xinhuape.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.adapter.SchoolNewsAdapter;
import com.drarivel.xinhuape.http.ResponseBean;
import com.drarivel.xinhuape.http.UrlConfig;
import com.drarivel.xinhuape.http.VolleyHelper;
import com.drarivel.xinhuape.http.VolleyMethod;
import com.drarivel.xinhuape.utils.StringUtil;
import com.drarivel.xinhuape.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 幼儿园新闻
 */
public class SchoolNewsActivity extends BaseActivity implements View.OnClickListener, VolleyHelper.ObserverCallBack, PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener{

	private PullToRefreshListView ptrListView;
	private ListView lv_data;
	private ImageView iv_back;
	private SchoolNewsAdapter adapter;
	private ArrayList<Map<String, String>> list;
	/**
	 * 1-based page number sent with each news request; onRefresh resets it, onLastItemVisible
	 * raises it, and back() lowers it again when a later page comes back empty.
	 */
	private int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_news_listview);
		init();
		initlistener();
		initData();
	}
	
	private void init(){
		ptrListView = (PullToRefreshListView) findViewById(R.id.lv_Data);
		lv_data = ptrListView.getRefreshableView();
		iv_back = (ImageView)findViewById(R.id.iv_back);
		list = new ArrayList<Map<String,String>>();
	}
	
	private void initlistener(){
		ptrListView.setOnRefreshListener(this);
		ptrListView.setOnLastItemVisibleListener(this);
		iv_back.setOnClickListener(this);
		lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh wrapper adds header rows, so the parent's adapter is a
				// HeaderViewListAdapter, and its getItem maps position past those headers to the
				// right row map.
				HeaderViewListAdapter adapter = (HeaderViewListAdapter) parent.getAdapter();
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) adapter.getItem(position);
				Intent intent = new Intent(SchoolNewsActivity.this, SchoolNewsDetailsActivity.class);
				intent.putExtra("data", map);
				startActivity(intent);
			}
		});
	}
	
	private void initData(){
		// The adapter holds the same list instance that back() changes, so notifyDataSetChanged is
		// enough to show new rows.
		adapter = new SchoolNewsAdapter(this, list);
		lv_data.setAdapter(adapter);
		if(!StringUtil.isNetworkConnected(this)){
			ToastUtil.makeShortText(this, "网络未连接");
		}else{
			showWaitDialog();
			VolleyMethod.news(this,this,String.valueOf(page),null);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		}
	}

	@Override
	public void back(String response, int flag, int requestCode, Object obj) {
		dismissDialog();
		// Stops the pull-to-refresh spinner for any response, including failed ones.
		ptrListView.onRefreshComplete();
		if(flag == -1){
			if(UrlConfig.CODE_KINDERGARTEN_NEWSLIST == requestCode){
				try {
					Bundle b = ResponseBean.parseNews(response);
					int state = b.getInt("state");
					if(state == 1){
						@SuppressWarnings("unchecked")
						ArrayList<Map<String, String>> data = (ArrayList<Map<String, String>>) b.getSerializable("list");
						if(data != null && data.size() > 0){
							// After a pull-down, page is 1, so old rows are dropped before the
							// fresh page is added; on page 3 the rows are appended instead.
							if(page == 1) list.clear();
							list.addAll(data);
							adapter.notifyDataSetChanged();
						}else if(page > 1){
							page--;
						}
					}else{
						ToastUtil.makeShortText(this, b.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.makeShortText(this, "服务器出错！");
				}
			}
		}
	}

	@Override
	public void onLastItemVisible() {
		// Paging requests show no wait dialog, unlike the first load.
		page++;
		VolleyMethod.news(this,this,String.valueOf(page),null);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		VolleyMethod.news(this,this,String.valueOf(page),null);
	}
}
