/*
 * Walks the service area chooser from a notification launch: it opens the list, picks a country,
 * reads the displayed area, then taps enter and checks what was saved and which page opens.
 */
package com.ixnomex.iVMS.ui.control.loading.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.ddns.DdnsManager;
import com.ixnomex.iVMS.devicemanager.Screens;
import com.ixnomex.iVMS.ui.control.loading.country.model.CountryManager;
import com.ixnomex.iVMS.ui.control.main.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class SelectCountryActivityTest {

	private static void pick(SelectCountryActivity a, int countryIndex) {
		a.findViewById(R.id.service_area_layout).performClick();
		// The chooser list is found as the last child of the enter button's grandparent, where it
		// sits once the area layout has been tapped.
		ViewGroup content = (ViewGroup) a.findViewById(R.id.enter_btn).getParent().getParent();
		ListView list = (ListView) content.getChildAt(content.getChildCount() - 1);
		// List rows sit one below the country index, so index 44 is row 43.
		list.performItemClick(null, countryIndex - 1, 0);
	}

	@Test
	public void chosenServiceAreaIsShownSavedAndOpensTheMainPage() {
		// With index 0, DdnsManager reports not ready.
		DdnsManager.getInstance().setCountryIndex(0);
		assertFalse(DdnsManager.getInstance().isReady());
		SelectCountryActivity a = Robolectric.buildActivity(SelectCountryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SelectCountryActivity.class).putExtra("is_from_notification", true))
				.setup().get();
		pick(a, 44);
		CountryManager m = CountryManager.getInstance();
		assertEquals("CN", m.getCountry(248).getCode()); // the app's China (phone sign-up, no push)
		// The area text joins the region name and the country name with a comma.
		assertEquals(m.getRegion(m.getCountry(44), 44).getName() + "," + m.getCountry(44).getName(a),
				Screens.text(a, R.id.service_area_textview));
		assertTrue(a.findViewById(R.id.enter_btn).isEnabled());
		a.findViewById(R.id.enter_btn).performClick();
		// Enter saves index 44 and marks DdnsManager ready. For this launch, with
		// is_from_notification set, it opens the main page on the alarm tab before finishing.
		assertEquals(44, DdnsManager.getInstance().getCountryIndex());
		assertTrue(DdnsManager.getInstance().isReady());
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(BaseFragment.FRAGMENT_ALARM, main.getIntExtra("switch_to_fragment", -1));
		assertTrue(a.isFinishing());
	}
}
