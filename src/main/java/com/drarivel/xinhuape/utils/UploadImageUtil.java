/*
 * Uploads one image file as a multipart POST to the root URL on a new thread. The route, user id
 * and token go as form fields and the file as field "pic". The JSON response's state, id, message
 * and url are passed to the listener. The listener is read when the upload finishes, so it must be
 * set before then to receive the result.
 */
package com.drarivel.xinhuape.utils;

import android.content.Context;

import com.drarivel.xinhuape.bean.UserInfo;
import com.drarivel.xinhuape.http.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片上传（子线程，multipart/form-data），结果通过监听返回（在子线程回调）
 */
public class UploadImageUtil {

	public static final int TYPE_CIRCLE_PIC = 1;// 动态图片
	public static final int TYPE_AVATAR = 2;// 头像
	public static final int TYPE_BACKGROUND = 3;// 背景

	private static final String BOUNDARY = "----UploadImageUtilBoundary";

	private OnUploadFileForResultListener listener;

	public interface OnUploadFileForResultListener {
		void onResultListener(boolean isUploadSuccess, int resultCode, String id, String message,
				String imagePath, String path);
	}

	public void setListener(OnUploadFileForResultListener listener) {
		this.listener = listener;
	}

	public void uploadBg(Context context, final File file, final String imagePath, int type) {
		// Only TYPE_CIRCLE_PIC picks the circle route; any other type, TYPE_AVATAR included, uses
		// the background route.
		final String route = type == TYPE_CIRCLE_PIC ? UrlConfig.CIRCLE_UPLOADPIC : UrlConfig.USER_UPLOADBG;
		// id and token are read on the calling thread, before the upload thread starts.
		final String id = UserInfo.getId();
		final String token = UserInfo.getToken();
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean ok = false;
				int state = 0;
				String picId = null, message, url = null;
				try {
					JSONObject json = new JSONObject(post(route, id, token, file));
					// ok only means a response arrived and parsed as JSON; the server's own result
					// is in state.
					ok = true;
					state = json.optInt("state");
					// optString with a null fallback leaves picId and url null when those keys are
					// absent.
					picId = json.optString("id", null);
					message = json.optString("message");
					url = json.optString("url", null);
				} catch (IOException e) {
					// On failure ok stays false and state 0, and message is the exception's
					// message, which can be null.
					message = e.getMessage();
				} catch (JSONException e) {
					message = e.getMessage();
				}
				if (listener != null) {
					listener.onResultListener(ok, state, picId, message, imagePath, url);
				}
			}
		}).start();
	}

	private static String post(String route, String id, String token, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(UrlConfig.ROOT_URL).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// Each part starts with "--" plus the boundary, and the body ends with "--" boundary
			// "--".
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// writeField skips null values, so a missing id or token sends no field at all.
			writeField(out, "r", route);
			writeField(out, "id", id);
			writeField(out, "token", token);
			// The file part is always labelled image/jpeg, whatever the file holds.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			// A non-200 status becomes an IOException, so the listener gets ok false with message
			// "HTTP " and the code.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			return bos.toString("UTF-8");
		} finally {
			// disconnect runs on both the success and the exception path.
			conn.disconnect();
		}
	}

	private static void writeField(DataOutputStream out, String name, String value) throws IOException {
		if (value == null) {
			return;
		}
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
				+ value + "\r\n").getBytes("UTF-8"));
	}
}
