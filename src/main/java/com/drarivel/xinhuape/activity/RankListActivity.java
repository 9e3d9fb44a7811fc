/*
 * Shows a paged ranking list with the current user's own rank in a header. Pull-to-refresh reloads
 * page 1, and reaching the last row requests the next page. The three fields page, isRefresh and
 * hasMore are shared between the listeners, getData() and back(). back() either replaces or
 * appends rows and, on a refresh, fills the header from the "info" map. initData() creates the
 * adapter that back() notifies, so it must run before a response is handled.
 */
package com.drarivel.xinhuape.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.bean.UserInfo;
import com.drarivel.xinhuape.http.ResponseBean;
import com.drarivel.xinhuape.http.UrlConfig;
import com.drarivel.xinhuape.http.VolleyHelper;
import com.drarivel.xinhuape.http.VolleyMethod;
import com.drarivel.xinhuape.utils.FinalBitmapUtil;
import com.drarivel.xinhuape.utils.StringUtil;
import com.drarivel.xinhuape.utils.ToastUtil;
import com.drarivel.xinhuape.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 
 * 【功能说明】 排行榜 
 *
 */
public class RankListActivity extends BaseActivity implements View.OnClickListener,
		VolleyHelper.ObserverCallBack {

	private ListView lvdata;
	private ArrayList<Map<String, String>> data;
	private ImageView iv_back;
	private RankAdapter adapter;
	private ImageView iv_myhead;
	private ImageView iv_grade;
	private TextView tv_grade;
	private TextView tv_myRank;
	private String myRankPattern;
	private FinalBitmapUtil fb;
	private PullToRefreshListView ptrListView;
	/**
	 * One-based page number sent with each request.
	 */
	private int page = 1;
	/**
	 * True means the next response replaces the list and refreshes the header; false means it
	 * appends.
	 */
	private boolean isRefresh = true;
	/**
	 * Set to false when a load-more returns no rows, which stops further requests until the next
	 * pull.
	 */
	private boolean hasMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_rank);
		init();
		initListener();
		getData();
		initData();
	}

	private void initListener() {
		iv_back.setOnClickListener(this);
		ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull resets all paging state, so page 1 replaces the current rows.
				page = 1;
				isRefresh = true;
				hasMore = true;
				getData();
			}
		});
		ptrListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				isRefresh = false;
				if(hasMore){
					getData();
				}
			}
		});
	}

	private void init() {
		ptrListView = (PullToRefreshListView) findViewById(R.id.ptrlistview);
		lvdata = ptrListView.getRefreshableView();
		iv_myhead = (ImageView) findViewById(R.id.iv_myHead);
		iv_grade = (ImageView) findViewById(R.id.iv_grade);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		tv_myRank = (TextView) findViewById(R.id.tv_my_rank);
		// The layout's initial text is kept as a format string for the user's ranking.
		myRankPattern = tv_myRank.getText().toString();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		data = new ArrayList<Map<String, String>>();
		fb = FinalBitmapUtil.create(this);

	}

	private void getData() {
		if (!StringUtil.isNetworkConnected(RankListActivity.this)) {
			ToastUtil.makeShortText(RankListActivity.this, "网络未连接");
			return;
		}
		// For load-more the page is advanced before sending: from page 1 this requests page 2, and
		// a failed reply steps it back to 1 in back(). A missing network returns before this
		// point, so page is left unchanged.
		if(!isRefresh){
			page = page + 1;
		}
		showWaitDialog();
		VolleyMethod.rankingList(this, this, UserInfo.getKid(), page+"" , null);
	}

	private void initData() {
		adapter = new RankAdapter(data);
		lvdata.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			RankListActivity.this.finish();
			break;
		}
	}

	@Override
	public void back(String response, int flag, int requestCode, Object obj) {
		dismissDialog();
		if (requestCode == UrlConfig.CODE_USER_RANKING_LIST) {
			// Stops the pull spinner for every ranking response, before parsing, so it also stops
			// when parsing fails.
			if(ptrListView.isRefreshing()){
				ptrListView.onRefreshComplete();
			}
			try {
				Bundle bundle = ResponseBean.parseRankingList(response);
				if (bundle.getInt("state") == 1) {
					if(isRefresh){
						// The user's own info is only read on a refresh; a load-more leaves the
						// header as it is.
						HashMap<String, String> map =   (HashMap<String, String>) bundle.getSerializable("info");
						setMyInfo(map);
					}
					ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) bundle.getSerializable("list");
					if(isRefresh){
						// Clearing before the add makes a refresh replace the rows instead of
						// appending to them.
						data.clear();
						adapter.notifyDataSetChanged();
					}
					if (list != null && list.size() > 0) {
						data.addAll(list);
						adapter.notifyDataSetChanged();
					} else {
						// An empty page on a refresh leaves the list empty, and hasMore stays
						// unchanged.
						if(!isRefresh){
							hasMore = false;
						}
					}
				} else {
					if(!isRefresh){
						// Undoes the advance made in getData(), so the same page is asked for
						// again next time.
						page = page - 1;
					}
					ToastUtil.makeShortText(RankListActivity.this,
							bundle.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 设置我的信息
	 */
	private void setMyInfo(HashMap<String, String> map) {
		 // A null map leaves the header untouched; of the values read, the views use logo, rank
		 // and ranking.
		 if (map != null) {
				String id = map.get("id");
				String k_id = map.get("k_id");
				String g_id = map.get("g_id");
				String cid = map.get("cid"); // 班级id
				String s_id = map.get("s_id"); // 学校id
				String phone = map.get("phone");
				String token = map.get("token");
				String logo = map.get("logo");
				String bg_pic = map.get("bg_pic");
				String password = map.get("password");
				String appellation = map.get("appellation"); // 人的称谓
				int rank = 0; // 等级
				try {
					// Integer.valueOf throws NumberFormatException for a missing or non-numeric
					// rank, so the header then shows LV0.
					rank = Integer.valueOf(map.get("rank"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				String liveness = map.get("liveness"); // 活跃度
				String intro = map.get("intro"); // 人的简介
				String name = map.get("name");
				String ranking = map.get("ranking");
				fb.displayForHeader(iv_myhead, Utils.getLogo(logo));
				Utils.setRank(RankListActivity.this,rank,iv_grade);
				tv_grade.setText("LV" + rank);
				// The layout's text of tv_myRank, kept at init, is the format pattern for each fill.
				tv_myRank.setText(String.format( myRankPattern, ranking));
		}
	}

	/**
	 * mList is the activity's own data list, so rows added in back() show up after
	 * notifyDataSetChanged without being passed in again.
	 */
	class RankAdapter extends BaseAdapter {

		private LayoutInflater mInflater; // 布局加载管理类
		private ArrayList<Map<String, String>> mList;

		public RankAdapter(ArrayList<Map<String, String>> data) {
			mList = data;
			mInflater = (LayoutInflater) RankListActivity.this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mList.hashCode();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not used.
			View view = mInflater.inflate(R.layout.item_rank, null);
			ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			ImageView iv_grade = (ImageView) view.findViewById(R.id.iv_grade);
			TextView tv_grade = (TextView) view.findViewById(R.id.tv_grade);
			ImageView iv_ranknum = (ImageView) view.findViewById(R.id.iv_ranknum);
			TextView tv_ranknum = (TextView) view.findViewById(R.id.tv_ranknum);
			
			Map<String, String> map = mList.get(position);
			tv_name.setText(map.get("name"));
			tv_grade.setText("LV" + map.get("rank"));

			// Here a missing or non-numeric rank throws NumberFormatException and is not caught.
			Utils.setRank(RankListActivity.this,Integer.valueOf(map.get("rank")),iv_grade);
			// The first three rows show a medal image from assets and hide the number; a later row
			// shows its position plus one, so position 3 shows "4".
			if(position<3){
				iv_ranknum.setVisibility(View.VISIBLE);
				tv_ranknum.setVisibility(View.GONE);
			if(position==0){
				// try-with-resources closes the asset stream; if the asset cannot be opened, the
				// error is printed and the image view keeps whatever it had.
				try (InputStream in = getAssets().open("icon_num_one.png")) {
					Bitmap bm = BitmapFactory.decodeStream(in);
					iv_ranknum.setImageBitmap(bm);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else if(position==1){
				try (InputStream in = getAssets().open("icon_num_two.png")) {
					Bitmap bm = BitmapFactory.decodeStream(in);
					iv_ranknum.setImageBitmap(bm);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else if(position==2){
				try (InputStream in = getAssets().open("icon_num_three.png")) {
					Bitmap bm = BitmapFactory.decodeStream(in);
					iv_ranknum.setImageBitmap(bm);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			}else {
				iv_ranknum.setVisibility(View.GONE);
				tv_ranknum.setVisibility(View.VISIBLE);
				tv_ranknum.setText((position+1)+"");
			}
			fb.displayForHeader(iv_head, Utils.getLogo(map.get("logo")));
			return view;
		}
	}

}
