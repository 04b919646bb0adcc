/*
 * Checks the live view's quality picker against simulated devices: a sub stream whose values match
 * no level reads as Custom, and a channel of type 3 offers only Clear. Each test opens its own
 * LiveScreen, taps the toolbar's quality action, and then reads the picker's buttons and the
 * current window's on-screen text.
 */
package com.ixnomex.iVMS.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.component.Toolbar;
import com.ixnomex.iVMS.realplay.LiveScreen;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class QualityLevelTest {

	@Test
	public void streamValuesOfNoLevelReadAsCustom() throws Exception {
		LiveScreen s = LiveScreen.open("127.0.0.1", 8000, "12345", 0);
		// another client gives the sub stream values of no level
		NET_DVR_COMPRESSIONCFG_V30 cfg = s.compression();
		cfg.struNetPara.dwVideoFrameRate = 5;
		// Writes the edited config back for the current window's channel through the SDK, the way
		// any other client would, so the picker finds values that no level uses.
		HCNetSDK.getInstance().NET_DVR_SetDVRConfig(s.device.getUserID(), 1041, s.channel().getChannelNo(), cfg);

		s.tap(Toolbar.ACTION_ENUM.QUALITY);
		// LiveScreen.await runs background threads and due main-looper tasks for at most 10 s. If
		// the button is never selected, it returns anyway and the assertion below reports the
		// failure.
		LiveScreen.await(() -> s.activity.findViewById(R.id.quality_custom_button).isSelected());

		assertTrue(s.activity.findViewById(R.id.quality_custom_button).isSelected());
		assertEquals("dev-Camera 01 (Custom)", s.osd());
	}

	@Test
	public void theZeroChannelOffersClearOnly() throws Exception {
		LiveScreen s = LiveScreen.open("127.0.0.1", 8000, "12345", 4);
		assertEquals(3, s.channel().getChannelType());
		s.tap(Toolbar.ACTION_ENUM.QUALITY);

		assertTrue(s.activity.findViewById(R.id.quality_clear_button).isEnabled());
		assertTrue(s.activity.findViewById(R.id.quality_clear_button).isSelected());
		for (int other : new int[] { R.id.quality_balance_button, R.id.quality_fluent_button, R.id.quality_custom_button }) {
			assertFalse(s.activity.findViewById(other).isEnabled());
		}
	}
}
