/*
 * List adapter over news maps: each row shows the "title" value and a picture loaded by
 * FinalBitmapUtil from UrlConfig.PICPAHT joined to the "pic" value. Rows use a view holder, so the
 * two child views are looked up once when a row is inflated, kept in the view's tag and reused
 * when the row is recycled.
 */
package com.drarivel.xinhuape.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.http.UrlConfig;
import com.drarivel.xinhuape.utils.FinalBitmapUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 幼儿园新闻列表
 */
public class SchoolNewsAdapter extends BaseAdapter {

	/**
	 * The caller's list is held directly, so the caller must notify the adapter after changing it.
	 */
	private ArrayList<Map<String, String>> mList;
	private LayoutInflater mInflater;
	private FinalBitmapUtil fb;

	public SchoolNewsAdapter(Context context, ArrayList<Map<String, String>> list) {
		mList = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fb = FinalBitmapUtil.create(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewhodler vh;
		if (convertView == null) {
			vh = new viewhodler();
			convertView = mInflater.inflate(R.layout.item_school_news, null);
			vh.iv_news_image = (ImageView) convertView.findViewById(R.id.iv_news_image);
			vh.tv_news_title = (TextView) convertView.findViewById(R.id.tv_news_title);
			convertView.setTag(vh);
		} else {
			// A recycled row already carries its holder, so no findViewById calls are needed.
			vh = (viewhodler) convertView.getTag();
		}
		Map<String, String> map = mList.get(position);
		vh.tv_news_title.setText(map.get("title"));
		// The "pic" value is appended to the prefix with nothing in between.
		fb.displayForPicture(vh.iv_news_image, UrlConfig.PICPAHT + map.get("pic"));
		return convertView;
	}

	/**
	 * Holds the row's views so recycled rows skip the lookups.
	 */
	class viewhodler {
		ImageView iv_news_image;
		TextView tv_news_title;
	}
}
