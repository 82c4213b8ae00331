/*
 * Shows a cleaning-in-progress screen in the host's content container and moves on by itself.
 * Creating the view schedules a switch to CleaningWCActivity five seconds later. Pressing the
 * button cancels that pending switch and replaces the screen with a new OptimizeActivity on the
 * back stack, so the two moves don't both run from one view.
 */
package com.valrovo.memoryoptimize;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;

public class CleaningActivity extends Fragment implements OnClickListener {
	private ImageView neicun_tve;
	private ImageView qingliz_img;
	private Button qingliz_btn;
	private RotateAnimation animation;
	/**
	 * Each fragment has its own handler for the pending switch, so onClick and onDestroyView can
	 * drop it with removeCallbacksAndMessages(null) without touching other fragments.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.neicun_qlz, container, false);
		qingliz_btn = (Button) rootView.findViewById(R.id.qingliz_btn);
		neicun_tve = (ImageView) rootView.findViewById(R.id.neicun_tve);
		qingliz_img = (ImageView) rootView.findViewById(R.id.qingliz_img);
		qingliz_btn.setOnClickListener(this);
		cartoon();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// the move belongs to this view: a new view starts a new timer
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Cancelled first, otherwise the delayed switch could still fire after this replace and
		// put the completion screen over the new OptimizeActivity.
		handler.removeCallbacksAndMessages(null);
		// 实例化fragment
		OptimizeActivity oActivity = new OptimizeActivity();
		// 创建fragment事务
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.content, oActivity);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		// Back pops this entry and recreates the cleaning view, whose onCreateView starts a fresh
		// five-second timer.
		ft.addToBackStack(null);
		ft.commit();

	}

	/**
	 * 5秒后切换到清理完成页面
	 */
	private void xuanzhuan() {
		handler.postDelayed(new Runnable() {
			public void run() {
				CleaningWCActivity cWcActivity = new CleaningWCActivity();
				// 创建fragment事务
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.replace(R.id.content, cWcActivity);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
				// There is no addToBackStack here, so Back never returns to the cleaning screen
				// from the completion screen. The move also happens while the screen is stopped.
				ft.commitAllowingStateLoss();
			}
		}, 5 * 1000);
	}

	/**
	 * 开始清理流程
	 */
	private void cartoon() {
		this.xuanzhuan();

	}
}
