/*
 * Login screen plus a forgot-password dialog, both driven by mRequestManager from BaseActivity.
 * Each of the three requests (login, send code, reset password) stores the id it returns in
 * loginId, codeId or pwdId, and onRequestFinished matches the finished request against those ids.
 * A successful login saves the user profile, keeps phone and password in the account_info
 * preferences and starts MainActivity as a new task. The dialog's buttons share this activity's
 * onClick, and its fields are read through text.
 */
package com.drarivel.xinhuape.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.bean.UserInfo;
import com.drarivel.xinhuape.utils.SharedPreferenceUtil;
import com.drarivel.xinhuape.utils.StringUtil;
import com.drarivel.xinhuape.utils.ToastUtil;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements OnClickListener {
	private EditText et_phone, et_psw;
	private Dialog forgetDialog;
	/**
	 * -1 means no request of that kind has been started; a new request overwrites the id, so only
	 * the latest one of each kind is matched.
	 */
	private int loginId = -1, codeId = -1, pwdId = -1;
	/**
	 * Kept from the click so onRequestFinished stores exactly the values that were sent.
	 */
	private String phone, pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		et_phone = (EditText) findViewById(R.id.et_phoneNum);
		et_psw = (EditText) findViewById(R.id.et_psw);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_forgot_psw).setOnClickListener(this);
		SharedPreferenceUtil sp = SharedPreferenceUtil.init(this, "account_info", Context.MODE_PRIVATE);
		// The fields are filled only when a password was saved, which happens after a successful
		// login.
		if (!StringUtil.isEmpty(sp.get("pwd"))) {
			et_phone.setText(sp.get("phone"));
			et_psw.setText(sp.get("pwd"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			phone = et_phone.getText().toString().trim();
			pwd = et_psw.getText().toString().trim();
			if (StringUtil.isEmpty(phone)) {
				ToastUtil.makeShortText(this, "请输入手机号");
			} else if (StringUtil.isEmpty(pwd)) {
				ToastUtil.makeShortText(this, "请输入密码");
			} else if (!StringUtil.isNetworkConnected(this)) {
				ToastUtil.makeShortText(this, "网络未连接");
			} else {
				loginId = mRequestManager.userLogin(phone, pwd);
			}
			break;
		case R.id.tv_forgot_psw:
			showForgetDialog();
			break;
		case R.id.iv_back:
			// Only the dialog registers a listener for iv_back, so this case closes the dialog
			// rather than the screen.
			forgetDialog.dismiss();
			break;
		case R.id.tv_getcode:
			// R.id.et_phone is the dialog's field, read through text; the login field is
			// R.id.et_phoneNum.
			String codePhone = text(R.id.et_phone);
			if (StringUtil.isEmpty(codePhone)) {
				ToastUtil.makeShortText(this, "请输入手机号");
			} else {
				codeId = mRequestManager.getCheckCode(codePhone);
			}
			break;
		case R.id.btn_confirm:
			if (StringUtil.isEmpty(text(R.id.et_phone)) || StringUtil.isEmpty(text(R.id.et_rancode))
					|| StringUtil.isEmpty(text(R.id.et_psw))) {
				ToastUtil.makeShortText(this, "请填写完整");
			} else {
				// Arguments go in the order new password, code, phone.
				pwdId = mRequestManager.getPwd(text(R.id.et_psw), text(R.id.et_rancode), text(R.id.et_phone));
			}
			break;
		}
	}

	private void showForgetDialog() {
		forgetDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
		forgetDialog.setContentView(R.layout.layout_forget_psw);
		forgetDialog.findViewById(R.id.iv_back).setOnClickListener(this);
		forgetDialog.findViewById(R.id.tv_getcode).setOnClickListener(this);
		forgetDialog.findViewById(R.id.btn_confirm).setOnClickListener(this);
		forgetDialog.show();
	}

	private String text(int id) {
		// Looks the view up in forgetDialog, so it works only after showForgetDialog has run.
		return ((EditText) forgetDialog.findViewById(id)).getText().toString().trim();
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		super.onRequestFinished(requestId, resultCode, payload);
		// A resultCode of -1 or a missing payload ends here with no toast.
		if (resultCode == -1 || payload == null) {
			return;
		}
		boolean ok = payload.getInt("state") == 1;
		if (requestId == loginId) {
			if (ok) {
				saveUser(this, payload);
				SharedPreferenceUtil sp = SharedPreferenceUtil.init(this, "account_info", Context.MODE_PRIVATE);
				sp.put("phone", phone);
				sp.put("pwd", pwd);
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				return;
			}
		} else if (requestId == codeId) {
			if (ok) {
				ToastUtil.makeShortText(this, "验证码已发送");
				return;
			}
		} else if (requestId == pwdId) {
			if (ok) {
				ToastUtil.makeShortText(this, "密码已重置,请登录");
				// Copies the phone number from the dialog into the login form and clears the old
				// password before the dialog closes.
				et_phone.setText(text(R.id.et_phone));
				et_psw.setText("");
				forgetDialog.dismiss();
				return;
			}
		} else {
			// Requests that match none of the three ids are ignored.
			return;
		}
		// Reached only when a known request came back without state 1; the server's message is
		// shown.
		ToastUtil.makeShortText(this, payload.getString("message"));
	}

	/**
	 * 保存登录返回的用户信息,未返回的字段置空
	 */
	public static void saveUser(Context context, Bundle b) {
		// Each missing field is stored as "" rather than null, so a payload without "logo" still
		// replaces the logo kept from an earlier login.
		UserInfo.setId(b.getString("id", ""));
		UserInfo.setPhone(b.getString("phone", ""));
		UserInfo.setToken(b.getString("token", ""));
		UserInfo.setLogo(b.getString("logo", ""));
		UserInfo.setBg_pic(b.getString("bg_pic", ""));
		UserInfo.setAppellation(b.getString("appellation", ""));
		UserInfo.setRank(b.getString("rank", ""));
		UserInfo.setLiveness(b.getString("liveness", ""));
		UserInfo.setIntro(b.getString("intro", ""));
		UserInfo.setName(b.getString("name", ""));
		UserInfo.setBirthday(b.getString("birthday", ""));
		UserInfo.setGender(b.getString("gender", ""));
		UserInfo.setKid(b.getString("kid", ""));
		UserInfo.setCid(b.getString("cid", ""));
		UserInfo.setGid(b.getString("gid", ""));
		UserInfo.setHxName(b.getString("hx_name", ""));
		// Called after all setters so the whole profile is saved together.
		UserInfo.saveUserinfo(context);
	}
}
