/*
 * Robolectric tests of the repair tab. Once its ring thread ends, the tab's colour and label
 * depend on the value of pingjun. A repair tap shows a working panel and, 4 s later, a green done
 * panel, and cancelling drops that pending result. The done panel offers the download tab only
 * when the app was launched with show set. Leaving and reopening the tab resets it.
 */
package com.valrovo.memoryoptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.valrovo.memoryoptimize.xiazai.DownloadActivity;
import com.valrovo.memoryoptimize.xiufu.RepairActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RepairActivityTest {
	/**
	 * Full-alpha ARGB colours that the tests read from the rela_ys background.
	 */
	private static final int ORANGE = 0xFFF99868;
	private static final int GREEN = 0xFFA8D980;

	@Test
	public void ringTurnsOrangeThenRepairEndsOnGreenAndTabResets() throws Exception {
		ActivityController<FragMentActivity> app = Phone.launch(false);
		FragMentActivity activity = app.get();
		Phone.click(activity, R.id.contacts_layout);
		Phone.awaitRings();
		// pingjun, chosen by the tab, is checked to lie between 15 and 21 inclusive.
		assertTrue(RepairActivity.pingjun >= 15 && RepairActivity.pingjun <= 21);
		assertEquals(RepairActivity.pingjun + 1, RepairActivity.progress);
		assertEquals(ORANGE, background(activity, R.id.rela_ys));
		assertEquals(activity.getString(R.string.neicun_xf), OptimizeActivityTest.text(activity, R.id.neicun_zl));

		Phone.click(activity, R.id.nc_xiufu_btn);
		assertEquals(View.GONE, activity.findViewById(R.id.lin_xf).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linout).getVisibility());
		// 3800 ms in, no result yet; after the next 200 ms, at 4000, the done panel is up.
		Phone.later(3800);
		assertEquals(View.GONE, activity.findViewById(R.id.linout2).getVisibility());
		Phone.later(200);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linout2).getVisibility());
		assertEquals(GREEN, background(activity, R.id.rela_ys));
		// Launched without show, so the download hint and its button stay hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.tjxz_text).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.xiufuwc_tz_btn).getVisibility());

		// Switching away and back resets the tab to its start panel.
		Phone.click(activity, R.id.message_layout);
		Phone.click(activity, R.id.contacts_layout);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_xf).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.linout2).getVisibility());
		assertEquals(activity.getString(R.string.neicun_xfz), OptimizeActivityTest.text(activity, R.id.neicun_zl));
		Phone.leave(app);
	}

	@Test
	public void cancelStopsRepairAndWithShowDonePanelOpensDownloadTab() throws Exception {
		// With show set, the done panel offers the download tab.
		ActivityController<FragMentActivity> app = Phone.launch(true);
		FragMentActivity activity = app.get();
		Phone.click(activity, R.id.contacts_layout);
		Phone.awaitRings();
		Phone.click(activity, R.id.nc_xiufu_btn);
		Phone.later(2000);
		Phone.click(activity, R.id.xiufuz_btn);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_xf).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.linout).getVisibility());
		// Brings the time since the tap to 5 s, past the 4 s result, which must not appear after
		// cancel.
		Phone.later(3000);
		assertEquals(View.GONE, activity.findViewById(R.id.linout2).getVisibility());

		Phone.click(activity, R.id.nc_xiufu_btn);
		Phone.later(4000);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tjxz_text).getVisibility());
		Phone.click(activity, R.id.xiufuwc_tz_btn);
		assertTrue(Phone.fragment(activity, DownloadActivity.class).isVisible());
		assertTrue(Phone.fragment(activity, RepairActivity.class).isHidden());
		assertEquals(R.drawable.dowandl, Phone.drawn(activity, R.id.news_image));
		Phone.leave(app);
	}

	/**
	 * Assumes the background is a plain ColorDrawable; any other drawable makes the cast throw.
	 */
	private static int background(FragMentActivity activity, int id) {
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}
}
