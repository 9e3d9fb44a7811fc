package com.drarivel.xinhuape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.AbsListView;

import apistub.ApiServer;

import com.drarivel.xinhuape.activity.LoginActivity;
import com.drarivel.xinhuape.http.PoCRequestManager;
import com.drarivel.xinhuape.http.ResponseBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the API stand-in for each test and points the app at it through the proxy settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ApiServer server;
	protected Application app;
	private NetworkInfo network;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start(new File("stubs/apistub/data.json"));
		// These proxy properties are JVM-wide. Every plain-HTTP URL the app or a test opens
		// therefore goes to this server, whatever host the URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		app = RuntimeEnvironment.getApplication();
		// Clears the cached static instance, so each test builds a new request manager rather than
		// reusing one from an earlier test.
		Field f = PoCRequestManager.class.getDeclaredField("sInstance");
		f.setAccessible(true);
		f.set(null, null);
		LoginActivity.saveUser(app, new Bundle());
	}

	/** Closes the dialogs a test leaves open, so a late result cannot close them in the next test. */
	@After
	public void stopServer() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				d.dismiss();
			}
		}
		server.stop();
	}

	/** The state after a real login of the parent with this phone. */
	protected void loginAs(String phone) throws Exception {
		// This host name is never resolved: the proxy settings send the request to the local
		// server.
		String url = "http://service.example/index.php?r=patriarch/user/login&phone=" + phone
				+ "&password=" + URLEncoder.encode(password(phone), "UTF-8");
		try (InputStream in = new URL(url).openStream()) {
			// The \A delimiter makes next() return the whole body as one token.
			LoginActivity.saveUser(app, ResponseBean.parseLogin(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
		}
	}

	/** The stored password of the account with this phone. */
	protected String password(String phone) throws Exception {
		// Every read or write of the store in these tests holds the server's lock.
		synchronized (server) {
			// Searches every array in the store, so the account may sit in any table. The first
			// entry with this phone and a password wins.
			for (Iterator<String> it = server.store().keys(); it.hasNext();) {
				JSONArray a = server.store().optJSONArray(it.next());
				for (int i = 0; a != null && i < a.length(); i++) {
					JSONObject o = a.optJSONObject(i);
					if (o != null && phone.equals(o.optString("phone")) && o.has("password")) {
						return o.getString("password");
					}
				}
			}
		}
		throw new AssertionError("no account " + phone);
	}

	/**
	 * Polls up to 500 times, 20 ms apart (about 10 s). The main looper runs before each check, so
	 * results posted from other threads get delivered.
	 */
	protected void waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met");
	}

	/**
	 * Runs the main looper 25 times, 20 ms apart (about 0.5 s). Use it when a test checks that
	 * nothing happened and has no condition to wait for.
	 */
	protected void idle() throws InterruptedException {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A pull-down released on the list: the refreshing state, then the screen's refresh listener. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static void pull(PullToRefreshBase p) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		p.setRefreshing(false);
		((PullToRefreshBase.OnRefreshListener) f.get(p)).onRefresh(p);
	}

	/** The list scrolled to its last row and come to rest, which asks the screen for the next page. */
	protected static void scrollToEnd(PullToRefreshListView p) {
		int n = p.getRefreshableView().getCount();
		// First visible row 0 and a visible count equal to the total count tell the list that its
		// last row is showing.
		p.onScroll(p.getRefreshableView(), 0, n, n);
		p.onScrollStateChanged(p.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Takes the phone's network connection away, or gives it back. */
	protected void setConnected(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!connected) {
			// Remembers the network before removing it so that true can restore it. Calling true
			// without an earlier false sets null and leaves the phone offline.
			network = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(connected ? network : null);
	}

	/** Reaches the list's end once offline and once with a session the server no longer knows; neither may cost a page. */
	protected void reachEndOfflineAndWithLostSession(PullToRefreshListView ptr) throws Exception {
		setConnected(false);
		scrollToEnd(ptr);
		// The offline refusal is shown at once, so no wait is needed; the session failure below
		// needs a server round trip.
		assertEquals("网络未连接", toast());
		setConnected(true);
		Object sessions;
		synchronized (server) {
			// An empty sessions table makes the current token unknown to the server. The old table
			// is put back afterwards so later requests in the test succeed.
			sessions = server.store().remove("sessions");
			server.store().put("sessions", new JSONObject());
		}
		scrollToEnd(ptr);
		waitFor(() -> "登录失效,请重新登录".equals(toast()));
		synchronized (server) {
			server.store().put("sessions", sessions);
		}
	}
}
