/*
 * Binds share-post rows from maps of Object values: content, add_time, month_time, day_time and a
 * pictures list, plus love_nums, comment_nums and is_love for a bottom bar when type is 1 or 2.
 * The date column shows a single "today" label when the row's month and day match the device's
 * current date; otherwise it shows the month and day separately. Pictures appear either as one
 * framed large image or as grid lines of three framed cells, and tapping one opens
 * ShowBigImageActivity with the action "save". The praise button passes itself to the MyClick
 * callback, and the callback finds the row's data, including its position, in that button's tag.
 */
package com.drarivel.xinhuape.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.activity.ShowBigImageActivity;
import com.drarivel.xinhuape.utils.FinalBitmapUtil;
import com.drarivel.xinhuape.utils.MyClick;
import com.drarivel.xinhuape.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/** 
 * @ClassName: MyShareAdapter 
 * @Description: 我的分享适配器
 */
public class MyShareAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private float density;
	private ArrayList<Map<String, Object>> mList;
	private FinalBitmapUtil fb;
	private MyClick myClick;
	private int type;// 0 隐藏底部点赞/评论栏，1、2 显示
	
	public MyShareAdapter(Context context, ArrayList<Map<String, Object>> list,int type,MyClick myClick) {
		this.mContext = context;
		if (list != null) {
			this.mList = list;
		} else {
			this.mList = new ArrayList<Map<String, Object>>();
		}
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fb = FinalBitmapUtil.create(mContext);
		density = context.getResources().getDisplayMetrics().density; // 屏幕密度
		this.myClick=myClick;
		this.type=type;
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
		viewHolder vh = null;
		if (null == convertView) {
			vh = new viewHolder();
			convertView = mInflater.inflate(R.layout.item_my_share, null);
			vh.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
			vh.tv_month = (TextView)convertView.findViewById(R.id.tv_month);
			vh.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			vh.layoutPics = (LinearLayout)convertView.findViewById(R.id.container_pics);
			vh.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			vh.ivPic=(ImageView)convertView.findViewById(R.id.container_pic);
			vh.ll_person=(LinearLayout)convertView.findViewById(R.id.ll_person);
			vh.tv_today=(TextView)convertView.findViewById(R.id.tv_today);
			vh.rl_bottom=(RelativeLayout)convertView.findViewById(R.id.rl_bottom);
			vh.ivPicFrame=(ImageView)convertView.findViewById(R.id.iv_pic_frame);
			
			vh.ll_good=(LinearLayout)convertView.findViewById(R.id.ll_good);//点赞按钮
			vh.ll_comm=(LinearLayout)convertView.findViewById(R.id.ll_comm);//评论按钮
			vh.tv_praiseNum=(TextView)convertView.findViewById(R.id.tv_praise_num);//点赞个数
			vh.tv_commentNum=(TextView)convertView.findViewById(R.id.tv_comment_num);//评论个数
			vh.iv_good=(ImageView)convertView.findViewById(R.id.iv_praise);//点赞图标
			convertView.setTag(vh);
		} else {
			vh=(viewHolder)convertView.getTag();
		}
		final Map<String,Object> map=mList.get(position);
		
		// Types 1 and 2 bind the bar the same way. Any value other than 0, 1 or 2 leaves rl_bottom
		// as the inflated or recycled row had it. love_nums and comment_nums must be present,
		// because toString on a missing value throws NullPointerException.
		if(type==0){
			vh.rl_bottom.setVisibility(View.GONE);
		}else if(type==1){
			vh.rl_bottom.setVisibility(View.VISIBLE);
			vh.tv_praiseNum.setText(map.get("love_nums").toString());
			vh.tv_commentNum.setText(map.get("comment_nums").toString());
			// Concatenating turns a missing is_love into the text "null". Only the exact text "1"
			// counts as already praised and disables the icon.
			String islove = map.get("is_love")+"";
			if("1".equals(islove))
			{//已点赞
				vh.iv_good.setEnabled(false);
			}else
			{//未点赞
				vh.iv_good.setEnabled(true);
			}
		}else if(type==2){
			vh.rl_bottom.setVisibility(View.VISIBLE);
			vh.tv_praiseNum.setText(map.get("love_nums").toString());
			vh.tv_commentNum.setText(map.get("comment_nums").toString());
			String islove = map.get("is_love")+"";
			if("1".equals(islove))
			{//已点赞
				vh.iv_good.setEnabled(false);
			}else
			{//未点赞
				vh.iv_good.setEnabled(true);
			}
		}
		// Writes the row's position into the caller's own map, then tags both buttons with that
		// map. A click handler can then recover the row and its data from v.getTag().
		map.put("position", position);
		vh.ll_good.setTag(map);
		vh.ll_comm.setTag(map);
		vh.ll_good.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Passes the clicked ll_good and the constant 2 to the shared callback. The row is
				// identified only through the tag set above.
				myClick.myClick(v, 2);
			}
		});
		// content must be present, or toString throws.
		vh.tv_content.setText(map.get("content").toString());
		String day = map.get("day_time")+"";
		String month = map.get("month_time")+"";
		// Values are compared as strings against unpadded Calendar numbers, so "05" would not
		// match day 5. Calendar.MONTH counts from zero, hence the +1. On March 7 this gives today
		// "7" and monthnow "3".
		Calendar cal = Calendar.getInstance();// 使用日历类
		String today = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		String monthnow = String.valueOf(cal.get(Calendar.MONTH)+1);
		if(today.equals(day)&&monthnow.equals(month)){
			vh.tv_month.setVisibility(View.GONE);
			vh.tv_day.setVisibility(View.GONE);
			vh.tv_today.setVisibility(View.VISIBLE);
			vh.tv_today.setText("今天");
		}else{
			vh.tv_month.setVisibility(View.VISIBLE);
			vh.tv_day.setVisibility(View.VISIBLE);
			vh.tv_today.setVisibility(View.GONE);
			// The non-today branch calls toString, so here month_time and day_time must both be
			// present.
			vh.tv_month.setText(map.get("month_time").toString() + "月");
			vh.tv_day.setText(map.get("day_time").toString());
		}
		vh.tv_time.setText(map.get("add_time")+"");
		final ArrayList<Map<String, String>> pics=(ArrayList<Map<String, String>>) map.get("pictures");
		// The frame image ivPicFrame is shown only in the single-picture case.
		if(pics == null || 0 ==pics.size()){
			vh.layoutPics.setVisibility(View.GONE);
			vh.ivPic.setVisibility(View.GONE);
			vh.ivPicFrame.setVisibility(View.GONE);
		}else if (pics != null && pics.size() > 1) {
			vh.layoutPics.setVisibility(View.VISIBLE);
			vh.ivPic.setVisibility(View.GONE);
			vh.ivPicFrame.setVisibility(View.GONE);
			
			
			int w = mContext.getResources().getDisplayMetrics().widthPixels;
			
			LinearLayout layout = null;
			// The recycled container may hold the previous row's grid, so it is emptied before the
			// cells are rebuilt.
			vh.layoutPics.removeAllViews();
			for (int i = 0; i < pics.size(); i++) {
				Map<String, String> picMap=pics.get(i);
				final int Imageposition=i;
				// 每行三张图片
				if (0 == i || 3 == i || 6 == i) {
					layout = new LinearLayout(mContext);
					LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setLayoutParams(layoutParams);
					vh.layoutPics.addView(layout);
				}
				// Each cell is inflated from item_pictures_with_frame with no parent. Its size
				// comes from the params passed to addView below.
				FrameLayout frame=(FrameLayout)mInflater.inflate(R.layout.item_pictures_with_frame, null);
				ImageView view = (ImageView)frame.findViewById(R.id.iv_pic);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				// The pic value is appended to a fixed base to form the address that is loaded.
				fb.displayForPicture(view, "http://pictures.example/" + picMap.get("pic"));
				view.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(mContext, ShowBigImageActivity.class);
						intent.putExtra(ShowBigImageActivity.POSITION,Imageposition);
						intent.putExtra("action", "save");
						intent.putExtra("list", pics);
						mContext.startActivity(intent);
					}
				});
				// Square cells, each one third of the screen width after subtracting
				// Utils.dip2px(mContext, 120).
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((w-Utils.dip2px(mContext, 120))/3, (w-Utils.dip2px(mContext, 120))/3);
				int margin = (int) (density * 3);
				// Cells 2, 5 and 8 end a line and get no right margin. Every cell gets a 3 dp top
				// margin.
				if(2 == i || 5 == i || 8 == i)
				{
					params.setMargins(0, margin, 0, 0);
				}else
				{
					params.setMargins(0, margin, margin, 0);
				}
				 layout.addView(frame,params);

			}
		} else if (pics != null && pics.size() == 1) {//只有一张图片
			// A single picture uses the fixed ivPic with its frame, and a tap always opens the
			// viewer at index 0.
			Map<String, String> picMap=pics.get(0);
			vh.layoutPics.setVisibility(View.GONE);
			vh.ivPic.setVisibility(View.VISIBLE);
			vh.ivPicFrame.setVisibility(View.VISIBLE);
			fb.displayForPicture(vh.ivPic, "http://pictures.example/" + picMap.get("pic"));
			vh.ivPic.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mContext, ShowBigImageActivity.class);
					intent.putExtra(ShowBigImageActivity.POSITION,0);
					intent.putExtra("action", "save");
					intent.putExtra("list", pics);
					mContext.startActivity(intent);
					
				}
				
			});
			
		}
		return convertView;
	}
	
	/**
	 * Holds the row's child views found at inflation, read back through the row's tag on reuse.
	 */
	class viewHolder{
		TextView tv_content,tv_month,tv_day,tv_time,tv_today,tv_praiseNum,tv_commentNum;
		ImageView iv_head,iv_good,ivPic,iv_comment,ivPicFrame;
		LinearLayout layoutPics,ll_person,ll_good,ll_comm;
		RelativeLayout rl_bottom;
	}
	
	
	private ImageView initImageView() {
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setBackgroundResource(R.drawable.icon_image_kuang);
		return iv;
	}
	
}
