/*
 * Shows one activity's detail page in a WebView. onCreate builds the page address from the
 * activity_id intent extra and the user id and token held in UserInfo, then init loads that
 * address and wires the back icon to close the screen.
 */
package com.drarivel.xinhuape.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.bean.UserInfo;
import com.drarivel.xinhuape.http.UrlConfig;

/**
 * 活动详情
 */
public class ActivtiyAreaDescActivity extends BaseActivity {

	private ImageView iv_back;
	private WebView webView;
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_desc);
		url = UrlConfig.ACTIVITY_AREA + "id=" + UserInfo.getId() + "&token=" + UserInfo.getToken()
				+ "&activity_id=" + getIntent().getStringExtra("activity_id");
		init();
	}

	private void init() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl(url);
		// Set after loadUrl has already been called, so this client handles the links the user
		// clicks later rather than the first load.
		webView.setWebViewClient(new WebViewClientDemo());
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class WebViewClientDemo extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps every followed link inside this view.
			view.loadUrl(url);
			return true;
		}
	}
}
