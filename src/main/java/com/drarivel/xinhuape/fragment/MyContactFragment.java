/*
 * Loads an address book of teachers, parents and groups with one Volley request keyed by the
 * user's kid, gid and cid, and shows it in three places. Teachers become inflated item views added
 * to a horizontal gallery layout, each opening a teacher-detail screen on tap. Parents and groups
 * go to ListViews whose adapters hold the very list instances kept in fields. A wait dialog is
 * shown before the request and dismissed when the callback runs. The callback refills those lists
 * in place and notifies the adapters. Like its sibling, the view is inflated once and cached.
 */
package com.drarivel.xinhuape.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.widget.roundedimageview.RoundedImageView;
import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.activity.TeacherInfoActivity;
import com.drarivel.xinhuape.adapter.ContactListAdapter;
import com.drarivel.xinhuape.adapter.GroupListAdapter;
import com.drarivel.xinhuape.bean.UserInfo;
import com.drarivel.xinhuape.http.ResponseBean;
import com.drarivel.xinhuape.http.UrlConfig;
import com.drarivel.xinhuape.http.VolleyHelper;
import com.drarivel.xinhuape.http.VolleyMethod;
import com.drarivel.xinhuape.utils.FinalBitmapUtil;
import com.drarivel.xinhuape.utils.ToastUtil;
import com.drarivel.xinhuape.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MyContactFragment extends BaseFragment implements VolleyHelper.ObserverCallBack{

	private LinearLayout ll_gallery;

	private LinearLayout ll_contact;

	/**
	 * These lists are handed to the adapters in initData, so they must be changed in place, never
	 * reassigned, or the adapters would keep showing the old instances.
	 */
	private ArrayList<Map<String, String>> groupList = new ArrayList<Map<String,String>>();
	private ArrayList<Map<String, String>> parentList = new ArrayList<Map<String,String>>();
	private ArrayList<Map<String, String>> teacherList = new ArrayList<Map<String,String>>();
	private ListView lv_parent;
	private LayoutInflater mInflater;

	private FinalBitmapUtil fb;

	private ListView lv_groups;

	private GroupListAdapter groupsAdater;

	private ContactListAdapter parentAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflater is kept because showTeachersList inflates items later, from the request
		// callback; fb must exist before any teacher logo is displayed.
		if (rootView == null) {
			mInflater = inflater;
			rootView = inflater.inflate(R.layout.layout_my_contact, null);
			fb = FinalBitmapUtil.create(getActivity());
			init();
			initData();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	private void init() {
		ll_gallery = (LinearLayout) rootView.findViewById(R.id.ll_gallery);
		ll_contact = (LinearLayout) rootView.findViewById(R.id.ll_contact);
		lv_parent = (ListView) rootView.findViewById(R.id.listView);
		lv_groups = (ListView) rootView.findViewById(R.id.listView_group);
	}

	private void initData() {
		
		
		// Adapters are bound to the still-empty lists before the request, so back only has to
		// refill the lists and call notifyDataSetChanged.
		parentAdapter = new ContactListAdapter(parentList, getActivity());
		lv_parent.setAdapter(parentAdapter);
		
		groupsAdater = new GroupListAdapter(groupList, getActivity());
		lv_groups.setAdapter(groupsAdater);
		
		showWaitDialog();
		// This fragment is the callback; the reply reaches back with the address-list request
		// code.
		VolleyMethod.addressListByAn(getActivity(), this, UserInfo.getKid(), UserInfo.getGid(), UserInfo.getCid(), null);
		
	}
	
	/**
	 * Each teacher map is read for the keys name, technical_post, logo, id and hx_name, and yields
	 * one item added to ll_gallery.
	 */
	private void showTeachersList() {
		if (teacherList != null) {
			LinearLayout.LayoutParams lp = null;
			for (int i = 0; i < teacherList.size(); i++) {
				Map<String, String> map = teacherList.get(i);
				lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				View view = mInflater.inflate(R.layout.item_msg_viewpager,
						null);
				view.setLayoutParams(lp);
				ImageView iv_headpic = (RoundedImageView) view
						.findViewById(R.id.iv_headpic);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
				tv_name.setText(map.get("name"));
				tv_type.setText(map.get("technical_post"));
				fb.displayForHeader(iv_headpic, Utils.getLogo(map.get("logo")));
				// Copied into final locals so the click listener can capture them; they are sent
				// as the tid and userId extras.
				final String id = map.get("id");
				final String hxName = map.get("hx_name");
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(getActivity(),
								TeacherInfoActivity.class);
						mIntent.putExtra("tid", id);
						mIntent.putExtra("userId", hxName);
						startActivity(mIntent);
					}
				});
				ll_gallery.addView(view);
			}

		}
	}

	@Override
	public void back(String response, int flag, int requestCode, Object obj) {
		// Dismissed before the request-code check, so the dialog closes for any response,
		// including one whose parse fails.
		dismissDialog();
		if (requestCode == UrlConfig.CODE_INFORMATION_ADDRESSLISTBYAN) {
			try {
				Bundle bundle = ResponseBean.parseAddressListByAn(response);
				int state = bundle.getInt("state");
				// Only state 1 updates the lists; any other state shows the parsed message as a
				// toast and leaves the lists as they were.
				if (state == 1) {
					HashMap<String, ArrayList<Map<String, String>>>data = (HashMap<String, ArrayList<Map<String, String>>>) bundle.getSerializable("data");
					ArrayList<Map<String, String>> tArrayList = data.get("teachers");
					ArrayList<Map<String, String>> pArrayList = data.get("parents");
					ArrayList<Map<String, String>> gArrayList = data.get("groups");
					// Each key is optional: a missing list leaves that section's previous contents
					// in place, while clear then addAll keeps the adapter's reference valid.
					if (tArrayList != null) {
						teacherList.clear();
						teacherList.addAll(tArrayList);
						showTeachersList();
					}
					if (pArrayList != null) {
						parentList.clear();
						parentList.addAll(pArrayList);
						parentAdapter.notifyDataSetChanged();
					}
					if (gArrayList != null) {
						groupList.clear();
						groupList.addAll(gArrayList);
						groupsAdater.notifyDataSetChanged();
					}
				}else {
					ToastUtil.makeShortText(getActivity(), bundle.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}


}
