/*
 * Hosts a bottom tab bar and swaps fragments in the shared content container to match. onCreate
 * reads the boolean "show" extra, wires the tabs, then selects tab 0; the third tab is wired,
 * shown and highlighted only when show is true. Each selection greys every tab, hides every
 * fragment created so far, then adds or re-shows the chosen one, so each tab fragment is built
 * once and keeps its view. Tab clicks also drive the static state and handlers of OptimizeActivity
 * and RepairActivity, which onDestroy resets.
 */
package com.valrovo.memoryoptimize;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valrovo.memoryoptimize.xiazai.DownloadActivity;
import com.valrovo.memoryoptimize.xiufu.RepairActivity;

public class FragMentActivity extends Activity implements OnClickListener {
	/**
	 * While false the news views stay null, so every place that touches them checks this flag
	 * first.
	 */
	boolean show = false;
	/**
	 * 在Tab布局上显示清理图标的控件
	 */
	private ImageView messageImage;
	/**
	 * 在Tab布局上显示修复图标的控件
	 */
	private ImageView contactsImage;
	/**
	 * 在Tab布局上显示下载图标的控件
	 */
	private ImageView newsImage;

	/**
	 * 在Tab布局上显示清理标题的控件
	 */
	private TextView messageText;
	/**
	 * 在Tab布局上显示修复标题的控件
	 */
	private TextView contactsText;
	/**
	 * 在Tab布局上显示下载标题的控件
	 */
	private TextView newsText;

	/**
	 * Tab布局上显示清理的布局
	 */
	private View messageLayout;
	/**
	 * Tab布局上显示修复的布局
	 */
	private View contactsLayout;
	/**
	 * Tab布局上显示下载的布局
	 */
	private View newsLayout;

	/*
	 * 用于对Fragment进行管理
	 */
	private FragmentManager fragmentManager;
	private OptimizeActivity oActivity;
	private RepairActivity rActivity;

	private DownloadActivity dActivity;
	/**
	 * Set in onCreate so OptimizeActivity's result button can call setTabSelection on the live
	 * host.
	 */
	public static FragMentActivity fActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragmentt);
		fActivity = this;
		Intent intent = super.getIntent();
		// Read before initViews, which uses it to decide whether to look up the news views.
		show = intent.getBooleanExtra("show", false);
		initViews();
		// Assigned before setTabSelection(0), which begins a transaction on it.
		fragmentManager = getFragmentManager();
		// 第一次启动时选中第0个tab
		setTabSelection(0);
	}

	/**
	 * 在这里获取到每个需要用到的控件的实例，并给它们设置好必要的点击事件。
	 */
	private void initViews() {
		messageLayout = findViewById(R.id.message_layout);
		messageImage = (ImageView) findViewById(R.id.message_image);
		messageText = (TextView) findViewById(R.id.message_text);
		messageLayout.setOnClickListener(this);
		contactsLayout = findViewById(R.id.contacts_layout);
		contactsImage = (ImageView) findViewById(R.id.contacts_image);
		contactsText = (TextView) findViewById(R.id.contacts_text);
		contactsLayout.setOnClickListener(this);

		if (show) {
			newsLayout = findViewById(R.id.news_layout);
			newsImage = (ImageView) findViewById(R.id.news_image);
			newsText = (TextView) findViewById(R.id.news_text);

			newsLayout.setOnClickListener(this);

			newsLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_layout:
			// 当点击了清理tab时，选中第0个tab
			setTabSelection(0);

			// canclicked is true only after OptimizeActivity has shown a cleaning result, which
			// also reset progress to 1 and counting to true. The ring animation is restarted once
			// and the flag is cleared, so repeated taps don't start more threads.
			if (OptimizeActivity.canclicked) {
				OptimizeActivity.status();
				OptimizeActivity.canclicked = false;
			}
			// what = 1 is the only code mHandler acts on: it hides the progress and result panels
			// and shows the start panel.
			Message message = new Message();
			message.what = 1;
			OptimizeActivity.mHandler.sendMessage(message);

			break;
		case R.id.contacts_layout:
			// 当点击了修复tab时，选中第1个tab
			setTabSelection(1);
			// The same pattern for the repair tab, using RepairActivity's own flag, restart method
			// and handler.
			if (RepairActivity.canclicked2) {
				RepairActivity.tum();
				RepairActivity.canclicked2 = false;
			}
			Message message2 = new Message();
			message2.what = 1;
			RepairActivity.fHandler.sendMessage(message2);
			break;
		case R.id.news_layout:
			// 当点击了下载tab时，选中第2个tab
			if (show) {
				setTabSelection(2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示清理，1表示修复，2表示下载。
	 */
	public void setTabSelection(int index) {
		// 每次选中之前先清楚掉上次的选中状态
		clearSelection();
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// Example: the first setTabSelection(1) hides oActivity, then creates rActivity and adds
		// it; a later setTabSelection(0) hides both and shows oActivity again. An index outside 0
		// to 2, or 2 while show is false, leaves every fragment hidden but still commits.
		switch (index) {
		case 0:
			// 当点击了清理tab时，改变控件的图片和文字颜色
			messageImage.setImageResource(R.drawable.qingli);
			messageText.setTextColor(Color.BLACK);
			if (oActivity == null) {
				// 如果OptimizeActivity为空，则创建一个并添加到界面上
				oActivity = new OptimizeActivity();
				transaction.add(R.id.content, oActivity);
			} else {
				// 如果OptimizeActivity不为空，则直接将它显示出来
				transaction.show(oActivity);
			}
			break;
		case 1:
			// 当点击了修复tab时，改变控件的图片和文字颜色
			contactsImage.setImageResource(R.drawable.xiufu);
			contactsText.setTextColor(Color.BLACK);
			if (rActivity == null) {
				// 如果RepairActivity为空，则创建一个并添加到界面上
				rActivity = new RepairActivity();
				transaction.add(R.id.content, rActivity);
			} else {
				// 如果RepairActivity不为空，则直接将它显示出来
				transaction.show(rActivity);
			}
			break;
		case 2:
			// 当点击了下载tab时，改变控件的图片和文字颜色
			if (show) {
				newsImage.setImageResource(R.drawable.dowandl);
				newsText.setTextColor(Color.BLACK);
				if (dActivity == null) {
					// 如果DownloadActivity为空，则创建一个并添加到界面上
					dActivity = new DownloadActivity();
					transaction.add(R.id.content, dActivity);
				} else {
					// 如果DownloadActivity不为空，则直接将它显示出来
					transaction.show(dActivity);
				}
			}
			break;
		}
		// One commit applies the hides and the add or show together.
		transaction.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so MobclickAgent sees each foreground session start and
		// end.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		messageImage.setImageResource(R.drawable.qingli2);
		// Every tab gets its unselected icon and text colour; setTabSelection then highlights only
		// the chosen one.
		messageText.setTextColor(Color.parseColor("#82858b"));
		contactsImage.setImageResource(R.drawable.xiufu2);
		contactsText.setTextColor(Color.parseColor("#82858b"));
		if (show) {
			newsImage.setImageResource(R.drawable.dowandl2);
			newsText.setTextColor(Color.parseColor("#82858b"));
		}
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (oActivity != null) {
			transaction.hide(oActivity);
		}
		if (rActivity != null) {
			transaction.hide(rActivity);
		}
		// dActivity can be non-null only when show is true, since only then can tab 2 create it.
		if (show) {
			if (dActivity != null) {
				transaction.hide(dActivity);
			}
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// The fragments keep their state in static fields that outlive this activity, so they are
		// reset here to give the next launch a fresh start; progress goes back to 1 and counting
		// back to true.
		RepairActivity.canclicked2 = false;
		RepairActivity.mRoundProgressBar1 = null;
		RepairActivity.progress = 5;
		RepairActivity.counting = true;
		RepairActivity.rela_ys = null;
		RepairActivity.lin_xf = null;
		RepairActivity.linout = null;
		RepairActivity.linout2 = null;
		RepairActivity.hostActivity = null;
		RepairActivity.neicun_zl = null;
		RepairActivity.pingjun = 0;

		// OptimizeActivity's fields get back their declared starting values. Clearing
		// mRoundProgressBar1 also ends any running ring thread.
		OptimizeActivity.canclicked = false;
		OptimizeActivity.activityManager = null;
		OptimizeActivity.neicun_ql_tv1 = null;
		OptimizeActivity.neicun_ql_tv2 = null;
		OptimizeActivity.mRoundProgressBar1 = null;
		OptimizeActivity.progress = 1;
		OptimizeActivity.counting = true;
		OptimizeActivity.linay = null;
		OptimizeActivity.linay_2 = null;
		OptimizeActivity.linay_3 = null;
		OptimizeActivity.hostActivity = null;
	}
}
