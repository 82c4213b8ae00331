package com.valrovo.memoryoptimize;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The app as the phone starts it, and time passing on it, for the tests. */
final class Phone {
	static ActivityController<FragMentActivity> launch(boolean show) {
		// Every launch mounts the SD card first.
		sdCard();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("show", show);
		// setup runs create, start, resume and makes the activity visible.
		return Robolectric.buildActivity(FragMentActivity.class, intent).setup();
	}

	/**
	 * The phone has its SD card mounted and, for the app's target SDK (19), legacy external storage,
	 * where DownloadManager takes any public folder; Robolectric's takes only the standard ones from
	 * SDK 29 on, so "download" joins them.
	 */
	static void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String[] standard = ReflectionHelpers.getStaticField(Environment.class, "STANDARD_DIRECTORIES");
		// The static array outlives each call, so "download" is added only once.
		if (!Arrays.asList(standard).contains("download")) {
			String[] dirs = Arrays.copyOf(standard, standard.length + 1);
			dirs[standard.length] = "download";
			ReflectionHelpers.setStaticField(Environment.class, "STANDARD_DIRECTORIES", dirs);
		}
	}

	static Fragment fragment(Activity activity, Class<? extends Fragment> type) {
		// get() throws when no fragment of that type is present.
		return activity.getFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs at once the tasks the click posted to the main looper.
		later(0);
	}

	/** Moves the main looper's clock on. */
	static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static int drawn(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Lets real time and the main looper's clock pass until done, at most 20 s. */
	static void until(BooleanSupplier done) throws InterruptedException {
		// Each round sleeps 20 ms of real time, so background threads progress. It also moves the
		// looper clock 20 ms, so their posts run. It gives up after about 20 s.
		for (int waited = 0; !done.getAsBoolean(); waited += 20) {
			if (waited > 20000) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			later(20);
		}
	}

	/** Whether a thread runs code of an inner class of the named classes (e.g. "OptimizeActivity|RepairActivity"). */
	static boolean running(String classes) {
		// This matches only names such as "…OptimizeActivity$1". A thread in the outer class's own
		// methods does not count.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> Arrays.stream(t.getStackTrace())
				.anyMatch(e -> e.getClassName().matches(".*\\.(" + classes + ")\\$.*")));
	}

	/** Waits until the tabs' ring threads have ended. */
	static void awaitRings() throws InterruptedException {
		until(() -> !running("OptimizeActivity|RepairActivity"));
	}

	/** Leaves the app once its rings have stopped, as FragMentActivity.onDestroy expects. */
	static void leave(ActivityController<FragMentActivity> app) throws InterruptedException {
		awaitRings();
		app.pause().stop().destroy();
	}
}
