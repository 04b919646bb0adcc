/*
 * Drives the guide screen under Robolectric. The first test checks that the pager has four pages
 * and that paging to each of pages 1 to 3 leaves the indicator's selected set holding just that
 * page. It then checks that the last page's go button starts the live view screen and finishes the
 * guide. The second test opens the guide with the "new_feature" extra and checks that its go
 * button only finishes the screen and starts nothing.
 */
package com.ixnomex.iVMS.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.realplay.RealPlayActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

@RunWith(HostRunner.class)
public class GuideActivityTest {

	@Test
	public void fourPagesWithIndicatorAndGoButtonOpensLiveView() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());

		// Page 0 is shown after setup, so only pages 1 to 3 are switched to.
		for (int page = 1; page < 4; page++) {
			pager.setCurrentItem(page);
			// Runs the work posted to the main looper so the page change has reached the indicator
			// before its private field is read.
			shadowOf(Looper.getMainLooper()).idle();
			// A singleton set means exactly one dot is marked, the current page's.
			assertEquals(Collections.singleton(page),
					ReflectionHelpers.getField(guide.findViewById(R.id.page_indicator), "mSelectedSet"));
		}
		// The go button is reached through a static field of GuideActivity; this is the one on the
		// fourth page.
		GuideActivity.mGoToView4.performClick();

		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(RealPlayActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void goButtonOfNewFeatureOnlyCloses() {
		// With this extra the guide only closes, so the first page's button is used below without
		// paging.
		Intent intent = new Intent().putExtra("new_feature", true);
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		GuideActivity.mGoToView1.performClick();

		assertTrue(guide.isFinishing());
		assertNull(shadowOf(guide).getNextStartedActivity());
	}
}
