/*
 * Binds a list of string maps to message rows inflated from item_msg, one map per row, reading the
 * keys name, time, content, num and headpic. The constructor replaces a null list with an empty
 * one, so getCount and getItem never see null, and it keeps the caller's list itself. getView
 * recycles rows through a viewHolder stored in each row's tag and sets the text fields on every
 * call, so a recycled row does not show its previous text.
 */
package com.drarivel.xinhuape.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chatuidemo.widget.roundedimageview.RoundedImageView;
import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

/** 
 * @ClassName: MsgListAdapter 
 * @Description: 消息列表adapter
 */
public class MsgListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Map<String, String>> mList;
	private Context mContext;
	
	public MsgListAdapter(Context context, ArrayList<Map<String, String>> list)
	{
		this.mContext=context;
		if(list!=null){
			this.mList=list;
		}else{
			this.mList=new ArrayList<Map<String, String>>();
		}
		// The inflater is taken from the context's system services, so the context must be
		// non-null when the adapter is built.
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
		viewHolder vh=null;
		// A null convertView means there is no row to recycle. The row is inflated, each child is
		// looked up once, and the holder is stored in the tag. Otherwise the stored holder is
		// reused and no lookups run.
		if(convertView==null){
			vh=new viewHolder();
			convertView=mInflater.inflate(R.layout.item_msg, null);
			vh.iv_headpic=(RoundedImageView) convertView.findViewById(R.id.iv_headpic);
			vh.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
			vh.tv_content=(TextView)convertView.findViewById(R.id.tv_content);
			vh.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
			vh.tv_msgNum=(TextView)convertView.findViewById(R.id.tv_num);
			convertView.setTag(vh);
		}else{
			vh=(viewHolder)convertView.getTag();
		}
		Map<String,String> map=mList.get(position);
		vh.tv_name.setText(map.get("name"));
		vh.tv_time.setText(map.get("time"));
		vh.tv_content.setText(map.get("content"));
		String msgNum=map.get("num");
		// A missing or empty count hides the badge with GONE, so it takes no space. Any other
		// value shows the badge with that text. The VISIBLE call matters because a recycled row
		// may have had its badge hidden.
		if(StringUtil.isEmpty(msgNum)){
			vh.tv_msgNum.setVisibility(View.GONE);
		}else{
			vh.tv_msgNum.setVisibility(View.VISIBLE);
			vh.tv_msgNum.setText(msgNum);
		}
		
		// The "headpic" value is an asset path; rows without one keep the layout's picture. If opening
		// it fails, the exception is printed and the layout's default picture is shown.
		if (map.get("headpic") != null) {
			try {
				InputStream in = mContext.getAssets().open(map.get("headpic"));
				// decodeStream returns null when the asset can't be decoded, and that null is
				// passed to setImageBitmap without raising an exception.
				Bitmap bm = BitmapFactory.decodeStream(in);
				in.close();
				vh.iv_headpic.setImageBitmap(bm);
			} catch (IOException e) {
				e.printStackTrace();
				vh.iv_headpic.setImageResource(R.drawable.icon_head_default);
			}
		}
		return convertView;
	}
	/**
	 * Holds a row's child views so findViewById runs only when the row is first inflated.
	 */
	class viewHolder{
		TextView tv_name,tv_content,tv_time,tv_msgNum;
		RoundedImageView iv_headpic;
	}
}
