/*
 * Logs info messages under one fixed tag, and only when BuildConfig.DEBUG is true.
 */
package com.drarivel.xinhuape.utils;

import android.util.Log;

import com.drarivel.xinhuape.BuildConfig;

public class LogUtil {

	private static final String TAG = "xinhuape";

	public static void i(String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, msg);
		}
	}
}
