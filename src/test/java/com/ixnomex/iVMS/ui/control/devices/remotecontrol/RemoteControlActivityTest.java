/*
 * Tests the remote control screen, reached from the device info screen of a stored simulated
 * device. Buttons, a tap and swipes on the gesture pad each send a key to the device, and the test
 * reads that key back from the simulated SDK's per-user state. The second test checks the toast
 * for a key sent after logout, and that the back button logs out and closes the screen.
 */
package com.ixnomex.iVMS.ui.control.devices.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.hikvision.netsdk.HCNetSDK;
import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.Screens;
import com.ixnomex.iVMS.ui.control.devices.LocalDeviceInfoActivity;
import com.ixnomex.iVMS.util.ErrorManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(HostRunner.class)
public class RemoteControlActivityTest {

	private DeviceInfo dvr;
	private View pad;

	/** The last remote key the simulated device received. */
	private int lastKey() {
		// Reads the SDK singleton's private mUsers map by reflection. It then takes the lastKey
		// field from the entry for the device's current user ID.
		Map<Integer, Object> users = ReflectionHelpers.getField(HCNetSDK.getInstance(), "mUsers");
		return ReflectionHelpers.getField(users.get(dvr.getUserID()), "lastKey");
	}

	private RemoteControlActivity open() {
		Screens.reset();
		dvr = Screens.store("dvr", 8000);
		LocalDeviceInfoActivity.setDeviceInfo(dvr);
		LocalDeviceInfoActivity info = Robolectric.buildActivity(LocalDeviceInfoActivity.class,
				new Intent().putExtra("device_action_key", 1)).setup().get();
		info.findViewById(R.id.local_device_remote_button).performClick();
		RemoteControlActivity remote = Screens.next(RemoteControlActivity.class);
		pad = remote.findViewById(R.id.gesture_detector_content);
		return remote;
	}

	/**
	 * A swipe starts with a down at 200,200, moves halfway, moves to the full offset and ends with
	 * an up. The idle lets the key reach the device before lastKey reads it.
	 */
	private int swipe(float dx, float dy) throws Exception {
		long t = SystemClock.uptimeMillis();
		float x = 200, y = 200;
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		Host.idle(200);
		return lastKey();
	}

	@Test
	public void buttonsTapAndSwipesSendTheirRemoteCodes() throws Exception {
		RemoteControlActivity remote = open();
		remote.findViewById(R.id.btn_menu).performClick();
		Host.idle(200);
		assertEquals(12, lastKey());
		remote.findViewById(R.id.btn_cancle).performClick();
		Host.idle(200);
		assertEquals(14, lastKey());
		// Swipes of 60 pixels up, down, left and right record 15, 16, 17 and 18. A 30-pixel upward
		// move leaves the recorded key at 18 instead of 15. A touch without movement records 13.
		assertEquals(15, swipe(0, -60));
		assertEquals(16, swipe(0, 60));
		assertEquals(17, swipe(-60, 0));
		assertEquals(18, swipe(60, 0));
		assertEquals(18, swipe(0, -30));
		assertEquals(13, swipe(0, 0));
	}

	@Test
	public void backLogsOutAndAFailedKeyIsShown() throws Exception {
		RemoteControlActivity remote = open();
		// Once the device is logged out, the key fails and the toast shows the SDK's parameter
		// error message.
		dvr.logout();
		remote.findViewById(R.id.btn_menu).performClick();
		Host.idle(200);
		assertEquals(ErrorManager.getInstance().getErrorMessage(HCNetSDK.NET_DVR_PARAMETER_ERROR), ShadowToast.getTextOfLatestToast());

		dvr.login();
		remote.findViewById(R.id.base_left_button).performClick();
		// The user ID is negative after the back button, which shows that leaving the screen
		// logged the device out again.
		assertTrue(dvr.getUserID() < 0);
		assertTrue(remote.isFinishing());
	}
}
