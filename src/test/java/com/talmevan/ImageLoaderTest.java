package com.talmevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.drarivel.xinhuape.AppTestBase;
import com.talmevan.cache.BaseLoadListener;
import com.talmevan.cache.CacheWorker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest extends AppTestBase {
	private ImageView view;

	@Before
	public void setUp() {
		ImageLoader.init(app);
		view = new ImageView(app);
	}

	private static int pixel(Drawable d) {
		return ((BitmapDrawable) d).getBitmap().getPixel(0, 0);
	}

	/** A picture the stand-in serves (it serves the image paths its store names). */
	private String picture(String path) throws Exception {
		synchronized (server) {
			server.store().put("test_picture", path);
		}
		return "http://images.example/" + path;
	}

	@Test
	public void remotePictureShowsAndComesFromCacheAgain() throws Exception {
		String url = picture("test/remote.png");
		int served;
		try (InputStream in = new URL(url).openStream()) {
			served = BitmapFactory.decodeStream(in).getPixel(0, 0);
		}
		ImageLoader.loadRemote(url, view);
		waitFor(() -> view.getDrawable() != null);
		assertEquals(served, pixel(view.getDrawable()));

		synchronized (server) {
			server.store().remove("test_picture"); // the stand-in no longer serves it
		}
		final ImageView second = new ImageView(app);
		final boolean[] fromCache = new boolean[1];
		ImageLoader.loadRemote(url, second, new BaseLoadListener(second) {
			@Override
			public void onFinish(ImageView v, BitmapDrawable bmd, CacheWorker.Builder params, boolean cached) {
				super.onFinish(v, bmd, params, cached);
				fromCache[0] = cached;
			}
		});
		assertTrue(fromCache[0]);
		assertEquals(served, pixel(second.getDrawable()));
	}

	@Test
	public void localFileShows() throws Exception {
		File file = new File(app.getCacheDir(), "local.png");
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageLoader.loadLocal(file.getPath(), view);
		waitFor(() -> view.getDrawable() != null);
		assertEquals(Color.RED, pixel(view.getDrawable()));
	}

	@Test
	public void unreachableUrlEndsInErrorAndLeavesTheView() throws Exception {
		Drawable before = new ColorDrawable(Color.BLUE);
		view.setImageDrawable(before);
		final boolean[] error = new boolean[1];
		ImageLoader.loadRemote("http://127.0.0.1:1/none.png", view, new BaseLoadListener(view) {
			@Override
			public void onError() {
				error[0] = true;
			}
		});
		waitFor(() -> error[0]);
		assertSame(before, view.getDrawable());
	}

	@Test
	public void downloadImageSetsPictureAndCallsListener() throws Exception {
		final boolean[] finished = new boolean[1];
		HttpUtil.downloadImage(picture("test/download.png"), view, app, () -> finished[0] = true);
		waitFor(() -> finished[0]);
		assertNotNull(view.getDrawable());
	}

	@Test
	public void cancelWithNothingInFlightReturns() {
		HttpUtil.cancel("1");
	}
}
