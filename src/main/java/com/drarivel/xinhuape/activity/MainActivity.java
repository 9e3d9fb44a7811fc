/*
 * Main screen with five tabs, each backed by a fragment. The TabHost supplies only the indicators:
 * each tab's content is an empty placeholder View, and onTabChanged swaps the matching fragment
 * into realtabcontent. Tab tags are the index strings "0" to "4", which onTabChanged parses
 * straight into an index, so INDICATORS and fragments must stay in the same order.
 */
package com.drarivel.xinhuape.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.fragment.CircleFragment;
import com.drarivel.xinhuape.fragment.FindFragment;
import com.drarivel.xinhuape.fragment.MeFragment;
import com.drarivel.xinhuape.fragment.MessageFragment;
import com.drarivel.xinhuape.fragment.SchoolFragment;

/**
 * 主界面:学校、圈子、发现、消息、我的 五个标签
 */
public class MainActivity extends FragmentActivity implements OnTabChangeListener, TabContentFactory {
	private static final int[] INDICATORS = { R.layout.indicator_school, R.layout.indicator_circle,
			R.layout.indicator_find, R.layout.indicator_msg, R.layout.indicator_me };
	/**
	 * Created with the activity; each is added on its first selection and afterwards only hidden
	 * or shown, so its state is kept between tab switches.
	 */
	private final Fragment[] fragments = { new SchoolFragment(), new CircleFragment(), new FindFragment(),
			new MessageFragment(), new MeFragment() };
	private TabHost tabHost;
	private Fragment current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < INDICATORS.length; i++) {
			tabHost.addTab(tabHost.newTabSpec(String.valueOf(i))
					.setIndicator(inflater.inflate(INDICATORS[i], null)).setContent(this));
		}
		tabHost.setOnTabChangedListener(this);
		// Shows the first tab's fragment by calling the listener directly with tag "0".
		onTabChanged("0");
	}

	@Override
	public View createTabContent(String tag) {
		// A blank View, because the real content is the fragment placed by onTabChanged.
		return new View(this);
	}

	@Override
	public void onTabChanged(String tabId) {
		Fragment f = fragments[Integer.parseInt(tabId)];
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Hiding the previous fragment and showing or adding the new one happen in a single
		// transaction.
		if (current != null) {
			ft.hide(current);
		}
		// A fragment is added only once, tagged with its tab id; every later selection just shows
		// it.
		if (f.isAdded()) {
			ft.show(f);
		} else {
			ft.add(R.id.realtabcontent, f, tabId);
		}
		ft.commit();
		current = f;
	}
}
