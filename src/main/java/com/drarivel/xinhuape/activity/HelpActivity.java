/*
 * Loads the help entries once in onCreate and shows them in an ExpandableListView, with each title
 * as a group and exactly one child holding its content. The request goes through
 * VolleyMethod.helpList only when the network is connected; otherwise the list stays empty. back
 * parses the reply with ResponseBean.parseHelpList, appends the entries to data and refreshes the
 * adapter, which reads data on every call.
 */
package com.drarivel.xinhuape.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.http.ResponseBean;
import com.drarivel.xinhuape.http.UrlConfig;
import com.drarivel.xinhuape.http.VolleyHelper;
import com.drarivel.xinhuape.http.VolleyMethod;
import com.drarivel.xinhuape.utils.StringUtil;
import com.drarivel.xinhuape.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

/**
 * 帮助：点击标题展开内容
 */
public class HelpActivity extends BaseActivity implements VolleyHelper.ObserverCallBack {

	/**
	 * Each map is one entry read through the keys "title" and "content"; back fills it and the
	 * adapter reads it.
	 */
	private ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private HelpAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_help);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new HelpAdapter();
		((ExpandableListView) findViewById(R.id.epListView)).setAdapter(adapter);

		if (!StringUtil.isNetworkConnected(this)) {
			ToastUtil.makeShortText(this, "网络未连接");
		} else {
			showWaitDialog();
			VolleyMethod.helpList(this, this, null);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void back(String response, int flag, int requestCode, Object tag) {
		dismissDialog();
		// 87: 帮助列表请求
		if (requestCode == UrlConfig.CODE_USER_HELP_LIST) {
			try {
				Bundle bundle = ResponseBean.parseHelpList(response);
				if (bundle.getInt("state") == 1) {
					// Appends rather than replaces; onCreate issues only one request, so entries
					// are not duplicated. The unchecked cast is why the method suppresses that
					// warning.
					data.addAll((ArrayList<Map<String, String>>) bundle.getSerializable("list"));
					adapter.notifyDataSetChanged();
				} else {
					ToastUtil.makeShortText(this, bundle.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class HelpAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return data.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Every group has exactly one child: the full content text.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return data.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return data.get(groupPosition).get("content");
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions, so they shift when data changes; hence hasStableIds returns
			// false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled views keep their old text and rotation, so the title and the arrow are
				// set again on every call.
				convertView = getLayoutInflater().inflate(R.layout.item_help_layout, null);
			}
			((TextView) convertView.findViewById(R.id.tv_help_title)).setText(data.get(groupPosition).get("title"));
			// 展开时箭头朝下
			convertView.findViewById(R.id.iv_arrow).setRotation(isExpanded ? 90 : 0);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_help_child_layout, null);
			}
			((TextView) convertView.findViewById(R.id.tv_help_content)).setText(data.get(groupPosition).get("content"));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children cannot be selected; a tap on the content does nothing.
			return false;
		}
	}
}
