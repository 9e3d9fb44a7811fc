/*
 * Shows short toasts with the application context, running directly on the main thread or posting
 * there from any other thread.
 */
package com.drarivel.xinhuape.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 短时间提示，可在子线程调用
	 */
	public static void makeShortText(Context context, final String text) {
		if (context == null) {
			return;
		}
		// The application context lets a posted toast avoid holding an activity.
		final Context app = context.getApplicationContext();
		Runnable show = new Runnable() {

			@Override
			public void run() {
				// A null text is shown as an empty toast.
				Toast.makeText(app, text == null ? "" : text, Toast.LENGTH_SHORT).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			handler.post(show);
		}
	}
}
