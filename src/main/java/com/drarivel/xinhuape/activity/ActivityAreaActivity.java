/*
 * Shows a list of activity-area entries fetched from the server, and tapping one opens the detail
 * screen for that entry. onCreate finds the views and builds the backing list, wires the click
 * handlers, and then initData binds the adapter and starts the request. This activity is the
 * Volley callback, so back() receives the response, parses it through ResponseBean and appends any
 * returned rows to the list the adapter reads.
 */
package com.drarivel.xinhuape.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.adapter.ActivityAdapter;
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
 * 活动专区
 */
public class ActivityAreaActivity extends BaseActivity implements VolleyHelper.ObserverCallBack {

	private ListView lv_data;
	private ImageView iv_back;
	/**
	 * Shared by reference with the adapter, so rows appended in back() appear after
	 * notifyDataSetChanged without rebinding.
	 */
	private ArrayList<Map<String,String>> list;
	private ActivityAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_listview);
		// Order matters: init creates the views and the list that initListener and initData
		// dereference.
		init();
		initListener();
		initData();
	}

	private void init() {
		
		lv_data = (ListView)findViewById(R.id.lv_Data);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		list = new ArrayList<Map<String,String>>();
	}

	private void initListener() {
		
		lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row comes from the adapter, and its "id" value travels to the detail screen
				// as the "activity_id" extra.
				HashMap<String, String> map = (HashMap<String, String>) parent.getAdapter().getItem(position);
				
				Intent intent = new Intent(ActivityAreaActivity.this,ActivtiyAreaDescActivity.class);
				intent.putExtra("activity_id", map.get("id"));
				startActivity(intent);
				
			}
		});
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	private void initData() {
		adapter = new ActivityAdapter(list,this);
		lv_data.setAdapter(adapter);
		// When offline, only a toast is shown and no request is sent, so the list stays empty.
		if(!StringUtil.isNetworkConnected(this)){
			ToastUtil.makeShortText(this, "网络未连接");
		}else{
			showWaitDialog();
			VolleyMethod.activityArea(this, this,null );
		}
	}

	@Override
	public void back(String response, int flag, int requestCode, Object tag) {
		dismissDialog();
		// Only flag -1 is handled; for any other flag the wait dialog is dismissed and nothing
		// else happens.
		if(flag == -1){
			switch (requestCode) {
			case UrlConfig.CODE_DISCOVER_ACTIVITYAREA:
				try {
					Bundle bundle = ResponseBean.parseActivityArea(response);
					int state = bundle.getInt("state");
					// Rows are appended rather than replacing existing ones, and an empty or
					// missing list leaves the screen unchanged.
					if(state == 1){
						@SuppressWarnings("unchecked")
						ArrayList<Map<String,String>> data = (ArrayList<Map<String, String>>) bundle.getSerializable("list");
						if(data != null && data.size()>0){
							list.addAll(data);
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					// A parse failure only logs the stack trace, and the list keeps whatever it
					// had.
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
		
	}
	
}
