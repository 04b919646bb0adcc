/*
 * Drives the app password prompt that the loading screen shows. Before each test, "1234" and the
 * current version code are written to the "system_config" preferences, which the screen reads
 * during setup. A right answer must lead on to the live view and finish the screen. A wrong or
 * empty answer shows its own error, and that error's OK brings back an emptied prompt. Cancel
 * finishes the screen without starting another. The helpers type an answer, press a dialog button
 * and then drain the main looper, so every check sees the state after the click's posted work.
 */
package com.ixnomex.iVMS.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.realplay.RealPlayActivity;
import com.ixnomex.iVMS.sysconfig.CheckUpdates;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(HostRunner.class)
public class LoadingActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void storeAppPassword() {
		// commit writes at once, so the values are in place before the activity reads them in
		// setup.
		context.getSharedPreferences("system_config", Context.MODE_PRIVATE).edit().putString("password", "1234")
				.putInt("current_version_code", CheckUpdates.getCurVersionCode(context)).commit();
	}

	@Test
	public void rightPasswordGoesOnToLiveView() throws Exception {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The latest alert dialog is the password prompt opened during setup.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.local_configure_please_input_password), shadowOf(prompt).getTitle());

		answer(prompt, "1234");
		// The next started activity is checked only after this Host.idle wait, so the move to live
		// view must happen within it.
		Host.idle(2500);

		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(RealPlayActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(loading.isFinishing());
	}

	@Test
	public void wrongOrEmptyPasswordShowsTheErrorThenAsksAgain() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();

		// "9999" differs from the stored "1234".
		answer(prompt, "9999");
		assertError(prompt, R.string.password_error_wrong_password);
		// The same prompt object is used again, shown anew by assertError. An empty answer must
		// give its own message, not the wrong-password one.
		answer(prompt, "");
		assertError(prompt, R.string.device_password_null);

		// Neither failed attempt may start a screen or finish this one.
		assertNull(shadowOf(loading).getNextStartedActivity());
		assertFalse(loading.isFinishing());
	}

	@Test
	public void cancelFinishes() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The negative button is the prompt's cancel.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);

		assertTrue(loading.isFinishing());
		assertNull(shadowOf(loading).getNextStartedActivity());
	}

	/**
	 * Types the password into the prompt's field, then presses its positive button.
	 */
	private static void answer(AlertDialog prompt, String password) {
		((EditText) prompt.findViewById(R.id.password_edit)).setText(password);
		click(prompt, DialogInterface.BUTTON_POSITIVE);
	}

	// the error dialog shows the text; its OK brings the prompt back, emptied
	private void assertError(AlertDialog prompt, int text) {
		// The error is now the latest dialog, and the prompt must be hidden while it shows.
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertFalse(prompt.isShowing());
		assertEquals(context.getString(text), shadowOf(error).getMessage().toString());
		click(error, DialogInterface.BUTTON_POSITIVE);
		assertTrue(prompt.isShowing());
		assertEquals("", ((EditText) prompt.findViewById(R.id.password_edit)).getText().toString());
	}

	/**
	 * The main looper is idled after the click so dialogs shown or dismissed by posted work are in
	 * place before the caller checks.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
