/*
 * Checks how InfoManager turns an error code into text. A mapped code gives its string resource,
 * and an unmapped one gives "Error code: " followed by the number. The second test takes each code
 * the SDK or the app's own modules set and fails on any code whose text starts with the fallback
 * prefix.
 */
package com.ixnomex.iVMS.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class InfoManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final InfoManager info = new InfoManager(context);

	@Test
	public void mappedCodeHasItsTextAndUnknownCodeShowsTheNumber() {
		assertEquals(context.getString(R.string.sdk_password_error), info.getErrorStringByID(1));
		assertEquals(context.getString(R.string.play_surface_invalid), info.getErrorStringByID(InfoManager.ERROR_SURFACE_INVALID));
		// 12345 has no mapping, so the text is the fallback prefix plus the number.
		assertEquals("Error code: 12345", info.getErrorStringByID(12345));
	}

	@Test
	public void everyCodeTheProgramSetsHasAText() {
		// the SDK codes that the device SDK returns, then the program's own codes (realplay, playback, voiceTalk,
		// devicemanager, channelmanager)
		int[] codes = { 1, 3, 4, 7, 17, 23, 29, 96, 1001, 8000, 8002, 8004, 8011, 8021, 8022, 8023, 8030, 8031, 8032,
				8033, 8034, 8035, 8036, 8037, 8039, 8040, 8041, 8042, 8070, 8080, 8081, 8082, 8083 };
		// The fallback text begins with this resource, so a code whose text starts with it has no
		// text of its own.
		String unknown = context.getString(R.string.error_code);
		for (int code : codes) {
			// The code is the assert message, so a failure names the code that lacks a text.
			assertFalse(String.valueOf(code), info.getErrorStringByID(code).startsWith(unknown));
		}
	}
}
