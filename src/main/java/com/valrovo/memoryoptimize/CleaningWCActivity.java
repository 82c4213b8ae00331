/*
 * Shows the cleaning-complete screen. Its one button replaces whatever is in the host's content
 * container with a new OptimizeActivity and records the change on the back stack, so Back returns
 * here.
 */
package com.valrovo.memoryoptimize;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

public class CleaningWCActivity extends Fragment implements OnClickListener {
	private Button qingliwc_btn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.neicun_qiwc, container, false);
		qingliwc_btn = (Button) rootView.findViewById(R.id.qingliwc_btn);
		qingliwc_btn.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// 实例化fragment
		OptimizeActivity oActivity = new OptimizeActivity();
		// 创建fragment事务
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// A fresh OptimizeActivity each time, not the instance FragMentActivity keeps for its
		// first tab.
		ft.replace(R.id.content, oActivity);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		ft.addToBackStack(null);
		ft.commit();
	}
}
