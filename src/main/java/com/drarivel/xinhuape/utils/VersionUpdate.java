/*
 * Asks the user in a dialog and, on confirm, downloads the package on a background thread while a
 * progress dialog shows. Back on the main thread it dismisses the dialog and either opens the
 * system installer on the file or shows a failure toast. mContext must be able to host dialogs,
 * since check and download both show one.
 */
package com.drarivel.xinhuape.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 版本更新：询问后下载新版安装包，下载完成后交给系统安装
 */
public class VersionUpdate {
	private Context mContext;
	private String apkUrl;
	private ProgressDialog progressDialog;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public VersionUpdate(Context context, String apkUrl) {
		this.mContext = context;
		this.apkUrl = apkUrl;
	}

	public void check() {
		new AlertDialog.Builder(mContext).setTitle("版本更新").setMessage("发现新版本，是否下载更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download();
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void download() {
		progressDialog = ProgressDialog.show(mContext, null, "正在下载...");
		// A fixed name, so each download overwrites the previous one.
		final File file = new File(Utils.getAppDir(mContext), "update.apk");
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					InputStream in = new URL(apkUrl).openStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					// ok is set only after the whole stream is copied and both streams are closed.
					ok = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				final boolean success = ok;
				// Dismissing the dialog and starting the installer happen on the main looper
				// through mHandler.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (success) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							// NEW_TASK lets startActivity work when mContext is not an activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						} else {
							ToastUtil.makeShortText(mContext, "下载失败");
						}
					}
				});
			}
		}.start();
	}
}
