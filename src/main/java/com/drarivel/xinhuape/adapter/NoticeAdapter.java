/*
 * Shows activity notices from string maps keyed title, intro and add_time, hiding the title line
 * when the title is empty. Tapping a row's ll_base opens NoticeDetailsActivity with the row's
 * whole map as the "data" extra. Rows are recycled through a holder kept in the view tag, and the
 * constructor replaces a null list with an empty one.
 */
package com.drarivel.xinhuape.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.activity.NoticeDetailsActivity;
import com.drarivel.xinhuape.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** 
 * @ClassName: NoticeAdapter 
 * @Description: 活动通知
 */
public class NoticeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Map<String,String>> mList;
	private Context mContext;
	
	public NoticeAdapter(Context context,ArrayList<Map<String,String>> list)
	{
		this.mContext=context;
		if(list!=null){
			this.mList=list;
		}else{
			this.mList=new ArrayList<Map<String,String>>();
		}
		this.mInflater=(LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		viewhodler vh=null;
		if(convertView==null){
			vh=new viewhodler();
			convertView=mInflater.inflate(R.layout.item_notice, null);
			vh.tv_content=(TextView)convertView.findViewById(R.id.tv_content);
			vh.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
			vh.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
			vh.ll_base=(LinearLayout)convertView.findViewById(R.id.ll_base);
			convertView.setTag(vh);
		}else{
			vh=(viewhodler)convertView.getTag();
		}
		// The cast to HashMap lets the map go into the Intent as a Serializable extra. An entry of
		// any other Map type throws ClassCastException here.
		final HashMap<String,String> map=(HashMap<String,String>)mList.get(position);
		vh.tv_content.setText(map.get("intro"));
		vh.tv_time.setText(map.get("add_time"));
		String titile = map.get("title");
		// VISIBLE must be set again because a recycled row may have had its title hidden.
		if(StringUtil.isEmpty(titile)){
			vh.tv_title.setVisibility(View.GONE);
		}else{
			vh.tv_title.setVisibility(View.VISIBLE);
			vh.tv_title.setText(titile);
		}
		// A new listener is set on each bind, so a recycled row opens the notice it now shows
		// rather than the one it showed before.
		vh.ll_base.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, NoticeDetailsActivity.class);
				intent.putExtra("data", map);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	
	class viewhodler{
		TextView tv_title,tv_content,tv_time;
		LinearLayout ll_base;
	}

}
