/*
 * Reads an image file into memory and decodes it at a power-of-two downsample, so its longer side
 * is at most 1000 pixels. It then writes the result as JPEG at quality 80 into the app's image
 * directory. The output name is built from the hash of the source path string, and later calls for
 * that path overwrite the file.
 */
package com.drarivel.xinhuape.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageOperate {

	private static final int MAX_SIZE = 1000;

	/**
	 * 压缩图片，返回压缩后图片的路径（同一图片得到同一路径）
	 */
	public static String revitionImageSize(String srcPath, Context context) throws IOException {
		if (srcPath == null || !new File(srcPath).isFile()) {
			throw new IOException("image not found: " + srcPath);
		}
		// The whole file is held in one array so it can be decoded twice from memory: once for
		// bounds only, once for pixels.
		byte[] data = new byte[(int) new File(srcPath).length()];
		FileInputStream in = new FileInputStream(srcPath);
		try {
			new DataInputStream(in).readFully(data);
		} finally {
			in.close();
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		int sample = 1;
		// Integer division, e.g. 4000x3000: 4000/1 and 4000/2 exceed 1000, 4000/4 does not, so
		// sample is 4 and the bitmap is about 1000x750.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIZE) {
			sample *= 2;
		}
		// Fresh options so the bounds-only flag from the first pass does not carry over.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		// decodeByteArray returns null for data it cannot decode, which is reported as an
		// IOException.
		if (bitmap == null) {
			throw new IOException("not an image: " + srcPath);
		}
		File dir = new File(Utils.getAppDir(context), "image");
		dir.mkdirs();
		File out = new File(dir, "small_" + Integer.toHexString(srcPath.hashCode()) + ".jpg");
		FileOutputStream fos = new FileOutputStream(out);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		} finally {
			fos.close();
			bitmap.recycle();
		}
		return out.getAbsolutePath();
	}
}
