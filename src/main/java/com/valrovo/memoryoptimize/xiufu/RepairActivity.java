/*
 * Fragment that shows an animated repair sequence around a round progress bar. Views and counters
 * are static so the static handler fHandler and the static counting thread in tum can reach them.
 * onCreateView calls status, which picks a random target and starts tum. tum raises the bar and
 * posts message 0 to switch to the orange theme once the target is reached. The repair button
 * spins an icon and, after 4 seconds, cartoon switches to the finished panel and resets the
 * counters.
 */
package com.valrovo.memoryoptimize.xiufu;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrovo.memoryoptimize.FragMentActivity;
import com.valrovo.memoryoptimize.R;
import com.valrovo.memoryoptimize.RoundProgressBar;

public class RepairActivity extends Fragment {

	public static RoundProgressBar mRoundProgressBar1;
	Button nc_xiufu_btn;
	ImageView xiufuz_ima;
	Button xiufuz_btn;
	public static Activity hostActivity;
	View rootView;
	public static RelativeLayout rela_ys;
	public static LinearLayout lin_xf;
	public static TextView neicun_zl;
	public static boolean canclicked2 = false;
	public static LinearLayout linout;
	public static LinearLayout linout2;
	/**
	 * Shared counter that tum advances on its own thread. cartoon resets it to 1.
	 */
	public static int progress = 5;
	public static boolean counting = true;
	/**
	 * Target value where the bar pauses. status sets it to a random 15 to 21.
	 */
	public static int pingjun = 0;
	TextView tjxz_text;
	Button xiufuwc_tz_btn;
	boolean show = false;
	private Handler handler = new Handler();

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.repair_xf, container, false);
		hostActivity = this.getActivity();
		// The "show" extra on the host activity's intent decides whether the extra button and text
		// are shown and wired.
		show = hostActivity.getIntent().getBooleanExtra("show", false);

		mRoundProgressBar1 = (RoundProgressBar) rootView
				.findViewById(R.id.roundProgressBar1);

		rela_ys = (RelativeLayout) rootView.findViewById(R.id.rela_ys);
		lin_xf = (LinearLayout) rootView.findViewById(R.id.lin_xf);
		neicun_zl = (TextView) rootView.findViewById(R.id.neicun_zl);

		nc_xiufu_btn = (Button) rootView.findViewById(R.id.nc_xiufu_btn);
		linout = (LinearLayout) rootView.findViewById(R.id.linout);
		xiufuz_ima = (ImageView) rootView.findViewById(R.id.xiufuz_ima);
		xiufuz_btn = (Button) rootView.findViewById(R.id.xiufuz_btn);
		linout2 = (LinearLayout) rootView.findViewById(R.id.linout2);
		
		if (show) {
		xiufuwc_tz_btn = (Button) rootView.findViewById(R.id.xiufuwc_tz_btn);
		tjxz_text = (TextView) rootView.findViewById(R.id.tjxz_text);		
		xiufuwc_tz_btn.setVisibility(View.VISIBLE);
		tjxz_text.setVisibility(View.VISIBLE);
		}

		status();

		nc_xiufu_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				rela_ys.setBackgroundColor(0xFFF99868);
				lin_xf.setBackgroundColor(0xFFFD7431);
				neicun_zl.setText(R.string.neicun_xf);
				lin_xf.setVisibility(View.GONE);
				linout.setVisibility(View.VISIBLE);
				RotateAnimation animation = new RotateAnimation(0, 360,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(2000);
				// A repeat count of 2 gives three 2000 ms turns, so the 4000 ms delay in cartoon
				// fires during the third turn.
				animation.setRepeatCount(2);
				xiufuz_ima.setAnimation(animation);
				animation.startNow();
				cartoon();
			}
		});

		xiufuz_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				lin_xf.setVisibility(View.VISIBLE);
				linout.setVisibility(View.GONE);
				// Removes the pending cartoon runnable, so cancelling keeps the finished panel
				// from appearing.
				handler.removeCallbacksAndMessages(null);
			}
		});
		
		if (show) {
		xiufuwc_tz_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				FragMentActivity.fActivity.setTabSelection(2);
			}
		});}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Drops any pending cartoon runnable so it cannot touch views after they are destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	private void cartoon() {

		handler.postDelayed(new Runnable() {

			public void run() {

				rela_ys.setBackgroundColor(0xFFA8D980);
				lin_xf.setVisibility(View.GONE);
				linout.setVisibility(View.GONE);
				linout2.setVisibility(View.VISIBLE);
				canclicked2 = true;
				counting = true;
				progress = 1;
				// Counters are reset, but no new counting thread is started here.
				pingjun = 0;

			}
		}, 4000);

	}

	public static Handler fHandler = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				rela_ys.setBackgroundColor(0xFFF99868);
				lin_xf.setBackgroundColor(0xFFFD7431);
				neicun_zl.setText(R.string.neicun_xf);
			}
			// Restores the green theme and the first panel, hiding both in-progress panels.
			if (msg.what == 1) {
				linout.setVisibility(View.GONE);
				linout2.setVisibility(View.GONE);
				lin_xf.setVisibility(View.VISIBLE);
				rela_ys.setBackgroundColor(0xFFA8D980);
				lin_xf.setBackgroundColor(0xFF94D85C);
				neicun_zl.setText(R.string.neicun_xfz);
			}

		};
	};

	public static void status() {

		// Math.random()*7 + 15, floored, gives a whole number from 15 to 21.
		pingjun = (int) Math.floor(Math.random() * (22 - 15) + 15);
		tum();

	}

	public static void tum() {
		// Captures the current bar so a thread started for an earlier view stops once onCreateView
		// replaces mRoundProgressBar1.
		final RoundProgressBar bar = mRoundProgressBar1;
		new Thread(new Runnable() {

			public void run() {
				while (counting && bar == mRoundProgressBar1) {
					int this_time = 0;

					// With pingjun 18 and progress 5, the bar climbs to 18 in 45 ms steps. At 18
					// it sends message 0, goes to 19 and waits 450 ms. The next pass reaches the
					// else branch and stops counting.
					if (progress < pingjun) {

						this_time = 45;
						progress++;
						bar.setProgress(progress);
					} else if (progress == pingjun) {

						Message message = new Message();
						message.what = 0;
						fHandler.sendMessage(message);
						this_time = 450;
						progress++;
						bar.setProgress(progress);
						} else if (progress <= pingjun && progress >=5) {

						this_time = 34;
						progress++;
						bar.setProgress(progress);

					} else {

						counting = false;
					}

					try {

						Thread.sleep(this_time);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}

				}

			}
		}).start();
	}

}
