/*
 * Leave request form. The user picks a start date and an end date in a three-wheel picker dialog
 * and types a reason. submit checks the input, counts the days and sends the request through
 * VolleyMethod.attendance, with this activity as the callback. The reply comes back in back, which
 * closes the screen when state is 1 and otherwise shows the server's message; the wait dialog
 * shown before the request is dismissed there.
 */
package com.drarivel.xinhuape.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.bean.UserInfo;
import com.drarivel.xinhuape.http.ResponseBean;
import com.drarivel.xinhuape.http.UrlConfig;
import com.drarivel.xinhuape.http.VolleyHelper;
import com.drarivel.xinhuape.http.VolleyMethod;
import com.drarivel.xinhuape.timepicker.StrericWheelAdapter;
import com.drarivel.xinhuape.timepicker.WheelView;
import com.drarivel.xinhuape.utils.StringUtil;
import com.drarivel.xinhuape.utils.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;

/**
 * 请假：选择开始、结束日期，填写原因后提交
 */
public class AttendanceActivity extends BaseActivity implements View.OnClickListener,
		VolleyHelper.ObserverCallBack {

	/**
	 * Both stay empty until pickDate writes a "yyyy-MM-dd" string into them; submit parses them
	 * back with the same pattern.
	 */
	private TextView tv_date_start, tv_date_end;
	private EditText et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_attendance);
		tv_date_start = (TextView) findViewById(R.id.tv_date_start);
		tv_date_end = (TextView) findViewById(R.id.tv_date_end);
		et_content = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.rl_start_time).setOnClickListener(this);
		findViewById(R.id.rl_end_time).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_start_time:
			pickDate(tv_date_start);
			break;
		case R.id.rl_end_time:
			pickDate(tv_date_end);
			break;
		case R.id.btn_confirm:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		String start = tv_date_start.getText().toString();
		String end = tv_date_end.getText().toString();
		String content = et_content.getText().toString();
		// Checked in order start, end, reason, so only the first missing field gets a toast.
		if (TextUtils.isEmpty(start)) {
			ToastUtil.makeShortText(this, "请选择开始时间");
		} else if (TextUtils.isEmpty(end)) {
			ToastUtil.makeShortText(this, "请选择结束时间");
		} else if (TextUtils.isEmpty(content)) {
			ToastUtil.makeShortText(this, "请假原因不能为空");
		} else {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			long days;
			try {
				// Counts whole days inclusively: the millisecond gap is divided by one day
				// (86,400,000 ms), rounded, then one is added. The same day gives 0 + 1 = 1, and
				// an end three days later gives 3 + 1 = 4; rounding turns a 71- or 73-hour gap
				// into 3 days as well.
				days = Math.round((format.parse(end).getTime() - format.parse(start).getTime()) / 86400000.0) + 1;
			} catch (ParseException e) {
				e.printStackTrace();
				// An unparseable date ends the submit with no toast and no request.
				return;
			}
			// An end one day before the start gives -1 + 1 = 0, so any value below 1 means the end
			// comes first.
			if (days < 1) {
				ToastUtil.makeShortText(this, "结束时间不能早于开始时间");
			} else if (!StringUtil.isNetworkConnected(this)) {
				ToastUtil.makeShortText(this, "网络未连接");
			} else {
				showWaitDialog();
				// The day count goes out as a string; kid, cid and gid are read from UserInfo as
				// they were saved at login.
				VolleyMethod.attendance(this, this, start, end, days + "", UserInfo.getKid(),
						UserInfo.getCid(), UserInfo.getGid(), content, null);
			}
		}
	}

	/**
	 * 选择日期，选中后写入tv
	 */
	private void pickDate(final TextView tv) {
		View view = getLayoutInflater().inflate(R.layout.leave_time_picker, null);
		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		// Offers only last, this and next year; index 1 below selects this year.
		String[] yearContent = { (curYear - 1) + "", curYear + "", (curYear + 1) + "" };
		String[] monthContent = new String[12];
		for (int i = 0; i < 12; i++) {
			// Zero-padded so the picked values join into "yyyy-MM-dd", e.g. index 2 becomes "03".
			monthContent[i] = String.format("%02d", i + 1);
		}
		// Always 01 to 31 whatever the month; SimpleDateFormat is lenient by default, so a date
		// such as the 31st of a 30-day month parses as the first of the next month.
		String[] dayContent = new String[31];
		for (int i = 0; i < 31; i++) {
			dayContent[i] = String.format("%02d", i + 1);
		}
		final WheelView yearWheel = (WheelView) view.findViewById(R.id.yearwheel);
		final WheelView monthWheel = (WheelView) view.findViewById(R.id.monthwheel);
		final WheelView dayWheel = (WheelView) view.findViewById(R.id.daywheel);
		yearWheel.setAdapter(new StrericWheelAdapter(yearContent));
		yearWheel.setCurrentItem(1);
		monthWheel.setAdapter(new StrericWheelAdapter(monthContent));
		monthWheel.setCyclic(true);
		// Calendar.MONTH is zero-based and matches the array index directly; Calendar.DATE starts
		// at 1, hence the minus one below.
		monthWheel.setCurrentItem(c.get(Calendar.MONTH));
		dayWheel.setAdapter(new StrericWheelAdapter(dayContent));
		dayWheel.setCyclic(true);
		dayWheel.setCurrentItem(c.get(Calendar.DATE) - 1);

		new android.app.AlertDialog.Builder(this).setTitle("选取时间").setView(view)
				.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the OK button writes the date, so closing the dialog any other way
						// keeps the earlier value.
						tv.setText(yearWheel.getCurrentItemValue() + "-" + monthWheel.getCurrentItemValue()
								+ "-" + dayWheel.getCurrentItemValue());
					}
				}).show();
	}

	@Override
	public void back(String response, int flag, int requestCode, Object tag) {
		// Dismissed before the request code is checked, so any reply hides the spinner.
		dismissDialog();
		// 84: 请假请求
		if (requestCode == UrlConfig.CODE_USER_ATTENDANCE) {
			try {
				Bundle bundle = ResponseBean.parseBase(response);
				if (bundle.getInt("state") == 1) {
					ToastUtil.makeShortText(this, "提交成功");
					finish();
				} else {
					ToastUtil.makeShortText(this, bundle.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
