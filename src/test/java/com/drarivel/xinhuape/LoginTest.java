/*
 * Drives the login screen, its password recovery dialog and the main screen's tabs, checking what
 * each action starts, stores and shows as a toast. The login helper fills both fields and clicks
 * the button. runService then runs the queued request by hand, because Robolectric only records
 * startService calls. So each test follows a fixed order: act on the screen, run the service once
 * per queued request, then waitFor the visible result. PHONE is the single account used, and
 * password(PHONE) is the value that must change once recovery succeeds.
 */
package com.drarivel.xinhuape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TabHost;

import com.drarivel.xinhuape.activity.LoginActivity;
import com.drarivel.xinhuape.activity.MainActivity;
import com.drarivel.xinhuape.activity.ParentingActivity;
import com.drarivel.xinhuape.bean.UserInfo;
import com.drarivel.xinhuape.fragment.CircleFragment;
import com.drarivel.xinhuape.fragment.FindFragment;
import com.drarivel.xinhuape.fragment.MeFragment;
import com.drarivel.xinhuape.fragment.MessageFragment;
import com.drarivel.xinhuape.fragment.SchoolFragment;
import com.drarivel.xinhuape.http.PoCService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestBase {
	private static final String PHONE = "13800000001";

	/**
	 * setup takes the activity through create, start and resume before the fields are typed into.
	 * Clicking only queues a request, so the caller decides when, and how many times, runService
	 * is called.
	 */
	private LoginActivity login(String phone, String pwd) throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_phoneNum)).setText(phone);
		((EditText) a.findViewById(R.id.et_psw)).setText(pwd);
		a.findViewById(R.id.btn_login).performClick();
		return a;
	}

	/** Plays the system's part: runs the request service that the screen started. */
	private void runService() {
		// getNextStartedService removes the oldest recorded intent, so each call handles exactly
		// one queued request, oldest first.
		Intent i = shadowOf(app).getNextStartedService();
		// Creates the service and then delivers the intent with flags 0 and start id 1, the order
		// the system would use.
		Robolectric.buildService(PoCService.class, i).create().startCommand(0, 1);
	}

	@Test
	public void loginOpensMainScreenAndStoresUser() throws Exception {
		LoginActivity a = login(PHONE, password(PHONE));
		runService();
		// The screen finishes only after the login reply is handled, so waiting on isFinishing
		// also waits for the response.
		waitFor(() -> a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The main screen must be started with CLEAR_TASK so that it replaces the login screen in
		// the task rather than stacking on it.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals(PHONE, app.getSharedPreferences("login_sp", Context.MODE_PRIVATE).getString("phone", ""));
		assertFalse(UserInfo.getToken().isEmpty());
		assertEquals(password(PHONE), app.getSharedPreferences("account_info", Context.MODE_PRIVATE).getString("pwd", ""));
		// A second login screen must prefill the phone number from the value just saved in
		// login_sp.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(PHONE, ((EditText) again.findViewById(R.id.et_phoneNum)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		LoginActivity a = login(PHONE, "wrong-password");
		runService();
		// Any toast counts here; the screen must stay open and start nothing.
		waitFor(() -> toast() != null);
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void correctedPasswordIsSentWhileTheFirstTryRuns() throws Exception {
		// Both clicks happen before any service runs, so two requests are queued. The first
		// runService handles the wrong password and the second the corrected one. Finishing proves
		// the second request read the field's new text.
		LoginActivity a = login(PHONE, "wrong-password");
		((EditText) a.findViewById(R.id.et_psw)).setText(password(PHONE));
		a.findViewById(R.id.btn_login).performClick();
		runService();
		runService();
		waitFor(() -> a.isFinishing());
	}

	@Test
	public void failedLoginIsReportedAndCanBeTriedAgain() throws Exception {
		// With the server stopped the request fails. The button must still queue a new request
		// afterwards, so a failed login does not leave the screen stuck.
		server.stop();
		LoginActivity a = login(PHONE, password(PHONE));
		runService();
		waitFor(() -> "请检查网络连接".equals(toast()));
		a.findViewById(R.id.btn_login).performClick();
		assertNotNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void emptyFieldsAreRefusedBeforeAnyRequest() throws Exception {
		// No runService call is needed: both refusals show their toast synchronously. The final
		// null proves that neither attempt queued a request.
		login("", "x");
		assertEquals("请输入手机号", toast());
		login(PHONE, "");
		assertEquals("请输入密码", toast());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void recoverySetsNewPasswordOnlyWithIssuedCode() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.tv_forgot_psw).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_phone)).setText(PHONE);
		d.findViewById(R.id.tv_getcode).performClick();
		runService();
		waitFor(() -> "验证码已发送".equals(toast()));
		String code;
		synchronized (server) {
			// The code that was issued is read from the server's codes table under the server
			// object's lock.
			code = server.store().getJSONObject("codes").getString(PHONE);
		}
		((EditText) d.findViewById(R.id.et_psw)).setText("newpass1");
		((EditText) d.findViewById(R.id.et_rancode)).setText(code.equals("000000") ? "111111" : "000000");
		d.findViewById(R.id.btn_confirm).performClick();
		runService();
		// Waits for the toast to change from the sent message, which marks the rejection reply.
		// The dialog must stay open and the password must stay unchanged.
		waitFor(() -> !"验证码已发送".equals(toast()));
		assertTrue(d.isShowing());
		assertFalse(password(PHONE).equals("newpass1"));

		((EditText) d.findViewById(R.id.et_rancode)).setText(code);
		d.findViewById(R.id.btn_confirm).performClick();
		runService();
		// Only the issued code closes the dialog and sets the new password.
		waitFor(() -> !d.isShowing());
		assertEquals("newpass1", password(PHONE));
	}

	@Test
	public void mainScreenSwitchesTabs() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabs = (TabHost) m.findViewById(android.R.id.tabhost);
		Class<?>[] expected = { SchoolFragment.class, CircleFragment.class, FindFragment.class,
				MessageFragment.class, MeFragment.class };
		// Walks the tabs from last to first, so that every setCurrentTab, including the final one
		// for tab 0, is a real change. executePendingTransactions applies the fragment switch at
		// once, and each fragment is looked up by its index as tag.
		for (int i = expected.length - 1; i >= 0; i--) {
			tabs.setCurrentTab(i);
			m.getSupportFragmentManager().executePendingTransactions();
			Fragment shown = m.getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
			assertTrue(shown.isVisible());
			assertEquals(expected[i], shown.getClass());
		}
		// Tab 2 holds the rl_package row, which must open ParentingActivity.
		tabs.setCurrentTab(2);
		m.findViewById(R.id.rl_package).performClick();
		assertEquals(ParentingActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}
}
