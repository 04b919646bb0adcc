/*
 * Checks ErrorManager.getErrorString: a mapped code gives its string resource, any other gives the
 * error-code prefix and the number.
 */
package com.ixnomex.iVMS.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class ErrorManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void mappedCodeHasItsTextAndOthersShowTheNumber() {
		assertEquals(context.getString(R.string.sdk_password_error), ErrorManager.getErrorString(1));
		// The prefix and the number are joined with no space.
		assertEquals("Error code:999", ErrorManager.getErrorString(999));
		assertEquals("Error code:8004", ErrorManager.getErrorString(8004));
		// the codes that the device SDK gives on login, pause and resume of playback
		for (int code : new int[] { 1, 3, 7, 17, 23 }) {
			// The code is the assertion message, so a failure names the code that fell back to its
			// number.
			assertFalse(String.valueOf(code), ErrorManager.getErrorString(code).startsWith(context.getString(R.string.error_code)));
		}
	}
}
