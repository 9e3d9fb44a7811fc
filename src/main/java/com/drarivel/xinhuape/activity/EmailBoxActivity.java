/*
 * Sends a text message typed by the user through VolleyMethod.emailTo, after checking that the
 * text is not empty and the network is connected, and shows a wait dialog while the request runs.
 * The reply arrives in back, which hides the dialog and then either closes the screen when state
 * is 1 or shows the server's message.
 */
package com.drarivel.xinhuape.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.http.ResponseBean;
import com.drarivel.xinhuape.http.UrlConfig;
import com.drarivel.xinhuape.http.VolleyHelper;
import com.drarivel.xinhuape.http.VolleyMethod;
import com.drarivel.xinhuape.utils.StringUtil;
import com.drarivel.xinhuape.utils.ToastUtil;

import org.json.JSONException;

/**
 * 院长信箱
 */
public class EmailBoxActivity extends BaseActivity implements View.OnClickListener,VolleyHelper.ObserverCallBack{
	private Button btn_send;
	private EditText et_content;
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_email_box);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		btn_send = (Button)findViewById(R.id.btn_send);
		et_content = (EditText)findViewById(R.id.et_content);
		iv_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_send:
			String content = et_content.getText().toString();
			// Only a completely empty string is rejected; the text is not trimmed, so spaces alone
			// pass.
			if(TextUtils.isEmpty(content)){
				ToastUtil.makeShortText(this, "内容不能为空");
			}else if(!StringUtil.isNetworkConnected(this)){
				ToastUtil.makeShortText(this, "网络未连接");
			}else{
				showWaitDialog();
				VolleyMethod.emailTo(this,this,content,null);
			}
			break;
		}
	}

	@Override
	public void back(String response, int flag, int requestCode, Object obj) {
		// Hidden before the request code is checked, so any reply ends the spinner.
		dismissDialog();
		// Replies for any other request code are ignored.
		if(requestCode == UrlConfig.CODE_KINDERGARTEN_EMAILTO){
			try {
				Bundle b = ResponseBean.parseEmailTo(response);
				if(b.getInt("state") == 1){
					ToastUtil.makeShortText(this, "发送成功");
					finish();
				}else{
					ToastUtil.makeShortText(this, b.getString("message"));
				}
			} catch (JSONException e) {
				// A reply that fails to parse leaves the screen open with no toast.
				e.printStackTrace();
			}
		}
	}
}
