/*
 * Builds album timeline rows from maps of Object values keyed day, month and pictures, where
 * pictures is a list of string maps that each carry a pic value. A row shows its day, shows the
 * month only where it differs from the row above, and lays out its pictures either as one large
 * image or as a grid rebuilt at bind time with three per line. Images load through the
 * FinalBitmapUtil created in the constructor, after Utils.getLogo turns each pic value into the
 * source to load. Tapping any picture opens ShowBigImageActivity with the row's whole picture
 * list, the tapped index and the action "delete".
 */
package com.drarivel.xinhuape.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.activity.ShowBigImageActivity;
import com.drarivel.xinhuape.utils.FinalBitmapUtil;
import com.drarivel.xinhuape.utils.StringUtil;
import com.drarivel.xinhuape.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

/** 
 * @ClassName: MyAlbumAdapter 
 * @Description: 我的相册
 */
public class MyAlbumAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Map<String, Object>> mList;
	private FinalBitmapUtil fb;

	/**
	 * Used to turn the 3 dp grid margin into pixels, for example density 2 gives 6 px.
	 */
	private float density; // 屏幕密度

	public MyAlbumAdapter(Context context, ArrayList<Map<String, Object>> list) {
		this.mContext = context;
		if (list != null) {
			this.mList = list;
		} else {
			this.mList = new ArrayList<Map<String, Object>>();
		}
		fb = FinalBitmapUtil.create(context);
		this.mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 density = context.getResources().getDisplayMetrics().density;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHodler vh = null;
		if (null == convertView) {
			vh = new viewHodler();
			convertView = mInflater.inflate(R.layout.item_my_album, null);
			vh.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			vh.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
			vh.layoutPics = (LinearLayout) convertView
					.findViewById(R.id.container_pics);
			vh.ivPic=(ImageView)convertView.findViewById(R.id.container_pic);
			convertView.setTag(vh);
		} else {
			vh = (viewHodler) convertView.getTag();
		}
		Map<String, Object> map = mList.get(position);
		// Concatenating with "" turns a missing key into the text "null", so the check below hides
		// the day when the value is missing or empty.
		final String day = map.get("day") + "";
		String month = map.get("month") + "";
		if(map.get("day") == null || StringUtil.isEmpty(day)){
			vh.tv_day.setVisibility(View.GONE);
		}else{
			vh.tv_day.setVisibility(View.VISIBLE);
			vh.tv_day.setText(day);
		}
		// The month label appears on the first row and wherever this row's month text differs from
		// the previous row's. For months 5, 5, 4 it shows, hides, then shows. This only groups
		// correctly when rows of the same month sit next to each other in the list. INVISIBLE
		// keeps the label's space in the layout.
		if (0 == position
				|| !month.equals(mList.get(position - 1).get("month") + "")) {
			vh.tv_month.setVisibility(View.VISIBLE);
			vh.tv_month.setText(month + "月");
		} else {
			vh.tv_month.setVisibility(View.INVISIBLE);
		}
		// Unchecked cast: a pictures value of any other type throws ClassCastException here.
		final ArrayList<Map<String, String>> pics=(ArrayList<Map<String, String>>) map.get("pictures");
		if(pics == null || 0 ==pics.size()){
			vh.layoutPics.setVisibility(View.GONE);
			vh.ivPic.setVisibility(View.GONE);
		}else if (pics != null && pics.size() > 1) {
			vh.layoutPics.setVisibility(View.VISIBLE);
			vh.ivPic.setVisibility(View.GONE);
			
			
			int w = mContext.getResources().getDisplayMetrics().widthPixels;
			
			LinearLayout layout = null;
			// The recycled container may still hold the grid of the row it showed before, so it is
			// emptied before cells are added.
			vh.layoutPics.removeAllViews();
			for (int i = 0; i < pics.size(); i++) {
				// A final copy of i, so each click listener opens the viewer at its own picture
				// rather than the loop's last index.
				final int Imageposition=i;
				// 每行三张图片
				if (0 == i || 3 == i || 6 == i) {
					layout = new LinearLayout(mContext);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setLayoutParams(layoutParams);
					vh.layoutPics.addView(layout);
				}
				ImageView view = initImageView();
				// Overrides the FIT_XY scale type set by initImageView.
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String url;
				try
				{
					url = pics.get(i).get("pic");
					// Any exception from reading or loading is only printed. The cell is still
					// added and stays clickable, but has no picture.
					fb.displayForPicture(view, Utils.getLogo(url));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				view.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(mContext, ShowBigImageActivity.class);
						intent.putExtra(ShowBigImageActivity.POSITION,Imageposition);
						intent.putExtra("action", "delete");
						intent.putExtra("list", pics);
						mContext.startActivity(intent);
					}
				});
				// Each cell is square, one third of the screen width after subtracting
				// Utils.dip2px(mContext, 120). If that call gave 360 px on a 1080 px wide screen,
				// each cell would be 240 px.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((w-Utils.dip2px(mContext, 120))/3,(w-Utils.dip2px(mContext, 120))/3);
				int margin=(int)(density*3);
				// Every cell gets a 3 dp top margin. Only the cells at 2, 5 and 8, which end a
				// line, drop the right margin.
				if(2 == i || 5 == i || 8 == i)
				{
					params.setMargins(0, margin, 0, 0);
				}else
				{
					params.setMargins(0, margin, margin, 0);
				}
				 layout.addView(view,params);
				
			}
		} else if (pics != null && pics.size() == 1) {//只有一张
			vh.layoutPics.setVisibility(View.GONE);
			vh.ivPic.setVisibility(View.VISIBLE);
			try
			{
				String url = pics.get(0).get("pic");
				fb.displayForPicture(vh.ivPic, Utils.getLogo(url));
				vh.ivPic.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(mContext, ShowBigImageActivity.class);
						intent.putExtra(ShowBigImageActivity.POSITION,0);
						intent.putExtra("action", "delete");
						intent.putExtra("list", pics);
						mContext.startActivity(intent);
						
					}
					
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}

		return convertView;
	}

	class viewHodler {
		TextView tv_month, tv_day;
		LinearLayout layoutPics;
		ImageView ivPic;
	}

	/**
	 * Creates a bare framed ImageView for one grid cell. Callers may change the FIT_XY scale type
	 * afterwards.
	 */
	private ImageView initImageView() {
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setBackgroundResource(R.drawable.icon_image_kuang);
		return iv;
	}

}
