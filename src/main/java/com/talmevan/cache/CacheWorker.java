/*
 * Loads images into ImageViews by checking an in-memory LRU cache first. On a miss it reads a disk
 * copy for remote URLs (or the local file itself), and otherwise downloads from the network.
 * Decoding runs on a shared three-thread pool, and results reach the listener on the main thread.
 * Downloads are saved under the MD5 of the URL in cachePath/tag before decoding; a remote image
 * that fails is deleted from disk. When the constructor asks, memory and optionally disk entries
 * are dropped on trim or low memory.
 */
package com.talmevan.cache;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.talmevan.net.DHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheWorker {
	/**
	 * Static, so all instances share the same three worker threads.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private final String cachePath;
	private final LruCache<String, BitmapDrawable> memoryCache;
	// also empty the disk cache when memory is trimmed
	protected boolean cleanCache = true;
	// sub folder of the cache folder
	protected String tag = "";

	public CacheWorker(Context context, String cachePath, boolean releaseWhenTrimMemory) {
		this.context = context.getApplicationContext();
		this.cachePath = cachePath;
		// The budget is an eighth of the maximum heap counted in bytes, since sizeOf returns the
		// bitmap's byte count; a 256 MB heap allows 32 MB.
		memoryCache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				return value.getBitmap().getByteCount();
			}
		};
		if (releaseWhenTrimMemory) {
			// Any trim level, mild ones included, calls release.
			this.context.registerComponentCallbacks(new ComponentCallbacks2() {
				public void onTrimMemory(int level) {
					release();
				}

				public void onLowMemory() {
					release();
				}

				public void onConfigurationChanged(Configuration newConfig) {
				}
			});
		}
	}

	public static String getCacheFolder(Context context) {
		return context.getCacheDir().getAbsolutePath();
	}

	public void doLoadRemoteImage(String url, ImageView imageView, Builder params, OnSetImageListener listener) {
		load(url, true, imageView, params, null, listener);
	}

	public void doLoadLocalImage(String filename, ImageView imageView, Builder params, Bitmap.Config config, OnSetImageListener listener) {
		load(filename, false, imageView, params, config, listener);
	}

	private void load(final String uri, final boolean remote, final ImageView imageView, Builder params,
			final Bitmap.Config config, OnSetImageListener listener) {
		// Builder(0,0) means decode at full size with no placeholder.
		final Builder p = params != null ? params : new Builder(0, 0);
		// Without a listener, BaseLoadListener sets the drawable on imageView.
		final OnSetImageListener lst = listener != null ? listener : new BaseLoadListener(imageView);
		lst.onStart(imageView, uri);
		// A memory hit finishes synchronously on the calling thread with fromCache true, and no
		// placeholder is shown.
		BitmapDrawable cached = memoryCache.get(uri);
		if (cached != null) {
			lst.onFinish(imageView, cached, p, true);
			return;
		}
		if (p.loadingImage != 0) {
			imageView.setImageResource(p.loadingImage);
		}
		executor.execute(new Runnable() {
			public void run() {
				// For remote loads the file is the cache entry named by key; for local loads uri
				// is itself a file path.
				File file = remote ? new File(cacheDir(), key(uri)) : new File(uri);
				// Local loads always report fromCache false.
				final boolean fromCache = remote && file.exists();
				Bitmap bitmap = null;
				try {
					byte[] data;
					if (!remote || fromCache) {
						data = read(new FileInputStream(file));
					} else {
						// onStartDownloading fires only when the network is used, posted to the
						// main thread.
						handler.post(new Runnable() {
							public void run() {
								lst.onStartDownloading();
							}
						});
						// The raw bytes are written to disk before decoding, so bad data is saved
						// and then removed below.
						data = read(new DHttpClient().downloadInMemory(uri, context));
						FileOutputStream out = new FileOutputStream(file);
						out.write(data);
						out.close();
					}
					bitmap = decode(data, p, config);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Removing the disk copy after a failed read or decode makes the next load fetch
				// from the network again.
				if (bitmap == null && remote) {
					file.delete();
				}
				final BitmapDrawable bmd = bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
				if (bmd != null) {
					// Keyed by uri alone, so requests for one uri with different target sizes
					// share the entry.
					memoryCache.put(uri, bmd);
				}
				// A null drawable means an IOException or a failed decode, and it is reported as
				// onError.
				handler.post(new Runnable() {
					public void run() {
						if (bmd == null) {
							lst.onError();
						} else {
							lst.onFinish(imageView, bmd, p, fromCache);
						}
					}
				});
			}
		});
	}

	private File cacheDir() {
		// The tag names a subfolder, created if needed on each call.
		File dir = new File(cachePath, tag);
		dir.mkdirs();
		return dir;
	}

	private void release() {
		memoryCache.evictAll();
		// With an empty tag this lists cachePath itself.
		File[] files = cleanCache ? cacheDir().listFiles() : null;
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private static String key(String url) {
		try {
			// The digest is printed as a positive hex number, so leading zeros are dropped; the
			// fallback hashCode can be negative.
			return new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))).toString(16);
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static Bitmap decode(byte[] data, Builder p, Bitmap.Config config) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		opts.inSampleSize = 1;
		// Doubles while halving again keeps both sides at or above the target. Example: 2000x1500
		// aiming at 400x300 goes 1 to 2 to 4 and stops, since 250 is below 400, so it decodes at
		// 500x375.
		while (p.width > 0 && p.height > 0 && opts.outWidth / (opts.inSampleSize * 2) >= p.width
				&& opts.outHeight / (opts.inSampleSize * 2) >= p.height) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		if (config != null) {
			// A null config keeps BitmapFactory's default.
			opts.inPreferredConfig = config;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	/**
	 * Carries the target size and placeholder for one load; its fields are read directly by
	 * CacheWorker.
	 */
	public static class Builder {
		int width;
		int height;
		/**
		 * 0 means no placeholder is set before loading.
		 */
		int loadingImage;

		public Builder(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public Builder setLoadingImage(int resId) {
			loadingImage = resId;
			return this;
		}
	}
}
