/*
 * Lists chat groups under the contacts row layout: every row shows the bundled group icon and the
 * group's name. Tapping the head area opens ChatActivity with chatType 2 plus the group's name,
 * logo and groupid. As in the contact list, convertView is ignored and one view per position is
 * cached in mapView and reused on later binds. setData replaces only the list reference and leaves
 * the cache in place.
 */
package com.drarivel.xinhuape.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.widget.roundedimageview.RoundedImageView;
import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.activity.ChatActivity;
import com.drarivel.xinhuape.utils.FinalBitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupListAdapter extends BaseAdapter{
	
	private ArrayList<Map<String, String>> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	private boolean[] choiseArray;

	/**
	 * Cache from position to row view. It only grows and holds one view for each position that has
	 * been shown.
	 */
	Map<Integer, View> mapView = new HashMap<Integer, View>();

	private FinalBitmapUtil fb = null;
	
	public GroupListAdapter(ArrayList<Map<String, String>> list, Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (list != null) {
			mList = list;
		} else {
			mList = new ArrayList<Map<String, String>>();
		}
		fb = FinalBitmapUtil.create(mContext);
		choiseArray = new boolean[mList.size()];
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
	/**
	 * Nothing here notifies observers, so the list redraws only after notifyDataSetChanged is
	 * called.
	 */
	public void setData(ArrayList<Map<String, String>> list){
		mList=list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder vh;
		View view;
		// A position seen before gets its cached view back, whatever convertView the list passes
		// in.
		if (mapView.get(position) == null){
			vh = new ViewHolder();
			view = mInflater.inflate(R.layout.item_contacts, null);
			vh.name = (TextView) view.findViewById(R.id.tv_name);
			vh.headPic = (RoundedImageView) view.findViewById(R.id.iv_headpic);
			vh.tvDivider=(TextView)view.findViewById(R.id.tv_divider);
			vh.rl_item = (RelativeLayout) view.findViewById(R.id.rl_headPic);
			view.setTag(vh);
			mapView.put(position, view);
		} else {
			view = mapView.get(position);
			vh = (ViewHolder) view.getTag();
		}
		
		// The divider is hidden on the last row and shown on every other row, so a cached former
		// last row gets it back after the list grows.
		if(position==mList.size()-1){
			vh.tvDivider.setVisibility(View.GONE);
		}else{
			vh.tvDivider.setVisibility(View.VISIBLE);
		}
		Map<String, String> map = mList.get(position);
		// Every group shows the same bundled icon. The "logo" value is only forwarded to the chat
		// screen.
		vh.headPic.setImageResource(R.drawable.group_icon);
		vh.name.setText(map.get("name"));
		// Values are captured as finals so the listener opens this row's group. Each bind replaces
		// the listener on the cached view.
		final String groupId=map.get("groupid");
		final String logo=map.get("logo");
		final String name=map.get("name");
		vh.rl_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ChatActivity.class);
				// 传递group image/name/id
				intent.putExtra("chatType", 2);
				intent.putExtra("groupName",name);
				intent.putExtra("groupLogo",logo);//群头像地址
				intent.putExtra("groupId", groupId);
				mContext.startActivity(intent);
			}
		});
		return view;
	}
	class ViewHolder {
		TextView name;
		RoundedImageView headPic;
		TextView tvDivider;
		RelativeLayout rl_item;
	}
}
