/*
 * Grid adapter for the image maps built by AlbumHelper. A tap toggles an image's "isSelected"
 * string and keeps the static selectedPath list in step, up to nine paths. Both records are
 * changed together in the click handler, and the grid is redrawn after each change. Because
 * selectedPath is static, it is shared by every instance and outlives the adapter.
 */
package com.drarivel.xinhuape.album;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drarivel.xinhuape.R;

import java.util.ArrayList;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * 相册多选网格：点击选中/取消，选中的路径存入 selectedPath，最多9张，超出时向 handler 发送消息 0
 */
public class ImageGridAdapter extends BaseAdapter {
	public static ArrayList<String> selectedPath = new ArrayList<String>();
	private ArrayList<Map<String, String>> mList;
	private LayoutInflater mInflater;
	private FinalBitmap fb;
	private Handler mHandler;

	public ImageGridAdapter(Context context, ArrayList<Map<String, String>> list, Handler handler) {
		mList = list;
		mInflater = LayoutInflater.from(context);
		fb = FinalBitmap.create(context);
		mHandler = handler;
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_image_grid, null);
		}
		ImageView iv_image = (ImageView) convertView.findViewById(R.id.image);
		ImageView iv_state = (ImageView) convertView.findViewById(R.id.isselected);
		final Map<String, String> map = mList.get(position);
		fb.display(iv_image, map.get("path"));
		// Set on every bind, because a recycled view would otherwise keep another image's icon.
		iv_state.setImageResource("true".equals(map.get("isSelected")) ? R.drawable.icon_selected : R.drawable.icon_unselect);
		// A new listener on each bind captures this row's map, so a recycled view always toggles
		// the image it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = map.get("path");
				if ("true".equals(map.get("isSelected"))) {
					map.put("isSelected", "false");
					// Removed by path value, so the order of the other selections is kept.
					selectedPath.remove(path);
				} else if (selectedPath.size() >= 9) {
					mHandler.sendEmptyMessage(0);
					return;
				} else {
					map.put("isSelected", "true");
					selectedPath.add(path);
				}
				// Redraws so the check icon follows the new state.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
