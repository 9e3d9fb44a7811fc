/*
 * Shows a parent's profile, with avatar, name, rank, intro and a grid of pictures, plus buttons
 * that open a one-to-one chat or the parent's share list. onCreate builds the views, the adapter
 * and the listeners first, then requires both the pid and userId extras before sending a single
 * linkPatriarch request. back() copies the reply fields into the activity's fields, and
 * refreshView() pushes them into the views. The chat button later reuses name, logo and hxName
 * from those fields.
 */
package com.drarivel.xinhuape.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
 * 家长详情
 */
public class ParentInfoActivity extends BaseActivity implements
		View.OnClickListener, VolleyHelper.ObserverCallBack {

	private RoundedImageView iv_headpic;
	private ImageView iv_back,iv_grade;
	private TextView tv_name, tv_grade, tv_sign;
	private GridView gv;
	private RelativeLayout rl_send_msg;
	private ImageAdapter adapter;
	private LayoutInflater mInflater;
	/**
	 * Filled from the linkPatriarch reply in back(); until that reply arrives they are null.
	 */
	private String logo, name, rank,intro,appellation,phone,pid;
	/**
	 * Chat user id taken from the userId extra and passed on as userId to ChatActivity.
	 */
	private String hxName;
	private FinalBitmapUtil fb;
	/**
	 * list is the adapter's own backing list and is refilled in place; pics is the list taken from
	 * the latest reply.
	 */
	private ArrayList<Map<String, String>> list,pics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_parent_info);
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fb = FinalBitmapUtil.create(this);
		// initData needs gv from init(), and initListener attaches to the views found by init();
		// the extras are read only after all three.
		init();
		initData();
		initListener();
		Intent intent = getIntent();
		if(intent.hasExtra("pid")){
			pid = intent.getStringExtra("pid");
		}
		if(intent.hasExtra("userId")){
			hxName = intent.getStringExtra("userId");
		}
		if(TextUtils.isEmpty(pid) ||TextUtils.isEmpty(hxName)){
			ToastUtil.makeShortText(this, "缺少信息");
			// Without both ids the screen closes here and no request is sent.
			finish();
			return;
		}
		VolleyMethod.linkPatriarch(this, this, pid, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		list = new ArrayList<Map<String, String>>();
		// The adapter keeps this same list, so refreshView changes it in place for
		// notifyDataSetChanged to show the new items.
		adapter = new ImageAdapter(list);
		gv.setAdapter(adapter);
	}


	/**
	 * 实例化控件
	 */
	private void init() {
		iv_headpic = (RoundedImageView) findViewById(R.id.iv_headpic);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		iv_grade = (ImageView) findViewById(R.id.iv_grade);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		rl_send_msg = (RelativeLayout) findViewById(R.id.rl_send_msg);
		gv = (GridView) findViewById(R.id.gridview);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	private void initListener() {
		rl_send_msg.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		// Every grid cell opens the same share list for pid; the tapped position is ignored.
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(ParentInfoActivity.this,
						MyShareListActivity.class);
				intent.putExtra("pid", pid);
				startActivity(intent);

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_send_msg:
			// Sends chatType 1 with the parent's name, logo and chat id; name and logo stay null
			// if the profile reply has not arrived yet.
			Intent intent=new Intent(this,ChatActivity.class);
			// 单聊
			intent.putExtra("chatType", 1);
			intent.putExtra("userName", name);
			intent.putExtra("userLogo", logo);
			intent.putExtra("userId", hxName);
			startActivity(intent);
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Grid adapter over the picture maps; each cell reads only the pic key, which goes through
	 * Utils.getLogo before loading.
	 */
	class ImageAdapter extends BaseAdapter {
		private ArrayList<Map<String, String>> data;

		public ImageAdapter(ArrayList<Map<String, String>> data) {
			this.data = data;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell view is inflated on every call; convertView is not reused.
			View view = mInflater.inflate(R.layout.item_gridview_image, null);
			Map<String, String> m = data.get(position);
			ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
			
			String pic = m.get("pic");
			String id = m.get("id");
			
			fb.displayForPicture(iv_image, Utils.getLogo(pic));
			
			
			return view;
		}

	}

	@Override
	public void back(String jsonString, int flag, int requestCode, Object object) {
		// Only the linkPatriarch reply is handled: state 1 stores the fields and refreshes the
		// views, and any other state shows the server message.
		if(requestCode == UrlConfig.CODE_INFORMATION_LINK_PATRIARCH){
			// 家长信息
			try {
				Bundle bundle = ResponseBean.parseLinkPatriarch(jsonString);
				if(bundle.getInt("state") == 1){
					logo = bundle.getString("logo");
					name = bundle.getString("name");
					rank = bundle.getString("rank");
					intro = bundle.getString("intro");
					appellation = bundle.getString("appellation");
					phone = bundle.getString("phone");
					pics = (ArrayList<Map<String, String>>) bundle.getSerializable("pictures");
					
					refreshView();
					
				}else{
					ToastUtil.makeShortText(this, bundle.getString("message"));
				}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
	}

	private void refreshView() {
		fb.displayForHeader(iv_headpic,Utils.getLogo(logo));
		tv_name.setText(name);
		// rank is shown as LV followed by the raw string, so "2" gives LV2.
		tv_grade.setText("LV"+rank);
		Utils.setRank(this, rank, iv_grade);
		tv_sign.setText(intro);
		
		// A missing or empty picture list leaves the grid as it was instead of clearing it.
		if(pics != null && pics.size()>0){
			list.clear();
			list.addAll(pics);
			adapter.notifyDataSetChanged();
		}
		
	}

}
