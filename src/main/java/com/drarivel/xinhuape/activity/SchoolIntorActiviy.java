/*
 * Shows a school introduction: a picture banner in a ViewPager with dot indicators, plus a text.
 * initdata() requests the school detail, and back() copies the pictures into list and builds one
 * ImageView per picture. From onStart until onStop, a single-thread scheduler runs ViewPagerTask
 * every 5 seconds. The task advances currentItem and posts a message, so the handler changes the
 * page on the main thread. onPageSelected keeps currentItem and the dots in step with manual
 * swipes.
 */
package com.drarivel.xinhuape.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.http.ResponseBean;
import com.drarivel.xinhuape.http.UrlConfig;
import com.drarivel.xinhuape.http.VolleyHelper;
import com.drarivel.xinhuape.http.VolleyMethod;
import com.drarivel.xinhuape.utils.FinalBitmapUtil;
import com.drarivel.xinhuape.utils.StringUtil;
import com.drarivel.xinhuape.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class SchoolIntorActiviy extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		VolleyHelper.ObserverCallBack {
	private ImageView iv_back;
	private LinearLayout bottomPointer;
	private ArrayList<Map<String,String>> list;
	private ViewPager viewPager ;
	/**
	 * Index of the first selected page and highlighted dot; it stays 0.
	 */
	private int position = 0;
	private FinalBitmapUtil fb;
	private ScheduledExecutorService scheduledExecutorService; // 线程池
	private ArrayList<View> viewList = new ArrayList<View>();
	private TextView tv_content;
	private String content;

	public static final int ACTION_BANNER_CHANGE = 0x00; // viewPager滑动
	/**
	 * Written by the scheduler thread and by onPageSelected on the main thread.
	 */
	private int currentItem; // 记录当前页
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ACTION_BANNER_CHANGE:
					viewPager.setCurrentItem(currentItem);
					break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_school_intor);
		init();
		initListener();
		initdata();
	}

	private void initdata() {
		if (!StringUtil.isNetworkConnected(SchoolIntorActiviy.this)) {
			ToastUtil.makeShortText(SchoolIntorActiviy.this, "网络未连接");
			return;
		}
		showWaitDialog();
		VolleyMethod.schoolDetail(this, this, null);
	}

	private void init() {
		fb = FinalBitmapUtil.create(this);
		iv_back = (ImageView) findViewById(R.id.iv_imageView);
		iv_back.setOnClickListener(this);
		tv_content = (TextView) findViewById(R.id.tv_content);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		list = new ArrayList<Map<String,String>>();
		bottomPointer = (LinearLayout) findViewById(R.id.ll_points);
	}




	private void initListener() {
		iv_back.setOnClickListener(this);
		viewPager.setCurrentItem(position);
		viewPager.setOnPageChangeListener(this);


	}

	/**
	 * Each picture's path is read 200 ms after its view is created. Backslashes are removed from
	 * the path, so "a\/b.jpg" becomes "a/b.jpg". The image is then loaded from the fixed base
	 * address followed by that path.
	 */
	private void fillGuanggao(final ArrayList<Map<String, String>> pictures) {
		for(int i=0 ; i<pictures.size() ; i++){
			final int position = i;
			final ImageView iv = new ImageView(SchoolIntorActiviy.this);
			iv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.postDelayed(new Runnable() {
				@Override
				public void run() {
					String path = pictures.get(position).get("pic");
					if(path.contains("\\")){
						path = path.replace("\\", "");
					}
					fb.displayForHeader(iv, "http://images.example/" + path);
				}
			}, 200);

			// viewList keeps the order of pictures, so pager page i shows picture i.
			viewList.add(iv);
		}

		 viewPager.setAdapter(new PicPagerAdapter(viewList));	
		 // Dots are added on every call without clearing the old ones, and their count follows
		 // list, which at this point is the same list as pictures.
		 setPointerView(list.size(), position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Storing the swiped page lets the auto-advance continue from where the user stopped.
		this.currentItem = position;
		setPoint(position);
	}

	private ImageView initImageView() {
		ImageView iv = new ImageView(SchoolIntorActiviy.this);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		return iv;
	}

	/**
	 * Highlights the dot at position and dims the others; with no dots it does nothing.
	 */
	private void setPoint(int position) {
		if (bottomPointer.getChildCount() > 0) {
			for (int i = 0; i < bottomPointer.getChildCount(); i++) {
				ImageView iv = (ImageView) bottomPointer.getChildAt(i);
				if (i == position) {
					iv.setImageResource(R.drawable.point_white);
				} else {
					iv.setImageResource(R.drawable.point_light_white);
				}
			}
		}
	}

	private void setPointerView(int count, int position) {
		for (int i = 0; i < count; i++) {
			ImageView iv = new ImageView(SchoolIntorActiviy.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels, 3 on each side of every dot.
			params.setMargins(3, 3, 3, 3);
			if (i == position) {
				iv.setImageResource(R.drawable.point_white);
			} else {
				iv.setImageResource(R.drawable.point_light_white);
			}
			bottomPointer.addView(iv, params);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.iv_imageView:
				SchoolIntorActiviy.this.finish();
				break;
		}
	}

	@Override
	public void back(String response, int flag, int requestCode, Object obj) {
		dismissDialog();
		// Only responses with flag -1 and the school-detail request code are handled; the
		// pictures are replaced only when the reply has at least one.
		if(flag==-1){
			if(UrlConfig.CODE_KINDERGARTEN_SCHOOLDETAIL == requestCode){
				try {
					Bundle bundle = ResponseBean.parseSchoolDetail(response);
					if(bundle.getInt("state") == 1){
						ArrayList<Map<String, String>> picList = (ArrayList<Map<String, String>>) bundle.getSerializable("pictures");
						if(picList!=null && picList.size()>0){
							list.clear();
							list.addAll(picList);
							fillGuanggao(list);
						}
						// The text is updated even when the reply has no pictures.
						content = bundle.getString("content");
						tv_content.setText(content);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new executor is made on each start, because the one shut down in onStop cannot be
		// reused; the first tick comes after 1 second, then every 5 seconds.
		scheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ViewPagerTask(), 1, 5,
				TimeUnit.SECONDS);
	}

	@Override
	public void onStop() {
		super.onStop();
		scheduledExecutorService.shutdown();
	}

	/**
	 * The page count comes from the activity's list, while the views come from mListViews.
	 */
	class PicPagerAdapter extends PagerAdapter {

		private List<View> mListViews;

		public PicPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is both added and returned as the page key, so isViewFromObject matches by
			// identity.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

	}
	private class ViewPagerTask implements Runnable {
		public void run() {
			// Pictures may not be loaded yet; skip this tick instead of failing
			if (viewList.size() == 0) {
				return;
			}
			// The index wraps around: with 3 views, currentItem 2 becomes (2 + 1) % 3 = 0.
			currentItem = (currentItem + 1) % viewList.size();
			Message msg = new Message();
			msg.what = ACTION_BANNER_CHANGE;
			// The page change is sent through the handler because setCurrentItem has to run on the
			// main thread.
			handler.sendMessage(msg);
		}
	}
	
	
}
