/*
 * Base fragment that connects each subclass to the shared PoCRequestManager and gives it a loading
 * dialog and a title bar helper. The fragment registers itself as a request listener in onAttach
 * and again in onResume, and removes itself in onStop. When a request is about to start,
 * onRequestPrepareListener shows the wait dialog. When a request finishes, onRequestFinished hides
 * the dialog and reports a result code of -1 as an error. Subclasses are expected to inflate and
 * keep rootView themselves, because the base onCreateView only returns that field.
 */
package com.drarivel.xinhuape.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.bean.UserInfo;
import com.drarivel.xinhuape.http.NetworkErrorLog;
import com.drarivel.xinhuape.http.PoCRequestManager;
import com.drarivel.xinhuape.utils.ToastUtil;

public class BaseFragment extends Fragment implements
		PoCRequestManager.OnRequestFinishedListener {
	// 此处为了保证Fragment复用，不会layout的重绘，频繁的销毁重建，所以先捕获，在判断是否重用的
	protected View rootView;

	protected PoCRequestManager mRequestManager;// 网络请求管理，在基类中实现一次，避免多次实现

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// This returns rootView unchanged, which is null unless a subclass has already assigned
		// it, so subclasses override this method to inflate their layout.
		return rootView;
	}

	/**
	 * 当Fragment依附于Activity之上的的时候获取Activity引用
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 获取用户信息，
		UserInfo.getUserInfo(getActivity());
		// 初始化请求管理器，并注册当前Fragment为监听者
		mRequestManager = PoCRequestManager.from(activity);
		// onResume and onStop use mRequestManager, so it is created here, before either of them
		// can run.
		mRequestManager.addOnRequestFinishedListener(this);
	}

	/**
	 * 初始化头部控件
	 * 
	 * @param view 调用的布局文件
	 * @param title 标题文本
	 * @param showRight 为true时显示右边按钮，否则隐藏
	 * @param rightTxt 右边按钮文本
	 */
	protected void setTitle(View view, String title, boolean showRight,
			String rightTxt) {
		try {
			TextView titleTv = (TextView) view.findViewById(R.id.tv_titile);
			TextView titleRight = (TextView) view
					.findViewById(R.id.tv_title_right);
			LinearLayout backLayout = (LinearLayout) view
					.findViewById(R.id.ll_title_back);
			// A null or empty title hides the title view entirely, so the layout collapses where
			// the title would be.
			if (!TextUtils.isEmpty(title)) {
				titleTv.setVisibility(View.VISIBLE);
				titleTv.setText(title);
			} else {
				titleTv.setVisibility(View.GONE);
			}
			if (showRight) {
				titleRight.setVisibility(View.VISIBLE);
				titleRight.setText(rightTxt);
			} else {
				// INVISIBLE keeps the button's space in the bar, unlike GONE used for the title,
				// so the title position does not shift.
				titleRight.setVisibility(View.INVISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重载上面方法，使用字符串资源id；rightTxt为-1时右边文本为空
	 * 
	 * @param view
	 * @param title
	 * @param showRight
	 * @param rightTxt
	 */
	protected void setTitle(View view, int title, boolean showRight, int rightTxt) {
		String titleText = getString(title);
		// -1 is a sentinel for no right text. For example, setTitle(v, id, false, -1) skips
		// getString and passes "".
		String right = rightTxt == -1 ? "" : getString(rightTxt);
		setTitle(view, titleText, showRight, right);
	}

	protected Dialog waitDialog;

	/**
	 * 显示等待条dialog
	 */
	public void showWaitDialog() {
		// An existing dialog is reused and only shown again, so repeated calls never stack
		// dialogs.
		if (waitDialog != null) {
			if (!waitDialog.isShowing()) {
				waitDialog.show();
			}
		} else {
			waitDialog = new Dialog(getActivity(), R.style.loading_dialog);
			waitDialog.setCanceledOnTouchOutside(true);
			View v = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_loading_view, null);
			ImageView view = (ImageView) v.findViewById(R.id.iv_loading);
			Animation loadAnimation = AnimationUtils.loadAnimation(
					getActivity(), R.anim.rotate);
			view.startAnimation(loadAnimation);
			loadAnimation.start();
			view.setImageResource(R.drawable.loading);
			waitDialog.show();
			waitDialog.setContentView(v);
		}

	}

	/**
	 * 关闭等待条
	 */
	public void dismissDialog() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
			// Clearing the reference makes the next showWaitDialog build a fresh dialog and
			// restart the animation. A dialog that is not showing is kept.
			waitDialog = null;
		}
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		dismissDialog();
		// Only -1 counts as failure. The error type is read from the payload extras and defaults
		// to -1 when the key is absent.
		if (resultCode == -1) {
			if (payload != null) {
				int errorType = payload.getInt(
						"com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(getActivity(), errorType);
			} else {
				ToastUtil.makeShortText(getActivity(), "服务器出错！");
			}
		}

	}

	@Override
	public void onRequestPrepareListener() {
		// Dialogs must be shown on the main thread. runOnUiThread runs the block at once when the
		// caller is already on it and posts it otherwise.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showWaitDialog();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		dismissDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is added again here because onStop removes it, so responses reach this
		// fragment only while it is between onResume and onStop.
		mRequestManager.addOnRequestFinishedListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		mRequestManager.removeOnRequestFinishedListener(this);
	}

}
