/*
 * Shows full-screen images from the Intent in a swipeable pager with a page counter. A single
 * button either deletes the shown image or saves it to the user's album, depending on the required
 * "action" extra. onCreate reads the extras, then initView labels the button from actionKey,
 * initListener wires it, and initData loads the start position and image list and attaches the
 * pager. onPageSelected keeps position current, so the button always acts on the visible image,
 * and back() reports the result as a toast.
 */
package com.drarivel.xinhuape.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ShowBigImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener,VolleyHelper.ObserverCallBack {
	/**
	 * Intent extra keys. KEY_ACTION is required and should hold KEY_ACTION_BTN_DELETE or
	 * KEY_ACTION_BTN_SAVE; any other value leaves the button unlabeled and inert.
	 */
	public static final String KEY_ACTION = "action";
	public static final String KEY_ACTION_BTN_DELETE = "delete";
	public static final String KEY_ALBUM_ID = "album_id";
	public static final String KEY_ACTION_BTN_SAVE = "save";
	
	public static final String KEY_PID = "pid";
	public static final String KEY_URL = "url";

	/**
	 * Non-final keys; initData reads the start index under "position" and the image rows under
	 * "list".
	 */
	public static  String URL = "url";
	public static  String POSITION = "position";
	/**
	 * Index of the visible image, set from the Intent and updated by onPageSelected; the button
	 * uses it to pick the row.
	 */
	public int position;
	private FinalBitmapUtil fb;
	private ViewPager viewpager;
	private RelativeLayout back;
	private ImageView image;
	private TextView tv_currentposition;
	private TextView tv_totalImages;
	private String url;
	private String pid;
	private String actionKey;
	private String album_id;
	private ArrayList<Map<String, String>> data;
	private TextView tv_pic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_show_big_image);

		Intent intent = getIntent();
		// 检查是否有必要的数据
		if (!intent.hasExtra(KEY_ACTION))
			throw new RuntimeException(
					"you must put key-value into Intent with CONSTANT , like:KEY_ACTION and KEY_ACTION_ADD_GALLERY.");

		if (intent.hasExtra(KEY_PID))
			pid = intent.getStringExtra(KEY_PID);
		if (intent.hasExtra(KEY_URL))
			url = intent.getStringExtra(KEY_URL);

		// Must be read before initView, which compares actionKey to choose the button label.
		actionKey = intent.getStringExtra(KEY_ACTION);
		if (intent.hasExtra(KEY_ALBUM_ID)) {
			album_id = intent.getStringExtra(KEY_ALBUM_ID);
		}
		
		// Order matters: initView finds tv_pic and the counter views that initListener and
		// initData then use.
		initView();
		initListener();
		initData();
	}

	private void initListener() {
		tv_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionKey.equals(KEY_ACTION_BTN_DELETE)) {
					showWaitDialog();
					// Sends the "id" of the image at the current position; the outcome is handled
					// in back().
					VolleyMethod.delAlbum(ShowBigImageActivity.this, ShowBigImageActivity.this, data.get(position).get("id"),null);
				} else if (actionKey.equals(KEY_ACTION_BTN_SAVE)) {
					if (!StringUtil.isNetworkConnected(ShowBigImageActivity.this)) {
						ToastUtil.makeShortText(ShowBigImageActivity.this, "网络未连接");
					} else {
						showWaitDialog();
						// Saving sends both the "id" and "pic" of the current image.
						VolleyMethod.saveAlbum(ShowBigImageActivity.this, ShowBigImageActivity.this, data.get(position).get("id"),data.get(position).get("pic"),
								null);
					}
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		Intent intent = getIntent();
		if (intent.hasExtra(POSITION)) {
			// The counter is 1-based; start index 2 shows "3".
			position = intent.getIntExtra(POSITION, 0);
			tv_currentposition.setText((position + 1) + "");
		}
		if(intent.hasExtra("list")){
			// Each row is a map read by "id" for the button and by "pic" for the adapter.
			data = (ArrayList<Map<String, String>>) intent.getSerializableExtra("list");
		}
		
		if (data.size() > 0)
			tv_totalImages.setText("/" + data.size());

		viewpager.setAdapter(new PicPagerAdapter());
		// The listener is attached after the initial jump, so onPageSelected does not rerun for
		// it; position and the counter were already set above.
		viewpager.setCurrentItem(position);
		viewpager.setOnPageChangeListener(this);
	}

	private void initView() {
		fb = FinalBitmapUtil.create(this);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		tv_currentposition = (TextView) findViewById(R.id.tv_postion);
		tv_totalImages = (TextView) findViewById(R.id.tv_total);
		tv_pic = (TextView) findViewById(R.id.tv_pic);
		if (actionKey.equals(KEY_ACTION_BTN_DELETE)) {
			tv_pic.setText("删除");
		} else if (actionKey.equals(KEY_ACTION_BTN_SAVE)) {
			tv_pic.setText("保存到我的相册");
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int selected) {
		position = selected;
		tv_currentposition.setText((selected + 1) + "");
	}

	private ImageView initImageView() {
		ImageView iv = new ImageView(this);
		// CENTER is overridden with CENTER_CROP in instantiateItem. Tapping any image closes the
		// screen.
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return iv;
	}

	class PicPagerAdapter extends PagerAdapter {
		/**
		 * Caches one ImageView per page index, so a page scrolled away and back reuses its view
		 * instead of reloading the bitmap.
		 */
		Map<Integer, View> mapView = new HashMap<Integer, View>();

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Each page object is the ImageView itself, as returned by instantiateItem.
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; the cached entry stays so instantiateItem can add it back
			// later.
			if (mapView.get(position) != null) {
				container.removeView(mapView.get(position));
			}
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
			ImageView imageview = null;
			String picUrl = data.get(position).get("pic");
			// Backslashes are stripped from the stored path; for example "img\/a.jpg" becomes
			// "img/a.jpg" before the server root is prefixed.
			if(picUrl.contains("\\")){
				picUrl = picUrl.replace("\\", "");
			}
			
			if (mapView.get(position) == null) {
				imageview = initImageView();
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageview.setLayoutParams(layoutParams);
				
				fb.displayForPicture(imageview, "http://app.example/"+picUrl);
				mapView.put(position, imageview);
			} else {
				// Reuse branch: takes the cached view for this index instead of creating a new
				// one.
				if (data.size() > position
						&& data.get(position) != null ) {
						imageview = (ImageView) mapView
								.get(position);
					} 
			}
			container.addView(imageview);

			return imageview;
		}
	}
	
	@Override
	public void back(String response, int flag, int requestCode, Object obj) {
		// Closed first, so the wait dialog goes away for every response.
		dismissDialog();
		if (flag == -1) {
			// Save and delete results are both parsed by parseSaveAlbum, and state 1 means
			// success. A JSON failure is only logged, with no toast.
			if (UrlConfig.CODE_KINDERGARTEN_SAVETO == requestCode) {
				try {
					Bundle b = ResponseBean.parseSaveAlbum(response);
					int state = b.getInt("state");
					if (state == 1) {
						ToastUtil.makeShortText(ShowBigImageActivity.this, "保存成功");
					} else {
						ToastUtil.makeShortText(this, b.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (UrlConfig.CODE_USER_DELALBUM == requestCode) {
				try {
					Bundle b = ResponseBean.parseSaveAlbum(response);
					int state = b.getInt("state");
					if (state == 1) {
						ToastUtil.makeShortText(ShowBigImageActivity.this, "删除成功");
					} else {
						ToastUtil.makeShortText(this, b.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
