/*
 * Drives the live view's alarm-output bar and compares it with what the simulated device reports.
 * The helpers find an output's button among the bar's children by its alarm index. They tap it
 * with raw touches, but only where the bar's width shows it, and they read the device's output
 * status through the SDK, so each test can set the on-screen selection beside the device's own
 * state. The tests cover switching one output on and off, paging six outputs four to a page, and a
 * device that has no outputs.
 */
package com.ixnomex.iVMS.realplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_ALARMOUTSTATUS_V30;
import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.component.AlarmScrollBar;
import com.ixnomex.iVMS.component.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class AlarmTest {

	private static AlarmScrollBar bar(LiveScreen s) {
		return s.activity.findViewById(R.id.alarm_scrollbar);
	}

	/** The bar's button of the output (0-based). */
	private static View output(LiveScreen s, int index) {
		// The bar's first child holds one group per item, and each group's first child is the
		// AlarmImageButton; the casts fail if that layout changes.
		ViewGroup items = (ViewGroup) bar(s).getChildAt(0);
		for (int i = 0; i < items.getChildCount(); i++) {
			AlarmScrollBar.AlarmImageButton b = (AlarmScrollBar.AlarmImageButton) ((ViewGroup) items.getChildAt(i)).getChildAt(0);
			if (b.getItemData() instanceof AlarmScrollBar.AlarmItemData
					&& ((AlarmScrollBar.AlarmItemData) b.getItemData()).getAlarmIndex() == index) {
				return b;
			}
		}
		// Null when no button carries that index, so tapOutput then throws instead of returning
		// false.
		return null;
	}

	/** Taps the output's button where the bar shows it; false if the bar does not show it. */
	private static boolean tapOutput(LiveScreen s, int index) throws InterruptedException {
		int[] at = new int[2];
		output(s, index).getLocationInWindow(at);
		// The button's centre in window coordinates is compared with the bar's width: a centre
		// below 0 or past the width means the button is scrolled out of view.
		int x = at[0] + output(s, index).getWidth() / 2;
		if (x < 0 || x >= bar(s).getWidth()) {
			return false;
		}
		// Touches go to the bar rather than to the button, so the bar's own touch handling decides
		// which item is hit.
		LiveScreen.touch(bar(s), MotionEvent.ACTION_DOWN, x, 10);
		LiveScreen.touch(bar(s), MotionEvent.ACTION_UP, x, 10);
		// Gives the tap's work on the device and on the button's selection time to finish before
		// the caller checks them.
		Host.idle(100);
		return true;
	}

	/** The device's outputs, as any SDK client reads them. */
	private static boolean[] deviceOutputs(LiveScreen s, int count) {
		NET_DVR_ALARMOUTSTATUS_V30 status = new NET_DVR_ALARMOUTSTATUS_V30();
		HCNetSDK.getInstance().NET_DVR_GetAlarmOut_V30(s.device.getUserID(), status);
		boolean[] on = new boolean[count];
		for (int i = 0; i < count; i++) {
			// Any positive status value counts as on.
			on[i] = status.Output[i] > 0;
		}
		return on;
	}

	@Test
	public void tappingAnAlarmOutputSwitchesItOnTheDevice() throws Exception {
		LiveScreen s = LiveScreen.open("127.0.0.1", 8000, "12345");
		s.tap(Toolbar.ACTION_ENUM.ALARM);
		assertEquals(View.VISIBLE, s.activity.findViewById(R.id.alarm_frame).getVisibility());
		assertTrue(s.button(Toolbar.ACTION_ENUM.ALARM).isSelected());
		assertFalse(output(s, 0).isSelected());

		assertTrue(tapOutput(s, 1));
		// Only output 1 is on: tapping one output leaves the others as they were.
		assertArrayEquals(new boolean[] { false, true }, deviceOutputs(s, 2));
		assertTrue(output(s, 1).isSelected());

		// read back from the device when the bar opens again
		s.tap(Toolbar.ACTION_ENUM.ALARM);
		assertEquals(View.GONE, s.activity.findViewById(R.id.alarm_frame).getVisibility());
		s.tap(Toolbar.ACTION_ENUM.ALARM);
		assertTrue(output(s, 1).isSelected());

		assertTrue(tapOutput(s, 1));
		assertArrayEquals(new boolean[] { false, false }, deviceOutputs(s, 2));
		assertFalse(output(s, 1).isSelected());
	}

	@Test
	public void sixOutputsTakeTwoPagesOfFour() throws Exception {
		// The device on port 8005 is read with six outputs below; at four to a page, output 3 is
		// the last one shown and output 5 sits on the second page.
		LiveScreen s = LiveScreen.open("127.0.0.1", 8005, "12345");
		s.tap(Toolbar.ACTION_ENUM.ALARM);
		assertTrue(tapOutput(s, 3));
		assertFalse(tapOutput(s, 5));

		// a swipe to the left shows the second page
		int[] swipe = { 300, 250, 150 };
		LiveScreen.touch(bar(s), MotionEvent.ACTION_DOWN, swipe[0], 10);
		for (int x : swipe) {
			LiveScreen.touch(bar(s), MotionEvent.ACTION_MOVE, x, 10);
		}
		LiveScreen.touch(bar(s), MotionEvent.ACTION_UP, swipe[2], 10);
		// the host draws its frames meanwhile: the bar scrolls while it is drawn
		Canvas screen = new Canvas(Bitmap.createBitmap(320, 100, Bitmap.Config.ARGB_8888));
		// Twenty idles of 16 ms, each followed by a draw of the bar's parent, give about 320 ms of
		// frames in which the scroll runs.
		for (int i = 0; i < 20; i++) {
			Host.idle(16);
			((View) bar(s).getParent()).draw(screen);
		}
		// After the scroll the first page is out of view, so output 3 can no longer be tapped and
		// output 5 can.
		assertFalse(tapOutput(s, 3));
		assertTrue(tapOutput(s, 5));

		// Output 3 is still on from the first tap and output 5 is now on too; the other four were
		// never tapped.
		assertArrayEquals(new boolean[] { false, false, false, true, false, true }, deviceOutputs(s, 6));
	}

	@Test
	public void aDeviceWithoutOutputsSaysSoOnTheVideo() throws Exception {
		LiveScreen s = LiveScreen.open("127.0.0.1", 8002, "12345");
		s.tap(Toolbar.ACTION_ENUM.ALARM);

		// The missing-output message goes in brackets after the device and channel name, the bar
		// stays closed, and its action stays unselected.
		assertEquals("dev-Camera 01 [" + s.activity.getString(R.string.alarm_nooutput_channel) + "]", s.osd());
		assertEquals(View.GONE, s.activity.findViewById(R.id.alarm_frame).getVisibility());
		assertFalse(s.button(Toolbar.ACTION_ENUM.ALARM).isSelected());
	}
}
