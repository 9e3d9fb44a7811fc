/*
 * Opens the address given in the action_key_url extra in a WebView, shows the action_key_title
 * extra as the title, and closes the screen when the back icon is tapped.
 */
package com.drarivel.xinhuape.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drarivel.xinhuape.R;

/**
 * 网页：显示传入的标题和地址
 */
public class WebBrowserActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		((TextView) findViewById(R.id.tv_titile)).setText(getIntent().getStringExtra("action_key_title"));
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webview = (WebView) findViewById(R.id.webview);
		// 页面内的链接也在本页打开
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("action_key_url"));
	}
}
