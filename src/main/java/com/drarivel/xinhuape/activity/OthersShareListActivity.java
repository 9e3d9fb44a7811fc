/*
 * Shows another user's personal circle: a header with avatar, background, rank and name sits above
 * a pull-to-refresh list of that user's growth-record posts, and the viewer can like or unlike a
 * post. onCreate reads pid and type from the Intent, builds the views, then sends the first
 * growth-record page request and the header request. Every reply comes back through back(), which
 * branches on requestCode. The refresh listener, the last-item listener and back() share the
 * paging state in page, isLoadMore and isHasMore. goodPosition carries the tapped row from
 * myClick() into the like and unlike reply handling.
 */
package com.drarivel.xinhuape.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.adapter.MyShareAdapter;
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

/**
 * 查看他人分享列表 (就是个人圈子)
 */
public class OthersShareListActivity extends BaseActivity implements View.OnClickListener, VolleyHelper.ObserverCallBack, MyClick {
	/**
	 * Handler message code that hides the soft keyboard; it differs from ACTION_COMMENT (1), so
	 * both go through the same handler switch.
	 */
	protected static final int ACTION_HIDE_IMM = 300;

	public static final String POSITION = "position";                       /** 当前操作的数据的position*/
	public static final int ACTION_COMMENT = 1;
	public static final int ACTION_GOOD = 2;
	/**
	 * Rows shown by the adapter; the same instance is handed to MyShareAdapter, so it is changed
	 * in place and followed by notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<Map<String, Object>> list;
	private MyShareAdapter adapter;
	private Intent intent;
	private LayoutInflater mInflater;
	private PullToRefreshListView ptrListView;
	private ListView lv_data;
	private ImageView iv_back;
	private ImageView iv_titleBg;               /** 头部背景*/
	private ImageView iv_grade;                 /** 头部等级*/
	private CircleImageView iv_headPic;       /** 头像*/
	private TextView tv_grade;                  /** 等级文字*/
	private TextView tv_name;                   /** 昵称*/
	private String pid;                         /** 用户id*/
	private String type;                         /** 用户类别*/
	private FinalBitmapUtil fb;
	private int mGetHeadId, mRequestId;
	private View view;
	private PopupWindow reply_pw;
	private int page = 1;//页码
	/**
	 * Cleared once a load-more reply brings an empty page, which stops onLastItemVisible from
	 * asking for more until a pull-to-refresh sets it back to true.
	 */
	private boolean isHasMore = true;//是否有更多
	/**
	 * True when the pending growth-record request is for a following page: back() then appends
	 * rows instead of replacing them, and steps page back if the request fails.
	 */
	private boolean isLoadMore = false;//是否加载更多
	private int mLastId;
	/**点赞的position*/
	private int goodPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_others_share_listview);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);       
		
		pid = getIntent().getStringExtra("pid");
		type = getIntent().getStringExtra("type");
		
		// init() must run before initData(), because it creates list and the header view that
		// initData hands to the adapter and adds to the ListView.
		init();
		initListener();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		adapter = new MyShareAdapter(this, list, ACTION_COMMENT, this);
		// The header is added before setAdapter, since ListView on older Android releases rejects
		// headers added after an adapter is set.
		lv_data.addHeaderView(view);   // 添加头部
		lv_data.setAdapter(adapter);

		if (!StringUtil.isNetworkConnected(this)) {
			 ToastUtil.makeShortText(this, "网络未连接");
		} else {
			// One wait dialog covers both requests below; the first reply to reach back()
			// dismisses it.
			showWaitDialog();
			// 当前成长记录
			VolleyMethod.growthRecord(this, this, pid, String.valueOf(page), null);
			// 个人圈子头部
			VolleyMethod.otherShareHead(this, this, pid, type, null);
		}

	}

	/**
	 * 初始化控件
	 */
	private void init() {
		UserInfo.getUserInfo(this);
		fb =FinalBitmapUtil.create(this);
		// The header is inflated outside the activity layout, so its children are looked up
		// through view rather than through the activity's findViewById.
		view = mInflater.inflate(R.layout.layout_headview_circle, null);
		iv_titleBg = (ImageView) view.findViewById(R.id.titleBg);
		iv_grade = (ImageView) view.findViewById(R.id.iv_grade);
		iv_headPic = (CircleImageView) view.findViewById(R.id.headPic);
		tv_grade = (TextView) view.findViewById(R.id.tv_grade);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		ptrListView = (PullToRefreshListView) findViewById(R.id.lv_Data);
		// The plain ListView inside the pull-to-refresh wrapper; the header and the adapter are
		// attached to it.
		lv_data = ptrListView.getRefreshableView();
		iv_back = (ImageView) findViewById(R.id.iv_back);

		list = new ArrayList<Map<String, Object>>();
	}

	/**
	 * 增加监听事件
	 */
	private void initListener() {
		iv_back.setOnClickListener(this);
		ptrListView.setOnRefreshListener(getRefreshListener());
		ptrListView.setOnLastItemVisibleListener(getLastItemVisibleListener());
	}

	/**
	 * 滑到底部时加载下一页
	 * @return
	 */
	private PullToRefreshBase.OnLastItemVisibleListener getLastItemVisibleListener() {
		return new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				if(isHasMore){
					// page is raised only when the request is sent, and a failed reply takes it
					// back.
					isLoadMore = true;
					// With no network the flag stays set but page is unchanged, so the next scroll
					// to the bottom asks for the same next page again.
					if(!StringUtil.isNetworkConnected(OthersShareListActivity.this)){
						ToastUtil.makeShortText(OthersShareListActivity.this, "网络未连接");
					}else{
						page++;
						showWaitDialog();
						// 当前成长记录
						VolleyMethod.growthRecord(OthersShareListActivity.this, OthersShareListActivity.this, pid, String.valueOf(page), null);
					}
				}
			}
		};
	}

	/**
	 * 下拉刷新时重新加载第一页
	 * @return
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> getRefreshListener() {
		return new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// These are reset before the network check, so even a refresh without network
				// leaves paging at page 1 with more pages allowed.
				isHasMore = true;
				isLoadMore = false;
				page = 1;
				if(!StringUtil.isNetworkConnected(OthersShareListActivity.this)){
					ToastUtil.makeShortText(OthersShareListActivity.this, "网络未连接");
				}else{
					showWaitDialog();
					// 当前成长记录
					VolleyMethod.growthRecord(OthersShareListActivity.this, OthersShareListActivity.this, pid, String.valueOf(page), null);
				}
			}
		};
	}

	/**
	 * Toggles the reply popup: a call while it is showing only dismisses it; otherwise a new
	 * full-screen PopupWindow with the reply input is built and shown from the bottom of the
	 * window. It is reached through the handler with ACTION_COMMENT.
	 */
	private void sendCommentDialog() {
		if (reply_pw != null && reply_pw.isShowing()) {
			reply_pw.dismiss();
		} else {
				View view = LayoutInflater.from(this).inflate(R.layout.reply_pop_window, null);
				reply_pw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				
				EditText et_replyInput = (EditText) view.findViewById(R.id.et_input);
				
				InputMethodManager inputManager = (InputMethodManager) et_replyInput.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				//显示或者隐藏输入法  
			      inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				// ADJUST_RESIZE shrinks the popup above the keyboard so the input row stays
				// visible.
				reply_pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				reply_pw.setOutsideTouchable(true);
				
				reply_pw.setFocusable(true);

				// 点击输入区域上方时关闭
				view.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// A touch above the top of the input row counts as a tap outside: the
						// keyboard is hidden and the popup closes. Returning true consumes every
						// touch, so none reaches the views below.
						int h = view.findViewById(R.id.ll_reply_input).getTop();
						int y = (int) event.getY();
						if (y < h) {
							// Hiding the keyboard goes through the handler, so it runs on a later
							// pass of the main loop rather than inside this touch callback.
							handler.sendEmptyMessage(ACTION_HIDE_IMM);
							reply_pw.dismiss();
						}
						return true;
					}
				});

				// A non-null background is set so that outside touches and the back key can
				// dismiss the popup on older Android releases.
				reply_pw.setBackgroundDrawable(new BitmapDrawable());
				
				reply_pw.setAnimationStyle(R.style.AnimBottom);// 设置弹出动画
				reply_pw.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Main-thread handler: ACTION_COMMENT (1) opens or closes the reply popup, and ACTION_HIDE_IMM
	 * (300) hides the keyboard through the decor view's window token.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ACTION_COMMENT:
				sendCommentDialog();
				break;
			// 隐藏软键盘
			case ACTION_HIDE_IMM:
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			default:
				break;
			}
		};
	};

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
	
	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		super.onRequestFinished(requestId, resultCode, payload);
	}

	@Override
	public void back(String jsonString, int flag, int requestCode, Object object) {
		// Every reply, whatever its requestCode, first closes the wait dialog and stops a running
		// pull-to-refresh spinner.
		dismissDialog();
		if(ptrListView.isRefreshing()){
			ptrListView.onRefreshComplete();
		}
		if (requestCode == UrlConfig.CODE_CIRCLE_GROWTHRECORD) {
			// 成长记录
			Bundle bundle;
			try {
				bundle = ResponseBean.parseGrowthRecord(jsonString);
				int state = bundle.getInt("state");
				if(state == 1){
					ArrayList<Map<String, Object>> templist = (ArrayList<Map<String, Object>>) bundle.getSerializable("list");
					if(templist != null && templist.size()>0){
						// A first page or a refresh (isLoadMore false) replaces the rows, and a
						// following page appends them; for example, page 2 with 10 rows on top of
						// 10 gives 20 rows.
						if(!isLoadMore){
							list.clear();
						}
						list.addAll(templist);

					}else{
						// An empty first page only shows the toast; only an empty following page
						// turns isHasMore off.
						if(isLoadMore){
							isHasMore = false;
						}
						ToastUtil.makeShortText(this, "没有更多数据");
					}
					adapter.notifyDataSetChanged();
				}else{
					if(isLoadMore){
						// Undoes the increment made in onLastItemVisible: if page 3 fails, page
						// goes back to 2 and the next scroll asks for 3 again.
						page--;
					}
					ToastUtil.makeShortText(this, bundle.getString("message"));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (requestCode == UrlConfig.CODE_CIRCLE_TITLEINFO) {
			// 个人圈子头部
			Bundle bundle;
			try {
				bundle = ResponseBean.parseOtherShareHead(jsonString);
				int state = bundle.getInt("state");
				if(state==1){
					String logo = bundle.getString("logo");
					String pic = bundle.getString("bg_pic");
					if(StringUtil.isEmpty(logo)){
						iv_headPic.setImageResource(R.drawable.icon_head_default);
					}else{
						// The image path from the reply gets the image host put in front of it,
						// and any backslashes are removed before loading.
						logo = "http://images.example/" + logo;
						if(logo!=null&&logo.contains("\\")){
							logo = logo.replace("\\", "");
						}
						final String headerLogo = logo;
						// The avatar loads 200 ms after being posted to the view; headerLogo is a
						// final copy because logo is reassigned and the anonymous Runnable can
						// only capture final locals.
						iv_headPic.postDelayed(new Runnable() {

							@Override
							public void run() {
								fb.displayForHeader(iv_headPic, headerLogo);

							}
						}, 200);

					}
					if(StringUtil.isEmpty(pic)){
						iv_titleBg.setImageResource(R.drawable.circle_home_page_bg);
					}else{
						pic = "http://images.example/" + pic;
						if(pic!=null&&pic.contains("\\")){
							pic = pic.replace("\\", "");
						}
						fb.displayForPicture(iv_titleBg, pic);
					}
					
					// rank is expected as a numeric string such as "3", which sets the grade icon
					// and also gives the text LV3 below.
					int rank = Integer.parseInt(bundle.getString("rank"));
					Utils.setRank(this, rank, iv_grade);
					
					tv_name.setText(bundle.getString("name"));
					tv_grade.setText("LV"+bundle.getString("rank"));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(requestCode == UrlConfig.CODE_CIRCLE_SETLOVE){
			/*点赞*/
			try {
				Bundle b = ResponseBean.parseSetLove(jsonString);
				if(b.getInt("state") == 1){
					// 更新UI操作
					list.get(goodPosition).put("is_love", "1");
					list.get(goodPosition).put("love_nums", b.getString("love_nums"));
					
					ToastUtil.makeShortText(this, "点赞成功");
					adapter.notifyDataSetChanged();
				}else{
					ToastUtil.makeShortText(this, b.getString("message"));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(requestCode == UrlConfig.CODE_CIRCLE_UNSETLOVE){
			/*取消点赞*/
			try {
				Bundle b = ResponseBean.parseUnSetLove(jsonString);
				if(b.getInt("state") == 1){
					// 更新UI操作
					list.get(goodPosition).put("is_love", "0");
					list.get(goodPosition).put("love_nums", b.getString("love_nums"));
					
					ToastUtil.makeShortText(this, "取消赞");
					adapter.notifyDataSetChanged();
				}else{
					ToastUtil.makeShortText(this, b.getString("message"));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	@Override
	public void myLongClick(View view, int type) {
		
	}

	@Override
	public void myClick(View view, int type) {
		
		switch (type) {
		case ACTION_GOOD:
			// The adapter puts the row map on the clicked view's tag; is_love and position are
			// read through string concatenation, so any stored type whose text is an integer
			// works.
			Map<String, Object> map = (Map<String, Object>) view.getTag();
			int isLove = Integer.parseInt(""+map.get("is_love"));
			// Only one row is tracked, so the reply handler updates whichever row was tapped last.
			goodPosition = Integer.parseInt(""+map.get("position"));
			
			// is_love 0 sends a like for the row's id; any other value sends an unlike.
			if(isLove == 0){
				
				/*点赞*/
				showWaitDialog();
				VolleyMethod.setLove(this, this, ""+map.get("id"), null);
				
			}else{
				
				/*取消赞*/
				showWaitDialog();
				VolleyMethod.unSetLove(this, this, ""+map.get("id"), null);
				
			}
			
			break;
		}
		
	}
}
