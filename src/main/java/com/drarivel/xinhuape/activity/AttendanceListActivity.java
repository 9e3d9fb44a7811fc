/*
 * Shows the user's leave records as a paged list, with pull-to-refresh and automatic loading of
 * the next page when the last row becomes visible. Four fields hold the paging state: the page
 * number, whether the current request appends, whether more pages exist, and whether a request is
 * in flight. Both the refresh listener and the last-item listener set that state and call
 * initData, which sends the request. The server's answer arrives in back(), which either replaces
 * or extends the list that the inner adapter renders. A button opens the screen for asking for
 * leave.
 */
package com.drarivel.xinhuape.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarivel.xinhuape.R;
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

public class AttendanceListActivity extends BaseActivity implements View.OnClickListener,VolleyHelper.ObserverCallBack{

	private PullToRefreshListView ptrListView;
	private ArrayList<Map<String, String>> data;
	private AttendanceAdapter adapter;
	/**
	 * Pages start at 1, and initData increments this before a load-more request, so it always
	 * names the page being fetched.
	 */
	private int page = 1;
	/**
	 * Decides whether a response replaces or extends the list. It stays true after a load-more
	 * until a pull-to-refresh resets it.
	 */
	private boolean isLoadMore = false;
	/**
	 * Cleared when a load-more returns no rows, which stops further automatic loads until a
	 * refresh sets it again.
	 */
	private boolean isHasMore = true;
	/**
	 * Set before each request and cleared in back(), so scrolling to the end cannot start a second
	 * overlapping load-more.
	 */
	private boolean isLoading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_attendance_list);
		init();
		initData();
	}

	private void init() {
		
		ImageView ivBack = (ImageView)findViewById(R.id.iv_back);
		Button btnLeave = (Button)findViewById(R.id.btn_ask_for_leave);
		
		ptrListView = (PullToRefreshListView)findViewById(R.id.ptrlistview);
		ListView lv = ptrListView.getRefreshableView();
		ptrListView.setOnRefreshListener(getRefreshListener());
		ptrListView.setOnLastItemVisibleListener(getLastItemVisibleListener());
		
		data = new ArrayList<Map<String,String>>();
		adapter = new AttendanceAdapter(this, data);
		lv.setAdapter(adapter);
		
		ivBack.setOnClickListener(this);
		btnLeave.setOnClickListener(this);
	}
	
	private PullToRefreshBase.OnRefreshListener<ListView> getRefreshListener() {
		return new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh restarts from page 1 in replace mode and re-enables paging.
				page = 1;
				isLoadMore = false;
				isHasMore = true;
				initData();
			}
		};
	}
	
	private PullToRefreshBase.OnLastItemVisibleListener getLastItemVisibleListener() {
		return new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Example: with page 2 shown, more pages available and no request pending,
				// reaching the end sets append mode, and initData requests page 3.
				if(isHasMore && !isLoading){
					isLoadMore = true;
					initData();
				}
			}

		};
	}
	
	private void initData() {
		// When offline, page, isLoading and the list are left unchanged.
		if(!StringUtil.isNetworkConnected(this)){
			ToastUtil.makeShortText(this, "网络未连接");
		}else{
			if(isLoadMore){
				page += 1;
			}
			isLoading = true;
			showWaitDialog();
			VolleyMethod.offTheList(this, this, page, null);	
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_ask_for_leave:
			Intent intent = new Intent(AttendanceListActivity.this,AttendanceActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void back(String response, int flag, int requestCode, Object tag) {
		dismissDialog();
		isLoading = false;
		
		// Stops the pull-to-refresh indicator when this response answers a refresh.
		if(ptrListView.isRefreshing()){
			ptrListView.onRefreshComplete();
		}
		
		if(requestCode == UrlConfig.CODE_OFF_THE_LIST){
			try {
				Bundle bundle = ResponseBean.parseOffTheList(response);
				int code = bundle.getInt("state");
				if(code == 1){
					// The list is read back from the Bundle as a Serializable and cast without a
					// check.
					ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) bundle.getSerializable("list");
					if(list != null && list.size() >0){
						// A first-page result replaces the old rows, and a later page is appended
						// to them.
						if(!isLoadMore){
							data.clear();
						}
						data.addAll(list);
						adapter.notifyDataSetChanged();
					}else{
						// An empty page ends paging in append mode, while an empty first page
						// clears the list.
						if(isLoadMore){
							isHasMore = false;
						}else{
							data.clear();
							adapter.notifyDataSetChanged();
						}
					}
				}else{
					// Undoes the increment from initData. Example: going from page 2 the request
					// asked for page 3, and a failed state sets page back to 2, so the next
					// attempt asks for page 3 again.
					if(isLoadMore){
						page -= 1;
					}
					ToastUtil.makeShortText(this, bundle.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class AttendanceAdapter extends BaseAdapter{

		private ArrayList<Map<String, String>> data;
		private LayoutInflater inflater;
		private Context context;
		
		public AttendanceAdapter(Context ctx,ArrayList<Map<String, String>> data) {
			super();
			this.data = data;
			this.context = ctx;
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			// A null list reads as zero rows.
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return data != null ? data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Map<String, String> map = data.get(position);
			ViewHolder holder = null;
			// Inflates and caches the row's TextViews in a ViewHolder only for new rows, and
			// recycled rows reuse the tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_attendance, null);
				holder.tvStartTime = (TextView)convertView.findViewById(R.id.tv_start_time);
				holder.tvEndTime = (TextView)convertView.findViewById(R.id.tv_end_time);
				holder.tvLeaveDays = (TextView)convertView.findViewById(R.id.tv_leave_days);
				holder.tvLeaveState = (TextView)convertView.findViewById(R.id.tv_leave_state);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.tvStartTime.setText(map.get("from_time"));
			holder.tvEndTime.setText(map.get("end_time"));
			// The day count is shown as the text of "interval_time" followed by the day character;
			// a missing value prints as "null".
			holder.tvLeaveDays.setText(new StringBuilder(String.valueOf(map.get("interval_time"))).append("天").toString());
			// Only type "1" counts as approved and enables the state label; any other value shows
			// the not-approved text with the label disabled.
			if(map.get("type").equals("1")){
				holder.tvLeaveState.setEnabled(true);
				holder.tvLeaveState.setText("已批准");
			}else{
				holder.tvLeaveState.setEnabled(false);
				holder.tvLeaveState.setText("未批准");
			}
			
			return convertView;
		}
		
		class ViewHolder{
			TextView tvStartTime;
			TextView tvEndTime;
			TextView tvLeaveDays;
			TextView tvLeaveState;
		}
		
	}
	
}
