package com.valrovo.memoryoptimize.xiufu;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valrovo.memoryoptimize.R;
import com.valrovo.memoryoptimize.RoundProgressBar;

/**
 * Fragment that inflates the repair layout and animates its round progress bar on a background
 * thread. Progress climbs from 10 to 20 in 45 ms steps, pauses about 2.45 seconds at 21, then
 * reaches 30 in 34 ms steps and stops.
 */
public class RepairXfActivity extends Fragment {

	private RoundProgressBar mRoundProgressBar1;
	private Button neicun_btn;
	private int progress = 10;
	private boolean counting = true;
	View rootView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.repair_xf, container, false);
		mRoundProgressBar1 = (RoundProgressBar) rootView
				.findViewById(R.id.roundProgressBar1);

		tum();

		return rootView;
	}

	private void tum() {
		new Thread(new Runnable() {

			public void run() {
				while (counting) {

					int this_time = 0;
					if (progress < 20) {
						this_time = 45;
						progress++;
						mRoundProgressBar1.setProgress(progress);
					} else if (progress == 20) {
						this_time = 450;
						progress++;
						mRoundProgressBar1.setProgress(progress);
						try {
							// This extra 2000 ms wait comes before the 450 ms sleep below, so the
							// pause at 21 totals 2450 ms.
							Thread.sleep(2000);

						} catch (InterruptedException e) {

							e.printStackTrace();
						}
					} else if (progress < 30 && progress > 20) {
						this_time = 34;
						progress++;
						mRoundProgressBar1.setProgress(progress);

					} else {
						// Reached at 30, which ends the loop.
						counting = false;
					}

					try {

						Thread.sleep(this_time);

					} catch (InterruptedException e) {

						// An interrupt ends the loop as well.
						counting = false;

						e.printStackTrace();
					}
				}
				counting = false;

			}
		}).start();

	}
}
