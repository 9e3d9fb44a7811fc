/*
 * Lets the user view and change their profile: on create it fetches user info and shows the
 * avatar, appellation and birthday, then offers an appellation chosen from a fixed list, a
 * birthday picked on three wheels, a new avatar, or a move to the password screen. Changing the
 * avatar runs in stages: ModifyHeadPicActivity returns a local path, UploadImageUtil uploads it
 * and calls onResultListener, which then sends VolleyMethod.resetLogo. Every server reply reaches
 * back(), which matches requestCode against the UrlConfig codes and, on state 1, updates the
 * screen; for the reset requests it also stores the String in obj in UserInfo and saves it.
 * initContent must run before any birthday picker opens, since it builds the arrays the wheels
 * use.
 */
package com.drarivel.xinhuape.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.bean.UserInfo;
import com.drarivel.xinhuape.http.ResponseBean;
import com.drarivel.xinhuape.http.UrlConfig;
import com.drarivel.xinhuape.http.VolleyHelper;
import com.drarivel.xinhuape.http.VolleyMethod;
import com.drarivel.xinhuape.myview.SpinnerListDialog;
import com.drarivel.xinhuape.timepicker.StrericWheelAdapter;
import com.drarivel.xinhuape.timepicker.WheelView;
import com.drarivel.xinhuape.utils.StringUtil;
import com.drarivel.xinhuape.utils.ToastUtil;
import com.drarivel.xinhuape.utils.UploadImageUtil;
import com.drarivel.xinhuape.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;

/**
 * ClassName:个人设置<br>
 *
 */
public class PersonSetttingActivity extends BaseActivity implements
		View.OnClickListener, VolleyHelper.ObserverCallBack, UploadImageUtil.OnUploadFileForResultListener {

	private ImageView iv_back, iv_headpic;
	private RelativeLayout rl_headpic, rl_name, rl_birth, rl_modifypsw;

	private TextView tv_Name, tv_birth;

	/**
	 * Reused for both screens this activity starts.
	 */
	private Intent mIntent;

	/**
	 * Request code for the avatar screen; onActivityResult matches it to start the upload.
	 */
	private static final int MODIFY_HEAD_PIC = 100;

	private UploadImageUtil uploadImage;

	private FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_person_setting);

		// Runs first so the year, month and day arrays exist before the birthday picker can be
		// opened.
		initContent();
		init();

		initListener();

		// Offline, the screen keeps the layout's default texts and no info request is made.
		if (!StringUtil.isNetworkConnected(this)) {
			ToastUtil.makeShortText(this, "网络未连接");
			return;
		} else {
			showWaitDialog();
			// The reply reaches back(), where the CODE_USER_GETUSERINFO branch fills the avatar,
			// name and birthday.
			VolleyMethod.getUserInfo(this, this, null);
		}

	}

	private void init() {
		uploadImage = new UploadImageUtil();
		uploadImage.setListener(this);

		fb = FinalBitmap.create(this);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_headpic = (RelativeLayout) findViewById(R.id.rl_modify_headpic);
		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		rl_birth = (RelativeLayout) findViewById(R.id.rl_birth);
		rl_modifypsw = (RelativeLayout) findViewById(R.id.rl_modify_psw);

		tv_Name = (TextView) findViewById(R.id.tv_name);
		tv_birth = (TextView) findViewById(R.id.tv_birth);
		iv_headpic = (ImageView) findViewById(R.id.iv_headpic);

		// The choices shown by the appellation dialog; the list field is declared at the end of
		// the class and filled only here.
		list.add("爸爸");
		list.add("妈妈");
		list.add("爷爷");
		list.add("奶奶");
		list.add("姥爷");
		list.add("姥姥");
		list.add("亲属");

	}

	private void initListener() {
		iv_back.setOnClickListener(this);
		rl_headpic.setOnClickListener(this);
		rl_birth.setOnClickListener(this);
		rl_name.setOnClickListener(this);
		rl_modifypsw.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_modify_headpic:
			// 修改头像
			mIntent = new Intent(this, ModifyHeadPicActivity.class);
			// The picked image comes back through onActivityResult under MODIFY_HEAD_PIC.
			startActivityForResult(mIntent, MODIFY_HEAD_PIC);
			break;
		case R.id.rl_name:
			// 称谓设置
			SpinnerListDialog.ShowDialogSpinner(this, list,
					new SpinnerListDialog.ShowSpinner() {

						@Override
						public void enter(String txt) {

							// The chosen text fills both trailing arguments; on success back()
							// casts obj to a String for tv_Name and UserInfo.
							showWaitDialog();
							VolleyMethod.resetAppellation(
									PersonSetttingActivity.this,
									PersonSetttingActivity.this, txt, txt);

						}
					});
			break;
		case R.id.rl_birth:
			// 修改生日
			showBirthdayPicker();
			break;

		case R.id.rl_modify_psw:
			// 修改密码
			mIntent = new Intent(PersonSetttingActivity.this,
					ModifyPswActivity.class);
			startActivity(mIntent);
			break;

		default:
			break;
		}
	}

	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	/**
	 * Earliest year offered: year wheel index 0 is 1970, and each later index adds one year.
	 */
	private int minYear = 1970;

	private int fontSize = 13;

	private String[] yearContent = null;
	private String[] monthContent = null;
	private String[] dayContent = null;
	private String[] hourContent = null;
	private String[] minuteContent = null;
	private String[] secondContent = null;

	/**
	 * Opens a dialog with year, month and day wheels preset to today, and on confirm sends the
	 * picked date. The wheels are cyclic, so scrolling past either end wraps around.
	 */
	private void showBirthdayPicker() {

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.birth_time_picker, null);
		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;// 通过Calendar算出的月数要+1
		int curDate = c.get(Calendar.DATE);

		yearWheel = (WheelView) view.findViewById(R.id.yearwheel);
		monthWheel = (WheelView) view.findViewById(R.id.monthwheel);
		dayWheel = (WheelView) view.findViewById(R.id.daywheel);

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(PersonSetttingActivity.this);
		builder.setView(view);

		yearWheel.setAdapter(new StrericWheelAdapter(yearContent));
		// The index is offset by minYear, and yearContent ends at the current year, so this
		// preselects its last entry.
		yearWheel.setCurrentItem(curYear - minYear);
		yearWheel.setCyclic(true);// 可循环滚动
		yearWheel.setInterpolator(new AnticipateOvershootInterpolator());

		monthWheel.setAdapter(new StrericWheelAdapter(monthContent));
		monthWheel.setCurrentItem(curMonth - 1);// 初始化时显示当前月份
		monthWheel.setCyclic(true);
		monthWheel.setInterpolator(new AnticipateOvershootInterpolator());

		dayWheel.setAdapter(new StrericWheelAdapter(dayContent));
		// Day 1 is at index 0; the day list always has 31 entries, whatever month is picked.
		dayWheel.setCurrentItem(curDate - 1);
		dayWheel.setCyclic(true);
		dayWheel.setInterpolator(new AnticipateOvershootInterpolator());
		builder.setTitle("选取时间");
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Joins the three wheel values with hyphens: year 1970, month "03" and day "05"
				// give "1970-03-05".
				StringBuffer sb = new StringBuffer();
				sb.append(yearWheel.getCurrentItemValue()).append("-")
						.append(monthWheel.getCurrentItemValue()).append("-")
						.append(dayWheel.getCurrentItemValue());
				dialog.cancel();

				showWaitDialog();
				// As with the appellation, the date string fills both trailing arguments, and
				// back() shows and stores obj on success.
				VolleyMethod.resetBirthday(PersonSetttingActivity.this,
						PersonSetttingActivity.this, sb.toString(),
						sb.toString());

			}
		});
		builder.show();
	}

	public void initContent() {
		// One entry per year from minYear through the current year inclusive, hence the +1.
		yearContent = new String[Calendar.getInstance().get(Calendar.YEAR) - minYear + 1];
		for (int i = 0; i < yearContent.length; i++) {
			yearContent[i] = String.valueOf(i + minYear);
		}
		monthContent = new String[12];
		for (int i = 0; i < 12; i++) {
			monthContent[i] = String.valueOf(i + 1);
			// Single digits get a leading zero, so months read "01" to "12"; the day loop below
			// pads the same way.
			if (monthContent[i].length() < 2) {
				monthContent[i] = "0" + monthContent[i];
			}
		}
		dayContent = new String[31];
		for (int i = 0; i < 31; i++) {
			dayContent[i] = String.valueOf(i + 1);
			if (dayContent[i].length() < 2) {
				dayContent[i] = "0" + dayContent[i];
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result goes on; a cancelled picker leaves the avatar unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case MODIFY_HEAD_PIC:
				// 修改头像

				showWaitDialog();

				// The avatar screen hands back a local file path under the "headpic" extra, and it
				// is uploaded as an avatar.
				String path = data.getStringExtra("headpic");
				uploadImage.uploadBg(this, new File(path), path,
						UploadImageUtil.TYPE_AVATAR);

				break;

			default:
				break;
			}
		}

	}

	@Override
	public void back(String response, int flag, int requestCode, Object obj) {
		// The wait dialog closes on every reply; flag is not read here, so each reply is parsed by
		// requestCode.
		dismissDialog();
		if (requestCode == UrlConfig.CODE_USER_GETUSERINFO) {
			// 获取用户信息
			try {
				Bundle bundle = ResponseBean.parseGetUserInfo(response);
				int state = bundle.getInt("state");
				if (state == 1) {
					// 成功
					bundle.getString("id");
					String logo = bundle.getString("logo");
					String appellation = bundle.getString("appellation");
					String birthday = bundle.getString("birthday");

					fb.display(iv_headpic, Utils.getLogo(logo));
					tv_Name.setText(appellation);
					tv_birth.setText(birthday);

				} else {
					ToastUtil.makeShortText(this, bundle.getString("message"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (requestCode == UrlConfig.CODE_USER_RESETLOGO) {
			// 修改头像
			try {
				Bundle bundle = ResponseBean.parseBase(response);
				int state = bundle.getInt("state");
				if (state == 1) {
					// 成功
					ToastUtil.makeShortText(this, "修改成功");
					// On success obj, cast to a String, becomes the stored logo and saveUserinfo
					// persists it.
					UserInfo.setLogo((String) obj);
					UserInfo.saveUserinfo(this);

				} else {
					ToastUtil.makeShortText(this, bundle.getString("message"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (requestCode == UrlConfig.CODE_USER_RESETAPPELLATIION) {
			// 修改称谓
			try {

				Bundle bundle = ResponseBean.parseBase(response);
				int state = bundle.getInt("state");
				if (state == 1) {
					// 成功
					tv_Name.setText((String) obj);
					UserInfo.setAppellation((String) obj);
					UserInfo.saveUserinfo(this);
				} else {
					ToastUtil.makeShortText(this, bundle.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (requestCode == UrlConfig.CODE_USER_RESETBIRTHDAY) {
			// 修改生日
			try {

				Bundle bundle = ResponseBean.parseBase(response);
				int state = bundle.getInt("state");
				if (state == 1) {
					// 成功
					tv_birth.setText((String) obj);
					UserInfo.setBirthday((String) obj);
					UserInfo.saveUserinfo(this);

				} else {
					ToastUtil.makeShortText(this, bundle.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Upload callback: only when the upload succeeded and result_code is 1 does it refresh the
	 * avatar and tell the server the new logo; any other outcome just closes the dialog.
	 */
	@Override
	public void onResultListener(boolean isUploadSuccess, int result_code,
			String id, String message, final String imagePath, final String path) {
		dismissDialog();

		if (isUploadSuccess) {
			// 上传图片成功
			if (result_code == 1) {
				// runOnUiThread keeps the view updates and the dialog on the main thread, whatever
				// thread the callback arrives on.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The bitmap cache is cleared first so the avatar is redrawn from
						// imagePath instead of from a cached picture.
						fb.clearCache();
						fb.display(iv_headpic, imagePath);

						showWaitDialog();
						// path is sent as the new logo, and back() stores it in UserInfo once the
						// server answers with state 1.
						VolleyMethod.resetLogo(PersonSetttingActivity.this,
								PersonSetttingActivity.this, path, path);
					}
				});
			}

		}

	}

	/**
	 * Appellation options for the spinner dialog, filled in init().
	 */
	private ArrayList<String> list = new ArrayList<String>();

}
