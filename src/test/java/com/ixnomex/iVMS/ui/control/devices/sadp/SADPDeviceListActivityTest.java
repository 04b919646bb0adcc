/*
 * Takes one LAN device from the search list through activation to the add screen. The list's
 * search is expected to find six devices, and the test clicks the first inactive one. It then
 * checks the info screen, builds ActivateDeviceActivity from the intent the info screen started,
 * and hands the activation result back to the info screen by hand.
 */
package com.ixnomex.iVMS.ui.control.devices.sadp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.hikvision.sadp.SadpDevice;
import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.devicemanager.Screens;
import com.ixnomex.iVMS.ui.control.devices.ActivateDeviceActivity;
import com.ixnomex.iVMS.ui.control.devices.LocalDeviceInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

@RunWith(HostRunner.class)
public class SADPDeviceListActivityTest {

	@Test
	public void lanDeviceIsListedActivatedThroughSadpAndAdded() throws Exception {
		Screens.reset();
		SADPDeviceListActivity list = Robolectric.buildActivity(SADPDeviceListActivity.class).setup().get();
		Host.idle(300);
		ListView rows = (ListView) list.findViewById(R.id.sadp_device_listview);
		assertEquals(6, rows.getAdapter().getCount());
		int inactive = 0;
		// Finds the index of the first inactive row; the loop relies on the search returning one.
		while (((SadpDevice) rows.getAdapter().getItem(inactive)).isActivated()) {
			inactive++;
		}
		rows.performItemClick(null, inactive, 0);

		SADPDeviceInfoActivity info = Screens.next(SADPDeviceInfoActivity.class);
		assertEquals(info.getString(R.string.devices_inactive), Screens.text(info, R.id.sadp_state_textview));
		info.findViewById(R.id.sadp_activate_button).performClick();
		ShadowActivity.IntentForResult request = shadowOf(info).getNextStartedActivityForResult();
		ActivateDeviceActivity activate = Robolectric.buildActivity(ActivateDeviceActivity.class, request.intent).setup().get();
		((EditText) activate.findViewById(R.id.password_edittext)).setText("Abcd1234");
		((EditText) activate.findViewById(R.id.confirm_password_edittext)).setText("Abcd1234");
		activate.findViewById(R.id.confirm_button).performClick();
		Host.idle(500);
		// Status 0 is expected here, so the info screen shows no already-activated toast before
		// its refresh.
		assertEquals(0, shadowOf(activate).getResultIntent().getIntExtra("activate_status", -1));
		// Delivers the activation answer to the info screen, which starts its background
		// re-search.
		shadowOf(info).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(activate).getResultIntent());
		Host.idle(300); // the search runs in the background
		// After the re-search the info screen holds the entry with the same serial, so it now
		// reads activated and hides the button.
		assertEquals(info.getString(R.string.devices_activated), Screens.text(info, R.id.sadp_state_textview));
		assertEquals(View.GONE, info.findViewById(R.id.sadp_activate_button).getVisibility());

		info.findViewById(R.id.sadp_add_button).performClick();
		// The add screen is filled from the device's address, port and serial, which addDevice put
		// into the static slot.
		LocalDeviceInfoActivity add = Screens.next(LocalDeviceInfoActivity.class);
		assertEquals("127.0.0.1:8004", Screens.text(add, R.id.local_device_address_edittext) + ":"
				+ Screens.text(add, R.id.local_device_port_edittext));
		assertEquals("DS2CD2042I0120190101AAWR900000005", Screens.text(add, R.id.local_device_serial_textview));
	}
}
