/*
 * Grid adapter over the caller's list of image paths, showing each one through FinalBitmap.
 * getCount, getItem and getView agree that the index equal to the list size is an extra add cell,
 * present only while the list has fewer than nine paths.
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

import net.tsz.afinal.FinalBitmap;

/**
 * 发布页的图片网格：已上传的本地图片，少于9张时最后一格为“添加”
 */
public class PublishAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept, not copied, so the caller must call notifyDataSetChanged after
	 * changing it.
	 */
	private ArrayList<String> mList;
	private LayoutInflater mInflater;
	private FinalBitmap fb;

	public PublishAdapter(Context context, ArrayList<String> list) {
		mList = list;
		mInflater = LayoutInflater.from(context);
		fb = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		// Three paths give four cells with the add cell last; nine give nine cells and no add
		// cell.
		return mList.size() < 9 ? mList.size() + 1 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no path, so it returns null.
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_published_grida, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.item_grida_image);
		// True only for the add cell, which exists only while fewer than nine paths are held.
		if (position == mList.size()) {
			iv.setImageResource(R.drawable.icon_add);
		} else {
			fb.display(iv, mList.get(position));
		}
		return convertView;
	}
}
