/*
 * Wraps one afinal FinalBitmap made by create; each display method sets a placeholder drawable on
 * the ImageView and then asks FinalBitmap to load the url into it.
 */
package com.drarivel.xinhuape.utils;

import android.content.Context;
import android.widget.ImageView;

import net.tsz.afinal.FinalBitmap;

import com.drarivel.xinhuape.R;

/**
 * 图片加载：先显示默认图，加载完成后替换
 */
public class FinalBitmapUtil {

	private FinalBitmap fb;

	private FinalBitmapUtil(Context context) {
		fb = FinalBitmap.create(context);
	}

	public static FinalBitmapUtil create(Context context) {
		return new FinalBitmapUtil(context);
	}

	public void displayForPicture(ImageView iv, String url) {
		iv.setImageResource(R.drawable.default_image);
		fb.display(iv, url);
	}

	public void displayForHeader(ImageView iv, String url) {
		iv.setImageResource(R.drawable.icon_head_default);
		fb.display(iv, url);
	}
}
