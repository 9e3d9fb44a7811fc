package com.drarivel.xinhuape.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivel.xinhuape.R;

/**
 * ClassName:个人会话
 *
 */
public class PersonMsgActivity extends BaseActivity implements
		TextView.OnEditorActionListener, View.OnClickListener {

	private ImageView iv_back;
	private EditText et_sendmsg;
	private TextView tv_titile;
	private ImageView iv_voice;
	private ImageView iv_face;
	private ImageView iv_more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chat_person);

		init();

		initListener();

		getData();

		initData();

	}

	private void init() {

		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_titile = (TextView) findViewById(R.id.tv_title);

		iv_voice = (ImageView) findViewById(R.id.iv_voice);
		iv_face = (ImageView) findViewById(R.id.chatting_biaoqing_focuse_btn);
		iv_more = (ImageView) findViewById(R.id.chatting_more_btn);

		et_sendmsg = (EditText) findViewById(R.id.et_sendmessage);

	}

	private void initListener() {
		et_sendmsg.setOnEditorActionListener(this);
		iv_back.setOnClickListener(this);
	}

	private void getData() {
	}

	private void initData() {

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

}
