/*
 * Robolectric tests of the clean tab. They cover the total and available memory labels, the ring
 * counting up to 81, and the clean flow. In that flow, a tap swaps to a working panel, shows a
 * result panel 4 s later and can be cancelled. The finish button moves the app to the repair tab,
 * and the tab counts its ring again when it is reopened.
 */
package com.valrovo.memoryoptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;

import com.valrovo.memoryoptimize.xiufu.RepairActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OptimizeActivityTest {

	@Test
	public void cleanTabShowsMemoryAndRingCountsTo81() throws Exception {
		// 300 << 20 is 300 MiB, 314572800 bytes, fed to the shadow ActivityManager as available
		// memory.
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 300L << 20;
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		ActivityController<FragMentActivity> app = Phone.launch(false);
		FragMentActivity activity = app.get();
		String total;
		try (BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"))) {
			// The expected total comes from the first line of the host's /proc/meminfo; its second
			// field is in kB, hence the factor of 1024.
			total = Formatter.formatFileSize(activity, Long.parseLong(meminfo.readLine().split("\\s+")[1]) * 1024);
		}
		// The ring thread must end before progress and labels are final.
		Phone.awaitRings();
		assertEquals("内存总量:" + total, text(activity, R.id.neicun_ql_tv1));
		assertEquals("可用内存:" + Formatter.formatFileSize(activity, memory.availMem), text(activity, R.id.neicun_ql_tv2));
		assertEquals(81, OptimizeActivity.progress);
		Phone.leave(app);
	}

	@Test
	public void oneTapCleanShowsResultAfter4sAndFinishOpensRepairTab() throws Exception {
		ActivityController<FragMentActivity> app = Phone.launch(false);
		FragMentActivity activity = app.get();
		Phone.click(activity, R.id.neicun_btn);
		// The tap swaps the start panel linay for the working panel linay_2.
		assertEquals(View.GONE, activity.findViewById(R.id.linay).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linay_2).getVisibility());
		// 3800 ms in, the result is not yet shown; after the next 200 ms, at 4000, it is.
		Phone.later(3800);
		assertEquals(View.GONE, activity.findViewById(R.id.linay_3).getVisibility());
		Phone.later(200);
		assertEquals(View.GONE, activity.findViewById(R.id.linay_2).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linay_3).getVisibility());
		String freed = text(activity, R.id.tv_num);
		// Freed memory reads like "42M": digits then M, with the number below 70.
		assertTrue(freed, freed.matches("\\d+M") && Integer.parseInt(freed.replace("M", "")) < 70);

		// Finish hides this tab, shows repair and resets the clean panels.
		Phone.click(activity, R.id.qingliwc_btn);
		assertTrue(Phone.fragment(activity, OptimizeActivity.class).isHidden());
		assertTrue(Phone.fragment(activity, RepairActivity.class).isVisible());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linay).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.linay_3).getVisibility());
		Phone.leave(app);
	}

	@Test
	public void cancelReturnsToStartAndNoResultFollows() throws Exception {
		ActivityController<FragMentActivity> app = Phone.launch(false);
		FragMentActivity activity = app.get();
		Phone.click(activity, R.id.neicun_btn);
		Phone.later(2000);
		// Cancel at 2 s, before the 4 s result.
		Phone.click(activity, R.id.qingliz_btn);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linay).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.linay_2).getVisibility());
		// Well past the 4 s mark; the result panel still never appears, so cancel also dropped the
		// pending result.
		Phone.later(5000);
		assertEquals(View.GONE, activity.findViewById(R.id.linay_3).getVisibility());
		Phone.leave(app);
	}

	@Test
	public void cleanTabRunsRingAgainAfterFinishedClean() throws Exception {
		ActivityController<FragMentActivity> app = Phone.launch(false);
		FragMentActivity activity = app.get();
		Phone.awaitRings();
		Phone.click(activity, R.id.neicun_btn);
		Phone.later(4000);
		Phone.click(activity, R.id.qingliwc_btn);
		// Finish resets progress to 1 at once.
		assertEquals(1, OptimizeActivity.progress);
		Phone.click(activity, R.id.message_layout);
		assertTrue(Phone.fragment(activity, OptimizeActivity.class).isVisible());
		// Reopening the tab starts a ring thread that counts back to 81.
		Phone.awaitRings();
		assertEquals(81, OptimizeActivity.progress);
		Phone.leave(app);
	}

	/**
	 * Shared by the other test classes to read a TextView's text.
	 */
	static String text(FragMentActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
