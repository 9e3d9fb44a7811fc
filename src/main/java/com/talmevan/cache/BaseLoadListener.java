/*
 * Default OnSetImageListener: every callback is empty except onFinish, which sets the loaded
 * drawable.
 */
package com.talmevan.cache;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public class BaseLoadListener implements OnSetImageListener {
	private ImageView imageView;

	public BaseLoadListener(ImageView imageView) {
		this.imageView = imageView;
	}

	public void onStartDownloading() {
	}

	public void onProgress(int percentage) {
	}

	public void onFinish(ImageView imageView, BitmapDrawable bmd, CacheWorker.Builder params, boolean fromCache) {
		// Uses the view given at construction, not the imageView argument.
		this.imageView.setImageDrawable(bmd);
	}

	public void onError() {
	}

	public void onStart(ImageView imageview, String uri) {
	}

	public void onLoadGIF(String uri) {
	}
}
