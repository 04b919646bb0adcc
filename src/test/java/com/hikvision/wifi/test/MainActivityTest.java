/*
 * Robolectric tests of the Wi-Fi setup screen. A helper sets the connection that the shadow
 * WifiManager reports, the activity is built, buttons are clicked, and the text views and the
 * latest toast are checked. The first test runs the host for two seconds after start so the search
 * can report its devices. The second changes the connection between refresh clicks.
 */
package com.hikvision.wifi.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(HostRunner.class)
public class MainActivityTest {

	/** The phone on the Wi-Fi of this name (null: on none). */
	private static void onWifi(String ssid) {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// A null ssid sets a null connection info, so the app sees no connection at all rather
		// than one with an empty name.
		WifiInfo info = (null == ssid) ? null : ShadowWifiInfo.newInstance();
		if (null != ssid) {
			shadowOf(info).setSSID(ssid);
		}
		// Replaces what getConnectionInfo returns; an activity built afterwards, or a later
		// refresh click, reads this value.
		shadowOf(wm).setConnectionInfo(info);
	}

	private static String text(MainActivity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void startSendsTheWifiAndListsTheDevicesFound() throws Exception {
		onWifi("home");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("home", text(a, R.id.ssidEdit));
		a.findViewById(R.id.startBn).performClick();
		// Host.run idles the main looper and sleeps in real time in 100 ms steps, so background
		// work has time to append its lines to contentText.
		Host.run(a, 2000);

		String content = text(a, R.id.contentText);
		// The sent SSID line must be followed directly by the key line.
		assertTrue(content, content.contains("ssid: home\nkey:1234567890"));
		for (String serial : new String[] {"DS7204HGHI0120150101AAWR500000001", "DS7608NI0120160101CCWR600000002",
				"DS2CD2032I0120170101AAWR700000003"}) {
			assertTrue(content, content.contains("find device:\nserialNo: " + serial)); // a line for each device found
		}
		a.findViewById(R.id.cancelBn).performClick();
		assertTrue(a.findViewById(R.id.startBn).isClickable());
	}

	@Test
	public void refreshRereadsTheWifiNameAndStartNeedsOne() throws Exception {
		onWifi("home");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Changed after the activity is built, so only the refresh click can bring office into the
		// field.
		onWifi("office");
		a.findViewById(R.id.refreshBn).performClick();
		assertEquals("office", text(a, R.id.ssidEdit));

		onWifi(null);
		a.findViewById(R.id.refreshBn).performClick();
		assertEquals("SSID 获取为空，请连接无线WIFI", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.ssidEdit)).setText("");
		a.findViewById(R.id.startBn).performClick();
		assertEquals("SSID 不能为空", ShadowToast.getTextOfLatestToast());
	}
}
