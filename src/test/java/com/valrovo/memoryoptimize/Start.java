package com.valrovo.memoryoptimize;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import catalogue.CatalogueServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): Robolectric stands for the phone. It launches FragMentActivity with
 * the launcher intent (or the activity class in -Dactivity), with the extra show from -Dshow, then
 * runs the comma-separated -Dsteps in order: an R.id name clicks that shown view, a number lets that
 * many seconds pass, a Fragment class's simple name is put into R.id.content. After each step it
 * prints the texts on the screen; at the end it saves the window as target/start.png. With show, the
 * catalogue stand-in serves stubs/catalogue/sample on port 80.
 * Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/**
	 * The first package holding the simple name wins, so a class of the same name in a later
	 * package is never picked.
	 */
	private static final String[] PACKAGES = { "com.valrovo.memoryoptimize.", "com.valrovo.memoryoptimize.xiufu.",
			"com.valrovo.memoryoptimize.xiazai." };

	@Test
	public void start() throws Exception {
		// Boolean.getBoolean is true only when the system property is "true", ignoring case;
		// -Dshow=1 counts as false.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.putExtra("show", Boolean.getBoolean("show"));
		Class<? extends Activity> type = Class.forName(System.getProperty("activity", FragMentActivity.class.getName()))
				.asSubclass(Activity.class);
		// the phone reports its available memory: this machine's, as /proc/meminfo gives it
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
			if (line.startsWith("MemAvailable:")) {
				// The line reads like "MemAvailable: 8000000 kB", so field 1 is kibibytes; times
				// 1024 gives bytes. If there is no such line, availMem keeps its default of 0.
				memory.availMem = Long.parseLong(line.split("\\s+")[1]) * 1024;
			}
		}
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		// the download tab's catalogue server, with its sample apps
		CatalogueServer catalogue = Boolean.getBoolean("show") ? new CatalogueServer(new File("stubs/catalogue/sample"), 80) : null;
		Phone.sdCard();
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Lets work queued during setup run before the first screen is printed.
		pass(500);
		print("start " + type.getSimpleName(), activity);
		for (String given : System.getProperty("steps", "").split(",")) {
			String step = given.trim();
			if (step.isEmpty()) {
				continue;
			} else if (step.matches("\\d+")) {
				// "5" gives 5000 ms, which is 100 rounds of 50 ms in pass.
				pass(Integer.parseInt(step) * 1000);
			} else if (Character.isUpperCase(step.charAt(0))) {
				activity.getFragmentManager().beginTransaction()
						.replace(R.id.content, (Fragment) fragmentClass(step).newInstance()).commit();
				pass(100);
			} else {
				int id = R.id.class.getField(step).getInt(null);
				// Collected again for each step because earlier steps change the screen. It is
				// depth-first, so the first shown view with the id gets the click.
				List<View> shown = shownViews(activity.getWindow().getDecorView(), new ArrayList<View>());
				View view = shown.stream().filter(v -> v.getId() == id).findFirst()
						.orElseThrow(() -> new IllegalStateException(step + " is not shown"));
				view.performClick();
				pass(100);
			}
			print(step, activity);
		}
		View window = activity.getWindow().getDecorView();
		// createBitmap throws if the window has not been laid out to a nonzero size.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// The target folder must already exist.
		try (FileOutputStream png = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("saved target/start.png");
		if (catalogue != null) {
			catalogue.stop();
		}
	}

	private static Class<?> fragmentClass(String simpleName) throws ClassNotFoundException {
		for (String p : PACKAGES) {
			try {
				return Class.forName(p + simpleName);
			} catch (ClassNotFoundException e) {
				// try the next package
			}
		}
		throw new ClassNotFoundException(simpleName);
	}

	/** Lets the time pass for the main looper and, in real time, for background threads. */
	private static void pass(int millis) throws InterruptedException {
		// The time is rounded up to whole 50 ms rounds, so 120 becomes 150.
		for (int t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			Phone.later(50);
		}
	}

	private static List<View> shownViews(View view, List<View> out) {
		// A view that is not shown is skipped along with all of its children.
		if (view.isShown()) {
			out.add(view);
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					shownViews(((ViewGroup) view).getChildAt(i), out);
				}
			}
		}
		return out;
	}

	/**
	 * Toasts already reported. Only the latest one is printed, even if a step showed several.
	 */
	private static int toasts;

	private static void print(String step, Activity activity) {
		StringBuilder texts = new StringBuilder();
		for (View v : shownViews(activity.getWindow().getDecorView(), new ArrayList<View>())) {
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				texts.append(" | ").append(((TextView) v).getText());
			}
		}
		System.out.println("[" + step + "]" + texts);
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
