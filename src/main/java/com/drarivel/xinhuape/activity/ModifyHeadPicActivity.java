/*
 * Lets the user pick one picture from the device's external image store or take a new photo, crops
 * it to a 160x160 square through the system crop action, and hands the cropped file's path back to
 * the caller as the "headpic" extra. onCreate queries MediaStore into picPath, a list of maps
 * holding "path" and an "isSelected" string; the grid adapter shows that list, and the item
 * listener edits it in place. A camera shot is written to thumb.jpg at the external storage root
 * and, on RESULT_OK, goes through the same crop step. The crop target lives in the field file,
 * which onSaveInstanceState stores and onCreate restores, so the crop callback can still find it
 * after the activity is recreated.
 */
package com.drarivel.xinhuape.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.adapter.ImageGridAdapter;
import com.drarivel.xinhuape.utils.StringUtil;
import com.drarivel.xinhuape.utils.ToastUtil;
import com.drarivel.xinhuape.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传头像（读取系统图库中的图片）
 */
public class ModifyHeadPicActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set in init and used by every MediaStore query, so init has to run before
	 * buildImagesBucketList.
	 */
	ContentResolver cr;
	private ImageGridAdapter imageAdapter;
	private static final int REQUEST_CODE_CAMERA = 0;
	private static final int REQUEST_CODE_RESULT = 2;

	private ImageView iv_back;
	private ImageView iv_takepic;
	private GridView gvImage;
	private Button btn_confirm;

	// key:imageID,value:filePath
	HashMap<String, String> thumbnailList = new HashMap<String, String>();

	/**
	 * Never assigned, so it stays false and every entry built from a query starts with the string
	 * "false".
	 */
	private boolean isSelected;
	/**
	 * Each map holds "path" and "isSelected" as the strings "true" or "false"; after any tap, at
	 * most one entry is "true".
	 */
	private ArrayList<Map<String, String>> picPath = new ArrayList<Map<String, String>>();
	private String selectedPath;

	/**
	 * Target of the crop output; stays null until startPhotoZoom creates it or a saved state
	 * restores it.
	 */
	File file = null;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			file = (File) savedInstanceState.getSerializable("file");
		}
		setContentView(R.layout.layout_select_pic);
		// Views and the resolver must exist before the listeners are attached and before the
		// gallery query runs.
		init();
		initListener();
		buildImagesBucketList();
		initData();
	}

	private void initData() {
		imageAdapter = new ImageGridAdapter(ModifyHeadPicActivity.this, picPath);
		gvImage.setAdapter(imageAdapter);
	}

	private void init() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_takepic = (ImageView) this.findViewById(R.id.iv_takepic);
		btn_confirm = (Button) this.findViewById(R.id.btn_confirm);
		gvImage = (GridView) this.findViewById(R.id.gridview);
		cr = this.getContentResolver();
	}

	private void initListener() {
		btn_confirm.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_takepic.setOnClickListener(this);
		gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// The tapped cell's state is read before the loop because the loop leaves that
				// cell alone; for example, with cell 1 selected, tapping cell 2 clears cell 1,
				// finds state "false", marks cell 2 "true" and stores its path.
				String state = picPath.get(position).get("isSelected");
				for (int i = 0; i < picPath.size(); i++) {
					if (i != position) {
						if ("true".equals(picPath.get(i).get("isSelected"))) {
							picPath.get(i).put("isSelected",
									"false");
						}
					}
				}
				// Tapping the selected cell again toggles it off and clears selectedPath below, so
				// confirm asks for a picture.
				if ("true".equals(state)) {
					picPath.get(position).put("isSelected",
							"false");
				} else {
					picPath.get(position).put("isSelected",
							"true");
				}

				// The path is recorded only when the cell ended up selected.
				selectedPath="true".equals(state) ? null : picPath.get(position).get("path");
				imageAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_takepic:
			getAvatarFromCamera();
			break;
		case R.id.btn_confirm:
			// 上传选中图片
			if (StringUtil.isEmpty(selectedPath)) {
				ToastUtil.makeShortText(ModifyHeadPicActivity.this, "请选择图片！");
			} else {
				startPhotoZoom(selectedPath);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 读取图库中所有图片的路径
	 */

	void buildImagesBucketList() {
		long startTime = System.currentTimeMillis();
		String columns[] = new String[] { Media._ID, Media.BUCKET_ID,
				Media.PICASA_ID, Media.DATA, Media.DISPLAY_NAME, Media.TITLE,
				Media.SIZE, Media.BUCKET_DISPLAY_NAME };
		// 得到一个游标
		Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, columns, null, null,
				null);
		// With no rows, picPath stays empty, the grid is blank, and confirm only shows the "请选择图片"
		// toast.
		if (cur.moveToFirst()) {
			int photoIDIndex = cur.getColumnIndexOrThrow(Media._ID);
			int photoPathIndex = cur.getColumnIndexOrThrow(Media.DATA);
			int photoNameIndex = cur.getColumnIndexOrThrow(Media.DISPLAY_NAME);
			int photoTitleIndex = cur.getColumnIndexOrThrow(Media.TITLE);
			int photoSizeIndex = cur.getColumnIndexOrThrow(Media.SIZE);
			cur.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
			cur.getColumnIndexOrThrow(Media.BUCKET_ID);
			int photoPicasaIdIndex = cur.getColumnIndexOrThrow(Media.PICASA_ID);
			cur.getCount();

			do {
				cur.getString(photoIDIndex);
				cur.getString(photoNameIndex);
				// Only the DATA column becomes part of an entry; the entry is appended in the
				// provider's default order because no sort order is passed.
				String path = cur.getString(photoPathIndex);
				cur.getString(photoTitleIndex);
				cur.getString(photoSizeIndex);
				cur.getString(photoPicasaIdIndex);

				Map<String, String> map = new HashMap<String, String>();
				// String concatenation turns the boolean into "false", matching the strings the
				// item listener compares against.
				map.put("isSelected", ""+ isSelected);
				map.put("path", path);
				picPath.add(map);

			} while (cur.moveToNext());
		}
		cur.close();

		long endTime = System.currentTimeMillis();
		Log.d("花费时间", "use time: " + (endTime - startTime) + " ms");
	}

	/**
	 * 查询缩略图表
	 */
	private void getThumbnail() {

		String[] thumbColumns = new String[] { Thumbnails._ID,
				Thumbnails.IMAGE_ID, Thumbnails.DATA };

		Cursor cursor = cr.query(Thumbnails.EXTERNAL_CONTENT_URI,
				thumbColumns, null, null, null);

		getThumbnailColumnData(cursor);

	}

	/**
	 * getThumbnailColumnData 读取Thumbnails表的image id 和图片路径
	 */
	private void getThumbnailColumnData(Cursor cur) {
		// Adds one picPath entry per thumbnail row and also maps each IMAGE_ID to its thumbnail
		// path in thumbnailList.
		if (cur.moveToFirst()) {
			int image_id;
			String image_path;
			int _idColumn = cur.getColumnIndex(Thumbnails._ID);
			int image_idColumn = cur.getColumnIndex(Thumbnails.IMAGE_ID);

			int dataColumn = cur.getColumnIndex(Thumbnails.DATA);

			do {
				Map<String, String> map = new HashMap<String, String>();
				// Get the field values
				cur.getInt(_idColumn);
				image_id = cur.getInt(image_idColumn);
				image_path = cur.getString(dataColumn);
				thumbnailList.put("" + image_id, image_path);
				map.put("isSelected", "" + isSelected);

				map.put("path", image_path);
				picPath.add(map);
			} while (cur.moveToNext());

		}
	}

	/**
	 * Selects the DATA column for one _ID by building the selection string from image_id; returns
	 * null only when the query yields no cursor.
	 */
	String getOriginalImagePath(String image_id) {
		String path = null;
		String[] projection = { Media._ID, Media.DATA };
		Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, projection,
				Media._ID + "=" + image_id, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			path = cursor.getString(cursor.getColumnIndex(Media.DATA));
		}
		return path;
	}

	/**
	 * Starts the system crop action on the chosen file with a 1:1 aspect ratio and a 160x160
	 * output, asking it to write into file.
	 */
	private void startPhotoZoom(String path) {
		Uri uri = Uri.fromFile(new File(path));
		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", true);
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("aspectX", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		if (Utils.hasSDCard()) {
			// The field file must be set before startActivityForResult, because the
			// REQUEST_CODE_RESULT branch reads its path; onSaveInstanceState keeps it if the
			// activity is recreated in between.
			file = new File(Utils.getAppDir(this), "/image/thumb_avatar.jpg");
			// An old crop result is deleted; on a first run the parent folders are created
			// instead, so that createNewFile can make an empty target.
			if (file.exists()) {
				file.delete();
			} else {
				file.getParentFile().mkdirs();
			}
			try {
				// An IOException is only printed, and the crop request is still sent.
				file.createNewFile();
			} catch (IOException e) {

				e.printStackTrace();
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, REQUEST_CODE_RESULT);
		} else {
			ToastUtil.makeShortText(ModifyHeadPicActivity.this, "未找到存储卡");

		}

	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("file", file);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the user stays on the grid.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case REQUEST_CODE_CAMERA:
				// 调用相机回调
				if (Utils.hasSDCard()) {
					// Reads the same file that getAvatarFromCamera told the camera to write.
					startPhotoZoom(new File(Environment.getExternalStorageDirectory(), "thumb.jpg")
							.getAbsolutePath());
				}
				break;
			case REQUEST_CODE_RESULT:
				// 图片裁剪回调
				String path = file.getAbsolutePath();
				if (!StringUtil.isEmpty(path)) {
					Intent intent = new Intent();
					intent.putExtra("headpic", path);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			}
		}
	}

	/**
	 * 从相机获取
	 */
	private void getAvatarFromCamera() {
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		if (Utils.hasSDCard()) {
			// This local variable hides the field file, so taking a photo leaves the crop target
			// untouched.
			File file = new File(Environment.getExternalStorageDirectory(),
					"thumb.jpg");
			if (file.exists()) {
				file.delete();
			}
			try {
				file.createNewFile();
			} catch (IOException e) {

				e.printStackTrace();
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} else {
			ToastUtil.makeShortText(ModifyHeadPicActivity.this, "未找到存储卡");
		}
	}

}
