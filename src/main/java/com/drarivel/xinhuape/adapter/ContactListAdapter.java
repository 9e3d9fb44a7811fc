/*
 * Lists contacts with an avatar and a name. Tapping a row's head area opens ParentInfoActivity
 * with the contact's "id" as pid and "hx_name" as userId. getView ignores convertView: it caches
 * one inflated view per position in mapView and hands that view back whenever the same position is
 * bound again. setData swaps the backing list without touching this cache, so each cached row is
 * refilled from the new list the next time it is bound.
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
import com.drarivel.xinhuape.activity.ParentInfoActivity;
import com.drarivel.xinhuape.utils.FinalBitmapUtil;
import com.drarivel.xinhuape.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactListAdapter extends BaseAdapter {

	private ArrayList<Map<String, String>> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	private boolean[] choiseArray;

	/**
	 * Cache from position to row view. It only grows, holding one view for each position that has
	 * been shown.
	 */
	Map<Integer, View> mapView = new HashMap<Integer, View>();

	private FinalBitmapUtil fb = null;

	public ContactListAdapter(ArrayList<Map<String, String>> list,
			Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	 * Only the list reference is replaced. Nothing here notifies observers, so the list redraws
	 * only after notifyDataSetChanged is called.
	 */
	public void setData(ArrayList<Map<String, String>> list) {
		mList = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder vh;
		View view;
		// A position seen before gets its cached view back, whatever convertView the list passes
		// in.
		if (mapView.get(position) == null) {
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

		// The raw "logo" value passes through Utils.getLogo before it is loaded into the round
		// avatar.
		fb.displayForHeader(vh.headPic,Utils.getLogo(map.get("logo")));
		
		vh.name.setText(map.get("name"));
		// id and hx_name are captured as finals so the listener sends this row's values. Each bind
		// replaces the listener on the cached view.
		final String id = map.get("id");
		final String hxName = map.get("hx_name");
		vh.rl_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ParentInfoActivity.class);
				intent.putExtra("pid", id);
				intent.putExtra("userId", hxName);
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
