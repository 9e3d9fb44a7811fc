/*
 * Shows the share feed of the user named by the pid extra, under a header view with that user's
 * avatar, background picture, name and level. initData() requests the first feed page and the
 * header together, and back() branches on request code for both replies. Paging uses page and
 * hasMore: each non-empty page is appended and page advances, pull-to-refresh restarts at page 1,
 * and reaching the end loads more only while hasMore is true. Like and unlike taps arrive through
 * myClick(), which records the row in goodPosition so back() can update that row when the server
 * answers.
 */
package com.drarivel.xinhuape.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

/**
 * 
 * <h1>老师的分享列表页</h1><br/>
 * 根据老师的pid查询老师的分享列表
 */
public class TeacherShareListActivity extends BaseActivity implements View.OnClickListener,
						PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,VolleyHelper.ObserverCallBack,MyClick{
	
	private ImageView iv_back,iv_titleBg,iv_grade;
	private PullToRefreshListView ptrListView;
	private MyShareAdapter adapter;
	/**
	 * These are the row maps shown by MyShareAdapter. back() appends pages here and rewrites
	 * is_love and love_nums in place after a like or unlike.
	 */
	private ArrayList<Map<String, Object>> list;
	private LayoutInflater mInflater;
	private ListView lv_data;
	private View view;
	private PopupWindow reply_pw;
	private CircleImageView iv_headPic;
	private TextView tv_name,tv_grade;
	private FinalBitmapUtil fb;
	private Intent intent;
	/**
	 * This is the next page to request. It starts at 1, and back() raises it by one after each
	 * non-empty page.
	 */
	private int page = 1;
	/**
	 * pid selects whose feed and header are loaded; type is sent only with the header request.
	 */
	private String pid,type;
	/**
	 * True while the last page came back non-empty, which means more may follow; it gates
	 * load-more.
	 */
	private boolean hasMore;
	public static final String POSITION = "position";
	private int mRequestId;
	private int mGetHeadId;
	public static final int ACTION_COMMENT = 1;
	public static final int ACTION_GOOD = 2;
	protected static final int ACTION_HIDE_IMM = 300;
	private int mLastId;
	/**
	 * Row index of the most recent like or unlike tap. myClick() sets it and back() reads it when
	 * the reply arrives, so a second tap before the first reply overwrites it.
	 */
	private int goodPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_teacher_share_listview);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pid = getIntent().getStringExtra("pid");
		type = getIntent().getStringExtra("type");
		init();
		initListener();
		initData();
	}
	private void initData() {
		adapter = new MyShareAdapter(this, list,ACTION_GOOD,this);
		// The header view is added before setAdapter, which ListView requires on older platform
		// versions.
		lv_data.addHeaderView(view);
		lv_data.setAdapter(adapter);
		// Without a network nothing is requested, and the list stays empty until a pull-to-refresh
		// asks for page 1.
		if (!StringUtil.isNetworkConnected(this))
			ToastUtil.makeShortText(this, "网络未连接");
		else{
			showWaitDialog();
			// The list (request code 52) and the header (request code 51) are requested together; their
			// replies can arrive in either order.
			VolleyMethod.otherList(this, this, pid, String.valueOf(page), null);
			VolleyMethod.otherShareHead(this, this, pid, type, null);
		}
	}
	
	private void init() {
		UserInfo.getUserInfo(this);
		fb = FinalBitmapUtil.create(this);
		// The header layout is inflated separately so its views can be looked up here and attached
		// to the list in initData().
		view = mInflater.inflate(R.layout.layout_headview_circle, null);
		iv_titleBg = (ImageView) view.findViewById(R.id.titleBg);
		iv_grade = (ImageView) view.findViewById(R.id.iv_grade);
		iv_headPic = (CircleImageView) view.findViewById(R.id.headPic);
		tv_grade = (TextView) view.findViewById(R.id.tv_grade);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		ptrListView = (PullToRefreshListView) findViewById(R.id.lv_Data);
		lv_data = ptrListView.getRefreshableView();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		list = new ArrayList<Map<String, Object>>();
	}
	
	private void initListener() {
		iv_back.setOnClickListener(this);
		ptrListView.setOnRefreshListener(this);
		ptrListView.setOnLastItemVisibleListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
			
		default:
			break;
		}
		
	}
	
	@Override
	public void onRequestFinished(int requestId, int resultCode,Bundle payload) {
		super.onRequestFinished(requestId, resultCode, payload);

		dismissDialog();
		
		if(resultCode==0){
			if(mRequestId==requestId){
				int state=payload.getInt("state");
				if(state==1){
					ArrayList<Map<String, Object>> l=(ArrayList<Map<String,Object>>) payload.getSerializable("list");
					if(l!=null&&l.size()>0){
						list.addAll(l);
					}
					adapter.notifyDataSetChanged();
				}
			}else if(mGetHeadId==requestId){
				int state = payload.getInt("state");
				if(state==1){
					String logo = payload.getString("logo");
					String pic = payload.getString("bg_pic");
					if(StringUtil.isEmpty(logo)){
						iv_headPic.setImageResource(R.drawable.icon_head_default);
					}else{
						logo="http://cdn.example/" + logo;
						if(logo!=null&&logo.contains("\\"))
							logo = logo.replace("\\", "");
						final String headerLogo=logo;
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
						pic="http://cdn.example/" + pic;
						if(pic!=null&&pic.contains("\\"))
							pic=pic.replace("\\", "");
						fb.displayForPicture(iv_titleBg, pic);
					}
					tv_name.setText(payload.getString("name"));
					tv_grade.setText("LV"+payload.getString("rank"));
				}
			}
		}
	}

	@Override
	public void onLastItemVisible() {
		// hasMore starts false, so reaching the end does nothing until a page has come back
		// non-empty. No wait dialog is shown for these loads.
		if (hasMore) {// 如果有更多
			// 请求服务器
			VolleyMethod.otherList(this, this, pid, String.valueOf(page), null);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Refresh always reloads from page 1; back() then stops the spinner.
		page = 1;
		// Clearing before the request leaves the list empty until page 1 returns. hasMore keeps
		// its old value until then.
		list.clear();
		adapter.notifyDataSetChanged();
		VolleyMethod.otherList(this, this, pid, String.valueOf(page), null);
	}
	
	@Override
	public void back(String response, int flag, int requestCode, Object obj) {
		// The wait dialog is dismissed for every reply, whatever its request code.
		dismissDialog();
		if(requestCode==UrlConfig.CODE_CIRCLE_OTHERSHARELIST){
			try{
				Bundle resultData = ResponseBean.parseOtherShareList(response);
				int status = resultData.getInt("state");
				if(status==1){
					ArrayList<Map<String, Object>> l=(ArrayList<Map<String, Object>>) resultData.getSerializable("list");
					// Example: page 1 returns ten rows, so they are appended, hasMore becomes true
					// and page becomes 2. A later empty page sets hasMore to false, shows the
					// no-more toast and leaves page unchanged.
					if(l!=null&&l.size()>0){
						list.addAll(l);
						hasMore = true;
						page++;
					}else{
						hasMore = false;
						ToastUtil.makeShortText(this,"没有更多数据");
					}
					adapter.notifyDataSetChanged();
				}else{
					hasMore = false;
				}
				// FinishRefresh stops the pull-to-refresh spinner on the success path and on the
				// parse-failure path. A state other than 1 also ends here, with hasMore false.
				new FinishRefresh().execute();
			}catch(JSONException e){
				e.printStackTrace();
				new FinishRefresh().execute();
			}
		}else if(requestCode == UrlConfig.CODE_CIRCLE_TITLEINFO){
			try{
				Bundle resultData = ResponseBean.parseOtherShareHead(response);
				int status = resultData.getInt("state");
				if(status==1){
					String headPic = resultData.getString("logo");
					String titleBg=resultData.getString("bg_pic");
					if(StringUtil.isEmpty(headPic)){
						iv_headPic.setImageResource(R.drawable.icon_head_default);
					}else{
						// A relative path gets the CDN prefix and then has every backslash
						// removed, so a\/b.jpg becomes the prefix followed by a/b.jpg. Empty paths
						// fall back to bundled drawables instead.
						headPic="http://cdn.example/" + headPic;
						if(headPic!=null&&headPic.contains("\\"))
							headPic = headPic.replace("\\", "");
						final String finalheadPic = headPic;
						// The avatar loads 200 ms later through the view's message queue, while
						// the background picture below loads at once.
						iv_headPic.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								fb.displayForHeader(iv_headPic,finalheadPic);						
							}
						}, 200);
					}
					if(StringUtil.isEmpty(titleBg)){
						iv_titleBg.setImageResource(R.drawable.circle_home_page_bg);
					}else{
						titleBg="http://cdn.example/" + titleBg;
						if(titleBg!=null&&titleBg.contains("\\"))
							titleBg = titleBg.replace("\\", "");
						fb.displayForPicture(iv_titleBg, titleBg);
					}
					tv_name.setText(resultData.getString("name"));
					tv_grade.setText("LV"+resultData.getString("rank"));
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}else if(requestCode==UrlConfig.CODE_CIRCLE_SETLOVE){//点赞
			try{
				Bundle resultData=ResponseBean.parseSetLove(response);
				int state=resultData.getInt("state");
				if(state==1){
					// The tapped row's map is updated in place with the server's count, so the
					// list redraws without reloading the page.
					list.get(goodPosition).put("is_love", "1");//将点赞的状态设置为1,下次点击取消赞
					list.get(goodPosition).put("love_nums", resultData.getString("love_nums"));//将点赞数量重新设置成服务器传回的值
					ToastUtil.makeShortText(this, "点赞成功");
					adapter.notifyDataSetChanged();
				}else{
					ToastUtil.makeShortText(this, resultData.getString("message"));
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}else if(requestCode==UrlConfig.CODE_CIRCLE_UNSETLOVE){//取消点赞
			try{
				Bundle resultData=ResponseBean.parseUnSetLove(response);
				int state=resultData.getInt("state");
				if(state==1){
					list.get(goodPosition).put("is_love", "0");//将点赞的状态设置为0,下次点击重新点赞
					list.get(goodPosition).put("love_nums", resultData.getString("love_nums"));//将点赞数量重新设置成服务器传回的值
					ToastUtil.makeShortText(this, "取消赞");
					adapter.notifyDataSetChanged();
				}else{
					ToastUtil.makeShortText(this, resultData.getString("message"));
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void myClick(View v, int type) {
		switch (type) {
		case ACTION_GOOD:// 赞
			// The tag set by MyShareAdapter is a row map carrying is_love, position and id. Each
			// value is turned into text by string concatenation before it is parsed or sent.
			Map<String,Object> datamap=(Map<String, Object>) v.getTag();
			
			int isLove=Integer.parseInt(""+datamap.get("is_love"));
			goodPosition=Integer.parseInt(""+datamap.get("position"));
			// is_love 0 means the row is not yet liked, so the tap sends setLove; any other value
			// sends unSetLove.
			if(isLove==0){
				//setLove
				showWaitDialog();
				VolleyMethod.setLove(this, this, ""+datamap.get("id"), null);
			}else{
				//unSetLove
				showWaitDialog();
				VolleyMethod.unSetLove(this, this, ""+datamap.get("id"), null);
			}
			break;
		}
	}
	@Override
	public void myLongClick(View v, int type) {}
	
	// 在主线程结束下拉刷新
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
