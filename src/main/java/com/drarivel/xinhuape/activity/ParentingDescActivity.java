/*
 * Shows one parenting article: a WebView loads the article page from a server address built from
 * the logged-in user's id and token and the parenting_id intent extra, while the comment list,
 * like count and like state come from separate VolleyMethod requests. Each request shows a wait
 * dialog first, and all replies arrive in back(), which dismisses it and picks a branch by
 * requestCode. The islove field links the pieces: the list reply sets it, like and unlike replies
 * flip it, and onClick reads it to choose whether a tap on the praise area likes or unlikes. A
 * successful comment post triggers a fresh list request, so the new comment appears without
 * reopening the page.
 */
package com.drarivel.xinhuape.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.bean.UserInfo;
import com.drarivel.xinhuape.http.ResponseBean;
import com.drarivel.xinhuape.http.UrlConfig;
import com.drarivel.xinhuape.http.VolleyHelper;
import com.drarivel.xinhuape.http.VolleyMethod;
import com.drarivel.xinhuape.utils.FinalBitmapUtil;
import com.drarivel.xinhuape.utils.StringUtil;
import com.drarivel.xinhuape.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

/**
 * ClassName: 育儿大观园详情页<br>
 *
 */
public class ParentingDescActivity extends BaseActivity implements
		View.OnClickListener, VolleyHelper.ObserverCallBack {

	public static final String URL = "url";
	private EditText et_content;
	private Button btn_send;
	private ImageView iv_back;
	private FinalBitmapUtil fb;
	private WebView webView;
	private ImageView iv_good;
	private LinearLayout ll_praise;
	private String url = "";
	/**
	 * Like state from the server, where "1" means liked; it is null until the list reply arrives,
	 * and any value other than "1", null included, makes a praise tap send a like request.
	 */
	private String islove;
	private TextView tv_good;
	/**
	 * Page sent with every comment-list request; nothing here changes it, so each load and reload
	 * fetches page 1.
	 */
	private int page = 1;
	private TextView tv_titile;

	private String parenting_id; // 育儿ID

	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_parenting_desc);

		mInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

		// Article id from the starting intent; it goes into the page URL and into every list,
		// comment, like and unlike request.
		parenting_id = getIntent().getStringExtra("parenting_id");

		title = getIntent().getStringExtra("title");

		url = "http://app-server.example/index.php?r=patriarch/discover/parentingDetail&id=" + UserInfo.getId()
				+ "&token=" + UserInfo.getToken() + "&parenting_id="
				+ parenting_id;

		// The URL must be built before init() because init() loads it into the WebView.
		init();

		// Runs after init() because the listeners attach to views that init() looks up.
		initListener();

		initData();

	}

	private void initListener() {
		btn_send.setOnClickListener(this);
		ll_praise.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	/**
	 * When offline it only shows a toast, so the article page still loads but the comment list and
	 * like count are never filled.
	 */
	private void initData() {

		if (!StringUtil.isNetworkConnected(this)) {
			ToastUtil.makeShortText(this, "网络未连接");
			return;
		}

		// back() dismisses this dialog at its start, whatever the reply.
		showWaitDialog();
		VolleyMethod.disCommList(this, this, parenting_id,
				String.valueOf(page), null);

	}

	private void init() {

		fb = FinalBitmapUtil.create(this);

		webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl(url);
		// Link taps inside the page are then handled by WebViewClientDemo.
		webView.setWebViewClient(new WebViewClientDemo());
		iv_back = (ImageView) findViewById(R.id.iv_back);

		tv_titile = (TextView) findViewById(R.id.tv_titile);
		tv_titile.setText(title);

		ll_comment_container = (LinearLayout) findViewById(R.id.ll_comment_container);

		ll_praise = (LinearLayout) findViewById(R.id.ll_praise);

		iv_good = (ImageView) findViewById(R.id.iv_praise);
		tv_good = (TextView) findViewById(R.id.tv_praisenum);

		btn_send = (Button) findViewById(R.id.btn_send);
		et_content = (EditText) findViewById(R.id.et_comment);

	}

	private LayoutInflater mInflater;
	private LinearLayout ll_comment_container;

	// 添加评论View
	private void addCommentView(ArrayList<Map<String, String>> data) {

		// Old rows are removed first, so each call replaces the list instead of appending; the
		// reload after posting redraws every comment.
		ll_comment_container.removeAllViews();

		for (int i = 0; i < data.size(); i++) {

			Map<String, String> map = data.get(i);

			// Each row fills the container's width and wraps its height; the params are set by
			// hand because the row is inflated without a parent.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			View view = mInflater.inflate(R.layout.item_comment, null);

			view.setLayoutParams(lp);
			// 赋值
			ImageView iv_headpic = (ImageView) view
					.findViewById(R.id.iv_headpic);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_time = (TextView) view
					.findViewById(R.id.tv_comment_time);
			TextView tv_comment = (TextView) view.findViewById(R.id.tv_comment);
			TextView tv_line = (TextView) view.findViewById(R.id.tv_diver_line);

			if (data == null || data.size() <= 0) {
				return;
			}
			// Only the last row hides its divider: with three comments, rows 0 and 1 show it and
			// row 2 does not.
			if (i == (data.size() - 1)) {
				tv_line.setVisibility(View.GONE);
			} else {
				tv_line.setVisibility(View.VISIBLE);
			}

			// The map's logo value is appended to the server host to form the avatar address.
			fb.displayForPicture(iv_headpic, "http://app-server.example/" + map.get("logo"));
			tv_name.setText(map.get("name"));
			tv_time.setText(map.get("time"));
			tv_comment.setText(map.get("content"));

			ll_comment_container.addView(view);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// 返回
			finish();
			break;
		case R.id.btn_send:

			if (!StringUtil.isNetworkConnected(this)) {
				ToastUtil.makeShortText(this, "网络未连接");
				return;
			}

			// Trimming means a comment of only spaces counts as empty and is not sent.
			String content = et_content.getText().toString().trim();
			if (StringUtil.isEmpty(content)) {
				ToastUtil.makeShortText(this, "评论内容不能为空");
				return;
			}

			// 发送评论
			showWaitDialog();
			VolleyMethod.disComm(this, this, parenting_id, content, null);

			break;
		case R.id.ll_praise:
			// 点赞
			if ("1".equals(islove)) {
				// 取消点赞

				if (!StringUtil.isNetworkConnected(this)) {
					ToastUtil.makeShortText(this, "网络未连接");
					return;
				}
				// islove is "1" here, so this tap withdraws the like.
				showWaitDialog();
				VolleyMethod.disSetUnLove(this, this, parenting_id, null);

			} else {
				// 点赞

				if (!StringUtil.isNetworkConnected(this)) {
					ToastUtil.makeShortText(this, "网络未连接");
					return;
				}
				// Any other islove value, including null before the list arrives, sends a like.
				showWaitDialog();
				VolleyMethod.disSetLove(this, this, parenting_id, null);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void back(String response, int flag, int requestCode, Object obj) {
		dismissDialog();
		// Replies are handled only when flag is -1; any other flag just closes the dialog.
		if (flag == -1) {
			if (requestCode == UrlConfig.CODE_DISCOVER_COMMENTLIST) {
				// 育儿评论列表
				try {
					Bundle bundle = ResponseBean.parseDiscoverCommList(response);
					int state = bundle.getInt("state");
					// state 1 is success; any other state shows the server's message as a toast.
					if (state == 1) {
						// 成功
						tv_good.setText(bundle.getString("love_nums"));

						islove = bundle.getString("is_love");
						// 点赞状态

						if ("1".equals(islove)) {
							// The icon is disabled while liked; the click listener sits on
							// ll_praise, not on this icon.
							iv_good.setEnabled(false);
						} else {
							iv_good.setEnabled(true);
						}

						@SuppressWarnings("unchecked")
						ArrayList<Map<String, String>> data = (ArrayList<Map<String, String>>) bundle
								.getSerializable("list");
						// An empty or missing list leaves the comments already shown in place.
						if (data != null && data.size() > 0) {
							addCommentView(data);

						}

					} else {
						ToastUtil
								.makeShortText(this, bundle.getString("message"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (requestCode == UrlConfig.CODE_DISCOVER_SETLOVE) {
				// 育儿点赞
				try {
					// Like, unlike and comment replies use the same parser as the list, but only
					// state and message are read.
					Bundle bundle = ResponseBean.parseDiscoverCommList(response);
					int state = bundle.getInt("state");
					if (state == 1) {
						// 成功

						islove = "1";

						// 点赞状态

						if ("1".equals(islove)) {
							// After this, the shown count is raised by one from its own text
							// rather than re-fetched, so 12 becomes 13.
							iv_good.setEnabled(false);
						} else {
							iv_good.setEnabled(true);
						}

						// 更新赞
						tv_good.setText((Integer.parseInt(tv_good.getText()
								.toString()) + 1) + "");
						ToastUtil.makeShortText(this, "点赞成功");

					} else {
						ToastUtil
								.makeShortText(this, bundle.getString("message"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (requestCode == UrlConfig.CODE_DISCOVER_UNSETLOVE) {
				// 育儿取消点赞
				try {
					Bundle bundle = ResponseBean.parseDiscoverCommList(response);
					int state = bundle.getInt("state");
					if (state == 1) {
						// 成功

						islove = "0";

						// 点赞状态

						if ("1".equals(islove)) {
							// Likewise the shown count drops by one locally, so 13 becomes 12.
							iv_good.setEnabled(false);
						} else {
							iv_good.setEnabled(true);
						}
						// 更新赞
						tv_good.setText((Integer.parseInt(tv_good.getText()
								.toString()) - 1) + "");
						ToastUtil.makeShortText(this, "取消成功");

					} else {
						ToastUtil
								.makeShortText(this, bundle.getString("message"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (requestCode == UrlConfig.CODE_DISCOVER_SETCOMMENT) {
				// 育儿评论
				try {
					Bundle bundle = ResponseBean.parseDiscoverCommList(response);
					int state = bundle.getInt("state");
					if (state == 1) {
						// 成功

						if (!StringUtil.isNetworkConnected(ParentingDescActivity.this)) {
							ToastUtil.makeShortText(ParentingDescActivity.this, "网络未连接");
						} else {
							showWaitDialog();
							VolleyMethod.disCommList(this, this, parenting_id,
									String.valueOf(page), null);
						}

						// The input is cleared on success even when the reload could not be sent
						// for lack of network.
						et_content.getText().clear();
						ToastUtil.makeShortText(this, "评论成功");

					} else {
						ToastUtil
								.makeShortText(this, bundle.getString("message"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Keeps link navigation in this WebView: each tapped URL is loaded here, and returning true
	 * tells the WebView the load is already handled.
	 */
	private class WebViewClientDemo extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 如果不需要其他对点击链接事件的处理返回true，否则返回false
			view.loadUrl(url);
			return true;
		}
	}
}
