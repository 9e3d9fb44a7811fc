/*
 * Backs a list in which each row shows one picture. getView inflates item_activity only when no
 * recycled view is passed in, and keeps the row's ImageView in a holder stored as the view's tag.
 * On every call it passes FinalBitmapUtil the URL built from the row's data. A null list given to
 * the constructor becomes an empty one, so getCount returns 0 instead of throwing.
 */
package com.drarivel.xinhuape.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.utils.FinalBitmapUtil;

import java.util.ArrayList;
import java.util.Map;

public class ActivityAdapter extends BaseAdapter {

	private ArrayList<Map<String, String>> mList;
	private LayoutInflater mInflater;
	private FinalBitmapUtil fb;
	private Context mContext;

	/**
	 * The FinalBitmapUtil instance is created once here and shared by every row this adapter
	 * binds.
	 */
	public ActivityAdapter(ArrayList<Map<String, String>> list,
			Context context) {
		mContext = context;
		if (list != null) {
			mList = list;
		} else {
			mList = new ArrayList<Map<String, String>>();
		}
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fb = FinalBitmapUtil.create(mContext);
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
		viewhodler vh;
		if (convertView == null) {
			vh = new viewhodler();
			// The view is inflated only for a fresh row; a recycled convertView keeps its inflated
			// layout and its holder tag.
			convertView = mInflater.inflate(R.layout.item_activity, null);
			vh.rl_container = (ImageView) convertView
					.findViewById(R.id.rl_container);
			convertView.setTag(vh);
		} else {
			vh = (viewhodler) convertView.getTag();
		}

		Map<String, String> map = mList.get(position);
		// The URL is a fixed base plus the row's "pic" value. A missing key appends the text
		// "null", because string concatenation turns null into "null".
		String pathName = "http://api.example/" + map.get("pic");
		fb.displayForPicture(vh.rl_container,pathName);
		return convertView;
	}

	/**
	 * Caches the looked-up ImageView so that binding a recycled row skips findViewById.
	 */
	class viewhodler {
		ImageView rl_container;
	}

}
