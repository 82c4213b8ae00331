/*
 * Memory-cleaning tab that shows total and available memory and fills a ring from 1 to 81 on a
 * background thread. It moves through three panels: start (linay), cleaning (linay_2) and result
 * (linay_3). The cleaning button spins the icon and, after four seconds, shows a random amount
 * freed and re-arms the ring animation. Views and counters are static so FragMentActivity and the
 * static mHandler can reach them; each onCreateView overwrites them with the newest view.
 */
package com.valrovo.memoryoptimize;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Random;

@SuppressLint("NewApi")
public class OptimizeActivity extends Fragment {
	boolean show = false;

	View rootView;
	private Button neicun_btn;
	ImageView neicun_tve;
	Button qingliz_btn;
	Button qingliwc_btn;
	public static RoundProgressBar mRoundProgressBar1;
	public static TextView neicun_ql_tv1;
	public static TextView neicun_ql_tv2;
	TextView tv_num;
	static LinearLayout linay;
	static LinearLayout linay_2;
	static LinearLayout linay_3;
	public static boolean canclicked = false;
	public static ActivityManager activityManager;
	private RotateAnimation animation;
	private Handler handler = new Handler();
	/**
	 * progress and counting are shared by the ring thread and qiehuan; a new animation needs
	 * progress back at 1 and counting true.
	 */
	public static int progress = 1;
	public static boolean counting = true;
	static int pingjun;
	public static Activity hostActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.neicun_qingli, container, false);
		// Stored before status() runs, since getAm and getTotalMemory read hostActivity for the
		// system service and context.
		hostActivity = getActivity();

		mRoundProgressBar1 = (RoundProgressBar) rootView
				.findViewById(R.id.roundProgressBar1);
		neicun_ql_tv1 = (TextView) rootView.findViewById(R.id.neicun_ql_tv1);
		neicun_ql_tv2 = (TextView) rootView.findViewById(R.id.neicun_ql_tv2);
		neicun_btn = (Button) rootView.findViewById(R.id.neicun_btn);

		linay = (LinearLayout) rootView.findViewById(R.id.linay);
		linay_2 = (LinearLayout) rootView.findViewById(R.id.linay_2);
		neicun_tve = (ImageView) rootView.findViewById(R.id.neicun_tve);
		qingliz_btn = (Button) rootView.findViewById(R.id.qingliz_btn);
		linay_3 = (LinearLayout) rootView.findViewById(R.id.linay_3);
		qingliwc_btn = (Button) rootView.findViewById(R.id.qingliwc_btn);
		tv_num = (TextView) rootView.findViewById(R.id.tv_num);
		status();
		neicun_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				linay.setVisibility(View.GONE);
				linay_2.setVisibility(View.VISIBLE);
				// Spins about its centre for 2000 ms and repeats twice: three turns in 6 s, longer
				// than the 4 s before qiehuan shows the result.
				animation = new RotateAnimation(0F, +360F,
						Animation.RELATIVE_TO_SELF, 0.5F,
						Animation.RELATIVE_TO_SELF, 0.5F);
				animation.setDuration(2000);
				animation.setRepeatCount(2);
				neicun_tve.setAnimation(animation);
				animation.startNow();
				qiehuan();
			}
		});

		qingliz_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				linay.setVisibility(View.VISIBLE);
				linay_2.setVisibility(View.GONE);
				// Dropping the pending qiehuan runnable means no result appears and canclicked
				// isn't set, so tab 0 won't restart the ring.
				handler.removeCallbacksAndMessages(null);
			}
		});

		qingliwc_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the host moves to tab 1, the message resets this fragment to its start
				// panel for the next visit.
				FragMentActivity.fActivity.setTabSelection(1);
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		});
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// the result panel must not be shown on views that are gone
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	/**
	 * Static and shared with FragMentActivity. On what == 1 it resets the panels of the most
	 * recently created view; any other code is ignored.
	 */
	static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				linay_3.setVisibility(View.GONE);
				linay_2.setVisibility(View.GONE);
				linay.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Animates the ring from the current progress up to pingjun on a background thread. For
	 * example, going from 1 to 80 takes 79 steps of 45 ms, about 3.6 s; at 80 it pauses 450 ms,
	 * steps to 81, and then sets counting to false so the loop ends. It also ends once its ring is
	 * no longer the shown one, as after FragMentActivity.onDestroy.
	 */
	static void status() {
		pingjun = 80;
		// Steps keep going to this captured ring even if the static field changes during a step.
		final RoundProgressBar bar = mRoundProgressBar1;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (counting && bar == mRoundProgressBar1) {

					// Stays 0 only in the final branch, so the last pass sleeps 0 ms before
					// counting = false ends the loop.
					int shijian = 0;
					// The thread runs only while counting is true; qiehuan resets counting and
					// progress so that a later call animates again from 1.
					if (progress < pingjun) {
						shijian = 45;
						progress++;
						bar.setProgress(progress);

					} else if (progress == pingjun) {
						shijian = 450;
						progress++;
						bar.setProgress(progress);

					} else if (progress > 70 && progress < pingjun) {
						shijian = 34;
						progress++;
						bar.setProgress(progress);

					} else {

						counting = false;
					}
					try {
						Thread.sleep(shijian);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		// These texts are set at once on the calling thread, without waiting for the ring thread.
		neicun_ql_tv1.setText("内存总量:" + getTotalMemory());
		neicun_ql_tv2.setText("可用内存:" + getAm());

	}

	private void qiehuan() {
		// 利用handler的postDelayed方法，4秒后显示清理结果
		handler.postDelayed(new Runnable() {
			public void run() {
				linay_2.setVisibility(View.GONE);
				linay_3.setVisibility(View.VISIBLE);
				int num_ = 0;
				int[] num_arr = new int[1];

				for (int i = 0; i < num_arr.length; i++) {
					// nextInt(70) gives 0 to 69, and with one element the sum is that draw: a draw
					// of 42 shows "42M".
					num_arr[i] = new Random().nextInt(70);
					num_ = num_ + num_arr[i];

				}
				tv_num.setText(num_ + "M");
				// Re-arms the ring so the next status() call, made from FragMentActivity, counts
				// up again from 1.
				canclicked = true;
				counting = true;
				progress = 1;
			}
		}, 4 * 1000);
	}

	static String getAm() {
		activityManager = (ActivityManager) hostActivity.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		activityManager.getMemoryInfo(mi);
		// availMem is in bytes; formatFileSize turns it into a readable size using the host's
		// context.
		return Formatter.formatFileSize(
				hostActivity.getBaseContext(), mi.availMem);
	}

	static String getTotalMemory() {
		long initial_memory = 0;
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件
		String firstLine;
		String[] fields;
		try {
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader bufferedReader = new BufferedReader(
					fileReader, 8192);
			firstLine = bufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

			// The first line of /proc/meminfo reads like "MemTotal: 2048000 kB", so fields[1] is
			// the size in kB. Multiplied by 1024L that gives 2097152000 bytes, computed as a long
			// so large sizes don't overflow int.
			fields = firstLine.split("\\s+");

			initial_memory = Integer.parseInt(fields[1]) * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
			bufferedReader.close();
		} catch (IOException e) {
		}
		// If reading fails, initial_memory is still 0 and a zero size is shown.
		return Formatter.formatFileSize(
				hostActivity.getBaseContext(), initial_memory);

	}
}
