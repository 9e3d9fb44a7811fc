/*
 * Base screen that the app's activities extend. On creation it loads the user info, registers with
 * PoCRequestManager for request results and fetches the notification service. It provides title
 * helpers, one shared loading dialog that is always shown and dismissed on the UI thread, common
 * handling of failed requests, and a system notification for chat messages that arrive while the
 * app is in the background. The request listener follows the lifecycle: it is added in onCreate
 * and onResume and removed in onPause and onStop.
 */
package com.drarivel.xinhuape.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;
import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.bean.UserInfo;
import com.drarivel.xinhuape.http.NetworkErrorLog;
import com.drarivel.xinhuape.http.PoCRequestManager;
import com.drarivel.xinhuape.utils.LogUtil;
import com.drarivel.xinhuape.utils.ToastUtil;

public class BaseActivity extends Activity implements PoCRequestManager.OnRequestFinishedListener {
	/**
	 * Created lazily in showWaitDialog and set to null on dismiss, so every show after a dismiss
	 * builds a fresh dialog.
	 */
	protected Dialog waitDialog;
	/**
	 * Serves as both the notification id and the PendingIntent request code, so each new chat
	 * notification replaces the previous one.
	 */
	private static final int notifiId = 11;
	protected NotificationManager notificationManager;
	protected PoCRequestManager mRequestManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserInfo.getUserInfo(this);
		mRequestManager = PoCRequestManager.from(this);
		mRequestManager.addOnRequestFinishedListener(this);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
	
	/**
	 * 设置标题
	 * @param title
	 */
	protected void setTitle(String title,boolean isVisibleRight,String rightText){
		// Any exception, such as a layout that lacks these views and so yields null, is swallowed,
		// and the title is left unchanged.
		try {
			TextView tvTitle = (TextView)findViewById(R.id.tv_titile);
			TextView tvRight = (TextView)findViewById(R.id.tv_title_right);
			LinearLayout layout = (LinearLayout)findViewById(R.id.ll_title_back);
			if (!TextUtils.isEmpty(title)) {
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(title);
			}else{
				tvTitle.setVisibility(View.GONE);
			}
			if (isVisibleRight) {
				tvRight.setVisibility(View.VISIBLE);
				tvRight.setText(rightText);
			}else{
				// INVISIBLE keeps the right view's space in the layout, unlike GONE for the title.
				tvRight.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			
		}
	}
	
	protected void setTitle(int titleRes,boolean isVisibleRight,int rightRes){
		// Passing -1 as rightRes gives empty right text instead of a resource lookup.
		setTitle(getString(titleRes), isVisibleRight, rightRes == -1 ? "" : getString(rightRes));
	}

	public void showWaitDialog() {
		// Posted to the UI thread so that network callbacks on other threads can call it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// An existing dialog is only reshown when it is hidden, so repeated calls do not
				// stack dialogs.
				if (waitDialog != null) {
					if (!waitDialog.isShowing()) {
						waitDialog.show();
					}
				} else {
					waitDialog = new Dialog(BaseActivity.this, R.style.loading_dialog);
					waitDialog.setCanceledOnTouchOutside(true);
					View v = LayoutInflater.from(BaseActivity.this).inflate(R.layout.layout_loading_view, null);
					ImageView view = (ImageView)v.findViewById(R.id.iv_loading);
					Animation anim = AnimationUtils.loadAnimation(BaseActivity.this, R.anim.rotate);
					view.startAnimation(anim);
					anim.start();
					view.setImageResource(R.drawable.loading);
					waitDialog.show();
					waitDialog.setContentView(v);
					LogUtil.i("waitDialong.......");
				}
			}
		});
	}

	public void dismissDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
					// Set to null so the next show rebuilds the dialog and restarts its spinning
					// animation.
					waitDialog = null;
				}
			}
		});
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		dismissDialog();
		// A result code of -1 is treated as a failure. With a payload, the error type stored under
		// the datadroid key, defaulting to -1, goes to NetworkErrorLog. Without a payload, a
		// generic server-error toast is shown.
		if (resultCode == -1) {
			int errorType = -1;
			if (payload != null) {
				errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(getApplicationContext(), errorType);
			} else {
				ToastUtil.makeShortText(BaseActivity.this, "服务器出错！");
			}
		}
	}

	@Override
	public void onRequestPrepareListener() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showWaitDialog();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the loading dialog when the screen is destroyed.
		dismissDialog();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The listener is removed on both pause and stop, and onResume adds it back.
		mRequestManager.removeOnRequestFinishedListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mRequestManager.addOnRequestFinishedListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mRequestManager.removeOnRequestFinishedListener(this);
	}

	protected void notifyNewMessage(EMMessage message) {
		// Only notifies when the app is not in the foreground.
		if (!EasyUtils.isAppRunningForeground(this)) {
			// Creating a channel that already exists is allowed on Android, so this runs before
			// every notification.
			notificationManager.createNotificationChannel(new NotificationChannel("chat", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			// Tapping the notification opens the app's own launcher activity through an immutable
			// PendingIntent.
			Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			Notification notification = new Notification.Builder(this, "chat").setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(getString(R.string.app_name)).setContentText(message.getFrom() + ": " + message.getBody().getMessage())
					.setContentIntent(PendingIntent.getActivity(this, notifiId, intent, PendingIntent.FLAG_IMMUTABLE))
					.setAutoCancel(true).build();
			notificationManager.notify(notifiId, notification);
		}
	}
}
