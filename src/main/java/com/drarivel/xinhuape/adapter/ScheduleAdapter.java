/*
 * Binds one row per day of a course schedule: a date label and a vertical stack of course rows,
 * one for each entry in the day's "list". A day whose "is_today" is 1 is drawn in the pink scheme:
 * date text, timeline bars, point icon and course background. Every other day uses the blue
 * scheme. The outer row is recycled through a holder in its tag, while course rows are inflated
 * fresh on each bind.
 */
package com.drarivel.xinhuape.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivel.xinhuape.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 课表适配器
 */
public class ScheduleAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Map<String, Object>> mList;
	private LayoutInflater mInflater;
	private boolean type;  

	public ScheduleAdapter(Context c, ArrayList<Map<String, Object>> list) {
		mContext = c;
		// A null list becomes an empty one. Otherwise the caller's list is kept by reference, so
		// changes to it show after notifyDataSetChanged.
		if (list != null) {
			mList = list;
		} else {
			mList = new ArrayList<Map<String, Object>>();
		}
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			convertView = mInflater.inflate(R.layout.item_courses_container, null);
            vh.ll_container = (LinearLayout) convertView.findViewById(R.id.ll_pink);
			vh.tv_nowDate_pink = (TextView) convertView.findViewById(R.id.tv_nowDate_pink);
			convertView.setTag(vh);
		} else {
			vh = (viewhodler) convertView.getTag();
		}
        Map<String, Object> map = mList.get(position);
        // is_today is parsed from its string form. A missing key yields "null", and parseInt then
        // throws NumberFormatException.
        int is_today = Integer.parseInt(map.get("is_today")+"");
		if(is_today==1){
            vh.tv_nowDate_pink.setTextColor(mContext.getResources().getColor(R.color.sch_pink));
        }else{
            vh.tv_nowDate_pink.setTextColor(mContext.getResources().getColor(R.color.sch_blue));
        }

		vh.tv_nowDate_pink.setText(map.get("time")+"");
        // Each day must carry a non-null "list" whose maps supply "time_quantum" and "content".
        ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) map.get("list");
        // 一天一天如果有多门课
        vh.ll_container.removeAllViews();
        // Course rows from the previously bound day were removed just above, so a day with two
        // courses ends with exactly two rows.
        for(int i=0;i<list.size();i++){
            Map<String, String> schMap = list.get(i);
            View view = mInflater.inflate(R.layout.item_courses, null);
            // The holder's course fields are overwritten for each inflated course row, and after
            // the loop they point at the last one. They are used only within each iteration.
            vh.tv_time = (TextView) view.findViewById(R.id.tv_time);
            vh.tv_coursename = (TextView) view.findViewById(R.id.tv_coursename);
            vh.tv_time_line_bottom = (TextView) view.findViewById(R.id.tv_time_bottom);
            vh.tv_time_line_top = (TextView) view.findViewById(R.id.tv_time_line_top);
            vh.iv_point = (ImageView) view.findViewById(R.id.iv_point);
            vh.ll_pink = (LinearLayout) view.findViewById(R.id.ll_pink);
            if(is_today==1){
                // 粉色
                vh.tv_time_line_bottom.setBackgroundColor(mContext.getResources().getColor(R.color.sch_pink));
                vh.tv_time_line_top.setBackgroundColor(mContext.getResources().getColor(R.color.sch_pink));
                vh.iv_point.setImageResource(R.drawable.icon_red_point);
                vh.ll_pink.setBackgroundResource(R.drawable.course_pink_bg);
            }else{
                // 蓝色
                vh.tv_time_line_bottom.setBackgroundColor(mContext.getResources().getColor(R.color.sch_blue));
                vh.tv_time_line_top.setBackgroundColor(mContext.getResources().getColor(R.color.sch_blue));
                vh.iv_point.setImageResource(R.drawable.icon_blue);
                vh.ll_pink.setBackgroundResource(R.drawable.course_blue_bg);
            }
            vh.tv_time.setText(schMap.get("time_quantum"));
            vh.tv_coursename.setText(schMap.get("content"));
            vh.ll_container.addView(view);
        }

		return convertView;
	}

	/**
	 * Holds the outer row's container and date label, plus fields reused for the current course
	 * row while the loop runs.
	 */
	class viewhodler {
        // 左边蓝色
		TextView tv_time, tv_coursename, tv_time_line_top, tv_time_line_bottom;
		ImageView iv_point;
        LinearLayout ll_pink;
		// 右边浅色
        LinearLayout ll_container;
        TextView tv_nowDate_pink;
	}

}
