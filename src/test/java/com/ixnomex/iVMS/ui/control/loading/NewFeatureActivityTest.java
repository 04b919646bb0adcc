/*
 * Checks where the new-feature page's skip button leads, depending on whether it was opened from
 * the loading screen or from about, and on whether a service area has been chosen.
 */
package com.ixnomex.iVMS.ui.control.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.ddns.DdnsManager;
import com.ixnomex.iVMS.ui.control.loading.country.SelectCountryActivity;
import com.ixnomex.iVMS.ui.control.main.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class NewFeatureActivityTest {

	/** Opens the new-feature page and taps its skip button; returns the screen started next (null: none). */
	private static Intent skip(boolean fromLoading) throws Exception {
		// The two extras are always set opposite, so each call models exactly one origin.
		NewFeatureActivity a = Robolectric.buildActivity(NewFeatureActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewFeatureActivity.class)
						.putExtra("IS_FROM_LOADING_ACTIVITY", fromLoading).putExtra("IS_FROM_ABOUT", !fromLoading)).setup().get();
		Host.idle(100);
		a.findViewById(R.id.newfeature_skip_button).performClick();
		assertTrue(a.isFinishing());
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void skipLeadsToTheServiceAreaFirstThenToTheMainPage() throws Exception {
		// Country index 0 leaves no service area chosen, so skipping from loading goes to the area
		// chooser. With index 12 it goes straight to the main page, and when opened from about,
		// skipping starts nothing.
		DdnsManager.getInstance().setCountryIndex(0);
		assertEquals(SelectCountryActivity.class.getName(), skip(true).getComponent().getClassName());
		DdnsManager.getInstance().setCountryIndex(12);
		assertEquals(RootActivity.class.getName(), skip(true).getComponent().getClassName());
		assertNull(skip(false));
	}
}
