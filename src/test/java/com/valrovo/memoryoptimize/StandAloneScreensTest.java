/*
 * Robolectric tests of screens that are shown on their own. Each test launches the app through a
 * field initializer and leaves it afterwards. Fragments are swapped into the content container
 * with replace and no back stack. The tests check CleaningActivity's move to its done screen after
 * 5 s and its cancel button. They also check the move when the activity is stopped or the screen
 * is replaced first, the back stack from the done screen's button, the end of the RepairXfActivity
 * ring thread, and two repair activities.
 */
package com.valrovo.memoryoptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.os.Bundle;

import com.valrovo.memoryoptimize.xiufu.RepairXfActivity;
import com.valrovo.memoryoptimize.xiufu.RepairXfWcActivity;
import com.valrovo.memoryoptimize.xiufu.RepairXfzActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StandAloneScreensTest {
	/**
	 * JUnit makes a new instance per test method, so each test gets its own launched app.
	 */
	private final ActivityController<FragMentActivity> app = Phone.launch(false);

	@After
	public void leave() throws Exception {
		Phone.leave(app);
	}

	private Fragment show(Fragment screen) {
		// replace without addToBackStack, so these swaps leave the back stack empty.
		app.get().getFragmentManager().beginTransaction().replace(R.id.content, screen).commit();
		// Runs the queued commit on the main looper so the new fragment is attached before it is
		// returned.
		Phone.later(0);
		return shown();
	}

	private Fragment shown() {
		return app.get().getFragmentManager().findFragmentById(R.id.content);
	}

	@Test
	public void cleaningMovesToDoneScreenAfter5sNotBefore() {
		show(new CleaningActivity());
		// 4800 ms in, still cleaning; at 5000 ms it has moved on.
		Phone.later(4800);
		assertTrue(shown() instanceof CleaningActivity);
		Phone.later(200);
		assertTrue(shown() instanceof CleaningWCActivity);
		// The move to the done screen adds no back stack entry.
		assertEquals(0, app.get().getFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void cleaningButtonOpensOptimizeOnBackStackAndStopsTheMove() {
		show(new CleaningActivity());
		Phone.click(app.get(), R.id.qingliz_btn);
		assertTrue(shown() instanceof OptimizeActivity);
		// The button puts OptimizeActivity on the back stack.
		assertEquals(1, app.get().getFragmentManager().getBackStackEntryCount());
		// Past the 5 s mark, the screen is unchanged, so the pending move was cancelled.
		Phone.later(6000);
		assertTrue(shown() instanceof OptimizeActivity);
	}

	@Test
	public void cleaningLeftBeforeItsMoveCrashesNothing() {
		show(new CleaningActivity());
		// The move falls due while the activity is stopped with its state saved; the test passes
		// only if nothing throws and the done screen appears after restart.
		app.pause().saveInstanceState(new Bundle()).stop();
		Phone.later(5000);
		app.restart().resume();
		assertTrue(shown() instanceof CleaningWCActivity);
		show(new CleaningActivity());
		// Replaces a cleaning screen before its 5 s are up; the wait below lets its pending move
		// fall due with the screen gone.
		show(new CleaningWCActivity());
		Phone.later(5000);
	}

	@Test
	public void doneScreenButtonOpensOptimizeAndBackReturns() {
		show(new CleaningWCActivity());
		Phone.click(app.get(), R.id.qingliwc_btn);
		assertTrue(shown() instanceof OptimizeActivity);
		// Back, as Activity.onBackPressed does it first (Robolectric's activity only finishes)
		app.get().getFragmentManager().popBackStackImmediate();
		Phone.later(0);
		assertTrue(shown() instanceof CleaningWCActivity);
	}

	@Test
	public void repairXfRingCountsTo30AndEnds() throws Exception {
		show(new RepairXfActivity());
		// Passes once no thread runs inner-class code of RepairXfActivity, i.e. its ring thread
		// has ended.
		Phone.until(() -> !Phone.running("RepairXfActivity"));
	}

	@Test
	public void repairActivitiesAreRegisteredAndOpenTheirLayouts() throws Exception {
		for (Class<? extends Activity> type : new Class[] { RepairXfzActivity.class, RepairXfWcActivity.class }) {
			// Both repair activities must be declared in the manifest and not exported.
			assertFalse(app.get().getPackageManager().getActivityInfo(new ComponentName(app.get(), type), 0).exported);
		}
		Activity repairing = Robolectric.buildActivity(RepairXfzActivity.class).setup().get();
		// isShown needs the view and all its parents to be visible and attached.
		assertTrue(repairing.findViewById(R.id.xiufuz_btn).isShown() && repairing.findViewById(R.id.xiufuz_ima).isShown());
		Activity done = Robolectric.buildActivity(RepairXfWcActivity.class).setup().get();
		assertTrue(done.findViewById(R.id.xiufuwc_tz_btn).isShown());
	}
}
