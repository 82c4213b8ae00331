package com.valrovo.memoryoptimize;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The app as the phone starts it, and time passing on it, for the tests. */
final class Phone {
	static ActivityController<FragMentActivity> launch(boolean show) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("show", show);
		return Robolectric.buildActivity(FragMentActivity.class, intent).setup();
	}

	static Fragment fragment(Activity activity, Class<? extends Fragment> type) {
		return activity.getFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		later(0);
	}

	/** Moves the main looper's clock on. */
	static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static int drawn(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Waits in real time until the tabs' ring threads have ended. */
	static void awaitRings() throws InterruptedException {
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> Arrays.stream(t.getStackTrace())
				.anyMatch(e -> e.getClassName().matches(".*\\.(OptimizeActivity|RepairActivity)\\$.*")))) {
			Thread.sleep(20);
			later(20);
		}
	}

	/** Leaves the app once its rings have stopped, as FragMentActivity.onDestroy expects. */
	static void leave(ActivityController<FragMentActivity> app) throws InterruptedException {
		awaitRings();
		app.pause().stop().destroy();
	}
}
