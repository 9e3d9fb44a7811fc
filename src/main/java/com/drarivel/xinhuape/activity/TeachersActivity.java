/*
 * Lists teachers page by page in a pull-to-refresh list. initData() requests page 1, back()
 * appends each non-empty page to list and advances page, onLastItemVisible() asks for the next
 * page while hasMore is true, and onRefresh() clears the list and starts again from page 1. Every
 * reply closes the wait dialog and the refresh spinner before its content is checked.
 */
package com.drarivel.xinhuape.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.adapter.TeachersAdapter;
import com.drarivel.xinhuape.http.ResponseBean;
import com.drarivel.xinhuape.http.UrlConfig;
import com.drarivel.xinhuape.http.VolleyHelper;
import com.drarivel.xinhuape.http.VolleyMethod;
import com.drarivel.xinhuape.utils.MyClick;
import com.drarivel.xinhuape.utils.StringUtil;
import com.drarivel.xinhuape.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

/**
 * 
 * <h1>老师展示</h1>
 */
public class TeachersActivity extends BaseActivity implements VolleyHelper.ObserverCallBack,MyClick,PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
	private ImageView iv_back;
	private TextView tv_titile;
	private PullToRefreshListView ptrListView;
	private ListView lv_data;
	/**
	 * This is the page sent with the next request; it starts at 1.
	 */
	private int page = 1;
	/**
	 * These rows are handed to TeachersAdapter in initData(). back() appends to them and
	 * onRefresh() empties them.
	 */
	private ArrayList<Map<String, Object>> list;
	/**
	 * True while the last page was non-empty; load-more needs it true.
	 */
	private boolean hasMore;
	private TeachersAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_techers_listview);
		init();
		initListener();
		initData();
	}
	
	private void initData() {
		adapter = new TeachersAdapter(this,list);
		lv_data.setAdapter(adapter);
		// With no network nothing is requested. hasMore stays false, so only a pull-to-refresh can
		// load data.
		if (!StringUtil.isNetworkConnected(this)){
			ToastUtil.makeShortText(this, "网络未连接");
		}else{
			showWaitDialog();
			VolleyMethod.teacherShow(this, this, String.valueOf(page), null);
		}
	}

	private void init() {
		tv_titile = (TextView) findViewById(R.id.tv_titile);
		ptrListView = (PullToRefreshListView) findViewById(R.id.lv_Data);
		lv_data = ptrListView.getRefreshableView();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		list = new ArrayList<Map<String,Object>>();
	}

	private void initListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ptrListView.setOnRefreshListener(this);
		ptrListView.setOnLastItemVisibleListener(this);
	}

	@Override
	public void myClick(View v, int type) {
		
	}
	@Override
	public void myLongClick(View v, int type) {
		
	}

	@Override
	public void back(String response, int flag, int requestCode, Object obj) {
		dismissDialog();
		// Stopping the spinner here also ends it for replies that fail to parse or are ignored.
		ptrListView.onRefreshComplete();
		try{
			// Only request code 25 with flag -1 is handled; other callbacks just close the dialog.
			if(flag==-1&&UrlConfig.CODE_KINDERGARTEN_TEACHERSHOW==requestCode){
				Bundle resultData = ResponseBean.parseTeacherShow(response);
				int status = resultData.getInt("state");
				if(status==1){
					ArrayList<Map<String, Object>> l = (ArrayList<Map<String, Object>>) resultData.getSerializable("list");
					if(l!=null&&l.size()>0){
						// page advances only after a non-empty result; an empty page sets hasMore
						// to false and leaves page as it is.
						page++;
						hasMore = true;
						list.addAll(l);
						adapter.notifyDataSetChanged();
					}else{
						hasMore= false;
					}
				}else{
					// A state other than 1 shows the server's message and stops load-more until a
					// later reply brings back a non-empty page.
					hasMore= false;
					ToastUtil.makeShortText(this, resultData.getString("message"));
				}
			}
		}catch(JSONException e){
			// A parse failure leaves page and hasMore unchanged, so the same page can be requested
			// again on the next scroll to the end.
			e.printStackTrace();
		}
	}

	@Override
	public void onLastItemVisible() {
		// hasMore starts false, so nothing is requested at the end of the list until the first
		// page has arrived non-empty.
		if (hasMore) {// 如果有更多
			// 请求服务器
			showWaitDialog();
			VolleyMethod.teacherShow(this, this, String.valueOf(page), null);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Refresh resets to page 1 and clears the list.
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		showWaitDialog();
		VolleyMethod.teacherShow(this, this, String.valueOf(page), null);
	}

}
