package com.ixnomex.iVMS.realplay;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.channelmanager.SelectedItemInfo;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.Screens;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.hikvision.netsdk.HCNetSDK;

import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.MediaPlayer.PlayM4.Player;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Live view tests' setting: stored simulated devices and a saved selection, the live view opened on them, touches. */
public final class Live {

	private Live() {
	}

	/** A new process: the SDK and the decoder without sessions, nothing stored; the host plays the shutter sound. */
	public static void reset() {
		// Cleanup before Init drops every session the previous test left.
		HCNetSDK.getInstance().NET_DVR_Cleanup();
		HCNetSDK.getInstance().NET_DVR_Init();
		// Frees decoder ports 0 to 31.
		for (int port = 0; port < 32; port++) {
			Player.getInstance().freePort(port);
		}
		// The database is opened before the in-memory lists are emptied.
		GlobalAppManager.getInstance().initDB(RuntimeEnvironment.getApplication());
		GlobalAppManager.getInstance().getDeviceList().clear();
		GlobalAppManager.getInstance().getSelectedList().clear();
		GlobalAppManager.getInstance().getFavoriteManager().getAllFavorites();
		// Without this the app could log the devices out while the test is idle.
		GlobalAppManager.getInstance().getDeviceManager().setLastDeviceActionTime(); // no idle log-out during the test
		// Every media the host plays reports 300 ms and no preparing delay, so the shutter sound
		// ends.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	/** Ends a test: lets the screens' background work end, then leaves a new process's state to the next test. */
	public static void finish() throws Exception {
		// Drained first so no background task of this test runs against the next test's state.
		drain();
		reset();
	}

	/** Stores a simulated device (user admin) with the channels its login gives; a failed login leaves channel 01. */
	public static DeviceInfo store(String name, String address, int port, String password) {
		return Screens.store(name, address, port, password);
	}

	/** Adds the device's channels, by their place in its list, to the saved selection. */
	public static void select(DeviceInfo device, int... places) {
		for (int i : places) {
			// Places index the device's channel list; a place past its end throws.
			ChannelInfo c = device.getChannelList().get(i);
			GlobalAppManager.getInstance().getSelectedList()
					.add(new SelectedItemInfo(device.getID(), c.getChannelType(), c.getChannelNo()));
		}
		GlobalAppManager.getInstance().getSelectedChannelManager().reCreateAllSelected(true);
	}

	/** Opens the live view as the process's first screen (it loads what is stored) and lets its windows start. */
	public static ActivityController<RealPlayActivity> open() throws Exception {
		// setup() runs create, start and resume.
		ActivityController<RealPlayActivity> controller = Robolectric.buildActivity(RealPlayActivity.class).setup();
		settle(controller.get());
		return controller;
	}

	/** Runs the host until no window logs in, starts or stops. */
	public static void settle(RealPlayActivity a) throws Exception {
		// Drained first so queued logins and starts have begun before the progress bars are read.
		drain();
		idleUntil(() -> {
			for (WindowStruct w : live(a).getWindowStructList()) {
				if (View.VISIBLE == w.getPlayViewItemContainer().getProgressBar().getVisibility()) {
					return false;
				}
			}
			return true;
		});
		// Drained again for the work the windows queued while they started.
		drain();
	}

	/** Runs the host until the screens' background work has ended (AsyncTask runs one task at a time). */
	private static void drain() throws Exception {
		// A no-op task queued behind the screens' tasks: the serial executor runs one at a time,
		// so when it is done all before it are done.
		FutureTask<Object> mark = new FutureTask<Object>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(mark);
		idleUntil(mark::isDone);
		// Lets the main thread handle what those tasks posted.
		Host.idle(100);
	}

	/** Runs the host until the condition holds (15 s at most). */
	public static void idleUntil(BooleanSupplier done) throws Exception {
		// 150 rounds of 100 ms make 15 s; on time-out it returns quietly and leaves the failure to
		// the caller's assertion.
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			Host.idle(100);
		}
	}

	public static LiveManager live(RealPlayActivity a) {
		// Reads the private field by name; renaming it breaks every test.
		return ReflectionHelpers.getField(a, "mLiveManager");
	}

	public static WindowStruct window(RealPlayActivity a, int i) {
		return live(a).getWindowStructList().get(i);
	}

	/** The window's on-screen text. */
	public static String osd(RealPlayActivity a, int i) {
		return window(a, i).getPlayViewItemContainer().getWindowInfoText().getText().toString();
	}

	/** A point inside the window. */
	public static int[] point(RealPlayActivity a, int i) {
		int[] p = new int[2];
		window(a, i).getPlayViewItemContainer().getWindowLayout().getLocationInWindow(p);
		// 20 px right and down from the window's top left corner.
		return new int[] {p[0] + 20, p[1] + 20};
	}

	public static void tap(RealPlayActivity a, int i) {
		int[] p = point(a, i);
		touch(a, MotionEvent.ACTION_DOWN, p[0], p[1]);
		touch(a, MotionEvent.ACTION_UP, p[0], p[1]);
	}

	/** Puts a finger on the window group at the point, moves it by dx, dy in steps of 25 px, and lifts it. */
	public static void drag(RealPlayActivity a, int[] from, int dx, int dy) {
		// One move per 25 px of the longer axis: a drag of -150, 0 gives 6 moves of 25 px; under
		// 25 px gives none, only down and up.
		int steps = Math.max(Math.abs(dx), Math.abs(dy)) / 25;
		touch(a, MotionEvent.ACTION_DOWN, from[0], from[1]);
		for (int s = 1; s <= steps; s++) {
			// Integer steps reach exactly dx, dy at the last move.
			touch(a, MotionEvent.ACTION_MOVE, from[0] + dx * s / steps, from[1] + dy * s / steps);
		}
		touch(a, MotionEvent.ACTION_UP, from[0] + dx, from[1] + dy);
	}

	private static void touch(RealPlayActivity a, int action, int x, int y) {
		touch(live(a).getLiveViewGroup(), action, x, y);
	}

	/** A touch event at the point (on the screen) given to the view. */
	public static void touch(View v, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
}
