/*
 * Robolectric tests of the main activity's tabs. They launch the app, click tab layouts and check
 * which fragment is visible and how each tab icon and label is drawn. Two tests leave and relaunch
 * or destroy the activity while background ring threads and delayed results are pending. They
 * check that the static progress fields start again and that no thread throws.
 */
package com.valrovo.memoryoptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.valrovo.memoryoptimize.xiufu.RepairActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FragMentActivityTest {
	/**
	 * Label colour of a tab that is not selected; the selected one is black.
	 */
	private static final int UNSELECTED = Color.parseColor("#82858b");

	@Test
	public void launchShowsCleanTabSelectedAndDownloadTabOnlyWithShow() throws Exception {
		// Launches once per value and leaves each app before the next launch.
		for (boolean show : new boolean[] { false, true }) {
			ActivityController<FragMentActivity> app = Phone.launch(show);
			FragMentActivity activity = app.get();
			assertTrue(Phone.fragment(activity, OptimizeActivity.class).isVisible());
			assertEquals(R.drawable.qingli, Phone.drawn(activity, R.id.message_image));
			assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.message_text)).getCurrentTextColor());
			assertEquals(R.drawable.xiufu2, Phone.drawn(activity, R.id.contacts_image));
			assertEquals(UNSELECTED, ((TextView) activity.findViewById(R.id.contacts_text)).getCurrentTextColor());
			// The download tab exists on screen only when launched with show set.
			assertEquals(show ? View.VISIBLE : View.GONE, activity.findViewById(R.id.news_layout).getVisibility());
			Phone.leave(app);
		}
	}

	@Test
	public void eachTabShowsItsFragmentAndMarksOnlyItsIcon() throws Exception {
		ActivityController<FragMentActivity> app = Phone.launch(false);
		FragMentActivity activity = app.get();
		Phone.click(activity, R.id.contacts_layout);
		assertTrue(Phone.fragment(activity, RepairActivity.class).isVisible());
		assertTrue(Phone.fragment(activity, OptimizeActivity.class).isHidden());
		assertEquals(R.drawable.xiufu, Phone.drawn(activity, R.id.contacts_image));
		assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.contacts_text)).getCurrentTextColor());
		assertEquals(R.drawable.qingli2, Phone.drawn(activity, R.id.message_image));
		assertEquals(UNSELECTED, ((TextView) activity.findViewById(R.id.message_text)).getCurrentTextColor());
		Phone.click(activity, R.id.message_layout);
		assertTrue(Phone.fragment(activity, OptimizeActivity.class).isVisible());
		assertTrue(Phone.fragment(activity, RepairActivity.class).isHidden());
		assertEquals(R.drawable.xiufu2, Phone.drawn(activity, R.id.contacts_image));
		Phone.leave(app);
	}

	/**
	 * The progress values are static fields, so they outlive the first activity; this test checks
	 * that the next launch counts them again.
	 */
	@Test
	public void secondLaunchAfterLeavingStartsBothTabsAgain() throws Exception {
		ActivityController<FragMentActivity> app = Phone.launch(false);
		Phone.click(app.get(), R.id.contacts_layout);
		Phone.awaitRings();
		Phone.click(app.get(), R.id.nc_xiufu_btn);
		// Long enough for the repair result, which appears 4 s after the tap.
		Phone.later(4000);
		Phone.leave(app);

		app = Phone.launch(false);
		FragMentActivity activity = app.get();
		// Below the final 81 right after launch, so the clean ring restarted from a lower value.
		assertTrue(OptimizeActivity.progress < 81);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linay).getVisibility());
		Phone.click(activity, R.id.contacts_layout);
		Phone.awaitRings();
		assertEquals(81, OptimizeActivity.progress);
		// The repair ring ends one past pingjun.
		assertEquals(RepairActivity.pingjun + 1, RepairActivity.progress);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_xf).getVisibility());
		assertEquals(activity.getString(R.string.neicun_xf), OptimizeActivityTest.text(activity, R.id.neicun_zl));
		Phone.leave(app);
	}

	/**
	 * Collects exceptions thrown on any thread, including the ring threads, while the activity is
	 * destroyed under running work.
	 */
	@Test
	public void leavingWhileRingsCountAndResultsWaitCrashesNothing() throws Exception {
		List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			ActivityController<FragMentActivity> app = Phone.launch(false);
			Phone.click(app.get(), R.id.neicun_btn);
			Phone.click(app.get(), R.id.contacts_layout);
			Phone.click(app.get(), R.id.nc_xiufu_btn);
			// Destroyed directly rather than through Phone.leave, so the rings are still running.
			app.pause().stop().destroy();
			// Lets delayed results that were posted before destroy fall due.
			Phone.later(5000);
			Phone.awaitRings();
		} finally {
			// Restored in finally so later tests report uncaught exceptions normally.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(Collections.emptyList(), crashes);
	}
}
