/*
 * Lets the user pick photos from the device albums or take one with the camera, then hands the
 * chosen paths back to the caller as a result. onCreate prepares the album helper and clears the
 * selection held in ImageGridAdapter's static selectedPath. It then loads the image list and binds
 * it to the grid before setting the click listeners. Confirm returns the current selection under
 * the photo extra. A camera shot returns a one-item list with the captured file's path under the
 * same extra, so the caller reads both cases the same way.
 */
package com.drarivel.xinhuape.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.activity.BaseActivity;
import com.drarivel.xinhuape.activity.PublishActivity;
import com.drarivel.xinhuape.utils.ToastUtil;
import com.drarivel.xinhuape.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class ImagesActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iv_back;
	private ImageView iv_takepic;
	private Button btn_confirm;
	private Intent mIntent;
	private String Selected;
	private boolean isSelected;
	/**
	 * Request code matched in onActivityResult for the camera intent.
	 */
	private static final int REQUEST_CODE_CAMERA =0;
	private static final int REQUEST_CODE_RESULT =2;
	public static Bitmap bimap;
	AlbumHelper helper;
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    ArrayList<Map<String, String>> dataList;
    ImageGridAdapter adapter;
    GridView gridview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_bucket);
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        // The selection is static and outlives this screen, so it is emptied before the grid is
        // built to drop picks from an earlier visit.
        ImageGridAdapter.selectedPath.clear();
        // initData must run before initView, because the adapter is built from dataList.
        initData();
        initView();
        initListener();
    }



	private void initListener() {
		btn_confirm.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_takepic.setOnClickListener(this);
	}

	private void initData() {
        dataList = helper.buildImagesBucketList();
    }

    private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_takepic = (ImageView) findViewById(R.id.iv_takepic);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		gridview = (GridView) findViewById(R.id.gridview);
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		adapter = new ImageGridAdapter(this, dataList, mHandler);
		gridview.setAdapter(adapter);
	}

	/**
	 * Receives messages from the grid adapter: what 0 shows the nine-picture limit toast, and any
	 * other value is ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ImagesActivity.this, "只能选择9张图片", 400).show();
				break;

			default:
				break;
			}
		}
	};

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Leaving by back clears the static selection so no picks carry over, and no result is
			// set.
			ImageGridAdapter.selectedPath.clear();
			finish();
			break;
		case R.id.iv_takepic:
			getPhotoFromCamera();
			break;
		case R.id.btn_confirm:				
			mIntent = new Intent(ImagesActivity.this, PublishActivity.class);
			// The static list itself goes into the extra; no copy is made here.
			mIntent.putExtra("photo", ImageGridAdapter.selectedPath);
			setResult(Activity.RESULT_OK, mIntent);
			finish();
			break;
		}
	}
	
private void getPhotoFromCamera() {
	Intent imageCaptureIntent = new Intent();
	imageCaptureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
	if (Utils.hasSDCard()) {
		File imageFile = new File(
				Environment.getExternalStorageDirectory(), "thumb.jpg");
		// Any earlier shot is removed and an empty file created, so the camera writes into a fresh
		// thumb.jpg. A failed create is only logged, and the camera is started anyway.
		if (imageFile.exists()) {
			imageFile.delete();
		}
		
		try {
			imageFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(imageFile));
		startActivityForResult(imageCaptureIntent, REQUEST_CODE_CAMERA);

	} else {
		ToastUtil.makeShortText(ImagesActivity.this, "未找到存储卡");
	}

}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result leaves the screen open and returns nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:{
				// Rebuilds the same fixed path the capture wrote to, because the returned data
				// intent isn't read.
				File imageFile = new File(
						Environment.getExternalStorageDirectory(), "thumb.jpg");
				mIntent = new Intent(ImagesActivity.this, PublishActivity.class);
				ArrayList<String> pic = new ArrayList<String>();
				pic.add(imageFile.getAbsolutePath());
				mIntent.putExtra("photo",pic);
				setResult(Activity.RESULT_OK, mIntent);
				finish();
			}
				break;
			default:
				break;
			}
		}
	}
}
