/*
 * Shows the signed-in user's profile summary and six menu rows, each opening a separate screen.
 * The view is built once and cached in rootView. Name, avatar and rank are not set when the view
 * is created. They are read from UserInfo in every onResume, so changes made on another screen
 * appear when the user returns here. Clicks on all six rows go to one onClick, which starts the
 * activity matching the row's id.
 */
package com.drarivel.xinhuape.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.activity.AttendanceListActivity;
import com.drarivel.xinhuape.activity.HelpActivity;
import com.drarivel.xinhuape.activity.MyAlbumActivity;
import com.drarivel.xinhuape.activity.PersonSetttingActivity;
import com.drarivel.xinhuape.activity.RankListActivity;
import com.drarivel.xinhuape.activity.SystemSettingActivity;
import com.drarivel.xinhuape.bean.UserInfo;
import com.drarivel.xinhuape.utils.FinalBitmapUtil;
import com.drarivel.xinhuape.utils.Utils;

public class MeFragment extends BaseFragment implements View.OnClickListener {

	private RelativeLayout rl_person, rl_album, rl_attendance, rl_rank, rl_help,
			rl_seting;

	private ImageView ivHeader;

	private ImageView ivGrade;

	private TextView tvName;

	private TextView tvGrade;

	private Intent mIntent;

	private FinalBitmapUtil fb;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Views are looked up and listeners attached only on the first call. Later calls detach
		// the cached view from its old parent before returning it.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.layout_me, null);
			init();
			initListener();
		} else {
			ViewGroup p = (ViewGroup) rootView.getParent();
			if (p != null)
				p.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * 初始化
	 */
	private void init() {
		rl_person = (RelativeLayout) rootView.findViewById(R.id.rl_person);
		rl_album = (RelativeLayout) rootView.findViewById(R.id.rl_album);
		rl_attendance = (RelativeLayout) rootView
				.findViewById(R.id.rl_attendance);
		rl_rank = (RelativeLayout) rootView.findViewById(R.id.rl_rank);
		rl_help = (RelativeLayout) rootView.findViewById(R.id.rl_help);
		rl_seting = (RelativeLayout) rootView.findViewById(R.id.rl_setting);
		ivHeader = (ImageView) rootView.findViewById(R.id.iv_headpic);
		ivGrade = (ImageView) rootView.findViewById(R.id.iv_grade);
		tvName = (TextView) rootView.findViewById(R.id.tv_name);
		tvGrade = (TextView) rootView.findViewById(R.id.tv_grade);
		// onResume uses fb, so it must be created here. onCreateView runs before onResume, so it
		// is ready in time.
		fb = FinalBitmapUtil.create(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();

		// Name and appellation are joined with no separator, e.g. "Li" and "Teacher" give
		// "LiTeacher".
		tvName.setText(UserInfo.getName() + UserInfo.getAppellation());
		// 加载图片
		fb.displayForHeader(ivHeader, Utils.getLogo(UserInfo.getLogo()));
		// 设置等级处理
		int grade = 0;
		// A rank that is not numeric text is logged and falls back to 0, so the icon shows grade 0
		// and the label reads LV0.
		try {
			grade = Integer.valueOf(UserInfo.getRank());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		Utils.setRank(getActivity(), grade, ivGrade);
		tvGrade.setText("LV" + grade);
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		rl_person.setOnClickListener(this);
		rl_album.setOnClickListener(this);
		rl_attendance.setOnClickListener(this);
		rl_rank.setOnClickListener(this);
		rl_help.setOnClickListener(this);
		rl_seting.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each row id maps to exactly one activity. mIntent is overwritten on each click and
		// carries no extras.
		switch (v.getId()) {
		case R.id.rl_person:
			mIntent = new Intent(getActivity(), PersonSetttingActivity.class);
			startActivity(mIntent);
			break;
		case R.id.rl_album:
			mIntent = new Intent(getActivity(), MyAlbumActivity.class);
			startActivity(mIntent);
			break;
		case R.id.rl_attendance:
			mIntent = new Intent(getActivity(), AttendanceListActivity.class);
			startActivity(mIntent);
			break;
		case R.id.rl_rank:
			mIntent = new Intent(getActivity(), RankListActivity.class);
			startActivity(mIntent);
			break;
		case R.id.rl_help:
			mIntent = new Intent(getActivity(), HelpActivity.class);
			startActivity(mIntent);
			break;
		case R.id.rl_setting:
			mIntent = new Intent(getActivity(), SystemSettingActivity.class);
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}
}
