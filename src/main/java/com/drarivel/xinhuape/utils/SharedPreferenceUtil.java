/*
 * Wraps one named SharedPreferences file for string values; get returns an empty string for a
 * missing key, so absent and empty look the same.
 */
package com.drarivel.xinhuape.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {

	private SharedPreferences sp;

	private SharedPreferenceUtil(SharedPreferences sp) {
		this.sp = sp;
	}

	public static SharedPreferenceUtil init(Context context, String name, int mode) {
		return new SharedPreferenceUtil(context.getSharedPreferences(name, mode));
	}

	public void put(String key, String value) {
		// commit writes synchronously on the calling thread before returning, as does clear below.
		sp.edit().putString(key, value).commit();
	}

	public String get(String key) {
		return sp.getString(key, "");
	}

	public void clear() {
		sp.edit().clear().commit();
	}
}
