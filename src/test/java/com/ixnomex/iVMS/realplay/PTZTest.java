/*
 * Drives the live view's pan-tilt-zoom controls with simulated touches and checks which command
 * the simulated device reports in its "ptzMoving" channel. openPTZ opens the live screen and turns
 * PTZ mode on. video finds the frame that takes drags and pinches. assertMoving waits until the
 * device reports exactly one command at speed 4, or nothing. Separate tests cover drags, quick
 * taps and pinches on the video, held buttons in the zoom, focus and iris popups, the auto button
 * and the preset popup. Timed moves are checked by letting 900 and then 100 more milliseconds pass
 * through Host.idle.
 */
package com.ixnomex.iVMS.realplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.hikvision.netsdk.HCNetSDK;
import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.component.Toolbar;
import com.ixnomex.iVMS.global.GlobalApplication;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class PTZTest {
	/**
	 * Expected channel value when no command is running: an empty map, so equals matches a device
	 * that reports nothing moving.
	 */
	private static final Map<Integer, Integer> STILL = Collections.emptyMap();

	private static LiveScreen openPTZ() throws Exception {
		// Opens the live screen and toggles PTZ on, so each caller starts with the control frame
		// shown.
		LiveScreen s = LiveScreen.open("127.0.0.1", 8000, "12345");
		s.tap(Toolbar.ACTION_ENUM.PTZ);
		return s;
	}

	private static View video(LiveScreen s) {
		// The PTZ control frame is looked up again from the current window on each call, so it
		// still resolves after the mode changes.
		return s.window().getPlayViewItemContainer().getPTZControlFrame();
	}

	/** Waits until the camera makes just this motion (command at the app's speed 4), or none; the clock stands still. */
	private static void assertMoving(LiveScreen s, Integer command) throws InterruptedException {
		// A null command expects the empty map; otherwise one entry maps the command to speed 4,
		// e.g. command 21 expects {21=4}.
		Map<Integer, Integer> expected = null == command ? STILL : Collections.singletonMap(command, 4);
		// Waits first so a command sent asynchronously can reach the device, then asserts so a
		// failure shows the map actually reported.
		LiveScreen.await(() -> expected.equals(s.deviceChannel("ptzMoving")));
		assertEquals(expected, s.deviceChannel("ptzMoving"));
	}

	private static void press(LiveScreen s, int viewId, int action) {
		// Only the action matters to the button; the touch point is fixed at (5, 5).
		LiveScreen.touch(s.activity.findViewById(viewId), action, 5, 5);
	}

	@Test
	public void draggingOnTheVideoTurnsTheCamera() throws Exception {
		LiveScreen s = LiveScreen.open("127.0.0.1", 8000, "12345");
		// Before PTZ is on, the live view group shows several windows; turning PTZ on switches it
		// to a single window.
		assertTrue(s.live.getLiveViewGroup().isManyMode());

		s.tap(Toolbar.ACTION_ENUM.PTZ);
		assertFalse(s.live.getLiveViewGroup().isManyMode());
		assertEquals(View.VISIBLE, video(s).getVisibility());
		// A 50-pixel upward drag from (150, 150) to (150, 100) must start command 21.
		LiveScreen.touch(video(s), MotionEvent.ACTION_DOWN, 150, 150);
		LiveScreen.touch(video(s), MotionEvent.ACTION_MOVE, 150, 100);
		assertMoving(s, 21);
		// With the finger held for 250 ms, the lift stops the camera at once. After a quick tap,
		// as in aQuickTapTurnsTheCameraForOneSecond, the move keeps running.
		Thread.sleep(250);
		LiveScreen.touch(video(s), MotionEvent.ACTION_UP, 150, 100);
		assertMoving(s, null);

		// Tapping PTZ again restores the multi-window mode and hides the control frame.
		s.tap(Toolbar.ACTION_ENUM.PTZ);
		assertTrue(s.live.getLiveViewGroup().isManyMode());
		assertEquals(View.INVISIBLE, video(s).getVisibility());
	}

	@Test
	public void eachDirectionHasItsCommand() throws Exception {
		LiveScreen s = openPTZ();
		// Each row is {dx, dy, expected command}. Screen y grows downward, and the finger walks
		// clockwise in 40-pixel steps starting rightward: {40, 0, 24} is right, {0, 40, 22} is
		// down, {0, -40, 21} is up, and the four diagonals get 25 to 28.
		int[][] moves = { { 40, 0, 24 }, { 40, 40, 28 }, { 0, 40, 22 }, { -40, 40, 27 }, { -40, 0, 23 }, { -40, -40, 25 },
				{ 0, -40, 21 }, { 40, -40, 26 } };
		int x = 150;
		int y = 150;
		LiveScreen.touch(video(s), MotionEvent.ACTION_DOWN, x, y);
		// Steps add to the previous point, and the direction is judged from that point, not from
		// the touch-down point. For example, the third step reaches (230, 230), which lies
		// diagonally from the start yet expects 22 (down). The path sums to zero and ends back at
		// (150, 150).
		for (int[] move : moves) {
			x += move[0];
			y += move[1];
			LiveScreen.touch(video(s), MotionEvent.ACTION_MOVE, x, y);
			assertMoving(s, move[2]);
		}
		Thread.sleep(250);
		LiveScreen.touch(video(s), MotionEvent.ACTION_UP, x, y);
		assertMoving(s, null);
	}

	@Test
	public void aQuickTapTurnsTheCameraForOneSecond() throws Exception {
		LiveScreen s = openPTZ();
		LiveScreen.touch(video(s), MotionEvent.ACTION_DOWN, 150, 150);
		// A 40-pixel leftward move that is released at once counts as a quick tap. Command 23
		// starts and keeps running after the finger lifts.
		LiveScreen.touch(video(s), MotionEvent.ACTION_MOVE, 110, 150);
		LiveScreen.touch(video(s), MotionEvent.ACTION_UP, 110, 150);
		assertMoving(s, 23);
		// After 900 ms the move is still running; 100 ms later, one second in all, it has stopped.
		Host.idle(900);
		assertEquals(Collections.singletonMap(23, 4), s.deviceChannel("ptzMoving"));

		Host.idle(100);
		assertMoving(s, null);
	}

	@Test
	public void aPinchZoomsForOneSecond() throws Exception {
		LiveScreen s = openPTZ();
		// Spreading the fingers from 20 to 80 pixels apart zooms with command 11; closing them
		// from 80 to 20 later gives 12.
		pinch(video(s), 20, 80);
		assertMoving(s, 11);
		Host.idle(900);
		assertEquals(Collections.singletonMap(11, 4), s.deviceChannel("ptzMoving"));
		Host.idle(100);
		assertMoving(s, null);

		pinch(video(s), 80, 20);
		assertMoving(s, 12);
	}

	// two fingers, apart by from pixels when they go down and by to when they leave
	private static void pinch(View v, int from, int to) {
		// One timestamp serves as both down time and event time for every event.
		long now = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// The second pointer gets id 1 so the two pointers are distinct.
		ids[1].id = 1;
		// Each step is {action, pointer count, spacing}. The second finger's down and up carry
		// pointer index 1 shifted into the action, and only the move changes the spacing from from
		// to to.
		int[][] steps = { { MotionEvent.ACTION_DOWN, 1, from }, { MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, from },
				{ MotionEvent.ACTION_MOVE, 2, to }, { MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, to },
				{ MotionEvent.ACTION_UP, 1, to } };
		for (int[] step : steps) {
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			// The fingers sit symmetrically about x = 150 on y = 150; e.g. a spacing of 20 puts
			// them at 140 and 160.
			at[0].x = 150 - step[2] / 2;
			at[1].x = 150 + step[2] / 2;
			at[0].y = at[1].y = 150;
			// Passing step[1] as the pointer count means the single-pointer down and up events use
			// only the first entry of ids and at.
			v.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], step[1], ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	@Test
	public void zoomFocusAndIrisMoveWhileTheirButtonIsHeld() throws Exception {
		LiveScreen s = openPTZ();
		// Each row is {popup button, add button, add command, subtract button, subtract command}.
		int[][] buttons = { { R.id.ptz_focal_length, R.id.ptz_pop_focal_length_add, 11, R.id.ptz_pop_focal_length_subtract, 12 },
				{ R.id.ptz_focus, R.id.ptz_pop_focus_add, 13, R.id.ptz_pop_focus_subtract, 14 },
				{ R.id.ptz_aperture, R.id.ptz_pop_aperture_add, 15, R.id.ptz_pop_aperture_subtract, 16 } };
		for (int[] b : buttons) {
			s.tap(b[0]);
			// i takes the values 1 and 3, so b[i + 1] is the command paired with each button.
			for (int i = 1; i < b.length; i += 2) {
				press(s, b[i], MotionEvent.ACTION_DOWN);
				assertMoving(s, b[i + 1]);
				// Releasing a held button stops the move at once, with no one-second tail as after
				// a tap or pinch.
				press(s, b[i], MotionEvent.ACTION_UP);
				assertMoving(s, null);
			}
		}
	}

	@Test
	public void autoPansUntilTappedAgain() throws Exception {
		LiveScreen s = openPTZ();
		// The first tap starts command 29 and marks the button selected; a second tap stops it and
		// clears the selection.
		s.tap(R.id.ptz_auto);
		assertMoving(s, 29);
		LiveScreen.await(() -> s.activity.findViewById(R.id.ptz_auto).isSelected());

		s.tap(R.id.ptz_auto);
		assertMoving(s, null);
		LiveScreen.await(() -> !s.activity.findViewById(R.id.ptz_auto).isSelected());
		assertFalse(s.activity.findViewById(R.id.ptz_auto).isSelected());
	}

	@Test
	public void presetsOneTo256AreSetAndCalledUp() throws Exception {
		LiveScreen s = openPTZ();
		s.tap(R.id.ptz_preset_point);
		EditText number = s.activity.findViewById(R.id.ptz_pop_preset_edit);
		String range = s.activity.getString(R.string.ptz_preset_range);
		// Empty text, 0 and 257 all lie outside 1 to 256. Each gives the range toast without
		// reaching the device, as the empty presets set then shows.
		for (String outside : new String[] { "", "0", "257" }) {
			number.setText(outside);
			s.tap(R.id.ptz_pop_preset_set);
			assertEquals(range, ShadowToast.getTextOfLatestToast());
		}
		// The set is read once and checked again after the saves, so it reflects the device's
		// presets as they change.
		Set<Integer> presets = s.deviceChannel("presets");
		assertTrue(presets.isEmpty());

		number.setText("256");
		s.tap(R.id.ptz_pop_preset_set);
		number.setText("1");
		s.tap(R.id.ptz_pop_preset_set);
		assertEquals(Set.of(1, 256), presets);
		// Calling up a stored preset shows no toast, so the toast count stays the same.
		int toasts = ShadowToast.shownToastCount();
		number.setText("256");
		s.tap(R.id.ptz_pop_preset_get);
		assertEquals(toasts, ShadowToast.shownToastCount());

		// a preset the camera does not have: the SDK's error
		number.setText("7");
		s.tap(R.id.ptz_pop_preset_get);
		assertEquals(GlobalApplication.getInstance().getInfoManager().getErrorStringByID(HCNetSDK.NET_DVR_PARAMETER_ERROR),
				ShadowToast.getTextOfLatestToast());
	}
}
