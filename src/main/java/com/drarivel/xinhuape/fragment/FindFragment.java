/*
 * Builds the find screen once, keeps it in rootView and hands the same view back on later
 * onCreateView calls. The fragment is the click listener for both rows, and each row opens its own
 * activity.
 */
package com.drarivel.xinhuape.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.activity.ActivityAreaActivity;
import com.drarivel.xinhuape.activity.ParentingActivity;

/**
 * 发现:活动专区、育儿胶囊
 */
public class FindFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// rootView comes from BaseFragment and outlives the view lifecycle, so the layout is
		// inflated and wired only on first creation.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.layout_find, null);
			rootView.findViewById(R.id.rl_activity).setOnClickListener(this);
			rootView.findViewById(R.id.rl_package).setOnClickListener(this);
		} else {
			// A reused view may still be attached to its old container, and Android refuses to add
			// a view that already has a parent, so it is detached first.
			ViewGroup p = (ViewGroup) rootView.getParent();
			if (p != null)
				p.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_activity:
			startActivity(new Intent(getActivity(), ActivityAreaActivity.class));
			break;
		case R.id.rl_package:
			startActivity(new Intent(getActivity(), ParentingActivity.class));
			break;
		}
	}
}
