/*
 * Shows one news item in a WebView under its title. onCreate reads the row map passed as "data",
 * builds a query of user id, token and news id for the detail address, then init loads that page.
 * Links tapped inside the page open in the same WebView.
 */
package com.drarivel.xinhuape.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.bean.UserInfo;

import java.util.Map;

/**
 * 幼儿园新闻详情
 */
public class SchoolNewsDetailsActivity extends BaseActivity{

	private TextView tv_title;
	private ImageView iv_back;
	private WebView webView;
	private String title;
	private String url = "";
	/**
	 * Collects the id, token and news_id query parameters that are appended to the detail address.
	 */
	private StringBuffer buffter = new StringBuffer();
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_school_news_wv);
		// Expects the "data" extra put by the news list, holding at least "title" and "id".
		Map<String, String> map = (Map<String, String>) this.getIntent().getSerializableExtra("data");
		title = map.get("title");
		buffter.append("id=").append(UserInfo.getId()).append("&").append("token=").append(UserInfo.getToken()).
		append("&").append("news_id=").append(map.get("id"));
		url = "http://app.example/index.php?" + "r=patriarch/kindergarten/newsDetail"+"&"+buffter.toString();
		init();
	}
	
	private void init(){
		tv_title = (TextView)findViewById(R.id.tv_title);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		tv_title.setText(title);
		webView = (WebView)findViewById(R.id.webview);
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClientDemo());
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private class WebViewClientDemo extends WebViewClient{
		
		/**
		 * Loading the link here and returning true keeps navigation inside this WebView instead of
		 * handing the link to another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
