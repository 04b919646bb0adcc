/*
 * Exercises the live view screen end to end against simulated devices in a host-run Android
 * environment. Each test starts from the state Live.reset builds, with one device on port 8000
 * stored as mDvr; it may store and select more channels, then opens RealPlayActivity through
 * Live.open, which waits until no window is still starting. Tests act through taps, drags, toolbar
 * clicks, key events and lifecycle calls. They check window text, the player's sound port, SDK
 * sessions, the saved selection and files on external storage, and Live.finish drains background
 * work and resets the state after each test.
 */
package com.ixnomex.iVMS.realplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.channelmanager.ChannelActivity;
import com.ixnomex.iVMS.channelmanager.SelectedItemInfo;
import com.ixnomex.iVMS.component.LiveViewGroup;
import com.ixnomex.iVMS.component.Toolbar;
import com.ixnomex.iVMS.database.DBEngine;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.DeviceListActivity;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.playback.PlayBackActivity;
import com.ixnomex.iVMS.service.EmptyService;
import com.ixnomex.iVMS.sysconfig.SysConfigActivity;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.MediaPlayer.PlayM4.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(HostRunner.class)
public class LiveViewTest {

	/**
	 * The stored device on port 8000 as store returned it; tests that need the device object the
	 * live view loaded read the global device list instead.
	 */
	private DeviceInfo mDvr;

	@Before
	public void setUp() {
		// Every test starts as a new process would, with no SDK sessions, no player ports, and an
		// empty device list and selection.
		Live.reset();
		mDvr = Live.store("dvr", "127.0.0.1", 8000, "12345");
	}

	@After
	public void tearDown() throws Exception {
		// Background work is drained before the reset, so no task from this test runs into the
		// next test's fresh state.
		Live.finish();
	}

	// ---- jobs ----

	@Test
	public void startLogsInEveryStoredDeviceAndAWrongPasswordShowsInItsWindow() throws Exception {
		// Three devices are stored in this order: dvr with channel 01 selected, nvr with a wrong
		// password and its default channel selected, and ipc with nothing selected; the list
		// indexes below follow this order.
		Live.select(mDvr, 0);
		Live.select(Live.store("nvr", "localhost", 8001, "wrong"), 0);
		Live.store("ipc", "127.0.0.1", 8002, "12345");
		RealPlayActivity a = Live.open().get();

		List<DeviceInfo> devices = GlobalAppManager.getInstance().getDeviceList();
		// ipc has no window, yet it holds a user ID, so the start logs in every stored device and
		// not only the selected ones.
		assertTrue(devices.get(2).getUserID() >= 0);
		// A user ID of -1 marks the device whose login failed.
		assertEquals(-1, devices.get(1).getUserID());
		assertEquals("dvr-Camera 01 (Balanced)", Live.osd(a, 0));
		// The failed window shows the login error in brackets in place of a quality level, under
		// the channel name 01 that a failed store leaves.
		assertEquals("nvr-01 [" + a.getString(R.string.sdk_password_error) + "]", Live.osd(a, 1));
		assertEquals(View.VISIBLE, Live.window(a, 1).getPlayViewItemContainer().getRefreshImageView().getVisibility());
	}

	@Test
	public void startRunsTheKeepAliveService() throws Exception {
		Live.open();

		List<String> started = new ArrayList<String>();
		for (Intent service : shadowOf(app()).getAllStartedServices()) {
			// An intent without a component adds null, so the list keeps one entry per started
			// service.
			started.add(null == service.getComponent() ? null : service.getComponent().getClassName());
		}
		assertTrue(started.contains(EmptyService.class.getName()));
	}

	@Test
	public void pickedChannelsReopenTheLiveViewOnPageZero() throws Exception {
		Live.select(mDvr, 0, 1, 2, 3, 4);
		ActivityController<RealPlayActivity> controller = Live.open();
		RealPlayActivity a = controller.get();
		// Five channels give page 0 four windows and page 1 the fifth; a 150 px leftward drag from
		// window 1 turns to page 1.
		Live.drag(a, Live.point(a, 1), -150, 0);
		Live.settle(a);
		assertEquals(1, Live.live(a).getLiveViewGroup().getCurrentPage());

		// The right title button starts ChannelActivity for a result with request code 1.
		a.getRightButton().performClick();
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ChannelActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(1, request.requestCode);
		// Pauses and stops the live view as it would be when the channel screen covers it.
		controller.pause().stop();
		assertTrue(Host.keyguardEnabled()); // the lock screen is back while the live view is away
		ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class, request.intent).setup().get();
		ExpandableListView list = channels.findViewById(R.id.channel_expandablelistview);
		// Clicks two rows of the channel list, then confirms with the under-bar button, which sets
		// the result.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 5, 0);
		channels.getUnderBarCenterButton().performClick();
		// Restart, then the result, then resume matches the order Android uses to return a result
		// to an activity coming back to the front.
		controller.restart();
		shadowOf(a).receiveResult(request.intent, shadowOf(channels).getResultCode(), null);
		controller.resume();
		Live.settle(a);

		assertFalse(Host.keyguardEnabled());
		// Four channels stay selected after the two clicks, and the live view comes back on page 0
		// with all four windows playing.
		assertEquals(4, GlobalAppManager.getInstance().getSelectedList().size());
		assertEquals(0, Live.live(a).getLiveViewGroup().getCurrentPage());
		for (int i = 0; i < 4; i++) {
			assertTrue(Live.window(a, i).getRealPlay().isPlaying());
		}
	}

	@Test
	public void tapSelectsTheWindowAndMovesTheSoundToIt() throws Exception {
		Live.select(mDvr, 0, 1);
		RealPlayActivity a = Live.open().get();
		// At start the sound belongs to window 0's player port.
		assertEquals(Live.window(a, 0).getRealPlay().getPort(), soundPort());

		Live.tap(a, 1);
		// The sound moves asynchronously, so the test waits until the player's sound port equals
		// window 1's port.
		Live.idleUntil(() -> Live.window(a, 1).getRealPlay().getPort() == soundPort());

		assertSame(Live.window(a, 1), Live.live(a).getCurrentWindow());
		assertEquals(Live.window(a, 1).getRealPlay().getPort(), soundPort());
	}

	@Test
	public void swipeShowsTheNextPageAndPlaysOnlyItsWindows() throws Exception {
		Live.select(mDvr, 0, 1, 2, 3, 4);
		RealPlayActivity a = Live.open().get();

		Live.drag(a, Live.point(a, 1), -150, 0);
		Live.settle(a);

		assertEquals(1, Live.live(a).getLiveViewGroup().getCurrentPage());
		// With five channels, page 1 holds only the window at place 4, and it is the only one
		// playing.
		assertEquals(4, playing(a).get(0).intValue());
		assertEquals(1, playing(a).size());
	}

	@Test
	public void doubleTapSwitchesBetweenOneAndFourWindows() throws Exception {
		Live.select(mDvr, 0, 1, 2, 3);
		RealPlayActivity a = Live.open().get();
		LiveViewGroup group = Live.live(a).getLiveViewGroup();

		// Two taps in quick succession on window 1 act as a double tap.
		Live.tap(a, 1);
		Live.tap(a, 1);
		Live.settle(a);
		// In one-window mode the page index equals the shown window's place, 1, and only that
		// window plays.
		assertFalse(group.isManyMode());
		assertEquals(1, group.getCurrentPage());
		assertEquals(1, playing(a).get(0).intValue());

		Live.tap(a, 1);
		Live.tap(a, 1);
		Live.settle(a);
		assertEquals(4, playing(a).size());
		assertTrue(group.isManyMode());
		assertEquals(0, group.getCurrentPage());
	}

	@Test
	public void dragUpDeletesTheWindowAndItsChannel() throws Exception {
		Live.select(mDvr, 0, 1, 2);
		RealPlayActivity a = Live.open().get();

		// Dragging window 1 up by 200 px deletes it, and channel 2 then takes its place both in
		// the selection and on screen.
		Live.drag(a, Live.point(a, 1), 0, -200);
		Live.settle(a);

		List<SelectedItemInfo> selected = GlobalAppManager.getInstance().getSelectedList();
		assertEquals(2, selected.size());
		assertEquals(mDvr.getChannelList().get(2).getChannelNo(), selected.get(1).getChannelNo());
		assertEquals("dvr-Camera 03 (Balanced)", Live.osd(a, 1));
	}

	@Test
	public void refreshRestartsAFailedWindow() throws Exception {
		// The stored password is changed before the live view opens, so the window's start fails
		// and its refresh button shows.
		mDvr.setPassword("changed");
		GlobalAppManager.getInstance().getDeviceManager().modifyDevice(mDvr);
		Live.select(mDvr, 0);
		RealPlayActivity a = Live.open().get();
		View refresh = Live.window(a, 0).getPlayViewItemContainer().getRefreshImageView();
		assertEquals(View.VISIBLE, refresh.getVisibility());

		// The password is corrected on the device object that the live view loaded, not on mDvr,
		// before the window is asked to start again.
		GlobalAppManager.getInstance().getDeviceList().get(0).setPassword("12345");
		refresh.performClick();
		Live.settle(a);

		assertTrue(Live.window(a, 0).getRealPlay().isPlaying());
		assertEquals("dvr-Camera 01 (Balanced)", Live.osd(a, 0));
	}

	@Test
	public void stopAndAFailedStartShowOnTheWindow() throws Exception {
		Live.select(mDvr, 0);
		RealPlayActivity a = Live.open().get();
		WindowStruct w = Live.window(a, 0);
		PlayControl control = Live.live(a).getPlayControl();
		assertEquals("dvr-Camera 01 (Balanced)", Live.osd(a, 0));

		control.stopLivePlay(w);
		Live.settle(a);
		assertFalse(w.getRealPlay().isPlaying());
		// A stopped window's on-screen text is a single space.
		assertEquals(" ", Live.osd(a, 0));

		DeviceInfo dvr = GlobalAppManager.getInstance().getDeviceList().get(0);
		// Logging the session out outside the live view makes the next start fail with the SDK's
		// parameter error, which shows in brackets after the name.
		HCNetSDK.getInstance().NET_DVR_Logout_V30(dvr.getUserID());
		control.startLivePlay(w, dvr, dvr.getChannelList().get(0));
		Live.settle(a);
		assertEquals(WindowStruct.WindowStatusEnum.PLAY_FAIL, w.getWindowStatus());
		assertEquals("dvr-Camera 01 [" + a.getString(R.string.sdk_paraminvilid_err) + "]", Live.osd(a, 0));
	}

	@Test
	public void captureWritesTheWindowsPictureUnderThePictureFolder() throws Exception {
		Live.select(mDvr, 0);
		RealPlayActivity a = Live.open().get();
		// Mounted storage with 1024 MiB free passes both of the capture's storage checks.
		storage(Environment.MEDIA_MOUNTED, 1024);

		a.getToolbar().getActionButton(Toolbar.ACTION_ENUM.CAPTURE_PIC).performClick();
		// The toast frame that shows the saved path is the sign that the capture has finished.
		Live.idleUntil(() -> View.VISIBLE == a.findViewById(R.id.realplay_capturepic_toast_frame).getVisibility());

		File[] pictures = pictures(a);
		assertEquals(1, pictures.length);
		byte[] jpeg = Files.readAllBytes(pictures[0].toPath());
		// The file opens with the JPEG start-of-image marker FF D8.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		assertEquals(pictures[0].getPath(), ((TextView) a.findViewById(R.id.capture_pic_toast_txt)).getText().toString());
		// while the path shows, the screen's other work goes on
		a.getToolbar().getActionButton(Toolbar.ACTION_ENUM.SOUND).performClick();
		Host.idle(1000);
		// -1 in the player's sound port means no window has sound.
		assertEquals(-1, soundPort());
	}

	@Test
	public void soundButtonSwitchesThePlayersSound() throws Exception {
		Live.select(mDvr, 0);
		RealPlayActivity a = Live.open().get();
		View sound = a.getToolbar().getActionButton(Toolbar.ACTION_ENUM.SOUND);
		int port = Live.window(a, 0).getRealPlay().getPort();
		assertEquals(port, soundPort());

		sound.performClick();
		// Sound switches asynchronously, so each click is followed by a wait for the port to
		// change.
		Live.idleUntil(() -> -1 == soundPort());
		assertEquals(-1, soundPort());
		assertFalse(sound.isSelected());

		sound.performClick();
		Live.idleUntil(() -> port == soundPort());
		assertEquals(port, soundPort());
		assertTrue(sound.isSelected());
	}

	@Test
	public void stopAllStopsEveryWindowAndEmptiesTheSelection() throws Exception {
		Live.select(mDvr, 0, 1, 2);
		RealPlayActivity a = Live.open().get();

		a.getToolbar().getActionButton(Toolbar.ACTION_ENUM.STOP_ALL).performClick();
		Live.settle(a);

		assertTrue(playing(a).isEmpty());
		assertTrue(GlobalAppManager.getInstance().getSelectedList().isEmpty());
		// With every window stopped and nothing selected, the group falls back to one-window mode.
		assertFalse(Live.live(a).getLiveViewGroup().isManyMode());
	}

	@Test
	public void landscapeShowsAWorkingFloatingToolbarForEightSecondsWithoutTouch() throws Exception {
		Live.select(mDvr, 0);
		ActivityController<RealPlayActivity> controller = Live.open();
		RealPlayActivity a = controller.get();

		// Switches the host's qualifiers to landscape and lets the activity handle the
		// configuration change in place.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		View floating = a.findViewById(R.id.landscape_liveview_pop_frame);
		assertEquals(View.VISIBLE, floating.getVisibility());
		assertEquals(View.GONE, a.getNavigationBar().getVisibility());
		assertEquals(View.GONE, a.getToolbar().getVisibility());

		// Lets the floating bar lay out before the sound button's position is read.
		Host.idle(100);
		int[] sound = new int[2];
		a.findViewById(R.id.landscape_liveview_sound_button).getLocationOnScreen(sound);
		View bar = a.findViewById(R.id.landscape_liveview_control_frame);
		// The touch goes to the control frame at a point 2 px inside the sound button's top-left
		// corner, so the frame's own touch handling has to find the button.
		Live.touch(bar, MotionEvent.ACTION_DOWN, sound[0] + 2, sound[1] + 2);
		Live.touch(bar, MotionEvent.ACTION_UP, sound[0] + 2, sound[1] + 2);
		Host.idle(1000);
		assertEquals(-1, soundPort());
		// 1000 ms plus 6000 ms puts the check 7 s after the touch, inside the eight seconds, so
		// the bar must still show; idleUntil then waits for it to hide.
		Host.idle(6000);
		assertEquals(View.VISIBLE, floating.getVisibility());
		Live.idleUntil(() -> View.GONE == floating.getVisibility());
		assertEquals(View.GONE, floating.getVisibility());
	}

	@Test
	public void menuOpensPlaybackDevicesAndSettingsWithTheirRequestCodes() throws Exception {
		RealPlayActivity a = Live.open().get();
		a.getLeftButton().performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.menu_bar).getVisibility());

		// Menu items and the screens they open, in matching order; the request codes run from 2,
		// after code 1 used for picking channels.
		int[] items = {R.id.menu_playback, R.id.menu_devicemanager, R.id.menu_configure};
		Class<?>[] screens = {PlayBackActivity.class, DeviceListActivity.class, SysConfigActivity.class};
		for (int i = 0; i < items.length; i++) {
			a.findViewById(items[i]).performClick();
			ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
			assertEquals(i + 2, started.requestCode);
		}
	}

	@Test
	public void firstUseOverlaysShowOnce() throws Exception {
		RealPlayActivity a = Live.open().get();
		View liveGuide = a.findViewById(R.id.guide_goto_channel_frame);
		View menuGuide = a.findViewById(R.id.guide_menu_frame);
		assertEquals(View.VISIBLE, liveGuide.getVisibility());
		// Clicking the guide overlay dismisses it.
		liveGuide.performClick();
		assertEquals(View.GONE, liveGuide.getVisibility());

		a.getLeftButton().performClick();
		assertEquals(View.VISIBLE, menuGuide.getVisibility());
		// The menu guide is dismissed from its top area, and reopening the menu must not bring it
		// back.
		a.findViewById(R.id.guide_menu_top).performClick();
		a.getLeftButton().performClick();
		assertEquals(View.GONE, menuGuide.getVisibility());

		// A second live view built on the same stored state must not show the first guide again,
		// so the dismissal has to last beyond the activity.
		RealPlayActivity again = Robolectric.buildActivity(RealPlayActivity.class).setup().get();
		assertNotEquals(View.VISIBLE, again.findViewById(R.id.guide_goto_channel_frame).getVisibility());
	}

	@Test
	public void exitAsksThenStopsAllSavesTheSelectionAndCleansUp() throws Exception {
		Live.select(mDvr, 0, 1);
		RealPlayActivity a = Live.open().get();
		// The stored selection is cleared first, so the two rows read later can only come from the
		// exit's save.
		GlobalAppManager.getInstance().getDbEngine().removeAllSelected();
		DBEngine db = GlobalAppManager.getInstance().getDbEngine();

		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.idle(100);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.logout_app), shadowOf(dialog).getMessage().toString());
		// Confirming the dialog starts the exit, which the test waits for through isFinishing.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Live.idleUntil(a::isFinishing);
		Host.idle(200);

		assertEquals(EmptyService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertTrue(playing(a).isEmpty());
		// The app's database engine is closed; a new engine opened on the same database reads back
		// the saved rows.
		assertFalse((Boolean) ReflectionHelpers.getField(db, "mIsDbOpened"));
		DBEngine reopened = new DBEngine(app());
		reopened.openDB();
		ArrayList<SelectedItemInfo> saved = new ArrayList<SelectedItemInfo>();
		reopened.getAllSelected(saved);
		assertEquals(2, saved.size());
		// A login after exit fails with NET_DVR_NOINIT, which shows that the exit cleaned up the
		// SDK.
		assertEquals(-1, HCNetSDK.getInstance().NET_DVR_Login_V30("127.0.0.1", 8000, "admin", "12345", new NET_DVR_DEVICEINFO_V30()));
		assertEquals(HCNetSDK.NET_DVR_NOINIT, HCNetSDK.getInstance().NET_DVR_GetLastError());
		// Robolectric's Process.killProcess only records the pid: the test JVM runs on
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	// ---- rules ----

	@Test
	public void captureNeedsMountedStorageWithFiftySixMiBFreeAndAGrabbedPicture() throws Exception {
		Live.select(mDvr, 0);
		RealPlayActivity a = Live.open().get();
		View capture = a.getToolbar().getActionButton(Toolbar.ACTION_ENUM.CAPTURE_PIC);

		storage(Environment.MEDIA_UNMOUNTED, 1024);
		capture.performClick();
		assertEquals(a.getString(R.string.no_external_storagy), ShadowToast.getTextOfLatestToast());
		// 55 MiB free is just under the 56 MiB the capture needs, and 57 MiB is just over.
		storage(Environment.MEDIA_MOUNTED, 55);
		capture.performClick();
		assertEquals(a.getString(R.string.live_sdcard_no_enough_capacity), ShadowToast.getTextOfLatestToast());

		storage(Environment.MEDIA_MOUNTED, 57);
		// Stopping the window's player leaves no picture to grab, so the third click passes both
		// storage checks and fails at the grab.
		Player.getInstance().stop(Live.window(a, 0).getRealPlay().getPort());
		capture.performClick();
		// Waits until the live manager's still-shot flag clears, which means the attempt has
		// ended.
		Live.idleUntil(() -> !Live.live(a).isStillShotPic());
		Host.idle(300);
		// Only the two storage toasts were shown: the failed grab adds no toast and no path frame.
		assertEquals(2, ShadowToast.shownToastCount());
		assertNotEquals(View.VISIBLE, a.findViewById(R.id.realplay_capturepic_toast_frame).getVisibility());
		// Passes only when the picture folder is missing or empty.
		assertEquals(null, pictures(a) == null ? null : pictures(a).length == 0 ? null : pictures(a)[0]);
	}

	// ---- helpers ----

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static int soundPort() {
		// Reads the player's private sound port field.
		return ReflectionHelpers.getField(Player.getInstance(), "mSoundPort");
	}

	/** The windows (by place) whose player plays. */
	private static List<Integer> playing(RealPlayActivity a) {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < Live.live(a).getWindowStructList().size(); i++) {
			if (Live.window(a, i).getRealPlay().isPlaying()) {
				list.add(i);
			}
		}
		return list;
	}

	private static void storage(String state, int freeMiB) {
		ShadowEnvironment.setExternalStorageState(state);
		// ShadowStatFs uses 4096-byte blocks, so 256 blocks make 1 MiB: 55 MiB gives 14080 free
		// and available blocks, and the total of 1 << 20 blocks is 4 GiB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, freeMiB * 256, freeMiB * 256);
	}

	private static File[] pictures(RealPlayActivity a) {
		// Captures go under the trimmed app name's Picture folder on external storage; listFiles
		// returns null when that folder does not exist.
		return new File(Environment.getExternalStorageDirectory(), a.getString(R.string.app_name).trim() + "/Picture").listFiles();
	}
}
