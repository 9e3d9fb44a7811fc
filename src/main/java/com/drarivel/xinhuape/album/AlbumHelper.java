/*
 * Singleton that reads the file paths of all images in external MediaStore storage. init must be
 * called with a context before buildImagesBucketList, since the ContentResolver is set only there.
 */
package com.drarivel.xinhuape.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 读取手机里的图片（MediaStore），每张一个 map：path 和 isSelected
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver cr;

	public static AlbumHelper getHelper() {
		// Created on the first call and then reused.
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	public ArrayList<Map<String, String>> buildImagesBucketList() {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Reads only the DATA column, with no filter or sort order.
		Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, new String[] { Media.DATA }, null, null, null);
		if (cur == null) {
			// A null cursor gives an empty list instead of failing.
			return list;
		}
		while (cur.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			// Every image starts unselected; the grid adapter flips this string.
			map.put("isSelected", "false");
			map.put("path", cur.getString(0));
			list.add(map);
		}
		cur.close();
		return list;
	}
}
