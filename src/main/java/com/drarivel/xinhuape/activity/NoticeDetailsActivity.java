/*
 * Shows one notice in a WebView. onCreate reads the serializable "data" map and builds a query
 * string from the user id, the token and the map's "id", then init loads that page and shows the
 * map's "title" only when it is not empty. Links inside the page open in the same WebView.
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
import com.drarivel.xinhuape.utils.StringUtil;

import java.util.HashMap;

public class NoticeDetailsActivity extends BaseActivity {

	private HashMap<String, String> map;
	private WebView wv_detail;
	private ImageView iv_back;
	private TextView tv_title;
	private HashMap<String, String> data = new HashMap<String, String>();
	private String url = "";
	private StringBuffer buffter = new StringBuffer();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wv_notice_detail);
		// A missing "data" extra leaves map null, and the first map.get then throws
		// NullPointerException.
		map = (HashMap<String, String>) getIntent().getSerializableExtra("data");
		// Values are appended without URL encoding, so they go into the query exactly as stored.
		buffter.append("id=").append(UserInfo.getId()).append("&")
		.append("token=").append(UserInfo.getToken()).append("&")
		.append("nid=").append(map.get("id"));
		url = "http://app.example/index.php?r=patriarch/kindergarten/noticeDetail&" + buffter.toString();
		init();
	}
	
	private void init() {
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		iv_back = (ImageView) this.findViewById(R.id.iv_back);
		if (!StringUtil.isEmpty(map.get("title"))) {
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(map.get("title"));// 设置标题
		} else {
			tv_title.setVisibility(View.GONE);
		}
		wv_detail = (WebView) this.findViewById(R.id.wv_notice);
		wv_detail.loadUrl(url);
		wv_detail.setWebViewClient(new WebViewClientDemo());
		
		iv_back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NoticeDetailsActivity.this.finish();
					}
				});
	}
	
	private class WebViewClientDemo extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps navigation inside this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}
}
