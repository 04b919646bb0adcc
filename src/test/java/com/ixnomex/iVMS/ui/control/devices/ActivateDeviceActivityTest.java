package com.ixnomex.iVMS.ui.control.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hikvision.sadp.Sadp;
import com.hikvision.sadp.SadpDevice;
import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.DeviceManager;
import com.ixnomex.iVMS.devicemanager.Screens;
import com.ixnomex.iVMS.util.ErrorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class ActivateDeviceActivityTest {

	private static DeviceInfo device(int port) {
		Screens.reset();
		// The password starts empty; the test that needs a login sets one itself.
		DeviceInfo d = new DeviceInfo("cam", "", 1, "127.0.0.1", port, "admin", "");
		DeviceManager.getInstance().addDevice(d);
		LocalDeviceInfoActivity.setDeviceInfo(d);
		return d;
	}

	private static ActivateDeviceActivity open() {
		return Robolectric.buildActivity(ActivateDeviceActivity.class).setup().get();
	}

	private static void confirm(ActivateDeviceActivity a, String password, String again) throws Exception {
		((EditText) a.findViewById(R.id.password_edittext)).setText(password);
		((EditText) a.findViewById(R.id.confirm_password_edittext)).setText(again);
		a.findViewById(R.id.confirm_button).performClick();
		// Activation is not finished when the click returns; the idle lets it complete before the
		// caller checks.
		Host.idle(500);
	}

	private static int status(Activity a) {
		ShadowActivity s = shadowOf(a);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		// Returns the "activate_status" extra, or -1 when the result intent has none.
		return s.getResultIntent().getIntExtra("activate_status", -1);
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void activatingANewDeviceFromItsInfoSetsTheAdminPassword() throws Exception {
		DeviceInfo cam = device(8004);
		cam.setPassword("12345");
		assertEquals(DeviceInfo.DEVICE_STATUS_ENUM.FAIL, cam.login()); // not activated: the table's password is refused
		LocalDeviceInfoActivity info = Robolectric.buildActivity(LocalDeviceInfoActivity.class,
				new Intent().putExtra("device_action_key", 1)).setup().get();
		info.findViewById(R.id.local_device_activate_button).performClick();
		// The activate button starts the activation screen for a result. The test builds that
		// screen from the same intent and passes its result back through receiveResult.
		ShadowActivity.IntentForResult request = shadowOf(info).getNextStartedActivityForResult();
		ActivateDeviceActivity activate = Robolectric.buildActivity(ActivateDeviceActivity.class, request.intent).setup().get();

		confirm(activate, "Abcd1234", "Abcd1234");
		assertTrue(activate.isFinishing());
		// Status 0 means activation succeeded.
		assertEquals(0, status(activate));
		shadowOf(info).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(activate).getResultIntent());

		assertEquals("Abcd1234", Screens.text(info, R.id.local_device_password_edittext));
		assertEquals("Abcd1234", Screens.stored().get(0).getPassword());
		// A search on the LAN must now show the device on port 8004 as activated.
		for (SadpDevice d : Sadp.getInstance().searchDevices()) {
			if (d.getPort() == 8004) {
				assertTrue(d.isActivated());
			}
		}
		assertEquals(cam, LocalDeviceInfoActivity.getLocalDevice());
		DeviceInfo saved = Screens.stored().get(0);
		// Logging in with the new password works and loads the device's single channel.
		assertEquals(DeviceInfo.DEVICE_STATUS_ENUM.SUCC, saved.login());
		assertEquals(1, saved.getChannelList().size());
	}

	@Test
	public void strengthMeterFollowsThePassword() {
		device(8004);
		ActivateDeviceActivity a = open();
		EditText password = (EditText) a.findViewById(R.id.password_edittext);
		TextView level = (TextView) a.findViewById(R.id.password_level_textview);
		// Letters alone rate weak, adding digits rates normal, and an uppercase letter, with or
		// without symbols, rates strong. The second entry of each case is the name of the expected
		// string resource, looked up by name.
		String[][] cases = {{"abcdefgh", "kWeak"}, {"abcd1234", "kNormal"}, {"Abcd1234", "kStrong"}, {"Ab1!Ab1!", "kStrong"}};
		for (String[] c : cases) {
			password.setText(c[0]);
			assertTrue(shown(a, R.id.password_level_layout));
			int id = a.getResources().getIdentifier(c[1], "string", a.getPackageName());
			assertEquals(c[0], a.getString(id), level.getText().toString());
		}
		// A three-character entry hides the meter without showing the invalid note while typing.
		password.setText("abc");
		assertFalse(shown(a, R.id.password_level_layout));
		assertFalse(shown(a, R.id.password_invalid_textview));
	}

	@Test
	public void passwordRulesAreCheckedBeforeActivating() throws Exception {
		device(8004);
		ActivateDeviceActivity a = open();
		// Each of these must be refused: 7 characters, 17 characters, one containing "admin", one
		// containing "nimda", and one containing a space.
		String[] invalid = {"abc1234", "abcdefgh12345678X", "admin1234", "nimda1234", "abcd 1234"};
		for (String p : invalid) {
			confirm(a, p, p);
			assertTrue(p, shown(a, R.id.password_invalid_textview));
			assertFalse(p, a.isFinishing());
		}
		// A valid password with a confirmation that differs shows the mismatch note, and the
		// screen stays open.
		confirm(a, "Abcd1234", "Abcd12345");
		assertTrue(shown(a, R.id.compare_password_textview));
		assertFalse(a.isFinishing());
	}

	@Test
	public void anActivatedDeviceOrOneNotOnTheLanIsNotActivated() throws Exception {
		// The device on port 8000 is already activated, so the screen finishes with status 1.
		device(8000);
		ActivateDeviceActivity a = open();
		confirm(a, "Abcd1234", "Abcd1234");
		assertEquals(1, status(a));

		// No device answers on port 9999, so the screen stays open and shows the not-found error
		// text as a toast.
		device(9999);
		a = open();
		confirm(a, "Abcd1234", "Abcd1234");
		assertFalse(a.isFinishing());
		assertEquals(ErrorManager.getInstance().getErrorDescription(Sadp.NOT_FOUND), ShadowToast.getTextOfLatestToast());
	}
}
