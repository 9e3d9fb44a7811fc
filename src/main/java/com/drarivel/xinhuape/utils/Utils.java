/*
 * Static helpers for image URLs, rank icons, storage directories, dp conversion and the camera
 * intent. photo stores the chosen output file in the static path field, to be read after the
 * camera returns.
 */
package com.drarivel.xinhuape.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.http.UrlConfig;

import java.io.File;

public class Utils {

	/** 相机拍照输出的文件路径 */
	public static String path;

	private static final int[] RANKS = { R.drawable.icon_rank1, R.drawable.icon_rank2, R.drawable.icon_rank3,
			R.drawable.icon_rank4, R.drawable.icon_rank5 };

	/**
	 * 服务器返回的相对路径转为图片地址
	 */
	public static String getLogo(String path) {
		// Backslashes are stripped first, e.g. "upload\/a.jpg" becomes "upload/a.jpg" and gets the
		// PICPAHT prefix; empty results and values starting with "http" come back as they are.
		if (path == null) {
			return "";
		}
		path = path.replace("\\", "");
		if (path.length() == 0 || path.startsWith("http")) {
			return path;
		}
		return UrlConfig.PICPAHT + path;
	}

	/**
	 * 等级图标：1-5级各有图标，其余用默认图标
	 */
	public static void setRank(Context context, int rank, ImageView iv) {
		// rank 3 shows icon_rank3; 0, 6 or any negative value shows icon_rank.
		iv.setImageResource(rank >= 1 && rank <= RANKS.length ? RANKS[rank - 1] : R.drawable.icon_rank);
	}

	public static void setRank(Context context, String rank, ImageView iv) {
		int r = 0;
		try {
			// A null or non-numeric string is caught and leaves r at 0, which picks the default
			// icon.
			r = Integer.parseInt(rank.trim());
		} catch (Exception e) {
		}
		setRank(context, r, iv);
	}

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static File getAppDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		// Falls back to internal storage when external files are unavailable.
		return dir != null ? dir : context.getFilesDir();
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to nearest, e.g. 3dp at density 1.5 is 4.5 and
		// becomes 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 拍照，照片路径保存在path中
	 */
	public static Intent photo(Activity activity) {
		File dir = new File(getAppDir(activity), "image");
		dir.mkdirs();
		// A timestamp name gives a new file on each call, and path is overwritten with it.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		path = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}
}
