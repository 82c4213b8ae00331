package com.valrovo.memoryoptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FragMentActivityTest {
	private static final int UNSELECTED = Color.parseColor("#82858b");

	@Test
	public void launchShowsCleanTabSelectedAndDownloadTabOnlyWithShow() throws Exception {
		for (boolean show : new boolean[] { false, true }) {
			ActivityController<FragMentActivity> app = Phone.launch(show);
			FragMentActivity activity = app.get();
			Fragment shown = activity.getFragmentManager().findFragmentById(R.id.content);
			assertTrue(shown instanceof OptimizeActivity && shown.isVisible());
			assertEquals(R.drawable.qingli, Phone.drawn(activity, R.id.message_image));
			assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.message_text)).getCurrentTextColor());
			assertEquals(R.drawable.xiufu2, Phone.drawn(activity, R.id.contacts_image));
			assertEquals(UNSELECTED, ((TextView) activity.findViewById(R.id.contacts_text)).getCurrentTextColor());
			assertEquals(show ? View.VISIBLE : View.GONE, activity.findViewById(R.id.news_layout).getVisibility());
			Phone.leave(app);
		}
	}
}
