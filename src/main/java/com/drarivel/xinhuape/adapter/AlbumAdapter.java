/*
 * Renders album posts: each row shows a label, text, counts, a time, and zero, one or several
 * pictures. Its like and comment areas report taps to the MyClick given to the constructor, with
 * code 0 for like and 1 for comment. getView first writes the row position into the row's own data
 * map and then sets that map as the tag of both areas, so the receiver can read the item and its
 * index from the clicked view. Picture taps open ShowBigImageActivity with the whole picture list
 * and the tapped index. Row views are recycled through a holder kept in the view's tag.
 */
package com.drarivel.xinhuape.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.activity.ShowBigImageActivity;
import com.drarivel.xinhuape.utils.FinalBitmapUtil;
import com.drarivel.xinhuape.utils.MyClick;
import com.drarivel.xinhuape.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

public class AlbumAdapter extends BaseAdapter {

	private ArrayList<Map<String, Object>> mList;
	private LayoutInflater mInflater;
	private FinalBitmapUtil fb;
	private Context mContext;
	/**
	 * Screen density, used to turn the 3dp gap between grid tiles into whole pixels.
	 */
	private float density;
	private MyClick myClick;
	private Handler mHandler;

	/**
	 * myClick is stored and called on every like or comment tap in every row. A null list becomes
	 * an empty list.
	 */
	public AlbumAdapter(Context context, ArrayList<Map<String, Object>> list,
			MyClick myClick) {
		mContext = context;
		if (list != null) {
			mList = list;
		} else {
			mList = new ArrayList<Map<String, Object>>();
		}
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fb = FinalBitmapUtil.create(mContext);
		density = context.getResources().getDisplayMetrics().density;
		this.myClick = myClick;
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
		viewHolder vh;
		if (convertView == null) {
			vh = new viewHolder();
			convertView = mInflater.inflate(R.layout.item_album, null);
			vh.tv_commentNum = (TextView) convertView
					.findViewById(R.id.tv_comment_num);
			vh.iv_comment = (ImageView) convertView
					.findViewById(R.id.iv_comment);
			vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			vh.tv_lable = (TextView) convertView.findViewById(R.id.tv_lable);
			vh.tv_praiseNum = (TextView) convertView
					.findViewById(R.id.tv_praise_num);
			vh.layoutPics = (LinearLayout) convertView
					.findViewById(R.id.container_pics);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.ivPic = (ImageView) convertView.findViewById(R.id.container_pic);
			vh.ivPicFrame = (ImageView) convertView
					.findViewById(R.id.iv_pic_frame);
			vh.ll_good = (LinearLayout) convertView.findViewById(R.id.ll_good);
			vh.ll_comm = (LinearLayout) convertView.findViewById(R.id.ll_comm);
			vh.iv_good = (ImageView) convertView.findViewById(R.id.iv_praise);

			convertView.setTag(vh);
		} else {
			vh = (viewHolder) convertView.getTag();
		}

		final Map<String, Object> map = mList.get(position);
		// The entry is rewritten each time the row is bound, so a map moved to another index
		// carries its newest position in the tag.
		map.put("position", position);
		vh.ll_good.setTag(map);
		vh.ll_comm.setTag(map);
		// Concatenating with "" turns a missing is_love into "null", so only an explicit 1
		// disables the like icon. Both branches set the state because a recycled view may still
		// hold the previous row's state.
		String islove = map.get("is_love") + "";
		if ("1".equals(islove)) {
			vh.iv_good.setEnabled(false);
		} else {
			vh.iv_good.setEnabled(true);
		}
		// New listeners replace those left from the view's previous row. Each tap is still routed
		// through the tag set just above.
		vh.ll_good.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myClick.myClick(v, 0);
			}
		});

		vh.ll_comm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myClick.myClick(v, 1);
			}
		});

		String name = map.get("name") + "";
		vh.tv_lable.setText(name);
		// Only these three label names get a colour; any other name gets no background.
		if ("幼儿作品".equals(name)) {
			vh.tv_lable.setBackgroundResource(R.drawable.lable_blue);
		} else if ("课堂回顾".equals(name)) {
			vh.tv_lable.setBackgroundResource(R.drawable.lable_brown);
		} else if ("活动娱乐".equals(name)) {
			vh.tv_lable.setBackgroundResource(R.drawable.lable_yellow);
		} else {
			vh.tv_lable.setBackgroundResource(0);
		}

		// These four keys must be present: calling toString on a missing value throws
		// NullPointerException.
		vh.tv_commentNum.setText(map.get("comment_nums").toString());
		vh.tv_content.setText(map.get("content").toString());
		vh.tv_praiseNum.setText(map.get("love_nums").toString());
		vh.tv_time.setText(map.get("add_time").toString());

		// Unchecked cast: "pictures" must hold an ArrayList of maps, each with a "pic" path, or a
		// ClassCastException follows.
		final ArrayList<Map<String, String>> pics = (ArrayList<Map<String, String>>) map
				.get("pictures");

		// A null or empty "pictures" value hides all picture views.
		if (pics == null || pics.size() == 0) {
			vh.layoutPics.setVisibility(View.GONE);
			vh.ivPic.setVisibility(View.GONE);
			vh.ivPicFrame.setVisibility(View.GONE);
		} else if (pics != null && pics.size() > 1) {
			vh.layoutPics.setVisibility(View.VISIBLE);
			vh.ivPic.setVisibility(View.GONE);
			vh.ivPicFrame.setVisibility(View.GONE);
			int w = mContext.getResources().getDisplayMetrics().widthPixels;
			LinearLayout layout = null;
			// Removes tiles left from the post this view last showed before this post's pictures
			// are added.
			vh.layoutPics.removeAllViews();
			for (int i = 0; i < pics.size(); i++) {

				Map<String, String> picMap = pics.get(i);
				final int Imageposition = i;// 点击的图片的位置
				// A new horizontal row starts at indices 0, 3 and 6, giving up to three rows of
				// three. No row starts after index 6, so pictures past the ninth are appended to
				// the third row.
				if (i == 0 || i == 3 || i == 6) {

					layout = new LinearLayout(mContext);
					LinearLayout.LayoutParams layoutParams = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setLayoutParams(layoutParams);
					vh.layoutPics.addView(layout);
				}

				FrameLayout frame = (FrameLayout) mInflater.inflate(
						R.layout.item_pictures_with_frame, null);
				ImageView view = (ImageView) frame.findViewById(R.id.iv_pic);
				view.setScaleType(ScaleType.FIT_XY);

				fb.displayForPicture(view, "http://api.example/" + picMap.get("pic"));
				// Imageposition is a per-iteration final copy of i, so each tile opens the viewer
				// at its own index.
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 跳转至查看大图的activity
						Intent intent = new Intent(mContext,
								ShowBigImageActivity.class);

						intent.putExtra(ShowBigImageActivity.POSITION,
								Imageposition);
						intent.putExtra("action", "save");
						intent.putExtra("list", pics);
						mContext.startActivity(intent);
					}
				});
				// Each tile is square with side (screen width − 60dp) / 3. For example, on a 1080
				// px screen where 60dp converts to 180 px, each tile is 300 px.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(w - Utils.dip2px(mContext, 60)) / 3,
						(w - Utils.dip2px(mContext, 60)) / 3);
				// The 3dp gap is truncated to whole pixels; for example, density 2.75 gives 8 px.
				int margin = (int) (3 * density);
				// The last tile of each row (indices 2, 5 and 8) gets no right margin, so the row
				// ends flush. Every tile keeps the top margin.
				if (i == 2 || i == 5 || i == 8) {
					params.setMargins(0, margin, 0, 0);
				} else {
					params.setMargins(0, margin, margin, 0);
				}

				layout.addView(frame, params);
				
			}
		} else if (pics != null && pics.size() == 1) {
			Map<String, String> picMap = pics.get(0);
			vh.layoutPics.setVisibility(View.GONE);
			vh.ivPic.setVisibility(View.VISIBLE);
			vh.ivPicFrame.setVisibility(View.VISIBLE);
			String picPath = picMap.get("pic");
			// Backslashes are stripped from the path before the URL is built.
			if (picPath.contains("\\")) {
				picPath = picPath.replace("\\", "");
			}
			fb.displayForPicture(vh.ivPic, "http://api.example/" + picPath);
			// The viewer opens at index 0, the only entry in the list.
			vh.ivPic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 跳转至查看大图的activity
					Intent intent = new Intent(mContext,
							ShowBigImageActivity.class);

					intent.putExtra("action", "save");
					intent.putExtra(ShowBigImageActivity.POSITION, 0);
					intent.putExtra("list", pics);
					mContext.startActivity(intent);
				}
			});// 点击图片放大
		}
		return convertView;
	}

	private ImageView initImageView() {
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ScaleType.FIT_XY);
		iv.setBackgroundResource(R.drawable.icon_image_kuang);
		return iv;
	}

	/**
	 * Holds every view getView looks up, so a recycled row is rebound without further findViewById
	 * calls.
	 */
	class viewHolder {

		TextView tv_content;
		TextView tv_lable;
		TextView tv_praiseNum;
		TextView tv_commentNum;
		TextView tv_time;
		ImageView ivPic;
		ImageView iv_comment;
		ImageView iv_praise;
		ImageView ivPicFrame;
		ImageView iv_good;
		LinearLayout layoutPics;
		LinearLayout ll_good;
		LinearLayout ll_comm;
	}
}
