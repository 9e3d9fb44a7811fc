/*
 * Static checks for whether an active network is connected and whether a string is null or
 * zero-length.
 */
package com.drarivel.xinhuape.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class StringUtil {

	/**
	 * 判断网络是否连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isEmpty(String str) {
		// Whitespace-only strings are not empty here.
		return str == null || str.length() == 0;
	}
}
