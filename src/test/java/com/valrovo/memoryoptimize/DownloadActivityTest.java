/*
 * Robolectric tests of the download tab and the image loader behind its icons. Before each test, a
 * temporary folder gets an apk, a text detail and a png icon for each of two apps. Tests that need
 * the catalogue build a CatalogueServer over that folder and stop it afterwards. Each test opens
 * the app with the download tab shown and waits for the tab's background loading to end. It then
 * checks the list rows, the toasts and DownloadManager requests made on taps, the install started
 * after a finished download, and the image loader's memory and file caches.
 */
package com.valrovo.memoryoptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrovo.memoryoptimize.xiazai.DownloadActivity;
import com.valrovo.yeyuzhuan.task.cache.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import catalogue.CatalogueServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
	private static final String APK = "application/vnd.android.package-archive";
	/**
	 * A new, empty folder for each test, removed by JUnit afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private CatalogueServer catalogue;
	private ActivityController<FragMentActivity> app;

	/**
	 * The test methods expect this order, Alpha then Beta, in rows 0 and 1.
	 */
	@Before
	public void twoApps() throws Exception {
		for (String name : new String[] { "Alpha", "Beta" }) {
			Files.write(folder.newFile(name + ".apk").toPath(), "apk".getBytes());
			// The detail is UTF-8 so the non-ASCII text in it reads back unchanged in the row.
			Files.write(folder.newFile(name + ".txt").toPath(), ("关于" + name).getBytes("UTF-8"));
			// A copy of the app's own icon, so the file is a real PNG the loader can decode.
			Files.copy(Paths.get("src/main/res/drawable/icon.png"), new File(folder.getRoot(), name + ".png").toPath());
		}
	}

	/**
	 * Each step is guarded because the unreachable-catalogue test never builds a server, and app
	 * stays null if launch fails.
	 */
	@After
	public void stop() throws Exception {
		if (catalogue != null) {
			catalogue.stop();
		}
		if (app != null) {
			Phone.leave(app);
		}
	}

	private ListView openDownloadTab() throws Exception {
		// true shows the download tab, whose news_layout is hidden otherwise.
		app = Phone.launch(true);
		Phone.click(app.get(), R.id.news_layout);
		// Waits until no thread runs inner-class code of DownloadActivity, i.e. the background
		// loading is over.
		Phone.until(() -> !Phone.running("DownloadActivity"));
		// Lets results that the loading posted to the main looper be applied before the list is
		// read.
		Phone.later(100);
		return (ListView) app.get().findViewById(R.id.down_list);
	}

	@Test
	public void listShowsEachAppWithIconNameAndDetail() throws Exception {
		catalogue = new CatalogueServer(folder.getRoot(), 80);
		ListView list = openDownloadTab();
		// The joke_image2 spinner is hidden once loading ends.
		assertEquals(View.GONE, app.get().findViewById(R.id.joke_image2).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		String[] names = { "Alpha", "Beta" };
		for (int i = 0; i < names.length; i++) {
			View row = list.getChildAt(i);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.dome_text)).getText().toString());
			assertEquals("关于" + names[i], ((TextView) row.findViewById(R.id.dome_text1)).getText().toString());
			ImageView icon = (ImageView) row.findViewById(R.id.down_img);
			// The decoded bitmap carries no resource id, so the check only passes once the
			// downloaded icon replaces the placeholder, even though both come from the same image.
			Phone.until(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.icon);
		}
	}

	@Test
	public void tapToastsOnceAndEnqueuesTheApk() throws Exception {
		catalogue = new CatalogueServer(folder.getRoot(), 80);
		ListView list = openDownloadTab();
		View row = list.getChildAt(0);
		row.performClick();
		row.performClick();
		// Two taps, yet only one toast is shown.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("已加入下载Alpha", ShadowToast.getTextOfLatestToast());
		ShadowDownloadManager downloads = shadowOf(app.get().getSystemService(DownloadManager.class));
		// Both taps still enqueue, so the request for the second tap is at index 1.
		assertEquals(2, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(1));
		assertEquals(Uri.parse("http://www.apps.example/Alpha.apk"), request.getUri());
		assertEquals("Alpha", request.getTitle());
		assertEquals(APK, request.getMimeType());
		// The destination is the public "download" folder, which Phone.sdCard adds to the standard
		// folders so the request accepts it.
		assertEquals(new File(Environment.getExternalStoragePublicDirectory("download"), "Alpha.apk"),
				new File(request.getDestination().getPath()));

		// a link without its scheme gets http://, a secure one stays as it is
		ReflectionHelpers.setField(Phone.fragment(app.get(), DownloadActivity.class), "link_lianjie",
				new String[] { "a.io/A", "https://www.apps.example/Beta.apk" });
		list.getChildAt(0).performClick();
		list.getChildAt(1).performClick();
		// Indexes 2 and 3 follow the two requests from the first taps.
		assertEquals(Uri.parse("http://a.io/A"), shadowOf(downloads.getRequest(2)).getUri());
		assertEquals(Uri.parse("https://www.apps.example/Beta.apk"), shadowOf(downloads.getRequest(3)).getUri());
	}

	@Test
	public void downloadCompleteInstallsOnlyAFinishedApk() throws Exception {
		catalogue = new CatalogueServer(folder.getRoot(), 80);
		openDownloadTab().getChildAt(0).performClick();
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(app.get().getSystemService(DownloadManager.class)).getRequest(0));
		// 0 is the id of the first enqueued request, the one fetched just above.
		Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
		request.setStatus(DownloadManager.STATUS_FAILED);
		app.get().sendBroadcast(complete);
		// Runs the receiver work that the broadcast queued on the main looper.
		Phone.later(0);
		// A failed download must start nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.get().sendBroadcast(complete);
		Phone.later(0);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(APK, install.getType());
		assertNotNull(install.getData());
		// A new-task flag and a read grant on the data uri are required of the install intent.
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void unreachableCatalogueStopsTheSpinnerAndLeavesTheListEmpty() throws Exception {
		// No server is built here, so loading fails: no adapter is set and the spinner still goes
		// away.
		assertNull(openDownloadTab().getAdapter());
		assertEquals(View.GONE, app.get().findViewById(R.id.joke_image2).getVisibility());
	}

	@Test
	public void iconIsShownAgainFromMemoryAndFileCacheWithoutRequest() throws Exception {
		// Mounts the SD card first, as launch does, before the loader picks its cache folder.
		Phone.sdCard();
		catalogue = new CatalogueServer(folder.getRoot(), 80);
		Context context = RuntimeEnvironment.getApplication();
		String url = "http://www.apps.example/Beta.png";
		ImageLoader loader = new ImageLoader(context);
		ImageView first = new ImageView(context);
		loader.DisplayImage(url, first, false);
		Phone.until(() -> first.getDrawable() != null);
		// With the server stopped, the displays below can only succeed from a cache.
		catalogue.stop();
		catalogue = null;

		ImageView fromMemory = new ImageView(context);
		loader.DisplayImage(url, fromMemory, false);
		// Checked right away: the memory hit sets the bitmap synchronously, with no background
		// work.
		assertNotNull(fromMemory.getDrawable());
		ImageView fromFile = new ImageView(context);
		// A new loader has an empty memory map, so this bitmap can only come from the file written
		// by the first download.
		new ImageLoader(context).DisplayImage(url, fromFile, false);
		assertNotNull(fromFile.getDrawable());
	}
}
