/*
 * Shows a paged list of growth-record shares for the id passed in as "pid", under an inflated
 * header holding the avatar, background picture, name and rank. onCreate builds the views, then
 * initData attaches the header and adapter and sends the first list request and the header
 * request. Every server reply comes back through back(), which picks its branch by requestCode.
 * The paging fields page, isHasMore and isLoadMore are shared by pull-to-refresh, load-more, the
 * publish result and back(), which either replaces or appends rows. Changing the background runs
 * picDialog, then camera or album, then onActivityResult uploads a resized file, onResultListener
 * stores its url and messages the handler, resetBg is sent, and back() displays the picture.
 */
package com.drarivel.xinhuape.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.drarivel.xinhuape.utils.ImageOperate;
import com.drarivel.xinhuape.utils.MyClick;
import com.drarivel.xinhuape.utils.StringUtil;
import com.drarivel.xinhuape.utils.ToastUtil;
import com.drarivel.xinhuape.utils.UploadImageUtil;
import com.drarivel.xinhuape.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

public class MyShareListActivity extends BaseActivity implements View.OnClickListener,VolleyHelper.ObserverCallBack, MyClick,UploadImageUtil.OnUploadFileForResultListener {
	public static final int ACTION_COMMENT = 1;
	protected static final int ACTION_HIDE_IMM = 300;
	/**
	 * Sent as a Handler message code, not an activity request code, so sharing the value 3 with
	 * PUBLISH_CODE causes no clash.
	 */
	private static final int REQUEST_SUCCETED = 3;
	private ImageView iv_back, iv_publish, iv_titleBg,iv_grade;
	private CircleImageView iv_headPic;
	private ListView lv_data;
	private int mGetHeadId, mRequestId;
	private PullToRefreshListView ptrListView;
	private MyShareAdapter adapter;
	private FinalBitmapUtil fb;
	private TextView tv_grade, tv_name,tv_takepic,
			tv_album, tv_cancel;
	private View view;
	private LayoutInflater mInflater;
	/**
	 * Backing rows shared with the adapter; back() clears or appends to this same instance and
	 * then notifies, so it must not be reassigned once the adapter exists.
	 */
	private ArrayList<Map<String, Object>> list;
	/**
	 * Raised before each load-more request and lowered again in back() when the server state is
	 * not 1, so it tracks the last page asked for.
	 */
	private int page = 1;// 当前页码，从1开始
	private Intent intent;
	private boolean isHasMore = true;// 默认还有数据
	private boolean isLoadMore = false;// 标识是否为加载更多
	private String pid;// 用于获取成长记录
	private PopupWindow pic_pw,reply_pw;
	private UploadImageUtil upload;
	// 相机拍照
	private static final int REQUEST_CODE_CAMERA = 0x01;
	// 相册选取
	private static final int REQUEST_CODE_ALBUM = 0x02;
	/* 发布数据时，用于刷新列表 */
	private static final int PUBLISH_CODE = 3;
	/**
	 * Set to the uploaded file's url by onResultListener; back() then rewrites it in place with
	 * the host prefix and without backslashes.
	 */
	private String path;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_share_listview);
		// The inflater must exist before init() inflates the header, init() must create views
		// before initListener() uses them, and initData() needs lv_data and list from init().
		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pid = this.getIntent().getStringExtra("pid");
		this.init();
		this.initListener();
		initData();
	}

	private void initData() {
		UserInfo.getUserInfo(this);
		fb = FinalBitmapUtil.create(this);
		adapter = new MyShareAdapter(MyShareListActivity.this, list, 0,this);
		// The header is added before setAdapter, which older ListView versions require.
		lv_data.addHeaderView(view);
		lv_data.setAdapter(adapter);
		if (!StringUtil.isNetworkConnected(this)) {
			ToastUtil.makeShortText(this, "网络未连接");
		} else {
			// Two requests run at once and share one wait dialog; back() dismisses it on whichever
			// reply arrives first.
			this.showWaitDialog();
			VolleyMethod.growthRecord(this, this, pid,
					String.valueOf(page), null);
			VolleyMethod.shareHead(this, this, null);
		}
	}

	private void init() {
		view = mInflater.inflate(R.layout.layout_headview_circle, null);
		iv_titleBg = (ImageView) view.findViewById(R.id.titleBg);
		iv_grade = (ImageView) view.findViewById(R.id.iv_grade);
		iv_headPic = (CircleImageView) view.findViewById(R.id.headPic);
		tv_grade = (TextView) view.findViewById(R.id.tv_grade);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		ptrListView = (PullToRefreshListView) this.findViewById(R.id.lv_Data);
		lv_data = ptrListView.getRefreshableView();
		iv_back = (ImageView) this.findViewById(R.id.iv_back);
		list = new ArrayList<Map<String, Object>>();
		iv_publish = (ImageView) this.findViewById(R.id.iv_publish);
		upload = new UploadImageUtil();
	}

	private void initListener() {
		iv_back.setOnClickListener(this);
		iv_publish.setOnClickListener(this);
		iv_titleBg.setOnClickListener(this);
		upload.setListener(this);
		ptrListView.setOnRefreshListener(getRefreshListener());
		ptrListView.setOnLastItemVisibleListener(getLastItemVisibleListener());
	}

	/**
	 * 滑动到最后一项时回调
	 */
	private PullToRefreshBase.OnLastItemVisibleListener getLastItemVisibleListener() {
		return new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {// 执行加载更多
				// isLoadMore is set even when offline, but page only moves when a request is
				// actually sent.
				if (isHasMore) {// 当还有数据时才能加载
					isLoadMore = true;
					if (!StringUtil.isNetworkConnected(MyShareListActivity.this)) {
						ToastUtil.makeShortText(MyShareListActivity.this, "网络未连接");
					} else {
						// Example: on page 2 this sends page 3; a failed reply rolls it back to 2,
						// while an empty reply keeps 3 and clears isHasMore, which stops further
						// loads.
						page += 1;
						showWaitDialog();
						VolleyMethod.growthRecord(
								MyShareListActivity.this,MyShareListActivity.this,
								pid, String.valueOf(page), null);
					}
				}
			}
		};
	}

	/**
	 * 下拉刷新回调
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> getRefreshListener() {
		return new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {// 执行刷新操作
				// Resetting to page 1 with isLoadMore false makes back() clear the list before
				// adding the new rows.
				isHasMore = true;
				isLoadMore = false;
				page = 1;
				if (!StringUtil.isNetworkConnected(MyShareListActivity.this)) {
					ToastUtil.makeShortText(MyShareListActivity.this, "网络未连接");
				} else {
					showWaitDialog();
					VolleyMethod.growthRecord(
							MyShareListActivity.this,MyShareListActivity.this,
							pid, String.valueOf(page), null);
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// These three ids only get this listener inside picDialog, so pic_pw is already built when
		// they fire.
		case R.id.tv_take_pic:
			getImageFromCamera();
			pic_pw.dismiss();
			break;
		case R.id.tv_album:
			Intent photoIntent = new Intent(Intent.ACTION_GET_CONTENT);
			photoIntent.setType("image/*");
			startActivityForResult(photoIntent, REQUEST_CODE_ALBUM);
			pic_pw.dismiss();
			break;
		case R.id.tv_cancel:
			pic_pw.dismiss();
			break;
		case R.id.iv_publish:
			intent = new Intent(this,PublishActivity.class);
			// A RESULT_OK under PUBLISH_CODE reloads the list from page 1 in onActivityResult.
			startActivityForResult(intent, PUBLISH_CODE );
			break;
		case R.id.titleBg:
			picDialog();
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
	public void back(String result, int flag, int requestCode, Object tag) {
		// Every reply, whatever its type, closes the dialog and ends the pull-to-refresh spinner.
		this.dismissDialog();
		if (ptrListView.isRefreshing()) ptrListView.onRefreshComplete();
		if (requestCode == UrlConfig.CODE_CIRCLE_SHARELISTINFO) {
			try {
				Bundle bundle = ResponseBean.parseShareHead(result);
				if (bundle.getInt("state") == 1) {
					String logo = bundle.getString("logo");
					String pic = bundle.getString("bg_pic");
					if (StringUtil.isEmpty(logo)) {
						iv_headPic.setImageResource(R.drawable.icon_head_default);
					} else {
						logo = "http://app.example/" + logo;
						// Backslashes in the server path are removed before the url is used.
						if (logo != null && logo.contains("\\")) {
							logo = logo.replace("\\", "");
						}
						final String headerLogo = logo;
						
						// The avatar load runs 200 ms later on the view's queue, so the url is
						// copied into a final local for the Runnable.
						iv_headPic.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								fb.displayForHeader(iv_headPic, headerLogo);
							}
						}, 200);
						
					}
					if (StringUtil.isEmpty(pic)) {
						iv_titleBg.setImageResource(R.drawable.circle_home_page_bg);
					} else {
						pic = "http://app.example/" + pic;
						if (pic != null && pic.contains("\\")) {
							pic = pic.replace("\\", "");
						}
						fb.displayForPicture(iv_titleBg, pic);
					}
					// A rank that is missing or not numeric throws NumberFormatException, which
					// the JSONException catch does not handle.
					int rank = Integer.parseInt(bundle.getString("rank"));
					Utils.setRank(this, rank, iv_grade);
					tv_name.setText(bundle.getString("name")
							+ bundle.getString("appellation"));
					tv_grade.setText("LV" + bundle.getString("rank"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (requestCode == UrlConfig.CODE_CIRCLE_GROWTHRECORD) {
			try {
				Bundle bundle = ResponseBean.parseGrowthRecord(result);
				if (bundle.getInt("state") == 1) {
					@SuppressWarnings("unchecked")
					ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>) bundle
							.getSerializable("list");
					// An empty page ends paging only during load-more; in either case the list is
					// left as it was and the toast is shown.
					if (data == null || data.size() <= 0) {
						if(isLoadMore) isHasMore = false;
						ToastUtil.makeShortText(this, "没有更多数据");
					} else {
						if(!isLoadMore){//下拉刷新时清空原数据
							list.clear();
						}
						list.addAll(data);
					}
					adapter.notifyDataSetChanged();
				} else {
					// Undo the increment made before the failed load-more so the same page is
					// asked for next time.
					if (isLoadMore) page -= 1;
					ToastUtil.makeShortText(this, bundle.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(UrlConfig.CODE_USER_RESETBG == requestCode){
			try {
				// Only "state" and "message" are read from this reply.
				Bundle bundle = ResponseBean.parseGrowthRecord(result);
				if (bundle.getInt("state") == 1) {
					if (StringUtil.isEmpty(path)) {
						iv_titleBg.setImageResource(R.drawable.circle_home_page_bg);
					} else {
						path = "http://app.example/" + path;
						if (path != null && path.contains("\\")) {
							path = path.replace("\\", "");
						}
						fb.displayForPicture(iv_titleBg, path);
					}
				} else {
					ToastUtil.makeShortText(this, bundle.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void myClick(View v, int type) {
	}

	@Override
	public void myLongClick(View v, int type) {
		
	}
	
	@Override
	public void onResultListener(boolean success, int id, String code,String message,String result,String url) {
		if (success) {
			// The url is saved for resetBg, which the handler sends; failed uploads do nothing
			// here, so the wait dialog stays open.
			path = url;
			handler.sendEmptyMessage(REQUEST_SUCCETED);
		}
	}

	private void picDialog(){
		// 背景图片选择弹窗
		if (pic_pw != null && pic_pw.isShowing()) {
			pic_pw.dismiss();
		} else {
			View view = LayoutInflater.from(this).inflate(R.layout.item_select_image_popwindow, null);
			pic_pw = new PopupWindow(view, LayoutParams.MATCH_PARENT,	LayoutParams.MATCH_PARENT);
			tv_takepic = (TextView) view.findViewById(R.id.tv_take_pic);
			tv_album = (TextView) view.findViewById(R.id.tv_album);
			tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
			pic_pw.setOutsideTouchable(true);
			tv_takepic.setOnClickListener(this);
			tv_album.setOnClickListener(this);
			tv_cancel.setOnClickListener(this);
			// Touches above the top of ll_dialog close the popup; returning true consumes every
			// touch on the overlay.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					LinearLayout ll_dialog = (LinearLayout)view.findViewById(R.id.ll_dialog);
					int dialogTop = ll_dialog.getTop();
					int y = (int) event.getY();
					if (y < dialogTop) {
						pic_pw.dismiss();
					}
					return true;
				}});
			// A background drawable is set so that setOutsideTouchable takes effect on older
			// platform versions.
			pic_pw.setBackgroundDrawable(new BitmapDrawable());
			pic_pw.setAnimationStyle(R.style.AnimBottom);
			pic_pw.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}
	
	private void getImageFromCamera() {
		// The camera result is not read from the returned Intent; onActivityResult takes the file
		// from Utils.path.
		startActivityForResult(Utils.photo(this), REQUEST_CODE_CAMERA);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:
				if (!TextUtils.isEmpty(Utils.path)) {
					showWaitDialog();
					try {
						// The image is resized twice from the same path, once passed as a File and
						// once as a string; on IOException the dialog is closed, otherwise it
						// stays until back() handles the reply.
						upload.uploadBg(this, new File(ImageOperate.revitionImageSize(Utils.path, this)), 
								ImageOperate.revitionImageSize(Utils.path, this), UploadImageUtil.TYPE_BACKGROUND);
					} catch (IOException e) {
						e.printStackTrace();
						dismissDialog();
					}
				}
				break;
			case REQUEST_CODE_ALBUM:
				Uri selectedImage = data.getData();
				// The Uri's own path is the fallback when the query returns no cursor or no row.
				String picturePath = selectedImage.getPath();
				// The gallery returns a content URI; the picture file is its MediaStore DATA path.
				Cursor cursor = getContentResolver().query(selectedImage, new String[] { Media.DATA }, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) picturePath = cursor.getString(0);
					cursor.close();
				}
				if(!TextUtils.isEmpty(picturePath)){
					showWaitDialog();
					try {
						upload.uploadBg(this, new File(ImageOperate.revitionImageSize(picturePath, this)), 
								ImageOperate.revitionImageSize(picturePath, this), UploadImageUtil.TYPE_BACKGROUND);
					} catch (IOException e) {
						e.printStackTrace();
						dismissDialog();
					}
				}
				break;
			case PUBLISH_CODE:
				// Same reset as pull-to-refresh, so the newly published entry appears at the top
				// of a fresh first page.
				isHasMore = true;
				isLoadMore = false;
				page = 1;
				if (!StringUtil.isNetworkConnected(MyShareListActivity.this)) {
					ToastUtil.makeShortText(MyShareListActivity.this, "网络未连接");
				} else {
					showWaitDialog();
					VolleyMethod.growthRecord(
							MyShareListActivity.this,MyShareListActivity.this,
							pid, String.valueOf(page), null);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and resetBg starts from the UI thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_SUCCETED:
				VolleyMethod.resetBg(MyShareListActivity.this, MyShareListActivity.this, path, null);
				break;
			}
		}
	};
}
