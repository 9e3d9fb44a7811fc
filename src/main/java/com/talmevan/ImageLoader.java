/*
 * Wraps CacheWorker in a process-wide singleton for loading remote and local images into
 * ImageViews. init must run before any static load method, because those methods dereference the
 * instance directly. The static methods are synchronized on the class, and they size each load
 * from the target view's current dimensions.
 */
package com.talmevan;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.talmevan.cache.BaseLoadListener;
import com.talmevan.cache.CacheWorker;
import com.talmevan.cache.OnSetImageListener;

public class ImageLoader extends CacheWorker {
	private static ImageLoader instance;
	/**
	 * The placeholder resource applied while loading; it stays 0 until setDefaultLoading is
	 * called.
	 */
	private int defaultLoadingResouce;

	public static synchronized ImageLoader init(Context _context) {
		if (instance == null) {
			// The cache folder is resolved from the application context.
			String path = getCacheFolder(_context.getApplicationContext());
			instance = new ImageLoader(_context, "temp", path, true);
			instance.cleanCache = false;
		}
		return instance;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public ImageLoader(Context _context, String tag, String cachePath,
					   boolean releseWhenTrimMemory) {
		super(_context, cachePath, releseWhenTrimMemory);
		this.tag = tag;
	}
	
	public static synchronized void loadRemoteImage(String url, ImageView container,
			Builder params, OnSetImageListener listener) {
		// Invalid URLs are dropped silently, with no listener callback.
		if(URLUtil.isValidUrl(url)){
			instance.doLoadRemoteImage(url, container, params, listener);
		}
	}
	
	public static synchronized void loadRemote(String url, ImageView container, OnSetImageListener listener) {
		if(URLUtil.isValidUrl(url)){
			// Before layout the view's width and height are 0, so the load is sized from those
			// values.
			instance.doLoadRemoteImage(url, container, new Builder(container.getWidth(), container.getHeight()).setLoadingImage(instance.defaultLoadingResouce), listener);
		}
		
	}
	
	public static synchronized void loadRemote(String url, ImageView container) {
		if(URLUtil.isValidUrl(url)) {
			loadRemote(url, container, new BaseLoadListener(container));
		}
	}

	public static synchronized void loadLocal(String filename, ImageView target) {
		// Local file names are not validated, unlike the remote URLs.
		instance.doLoadLocalImage(filename, target,
			new Builder(target.getWidth(), target.getHeight()).setLoadingImage(instance.defaultLoadingResouce),
				null, new BaseLoadListener(target));
	}

	/**
	 * Writes to the shared singleton whatever instance it is called on, so the placeholder applies
	 * to all later loads.
	 */
	public ImageLoader setDefaultLoading(int resId) {
		instance.defaultLoadingResouce = resId;
		return instance;
	}
	
}
