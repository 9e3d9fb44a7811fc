/*
 * Shows a grid of local images, each with a selection mark. Each item's "path" is loaded with
 * FinalBitmap, and its "isSelected" string picks the selected or unselected overlay icon. Views
 * are recycled through a holder kept in the view tag. A null list becomes an empty one, so
 * getCount returns 0.
 */
package com.drarivel.xinhuape.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drarivel.xinhuape.R;

import java.util.ArrayList;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class ImageGridAdapter  extends BaseAdapter{
	private ArrayList<Map<String, String>> mList;
	private LayoutInflater mInflater;
	private FinalBitmap fb;
	private Context mContext;

	public ImageGridAdapter(Context context,
			ArrayList<Map<String, String>> list) {
		mContext = context;
		if (list != null) {
			mList = list;
		} else {
			mList = new ArrayList<Map<String, String>>();
		}
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Uses the afinal FinalBitmap loader directly, and getView passes it each "path" as given
		// with no base URL prepended.
		fb = FinalBitmap.create(mContext);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHodler vh;
		if (convertView == null) {
			vh = new viewHodler();
			convertView = mInflater.inflate(R.layout.item_album_image, null);
			vh.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			vh.iv_state = (ImageView) convertView
					.findViewById(R.id.iv_state);
			convertView.setTag(vh);
		} else {
			vh = (viewHodler) convertView.getTag();
		}
		
		Map<String, String> map = mList.get(position);
		String isSelected=map.get("isSelected");
		fb.display(vh.iv_image, map.get("path"));
		
		// Only the exact string "true" marks an item selected; a missing or any other value shows
		// the unselected icon. Both branches set an icon, so a recycled view never keeps the
		// previous item's mark.
		if("true".equals(isSelected)){
			vh.iv_state.setImageResource(R.drawable.icon_selected);
		}else{
			vh.iv_state.setImageResource(R.drawable.icon_unselect);
		}
		return convertView;
	}
	
	/**
	 * Caches the image and state views so that binding a recycled cell skips findViewById.
	 */
	class viewHodler {
		ImageView iv_image;
		ImageView iv_state;
	}
}
