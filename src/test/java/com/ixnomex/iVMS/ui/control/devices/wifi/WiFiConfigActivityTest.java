/*
 * Walks the Wi-Fi add wizard from the devices tab through its four screens: serial number, Wi-Fi
 * details, preparation, and a countdown that waits for the device with that serial. onWifi puts
 * the phone on a fake network, and wizard drives the first three steps and returns the countdown
 * screen. The tests check that the matching device opens a filled device info screen and is saved
 * online, and that another serial keeps the countdown running. They also check how serial numbers
 * are validated when typed or scanned.
 */
package com.ixnomex.iVMS.ui.control.devices.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.device.QrCodeDecoder;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.DeviceManager;
import com.ixnomex.iVMS.devicemanager.Screens;
import com.ixnomex.iVMS.ui.control.devices.LocalDeviceInfoActivity;
import com.ixnomex.iVMS.ui.control.devices.qrcode.CaptureActivity;
import com.ixnomex.iVMS.ui.control.main.BaseFragment;
import com.ixnomex.iVMS.ui.control.main.RootActivity;
import com.zijunlin.Zxing.Demo.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(HostRunner.class)
public class WiFiConfigActivityTest {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The phone is on the Wi-Fi "home". */
	private static void onWifi() throws Exception {
		// The shadowed Wi-Fi manager reports a connection to the SSID home at 192.168.1.2. Step 2
		// reads that SSID as the network name.
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(info).setInetAddress(java.net.InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, 1, 2}));
		shadowOf(wm).setConnectionInfo(info);
	}

	/** The wizard from the devices tab up to its fourth screen, for this serial number. */
	private static WiFiConfigActivity wizard(String serial) throws Exception {
		onWifi();
		// The root activity opens on the local device tab. Its right button shows the list of add
		// methods, and row 2 starts the Wi-Fi wizard.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class)
				.putExtra("switch_to_fragment", BaseFragment.FRAGMENT_LOCAL_DEVICE);
		View tab = Robolectric.buildActivity(RootActivity.class, intent).setup().get()
				.getSupportFragmentManager().findFragmentById(R.id.main_fragment_content).getView();
		tab.findViewById(R.id.device_right_button).performClick();
		((ListView) tab.findViewById(R.id.lv_scanlist)).performItemClick(null, 2, 0);

		WiFiDeviceSerialActivity step1 = Screens.next(WiFiDeviceSerialActivity.class);
		type(step1, R.id.device_serail_edittext, serial);
		step1.findViewById(R.id.next_button).performClick();
		WiFiInfoActivity step2 = Screens.next(WiFiInfoActivity.class);
		assertEquals("home", Screens.text(step2, R.id.wifi_name_edittext));
		type(step2, R.id.wifi_password_edittext, "secret");
		step2.findViewById(R.id.next_button).performClick();
		// The name and password entered in step 2 are kept in WifiConfigStore for the later steps.
		assertEquals("home/secret", WifiConfigStore.getInstance().getWifiName() + "/" + WifiConfigStore.getInstance().getWifiPassword());
		WiFiPrepareActivity step3 = Screens.next(WiFiPrepareActivity.class);
		step3.findViewById(R.id.next_button).performClick();
		return Screens.next(WiFiConfigActivity.class);
	}

	@Test
	public void wifiAddFindsTheDeviceAndSavesIt() throws Exception {
		Screens.reset();
		// Host.run runs the countdown screen with 4000 ms and returns the activity that follows.
		// For serial 500000001, that is the device info screen flagged as coming from Wi-Fi
		// config, with the address and port already filled in.
		LocalDeviceInfoActivity info = (LocalDeviceInfoActivity) Host.run(wizard("500000001"), 4000);
		assertTrue(info.getIntent().getBooleanExtra("from_wifi_config_key", false));
		assertEquals("127.0.0.1", Screens.text(info, R.id.local_device_address_edittext));
		assertEquals("8000", Screens.text(info, R.id.local_device_port_edittext));
		type(info, R.id.local_device_name_edittext, "wifi cam");
		type(info, R.id.local_device_username_edittext, "admin");
		type(info, R.id.local_device_password_edittext, "12345");
		info.findViewById(R.id.base_right_button).performClick();
		Host.idle(500);

		// The saved device holds the full serial number, of which only the last nine digits were
		// typed, and it is online. Saving also reopens the root activity on the local device tab.
		DeviceInfo added = DeviceManager.getInstance().getDevices().get(0);
		assertEquals("DS7204HGHI0120150101AAWR500000001", added.getSerialNo());
		assertTrue(added.isOnLine());
		assertEquals(BaseFragment.FRAGMENT_LOCAL_DEVICE, Screens.next(RootActivity.class).getIntent().getIntExtra("switch_to_fragment", -1));
	}

	@Test
	public void onlyTheDeviceOfTheSerialNumberEndsTheCountdown() throws Exception {
		Screens.reset();
		WiFiConfigActivity step4 = wizard("123456789");
		// No simulated device has serial 123456789, so after 2.5 seconds no activity has started.
		// The counter then shows a value from 51 to 59.
		Host.idle(2500);

		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		int left = Integer.parseInt(Screens.text(step4, R.id.number_indicator));
		assertTrue(String.valueOf(left), left > 50 && left < 60);
		step4.findViewById(R.id.base_left_button).performClick();
		assertTrue(step4.isFinishing());
	}

	@Test
	public void serialNumberIsTypedOrScannedAndChecked() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		WiFiDeviceSerialActivity step1 = Robolectric.buildActivity(WiFiDeviceSerialActivity.class).setup().get();
		// Four inputs are each refused with the same toast, and no next screen starts: an empty
		// string, eight digits, ten digits, and nine characters that include a letter. The serials
		// accepted in these tests are nine digits.
		for (String wrong : new String[] {"", "12345678", "1234567890", "12345678a"}) {
			type(step1, R.id.device_serail_edittext, wrong);
			step1.findViewById(R.id.next_button).performClick();
			assertEquals(step1.getString(R.string.kSerialNoInvalid), ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The scan button starts the capture activity for a result, and the scanner is built from
		// that intent.
		step1.findViewById(R.id.goto_scan_button).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(step1).getNextStartedActivityForResult();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		// The scanned text has carriage-return-separated fields, and here the second field is
		// 90000000X. That field fails the serial check, the toast shows, and the scanner stays
		// open.
		CameraManager.setScene(QrCodeDecoder.getInstance().createQrCode("DS-2CD2042\r90000000X\rABCDEF", 400, 400, false));
		capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
		Host.idle(500);
		assertEquals(capture.getString(R.string.kSerialNoInvalid), ShadowToast.getTextOfLatestToast());
		assertFalse(capture.isFinishing());

		// With nine digits in the second field, the scanner finishes. Its result, passed back by
		// hand, puts 900000005 into the serial field.
		CameraManager.setScene(QrCodeDecoder.getInstance().createQrCode("DS-2CD2042\r900000005\rABCDEF", 400, 400, false));
		Host.idle(2500);
		CameraManager.setScene(null);
		assertTrue(capture.isFinishing());
		shadowOf(step1).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("900000005", Screens.text(step1, R.id.device_serail_edittext));
	}
}
