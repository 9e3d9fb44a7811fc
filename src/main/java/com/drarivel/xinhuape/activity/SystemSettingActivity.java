/*
 * Settings menu screen. A single click handler sends each row to one of these actions: the
 * feedback screen, the about page in the in-app browser, a version check, a cache clear after
 * confirmation, or logout. The version check sends the installed versionName, and back() handles
 * the reply: state 1 passes the returned apk address to VersionUpdate, state 2 reports the app is
 * current, and any other state shows the server's message. Logout empties the stored account
 * preferences and starts LoginActivity in a fresh task.
 */
package com.drarivel.xinhuape.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.bean.UserInfo;
import com.drarivel.xinhuape.http.ResponseBean;
import com.drarivel.xinhuape.http.UrlConfig;
import com.drarivel.xinhuape.http.VolleyHelper;
import com.drarivel.xinhuape.http.VolleyMethod;
import com.drarivel.xinhuape.utils.SharedPreferenceUtil;
import com.drarivel.xinhuape.utils.StringUtil;
import com.drarivel.xinhuape.utils.ToastUtil;
import com.drarivel.xinhuape.utils.VersionUpdate;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;

/**
 * 系统设置
 */
public class SystemSettingActivity extends BaseActivity implements View.OnClickListener, VolleyHelper.ObserverCallBack{

	private RelativeLayout rl_tickling,rl_about,rl_updateVersion,rl_clearCache;
	private Button btn_exit;
	private ImageView iv_back;
	
	/**
	 * Shared by the feedback and logout branches of onClick.
	 */
	private Intent mIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_system_settting);
		init();
		initListener();
	}
	
	private void init(){
		rl_tickling = (RelativeLayout)findViewById(R.id.rl_tickling);
		rl_about = (RelativeLayout)findViewById(R.id.rl_about);
		rl_updateVersion = (RelativeLayout)findViewById(R.id.rl_update_version);
		rl_clearCache = (RelativeLayout)findViewById(R.id.rl_clearCache);
		btn_exit = (Button)findViewById(R.id.btn_exit);
		iv_back = (ImageView)findViewById(R.id.iv_back);
	}
	
	private void initListener(){
		rl_tickling.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		rl_updateVersion.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		rl_clearCache.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_tickling:
			mIntent = new Intent(SystemSettingActivity.this,SendAdviceActivity.class);
			this.startActivity(mIntent);
			break;
		case R.id.rl_update_version:
			//检测网络
			if(!StringUtil.isNetworkConnected(this)){
				ToastUtil.makeShortText(this, "网络未连接");
			}else{
				showWaitDialog();
				// Sends this app's versionName from getVersion, or an empty string if the lookup
				// failed.
				VolleyMethod.androidVersion(this, this, getVersion(), null);
			}
			break;
		case R.id.rl_about:
			// %1$s and %2$s fill in the user id and token as query parameters of the about page.
			String url = String.format("http://app.example/index.php?r=patriarch/user/aboutUs&id=%1$s&token=%2$s",UserInfo.getId(), UserInfo.getToken());
			Intent intent = new Intent(SystemSettingActivity.this,WebBrowserActivity.class);
			// Passes the page title and the built address to the browser screen under these extra
			// keys.
			intent.putExtra("action_key_title", "关于我们");
			intent.putExtra("action_key_url", url);
			startActivity(intent);
			break;
		case R.id.rl_clearCache:{
			// setCancelable(false) means the dialog can only be closed with a button, and only the
			// positive one clears anything.
			new android.app.AlertDialog.Builder(SystemSettingActivity.this).setMessage("清空后不可恢复，是否确认清空？").setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Clears the FinalBitmap image cache; the negative button closes the dialog
					// and does nothing else.
					FinalBitmap.create(SystemSettingActivity.this).clearCache();
					ToastUtil.makeShortText(SystemSettingActivity.this, "清除成功");
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
			break;
		case R.id.btn_exit:
			// Opens the "account_info" preference file and empties it, so the stored login data is
			// gone before the login screen opens.
			SharedPreferenceUtil sp = SharedPreferenceUtil.init(this, "account_info",Context.MODE_APPEND);
			sp.clear();
			mIntent = new Intent(this,LoginActivity.class);
			// NEW_TASK together with CLEAR_TASK finishes every activity in the current task, so
			// Back from the login screen cannot return here.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(mIntent);
			break;
			default:
				break;
		}
	}
	/**
	 * 获取版本号
	 * @return	当前应用的版本号
	 */
	private String getVersion() {
		// Looks up this package's own info; on NameNotFoundException it logs the error and falls
		// through to return "".
		PackageManager manager = getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public void back(String response, int flag, int requestCode, Object obj) {
		dismissDialog();
		// No flag check here; any response carrying this code is parsed.
		if(UrlConfig.CODE_USER_ANDROID_VERSION == requestCode){
			try {
				Bundle b = ResponseBean.parseAndroidVersion(response);
				int state = b.getInt("state");
				if(state == 1){
					b.getString("version");
					b.getString("apk");
					String apkUrl = b.getString("apk");
					VersionUpdate vu = new VersionUpdate(this,apkUrl);
					vu.check();
				}else if(state == 2){
					// State 2 means the server found no newer version.
					ToastUtil.makeShortText(this, "当前已是最新版本");
				}else{
					ToastUtil.makeShortText(this, b.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed reply shows a generic server-error toast.
				ToastUtil.makeShortText(this, "服务器出错！");
			}
		}
	}
}
