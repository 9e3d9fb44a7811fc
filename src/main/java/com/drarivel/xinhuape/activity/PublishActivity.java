/*
 * Lets the user write a short text, attach pictures and publish them as one post. Picking a grid
 * cell opens an album picker. The returned paths are resized and uploaded one by one on a worker
 * thread. Each successful upload arrives in onResultListener, which appends to three parallel
 * lists and refreshes the grid. The publish button joins the uploaded ids into a comma-separated
 * string and sends it with the text. back() finishes the activity with RESULT_OK once the server
 * reports state 1.
 */
package com.drarivel.xinhuape.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.adapter.PublishAdapter;
import com.drarivel.xinhuape.album.ImagesActivity;
import com.drarivel.xinhuape.bean.UserInfo;
import com.drarivel.xinhuape.http.ResponseBean;
import com.drarivel.xinhuape.http.UrlConfig;
import com.drarivel.xinhuape.http.VolleyHelper;
import com.drarivel.xinhuape.http.VolleyMethod;
import com.drarivel.xinhuape.utils.ImageOperate;
import com.drarivel.xinhuape.utils.StringUtil;
import com.drarivel.xinhuape.utils.ToastUtil;
import com.drarivel.xinhuape.utils.UploadImageUtil;
import com.drarivel.xinhuape.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 职责：  发布
 * 
 */
public class PublishActivity extends BaseActivity implements
		View.OnClickListener, UploadImageUtil.OnUploadFileForResultListener, VolleyHelper.ObserverCallBack {

	private static final int REQUEST_CODE_CAMERA = 1; // 相机
	private static final int REQUEST_CODE_ALBUM = 2; // 相册
	private static final int UPLOAD_SUCCEED_CODE = 0; // 上传照片成功
	private LinearLayout ll_cancel; // 取消
	private TextView tv_publish; // 分享
	private EditText et_content; // 分享内容简介
	private GridView gridView; // 显示图片
	private TextView tv_addpic;
	private UserInfo userInfo;
	private PopupWindow selectmsg_pw;
	private String photoId;
	private TextView tv_takePic;
	private TextView tv_fromAlbum;
	private TextView tv_cancel;
	private UploadImageUtil uploadImage;
	private ArrayList<String> imageList = new ArrayList<String>();
	private ArrayList<String> imageIdList = new ArrayList<String>();
	/**
	 * Each entry holds the server id under "id" and the server path under "pic", in upload order,
	 * so a grid position indexes the same picture here.
	 */
	private ArrayList<HashMap<String, String>> picList = new ArrayList<HashMap<String, String>>(); // 预览用：图片id和服务器路径
	private String content;

	private PublishAdapter adapter;
	private int mRequestId;
	/**
	 * Holds nothing in the code shown.
	 */
	private ArrayList<String> bum = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_publish);
		init();
		initListener();
	}

	private void init() {
		userInfo = UserInfo.getUserInfo(PublishActivity.this);
		ll_cancel = (LinearLayout) findViewById(R.id.ll_title_cancel);
		tv_publish = (TextView) findViewById(R.id.tv_title_publish);
		et_content = (EditText) findViewById(R.id.et_content);
		gridView = (GridView) findViewById(R.id.gridview);
		tv_addpic = (TextView) findViewById(R.id.tv_addpic);
		adapter = new PublishAdapter(PublishActivity.this , imageList);
		gridView.setAdapter(adapter);
		uploadImage = new UploadImageUtil();
	}

	private void initListener() {
		tv_publish.setOnClickListener(this);
		ll_cancel.setOnClickListener(this);
		uploadImage.setListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// Positions below 9 open the album picker when they equal the number of uploaded
				// images, and otherwise open the preview; positions 9 and above always open the
				// preview.
				if(position<9){
					if(position == imageList.size()){
						Intent mIntent = new Intent(PublishActivity.this , ImagesActivity.class);
						startActivityForResult(mIntent , REQUEST_CODE_ALBUM);
					}else {
						Intent intent = new Intent(PublishActivity.this,
								ShowBigImageActivity.class);
						intent.putExtra(ShowBigImageActivity.POSITION, position);
						intent.putExtra(ShowBigImageActivity.KEY_ACTION, ShowBigImageActivity.KEY_ACTION_BTN_SAVE);
						// The preview gets picList plus the clicked position, so the two must stay
						// in step with the grid order.
						intent.putExtra("list", picList);
						startActivity(intent);
					}
				}else {
					Intent intent = new Intent(PublishActivity.this,
							ShowBigImageActivity.class);
					intent.putExtra(ShowBigImageActivity.POSITION, position);
					intent.putExtra(ShowBigImageActivity.KEY_ACTION, ShowBigImageActivity.KEY_ACTION_BTN_SAVE);
					intent.putExtra("list", picList);
					startActivity(intent);
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_title_cancel:
				PublishActivity.this.finish();
				break;
			case R.id.tv_title_publish:
				content = et_content.getText().toString().trim();
				// Joins the ids with commas and drops the trailing comma, so ["12","34"] gives
				// "12,34," and then "12,34"; with no ids the buffer stays empty and photoId is "".
				StringBuffer buff = new StringBuffer();
				for(int i=0; i<imageIdList.size() ; i++){
					buff.append(imageIdList.get(i)).append(",");
				}
				// A single id such as "5," has length 2, so even one id loses its trailing comma.
				if(buff.length()>=2) {
					buff.deleteCharAt(buff.length() - 1);
				}
				photoId = buff.toString();
				// A post needs text, at least one uploaded picture, or both.
				if (StringUtil.isEmpty(content) && StringUtil.isEmpty(photoId)) {
					ToastUtil.makeShortText(PublishActivity.this, "分享内容不能为空");
					return;
				}
				if (!StringUtil.isNetworkConnected(PublishActivity.this)) {
					ToastUtil.makeShortText(PublishActivity.this, "网络未连接");
					return;
				}
				// The wait dialog is closed in back() when the publish response arrives.
				showWaitDialog();
				VolleyMethod.publish(this, this, photoId, content , null);

				break;

			default:
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// Any other result, such as a cancelled picker, is ignored; data is only read after this
		// check.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

				case REQUEST_CODE_CAMERA: // 相机
					if (Utils.hasSDCard()) {
						String path;
						try {
							// Resizes the file at Utils.path before uploading; an IOException is
							// printed and nothing is uploaded.
							path = ImageOperate.revitionImageSize(Utils.path, PublishActivity.this);
							showWaitDialog();
							uploadImage.uploadBg(
									PublishActivity.this,
									new File(path),
									path, UploadImageUtil.TYPE_CIRCLE_PIC);
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
					break;
				case REQUEST_CODE_ALBUM: // 相册
					 final ArrayList<String> paths = (ArrayList<String>) data.getSerializableExtra("photo");
					if(paths!= null && paths.size()>0){
						// Hides the add-picture hint as soon as at least one path comes back.
						tv_addpic.setVisibility(View.GONE);
					}
					// Resizing and uploading run off the main thread; a failure on one image is
					// printed and the loop goes on with the next.
					new Thread(new Runnable() {
						@Override
						public void run() {
							if(!StringUtil.isNetworkConnected(PublishActivity.this)){
								ToastUtil.makeShortText(PublishActivity.this , "网络未连接");
							}else {
								for(int i =0; i<paths.size(); i++){
									try {
										String path = ImageOperate.revitionImageSize(paths.get(i), PublishActivity.this);
										uploadImage.uploadBg(
												PublishActivity.this,
												new File(path),
												path, UploadImageUtil.TYPE_CIRCLE_PIC);
										// Waits half a second after each upload is started, so the
										// requests go out spaced apart.
										Thread.sleep(500);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}).start();
					break;
		}
		}
	}

	/**
	 * Created as a field of the activity, so handleMessage runs on the main thread; a success
	 * message redraws the grid from imageList.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPLOAD_SUCCEED_CODE:
					adapter.notifyDataSetChanged();

			}
		}
	};

	@Override
	public void onResultListener(final boolean isUploadSuccess, final int result_code,
								 final String id, String message, final String imagePath, final String path) {
		// This callback arrives on the upload worker thread, so the adapter's lists are changed on
		// the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only an upload that reports success with result code 1 is added; any other
				// result just closes the dialog.
				if (isUploadSuccess!=false && result_code==1) {

					// imageList and imageIdList grow together, so index i holds both the local path and the
					// server id of the same upload; the publish request depends on that pairing.
					imageList.add(imagePath);
					imageIdList.add(id);
					HashMap<String, String> pic = new HashMap<String, String>();
					pic.put("id", id);
					// The preview list stores the server path, while imageList keeps imagePath for
					// the grid.
					pic.put("pic", path);
					picList.add(pic);
					Message msg = new Message();
					msg.what = UPLOAD_SUCCEED_CODE;
					handler.sendMessage(msg);
					dismissDialog();
				}else {
					dismissDialog();
				}
			}
		});

	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		super.onRequestFinished(requestId, resultCode, payload);
	}

	@Override
	public void back(String response, int flag, int requestCode, Object obj) {
		dismissDialog();
		if(requestCode == UrlConfig.CODE_CIRCLE_RELEASECIRCLE){
			try {
				Bundle bundle = ResponseBean.parsePublish(response);
				// State 1 returns RESULT_OK to the caller and closes the screen; any other state
				// shows the server's message and keeps the draft.
				if(bundle.getInt("state") == 1){
					ToastUtil.makeShortText(this, "发布成功");
					setResult(RESULT_OK);
					finish();
					}else{
						ToastUtil.makeShortText(this, bundle.getString("message"));
					}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
