/*
 * Checks the current and new password fields on the device, sends a reset request through
 * VolleyMethod.resetPwd, and handles the reply in back. A wait dialog is shown before the request
 * and dismissed at the start of back for every reply. On success the saved password is cleared and
 * LoginActivity opens in a fresh task; otherwise the server's message is shown and the screen
 * stays open.
 */
package com.drarivel.xinhuape.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.http.ResponseBean;
import com.drarivel.xinhuape.http.UrlConfig;
import com.drarivel.xinhuape.http.VolleyHelper;
import com.drarivel.xinhuape.http.VolleyMethod;
import com.drarivel.xinhuape.utils.SharedPreferenceUtil;
import com.drarivel.xinhuape.utils.StringUtil;
import com.drarivel.xinhuape.utils.ToastUtil;

import org.json.JSONException;

/**
 * 修改密码
 */
public class ModifyPswActivity extends BaseActivity implements
		VolleyHelper.ObserverCallBack {
	private ImageView iv_back;
	private Button btn_confirm;
	private EditText et_currentpsw;
	private EditText et_newpsw;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_modify_psw);
		init();
		initListener();
	}

	private void initListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String currentPwd = et_currentpsw.getText().toString();
				final String newPwd = et_newpsw.getText().toString();
				if (TextUtils.isEmpty(currentPwd)) {
					ToastUtil.makeShortText(ModifyPswActivity.this, "当前密码不能为空");
				} else if (TextUtils.isEmpty(newPwd)) {
					ToastUtil.makeShortText(ModifyPswActivity.this, "新密码不能为空");
				} else if (newPwd.length() < 6|| newPwd.length() > 16) { 
					ToastUtil
							.makeShortText(ModifyPswActivity.this, "新密码应为6-16位");
				} else {
					// 向服务器发送请求修改密码
					if (!StringUtil.isNetworkConnected(ModifyPswActivity.this)) {
						ToastUtil.makeShortText(ModifyPswActivity.this, "网络未连接");
					} else {
						showWaitDialog();
						VolleyMethod.resetPwd(ModifyPswActivity.this,
								ModifyPswActivity.this, currentPwd, newPwd, null);
					}
				}
			}
		});

	}

	private void init() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		et_currentpsw = (EditText) findViewById(R.id.et_currentpsw);
		et_newpsw = (EditText) findViewById(R.id.et_newpsw);
		
		//弹出软键盘
		et_currentpsw.setFocusableInTouchMode(true);
		et_currentpsw.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_currentpsw,InputMethodManager.SHOW_FORCED); 
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	@Override
	public void back(String response, int flag, int requestCode,
			Object cookieObj) {
		dismissDialog();
		// 1298: 修改密码请求
		if (requestCode == UrlConfig.CODE_USER_RESETPWD) {
			try {
				// parseBase supplies "state" and "message"; state 1 means the reset succeeded.
				Bundle bundle = ResponseBean.parseBase(response);
				if (bundle.getInt("state") == 1) {
					// The saved password in the "account_info" store is cleared so the next login
					// cannot reuse the old one.
					SharedPreferenceUtil sp = SharedPreferenceUtil.init(
							ModifyPswActivity.this, "account_info",
							Context.MODE_APPEND);
					sp.put("pwd", "");
					ToastUtil.makeShortText(ModifyPswActivity.this, "修改成功,请重新登录");
					// The flags clear the whole task, so no earlier screen stays behind the login
					// screen.
					finish();
					Intent intent = new Intent(ModifyPswActivity.this,
							LoginActivity.class);
					//清空栈中所有的Activity
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				} else {
					ToastUtil.makeShortText(ModifyPswActivity.this,
							bundle.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.makeShortText(ModifyPswActivity.this, "服务器出错！");
			}
		}

	}

}
