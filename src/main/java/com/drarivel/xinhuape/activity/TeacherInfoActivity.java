/*
 * Shows one teacher's profile. onCreate reads the tid and userId extras and closes the screen if
 * either is missing; otherwise it asks VolleyMethod.linkTeacher for the profile. The reply lands
 * in back(), which copies the parsed values into the string fields and calls refreshView() to fill
 * the header, the text views and the picture grid. Those same fields feed the later taps: the call
 * button dials phone, and the message button hands name, logo and hxName to ChatActivity. The
 * grid's ImageAdapter reads the list that refreshView() fills, and tapping a picture opens
 * ShowBigImageActivity on that list.
 */
package com.drarivel.xinhuape.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.widget.roundedimageview.RoundedImageView;
import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.http.ResponseBean;
import com.drarivel.xinhuape.http.UrlConfig;
import com.drarivel.xinhuape.http.VolleyHelper;
import com.drarivel.xinhuape.http.VolleyMethod;
import com.drarivel.xinhuape.utils.FinalBitmapUtil;
import com.drarivel.xinhuape.utils.ToastUtil;
import com.drarivel.xinhuape.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

/**
 * 
 * <h1>老师主页</h1>
 */
public class TeacherInfoActivity extends BaseActivity implements View.OnClickListener, VolleyHelper.ObserverCallBack {
	private FinalBitmapUtil fb;
	private RoundedImageView iv_headpic;
	private TextView tv_title,tv_name, tv_grade,tv_age,tv_technical ,tv_sign;
	private String logo,name,tid,age,gender,rank,technicalPost,intro,phone,hxName;
	private LinearLayout ll_call,ll_send_msg;
	private ImageView iv_grade,iv_back;
	private GridView gv;
	/**
	 * list backs the picture grid and starts empty. pics holds the parsed server list, which
	 * refreshView() copies into list; the grid never reads pics directly.
	 */
	private ArrayList<Map<String, String>> list,pics;
	private LayoutInflater mInflater;
	private ImageAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_teacher_info);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fb = FinalBitmapUtil.create(this);
		// init() must run before initData() and initListener(), because both use views it looks
		// up. The grid adapter is therefore in place, and empty, before any reply arrives.
		init();
		initData();
		initListener();
		
		Intent intent = getIntent();
		if(intent.hasExtra("tid")){
			tid = intent.getStringExtra("tid");
		}
		if(intent.hasExtra("userId")){
			hxName=intent.getStringExtra("userId");
		}
		// Both extras are required. tid selects the profile to fetch and hxName is the chat id
		// handed to ChatActivity, so if either is missing the screen ends before any request is
		// sent.
		if(TextUtils.isEmpty(tid)||TextUtils.isEmpty(hxName)){
			ToastUtil.makeShortText(this, "缺少信息");
			finish();
			return;
		}
		// The reply arrives in back() with request code 35; nothing on screen is filled until then.
		VolleyMethod.linkTeacher(this, this, tid, null);
	}

	private void initData() {
		list = new ArrayList<Map<String,String>>();
		adapter = new ImageAdapter(list);
		gv.setAdapter(adapter);
	}

	private void init() {
		iv_headpic = (RoundedImageView) findViewById(R.id.iv_headpic);
		tv_title = (TextView) findViewById(R.id.tv_titile);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		tv_sign = (TextView) findViewById(R.id.tv_declaration);
		gv = (GridView) findViewById(R.id.gridview);
		ll_call = (LinearLayout) findViewById(R.id.ll_call);
		ll_send_msg = (LinearLayout) findViewById(R.id.ll_send_msg);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_grade = (ImageView) findViewById(R.id.iv_grade);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_technical = (TextView) findViewById(R.id.tv_technical);
		
	}

	private void initListener() {
		iv_back.setOnClickListener(this);
		ll_call.setOnClickListener(this);
		ll_send_msg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_call:
			// ACTION_DIAL opens the dialer with the profile's phone number filled in rather than
			// placing the call itself.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.ll_send_msg:
			Intent chatIntent = new Intent(this,ChatActivity.class);
			// The chat screen gets the teacher's display name and logo from the profile reply,
			// along with the chat id taken from the launching intent.
			chatIntent.putExtra("chatType", 1);
			chatIntent.putExtra("userName", name);
			chatIntent.putExtra("userLogo", logo);
			chatIntent.putExtra("userId", hxName);
			startActivity(chatIntent);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void back(String response, int flag, int requestCode, Object obj) {
		// Only request code 35 (teacher profile) is handled; other callbacks are ignored.
		if(requestCode==UrlConfig.CODE_INFORMATION_LINK_TEACHER){
			try{
				// parseLinkTeacher can throw JSONException on a malformed body; that path shows a
				// generic server-error toast and leaves the screen unfilled. A state other than 1
				// shows the server's own message instead.
				Bundle resultData = ResponseBean.parseLinkTeacher(response);
				int status = resultData.getInt("state");
				if(status==1){
					logo = resultData.getString("logo");
					name = resultData.getString("name");
					age = resultData.getString("age");
					gender = resultData.getString("gender");
					rank = resultData.getString("rank");
					technicalPost = resultData.getString("technical_post");
					intro = resultData.getString("intro");
					phone = resultData.getString("phone");
					// The pictures entry is a serializable list of maps. ImageAdapter reads the
					// pic key of each map.
					pics = (ArrayList<Map<String,String>>) resultData.getSerializable("pictures");
					refreshView();
				}else{
					ToastUtil.makeShortText(this, resultData.getString("message"));
				}
			}catch(JSONException e){
				e.printStackTrace();
				ToastUtil.makeShortText(this, "服务器出错！");
			}
		}
	}
	
	private void refreshView() {
		fb.displayForHeader(iv_headpic, Utils.getLogo(logo));
		tv_name.setText(name);
		// The title is the first character of name followed by 老师, so name must be non-empty here.
		tv_title.setText(name.subSequence(0, 1) + "老师");
		tv_age.setText(age);
		tv_grade.setText("LV" + rank);
		Utils.setRank(this, rank, iv_grade);
		tv_sign.setText(intro);
		tv_technical.setText(technicalPost);
		// Pictures are appended to the adapter's list. A missing or empty pictures entry leaves
		// the grid empty.
		if(pics!=null&&pics.size()>0){
			list.addAll(pics);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Grid adapter over the activity's list. Each cell shows one picture and opens the full-size
	 * viewer at that cell's index.
	 */
	class ImageAdapter extends BaseAdapter{
		private ArrayList<Map<String, String>> data;
		public ImageAdapter(ArrayList<Map<String, String>> list) {
			data = list;
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call instead of reusing convertView. The final
			// position is captured by the click listener, so each cell opens the viewer at its own
			// index.
			View view = mInflater.inflate(R.layout.item_gridview_image, null);
			Map<String,String> map = data.get(position);
			ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
			String pic = map.get("pic");
			String id = map.get("id");
			fb.displayForPicture(iv_image, Utils.getLogo(pic));
			iv_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TeacherInfoActivity.this,ShowBigImageActivity.class);
					intent.putExtra("action", "save");
					intent.putExtra(ShowBigImageActivity.POSITION, position);
					// The whole list is passed, not one picture, along with the index. For
					// example, tapping the third cell sends position 2.
					intent.putExtra("list", list);
					startActivity(intent);
				}
			});
			return view;
		}
		
	}
}
