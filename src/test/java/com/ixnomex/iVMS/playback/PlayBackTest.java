/*
 * Drives the playback screen against the SDK at the loopback address (a "dvr" on port 8000, an
 * "ipc" on 8002) and checks the rules of the search range, the date picker and the file search.
 * setUp clears the shared device list and picked channel and opens the database; tearDown ends any
 * screen that was built and then calls Live.finish. Job tests store devices and build the screen
 * with open, set a range with range, and pick a channel with start or play by feeding back the
 * channel screen's result. They then poll with waitFor. Other helpers turn Calendars into picker
 * fields or row text and read private fields by reflection.
 */
package com.ixnomex.iVMS.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.hikvision.netsdk.HCNetSDK;
import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.channelmanager.SelectedItemInfo;
import com.ixnomex.iVMS.component.TimeBar;
import com.ixnomex.iVMS.component.Toolbar;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.playback.widgets.WheelView;
import com.ixnomex.iVMS.realplay.Live;
import com.ixnomex.iVMS.realplay.WindowStruct;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.MediaPlayer.PlayM4.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(HostRunner.class)
public class PlayBackTest {
	/**
	 * Stays null when a test never calls open; tearDown uses that to skip the lifecycle calls.
	 */
	private ActivityController<PlayBackActivity> mController;
	private PlayBackActivity mScreen;

	@Before
	public void setUp() {
		// GlobalAppManager is a singleton that outlives each test, so the devices and picked
		// channel of an earlier test are dropped here.
		GlobalAppManager manager = GlobalAppManager.getInstance();
		manager.getDeviceList().clear();
		manager.setPlayBackSelectedItem(null);
		manager.initDB(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		if (null != mController) {
			// Lifecycle order: pause, then stop, then destroy.
			mController.pause().stop().destroy();
		}
		Live.finish(); // the stop's task waits on the serial queue for the start's result, which the main looper hands on
	}

	// ---- jobs ----

	@Test
	public void channelScreenListsChannelsButZeroChannelsAndReturnsThePickedOne() throws Exception {
		open("dvr", "ipc");
		Intent request = tapChannelButton();
		// The playback screen is paused and stopped, as it would be while the channel screen
		// covers it.
		mController.pause().stop();
		assertTrue(Host.keyguardEnabled()); // the lock screen is back while the channel screen covers this one
		PlayBackChannelActivity channels = Robolectric.buildActivity(PlayBackChannelActivity.class, request).setup().get();
		ExpandableListView list = channels.findViewById(R.id.channel_expandablelistview);
		// Nothing is picked yet, so confirming only shows the no-channel toast.
		channels.getUnderBarCenterButton().performClick();
		assertEquals(string(R.string.channel_no_selected), ShadowToast.getTextOfLatestToast());

		tap(list, 3); // ipc: one channel, picked by its device row
		assertSelected("ipc", 1);
		tap(list, 2); // dvr: 4 analog channels and a zero channel
		// Four children for the dvr row: the zero channel is not listed.
		assertEquals(4, list.getExpandableListAdapter().getChildrenCount(2));
		tap(list, 4); // channel 2
		assertSelected("dvr", 2);
		channels.getUnderBarCenterButton().performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(channels).getResultCode());
		assertTrue(channels.isFinishing());
		// Coming back to the playback screen turns the lock screen off again.
		mController.restart().resume();
		assertFalse(Host.keyguardEnabled());
	}

	@Test
	public void timeRowOpensThePickerAndAScrollSetsTheRangeOnTheRows() throws Exception {
		open("dvr");
		PlayBackChannelActivity channels = Robolectric.buildActivity(PlayBackChannelActivity.class, tapChannelButton()).setup().get();
		ExpandableListView list = channels.findViewById(R.id.channel_expandablelistview);
		// A copy of the default start, taken before the picker changes the range.
		Calendar start = (Calendar) defaultRange()[0].clone();
		// Row 0 is the start time row; tapping it starts the picker for a result, and that intent
		// builds the picker.
		tap(list, 0);
		WheelPickerActivity picker = Robolectric.buildActivity(WheelPickerActivity.class,
				shadowOf(channels).getNextStartedActivityForResult().intent).setup().get();

		WheelView years = picker.findViewById(R.id.year_picker_view);
		years.setCurrentItem(years.getCurrentItem() - 1, true); // a year back: over 3 days, the stop follows
		// Lets the wheel's scroll settle and the new start reach the list rows.
		Host.idle(1000);

		start.add(Calendar.YEAR, -1);
		// The expected stop is three days after the new start, as the range may span at most three
		// days.
		Calendar stop = (Calendar) start.clone();
		stop.add(Calendar.DAY_OF_MONTH, 3);
		assertEquals(rowText(start), ((TextView) list.getChildAt(0).findViewById(R.id.playback_start_end_time)).getText().toString());
		assertEquals(rowText(stop), ((TextView) list.getChildAt(1).findViewById(R.id.playback_start_end_time)).getText().toString());
		// Tapping the picker's parent closes it.
		picker.findViewById(R.id.date_time_parent).performClick();
		assertTrue(picker.isFinishing());
	}

	@Test
	public void pickedChannelIsSearchedAndPlayedFromTheRangeStartWithTheTimeBarsFollowing() throws Exception {
		open("dvr");
		// Two days ago, 09:00 to 11:00.
		range(2, 9, 11);
		WindowStruct window = play("dvr", 1, true);

		FileSearch search = window.getTimeBarShowInfo().getFileSearch();
		assertEquals(1, search.getFileCount());
		// The first file starts at the range start, 09:00, even though that day's recording runs
		// from 08:00.
		assertEquals(day(2, 9).getTimeInMillis(), search.getFirstFileStartTime().getTimeInMillis());
		assertEquals(channelText("dvr", 1), infoText(window));
		long osd = window.getPlayBack().getOSDTime().getTimeInMillis();
		// Playback begins at that start: the OSD time is less than 3 s past it.
		assertTrue(osd - search.getFirstFileStartTime().getTimeInMillis() < 3000);
		Host.idle(1500);
		for (int id : new int[] {R.id.timebar_control, R.id.landscape_timebar_control}) {
			TimeBar bar = mScreen.findViewById(id);
			// Both the portrait and landscape bars hold the search's file list and move with the
			// played time.
			assertEquals(search.getFileList(), ReflectionHelpers.getField(bar, "mFileList"));
			long barTime = ReflectionHelpers.getField(bar, "mCurrentTime");
			// The bar has moved past the OSD time read before the 1.5 s wait and stays within 1.5
			// s of the current one.
			assertTrue(barTime > osd);
			assertTrue(Math.abs(window.getPlayBack().getOSDTime().getTimeInMillis() - barTime) <= 1500);
		}
	}

	@Test
	public void pauseHoldsThePictureAndResumeGoesOn() throws Exception {
		open("dvr");
		range(2, 9, 11);
		WindowStruct window = play("dvr", 1, true);
		View button = mScreen.getToolbar().getActionButton(Toolbar.ACTION_ENUM.PLAY_PAUSE);

		// The first click pauses; the button shows selected while paused.
		button.performClick();
		waitFor(() -> button.isSelected(), 15000);
		assertEquals(channelText("dvr", 1) + " " + string(R.string.playback_pauseing), infoText(window));
		long paused = window.getPlayBack().getOSDTime().getTimeInMillis();
		// The OSD time must not move for 1.2 s while paused.
		Host.idle(1200);
		assertEquals(paused, window.getPlayBack().getOSDTime().getTimeInMillis());

		button.performClick();
		waitFor(() -> !button.isSelected(), 15000);
		assertEquals(channelText("dvr", 1), infoText(window));
		Host.idle(1200);
		assertTrue(window.getPlayBack().getOSDTime().getTimeInMillis() > paused);
	}

	@Test
	public void captureWritesAJpegUnderPictureAndShowsItsPath() throws Exception {
		open("dvr");
		range(2, 9, 11);
		play("dvr", 1, true);
		// 100L << 20 is 100 MiB free on mounted storage.
		storage(Environment.MEDIA_MOUNTED, 100L << 20);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the shutter sound

		mScreen.getToolbar().getActionButton(Toolbar.ACTION_ENUM.CAPTURE_PIC).performClick();
		View toast = mScreen.findViewById(R.id.playback_capturepic_toast_frame);
		// The toast frame appears once the picture has been written.
		waitFor(() -> toast.getVisibility() == View.VISIBLE, 15000);

		File[] pictures = new File(Environment.getExternalStorageDirectory(), "iVMS/Picture").listFiles();
		assertEquals(1, pictures.length);
		assertTrue(pictures[0].getName().matches("MCU_Camera 01_dvr_\\d+\\.jpeg"));
		byte[] jpeg = Files.readAllBytes(pictures[0].toPath());
		// 0xFF 0xD8 is the JPEG start-of-image marker.
		assertEquals((byte) 0xff, jpeg[0]);
		assertEquals((byte) 0xd8, jpeg[1]);
		assertEquals(pictures[0].getPath(), ((TextView) mScreen.findViewById(R.id.capture_pic_toast_txt)).getText().toString());
	}

	@Test
	public void soundIsOnWhenPlayingAndTheButtonTurnsItOffAndOn() throws Exception {
		open("dvr");
		range(2, 9, 11);
		WindowStruct window = play("dvr", 1, true);
		View button = mScreen.getToolbar().getActionButton(Toolbar.ACTION_ENUM.SOUND);
		Host.idle(300);
		// Sound is on once playback runs, and the player's sound port is then 0 or more. Off, the
		// port is -1.
		assertTrue(button.isSelected());
		assertTrue(soundPort() >= 0);

		button.performClick();
		Host.idle(300);
		assertFalse(button.isSelected());
		assertFalse(window.getPlayBack().isPlayBackSoundOn());
		assertEquals(-1, soundPort());

		button.performClick();
		Host.idle(300);
		assertTrue(button.isSelected());
		assertTrue(soundPort() >= 0);
	}

	@Test
	public void stopEndsThePlaybackAndForgetsTheChannel() throws Exception {
		open("dvr");
		range(2, 9, 11);
		WindowStruct window = play("dvr", 1, true);

		mScreen.getToolbar().getActionButton(Toolbar.ACTION_ENUM.STOP_ALL).performClick();
		waitFor(() -> WindowStruct.WindowStatusEnum.IDLE == window.getWindowStatus(), 15000);

		assertFalse(window.getPlayBack().isPlaying());
		// Stopping also empties the file search, and the picked channel is forgotten.
		assertEquals(0, window.getTimeBarShowInfo().getFileSearch().getFileCount());
		assertNull(GlobalAppManager.getInstance().getPlayBackSelectedItem());
	}

	@Test
	public void timeBarDragReplaysFromThePickedTimeWithoutANewSearch() throws Exception {
		open("dvr");
		range(2, 9, 11);
		WindowStruct window = play("dvr", 1, true);
		List<FileInfo> files = window.getTimeBarShowInfo().getFileSearch().getFileList();
		TimeBar bar = mScreen.findViewById(R.id.timebar_control);
		// Drags 100 px to the left. The returned value is the bar time at the end of the drag.
		long picked = drag(bar, -100);

		waitFor(() -> osdNear(window, picked), 15000);
		assertTrue(osdNear(window, picked));
		// The very same list instance shows that the replay reused the earlier search.
		assertTrue(files == window.getTimeBarShowInfo().getFileSearch().getFileList());
	}

	@Test
	public void deviceNotLoggedInIsLoggedInFirstAndThenPlayed() throws Exception {
		open("dvr");
		range(2, 9, 11);
		// A negative user ID means not logged in; play is then called with loggedIn false, so the
		// screen must log in itself.
		assertTrue(device("dvr").getUserID() < 0);

		WindowStruct window = play("dvr", 1, false);

		assertTrue(device("dvr").getUserID() >= 0);
		assertTrue(window.getPlayBack().isPlaying());
	}

	// ---- rules ----

	@Test
	public void rangeIsKeptWithinThreeDaysAndAtLeastOneMinute() {
		// Fields are year, zero-based month (5 is June), day, hour, minute. A new stop of 06-10
		// 12:00 and then a start of 06-01 12:00 is over three days, so the stop is pulled to 06-04
		// 12:00. A start equal to the stop pushes the stop one minute on.
		TimeBarShowInfo.setDefaultSearchCalendar();
		TimeBarShowInfo.upDateDefaultSearchStopCalendar(new int[] {2024, 5, 10, 12, 0});
		TimeBarShowInfo.upDateDefaultSearchStartCalendar(new int[] {2024, 5, 1, 12, 0});
		assertRange("2024-06-01  12:00", "2024-06-04  12:00");
		TimeBarShowInfo.upDateDefaultSearchStartCalendar(new int[] {2024, 5, 4, 12, 0});
		assertRange("2024-06-04  12:00", "2024-06-04  12:01");
		// A stop of 06-08 00:00 is over three days after the 06-04 12:00 start, so the start is
		// pulled to 06-05 00:00. A stop of 06-04 23:00 before that start pulls the start to one
		// minute before it.
		TimeBarShowInfo.upDateDefaultSearchStopCalendar(new int[] {2024, 5, 8, 0, 0});
		assertRange("2024-06-05  00:00", "2024-06-08  00:00");
		TimeBarShowInfo.upDateDefaultSearchStopCalendar(new int[] {2024, 5, 4, 23, 0});
		assertRange("2024-06-04  22:59", "2024-06-04  23:00");
	}

	@Test
	public void pickerClampsTheDayToTheMonthLength() throws Exception {
		open("dvr");
		// Here the date takes months 1 to 12, while the wheel index is zero-based. 31 January with
		// the month wheel at index 1 gives February, clamped to 28 days in 2023 and 29 in 2024. 31
		// March with index 3 gives 30 April.
		assertEquals("2023-02-28", pick(new int[] {2023, 1, 31, 10, 0}, R.id.month_picker_view, 1));
		assertEquals("2024-02-29", pick(new int[] {2024, 1, 31, 10, 0}, R.id.month_picker_view, 1));
		assertEquals("2024-04-30", pick(new int[] {2024, 3, 31, 10, 0}, R.id.month_picker_view, 3));
		// The year wheel starts 49 years before the current one, so this index is 2023; 29
		// February 2024 becomes 28 February 2023.
		int firstYear = Calendar.getInstance().get(Calendar.YEAR) - 49;
		assertEquals("2023-02-28", pick(new int[] {2024, 2, 29, 10, 0}, R.id.year_picker_view, 2023 - firstYear));
	}

	@Test
	public void searchListsTheRecordingsOfTheSpanOrFailsWith1001() {
		DeviceInfo dvr = new DeviceInfo("dvr", "", 1, "127.0.0.1", 8000, "admin", "12345");
		dvr.login();
		// From 05:00 two days ago to 09:00 yesterday.
		Calendar from = day(2, 5);
		Calendar to = day(1, 9);
		FileSearch search = new FileSearch();

		assertTrue(search.searchFile(dvr.getUserID(), 1, from, to));
		assertEquals(5, search.getFileCount()); // 05-06, 08-12, 14-24, 00-06, 08-09
		// The first and last file times match the search bounds exactly, and the third file starts
		// at 14:00.
		assertEquals(from.getTimeInMillis(), search.getFirstFileStartTime().getTimeInMillis());
		assertEquals(to.getTimeInMillis(), search.getLastFileStopTime().getTimeInMillis());
		assertEquals(day(2, 14).getTimeInMillis(), search.getFileList().get(2).getStartTime().getTimeInMillis());

		// Yesterday 06:00 to 08:00 falls in the gap between the 00-06 and 08-09 recordings. The
		// search fails with code 1001, and the earlier results are cleared.
		assertFalse(search.searchFile(dvr.getUserID(), 1, day(1, 6), day(1, 8)));
		assertEquals(1001, search.getLastInfoCode());
		assertEquals(0, search.getFileCount());
		assertNull(search.getLastFileStopTime());
		dvr.logout();
	}

	@Test
	public void rangeWithoutRecordingsShowsTheNoFileError() throws Exception {
		open("dvr");
		// Two days ago 06:00 to 08:00 lies between the 05-06 and 08-12 recordings, so no file is
		// found.
		range(2, 6, 8);
		WindowStruct window = start("dvr", 1, true);

		waitFor(() -> WindowStruct.WindowStatusEnum.PLAY_FAIL == window.getWindowStatus(), 15000);
		assertEquals(channelText("dvr", 1) + " [" + string(R.string.search_playback_file_fail) + "]", infoText(window));
		assertFalse(window.getPlayBack().isPlaying());
	}

	@Test
	public void wrongPasswordShowsItsErrorText() throws Exception {
		// The login fails with "wrong", so store adds the device without waiting for channel
		// names. open then builds the screen without storing more.
		store("dvr", "wrong");
		open();
		WindowStruct window = start("dvr", device("dvr").getChannelList().get(0).getChannelNo(), false);

		waitFor(() -> infoText(window).contains("["), 15000);
		assertEquals(channelText("dvr", 1) + " [" + string(R.string.sdk_password_error) + "]", infoText(window));
		assertFalse(window.getPlayBack().isPlaying());
	}

	@Test
	public void pickedTimesAreClampedToTheFilesAndTheEndShowsFinished() throws Exception {
		open("dvr");
		range(2, 9, 11);
		WindowStruct window = play("dvr", 1, true);
		TimeBar bar = mScreen.findViewById(R.id.timebar_control);

		drag(bar, -3 * bar.getWidth()); // 6 h later, past 11:00: a second before the end, then finished
		String finished = channelText("dvr", 1) + " " + string(R.string.playback_finish);
		waitFor(() -> finished.equals(infoText(window)), 15000);
		assertEquals(finished, infoText(window));

		drag(bar, 3 * bar.getWidth()); // 6 h earlier, before 9:00: the first file's start
		waitFor(() -> osdNear(window, day(2, 9).getTimeInMillis()), 15000);
		assertTrue(osdNear(window, day(2, 9).getTimeInMillis()));
	}

	@Test
	public void sdkPlaybackExceptionStopsThePlaybackWithAToast() throws Exception {
		open("dvr");
		range(2, 9, 11);
		WindowStruct window = play("dvr", 1, true);

		// Logging the playing device's user out under the screen makes the SDK report a playback
		// exception.
		HCNetSDK.getInstance().NET_DVR_Logout_V30(device("dvr").getUserID());
		waitFor(() -> WindowStruct.WindowStatusEnum.IDLE == window.getWindowStatus(), 15000);

		assertEquals(string(R.string.playback_exception), ShadowToast.getTextOfLatestToast());
		assertFalse(window.getPlayBack().isPlaying());
	}

	@Test
	public void captureNeedsAStorageWithRoom() throws Exception {
		open("dvr");
		range(2, 9, 11);
		play("dvr", 1, true);
		View capture = mScreen.getToolbar().getActionButton(Toolbar.ACTION_ENUM.CAPTURE_PIC);

		// Unmounted storage is refused before the free space is checked.
		storage(Environment.MEDIA_UNMOUNTED, 100L << 20);
		capture.performClick();
		assertEquals(string(R.string.no_external_storagy), ShadowToast.getTextOfLatestToast());
		// 50 MiB is refused as too little, while 100 MiB was enough in the capture test above.
		storage(Environment.MEDIA_MOUNTED, 50L << 20);
		capture.performClick();
		assertEquals(string(R.string.live_sdcard_no_enough_capacity), ShadowToast.getTextOfLatestToast());
		Host.idle(500);
		// After both refusals the picture folder was never made.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "iVMS/Picture").exists());
	}

	// ---- helpers ----

	private static final String[][] DEVICES = {{"dvr", "127.0.0.1", "8000"}, {"ipc", "127.0.0.1", "8002"}};

	private static void store(String name, String password) throws Exception {
		for (String[] d : DEVICES) {
			if (d[0].equals(name)) {
				DeviceInfo device = new DeviceInfo(name, "", 1, d[1], Integer.parseInt(d[2]), "admin", password);
				// Counted down by the channel-name listener, so the names are read before the
				// device is stored.
				CountDownLatch named = new CountDownLatch(1);
				device.setOnUpdateChannelNameListener(named::countDown);
				// Only a successful login waits, at most 2 s; a failed one is stored at once.
				if (DeviceInfo.DEVICE_STATUS_ENUM.SUCC == device.login()) {
					// names read before the rows are stored: ChannelInfoAdapter.updateChannel would turn the zero channel into channel 1
					named.await(2, TimeUnit.SECONDS);
				}
				GlobalAppManager.getInstance().getDeviceManager().addDevice(device);
				// Logged out after storing, so every screen starts with the device not logged in.
				device.logout();
			}
		}
	}

	// stores the devices and opens the playback screen (which reads them back, not logged in)
	private void open(String... names) throws Exception {
		for (String name : names) {
			store(name, "12345");
		}
		// setup runs create, start and resume before the screen is used.
		mController = Robolectric.buildActivity(PlayBackActivity.class).setup();
		mScreen = mController.get();
		Host.idle(100);
	}

	private Intent tapChannelButton() {
		// The right button starts the channel screen for a result. Its intent is returned so a
		// test can build that screen or send back its result.
		mScreen.getRightButton().performClick();
		return shadowOf(mScreen).getNextStartedActivityForResult().intent;
	}

	// the channel screen's result: the picked channel, RESULT_OK
	private WindowStruct start(String device, int channelNo, boolean loggedIn) {
		DeviceInfo d = device(device);
		if (loggedIn) {
			d.login();
		}
		Intent request = tapChannelButton();
		// Sets the picked channel as the channel screen would, with channel type 1.
		GlobalAppManager.getInstance().setPlayBackSelectedItem(new SelectedItemInfo(d.getID(), 1, channelNo));
		// Sends RESULT_OK back to the playback screen, which then searches and plays the picked
		// channel.
		shadowOf(mScreen).receiveResult(request, Activity.RESULT_OK, null);
		return mScreen.getPlayBackManager().getCurrentWindowStruct();
	}

	private WindowStruct play(String device, int channelNo, boolean loggedIn) throws Exception {
		// A check made right after start would still see the request text.
		WindowStruct window = start(device, channelNo, loggedIn);
		// playing, and the window's text updated on the main thread (it said "Requesting playback...")
		waitFor(() -> window.isAcceptCallBackTime() && window.getPlayBack().isPlaying()
				&& !infoText(window).endsWith(string(R.string.playback_request_start)), 15000);
		assertTrue(window.getPlayBack().isPlaying());
		return window;
	}

	// the search range daysAgo, fromHour to toHour, as the picker sets it
	private static void range(int daysAgo, int fromHour, int toHour) {
		Calendar from = day(daysAgo, fromHour);
		Calendar to = day(daysAgo, toHour);
		// The start is set before the stop; with a span under three days neither setter moves the
		// other.
		TimeBarShowInfo.upDateDefaultSearchStartCalendar(fields(from));
		TimeBarShowInfo.upDateDefaultSearchStopCalendar(fields(to));
	}

	private static Calendar day(int daysAgo, int hour) {
		Calendar c = Calendar.getInstance();
		// Moves daysAgo days back, then keeps only the hour; for example 2 and 9 give 09:00:00.000
		// two days ago.
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static int[] fields(Calendar c) {
		// The month comes from Calendar.MONTH and is zero-based, as the range setters take it.
		return new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
	}

	private static Calendar[] defaultRange() {
		Calendar start = Calendar.getInstance();
		Calendar stop = Calendar.getInstance();
		// Fills both Calendars with the current default search range.
		TimeBarShowInfo.initDefualtCalendar(start, stop);
		return new Calendar[] {start, stop};
	}

	private static String rowText(Calendar c) {
		// %<t reuses the one argument; two spaces separate date and time, as in "2024-06-01
		// 12:00".
		return String.format("%tY-%<tm-%<td  %<tH:%<tM", c);
	}

	private static void assertRange(String start, String stop) {
		Calendar[] range = defaultRange();
		assertEquals(start, rowText(range[0]));
		assertEquals(stop, rowText(range[1]));
	}

	// opens the start time picker at date (month 1-12), scrolls one wheel to index, returns the picked day
	private String pick(int[] date, int wheel, int index) throws Exception {
		// Resets the range so each pick starts from the default.
		TimeBarShowInfo.setDefaultSearchCalendar();
		PlayBackChannelActivity channels = Robolectric.buildActivity(PlayBackChannelActivity.class, tapChannelButton()).setup().get();
		tap((ExpandableListView) channels.findViewById(R.id.channel_expandablelistview), 0);
		// request_time sets the date the picker opens at, overriding the one it was given.
		Intent intent = shadowOf(channels).getNextStartedActivityForResult().intent.putExtra("request_time", date);
		WheelPickerActivity picker = Robolectric.buildActivity(WheelPickerActivity.class, intent).setup().get();
		((WheelView) picker.findViewById(wheel)).setCurrentItem(index, true);
		Host.idle(1500);
		// The first 10 characters are the date part, "yyyy-mm-dd".
		return rowText(defaultRange()[0]).substring(0, 10);
	}

	private static void tap(ExpandableListView list, int position) throws Exception {
		// The row's view, position and id are passed as a real tap would send them.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		Host.idle(100);
	}

	// drags the bar by dx pixels; returns the time under the cursor when let go
	private static long drag(TimeBar bar, int dx) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Starts at the bar's middle and moves half of dx, then all of it. Dragging left goes
		// later in time, and one bar width is 2 h, so -3 widths is 6 h later.
		float x = bar.getWidth() / 2.0F;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, 5, 0));
		// Read after the last move and before ACTION_UP.
		long picked = ReflectionHelpers.getField(bar, "mCurrentTime");
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, 5, 0));
		return picked;
	}

	// the played time is the time given, or some seconds after it (it runs on while a busy machine polls)
	private static boolean osdNear(WindowStruct window, long time) {
		Calendar osd = window.getPlayBack().isPlaying() ? window.getPlayBack().getOSDTime() : null;
		// Accepts an OSD time from 1 s before the target to under 10 s after it, and false while
		// not playing.
		return null != osd && osd.getTimeInMillis() >= time - 1000 && osd.getTimeInMillis() - time < 10000;
	}

	private static void storage(String state, long free) {
		ShadowEnvironment.setExternalStorageState(state);
		// With StatFs blocks of 4096 bytes, free >> 12 is the block count. For example, 100 MiB
		// gives 25600 free and available blocks out of 1 << 20.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, (int) (free >> 12), (int) (free >> 12));
	}

	private static int soundPort() {
		// mSoundPort is a private field of the Player singleton.
		return ReflectionHelpers.getField(Player.getInstance(), "mSoundPort");
	}

	private static DeviceInfo device(String name) {
		for (DeviceInfo d : GlobalAppManager.getInstance().getDeviceList()) {
			if (d.getName().equals(name)) {
				return d;
			}
		}
		// null when no device with that name is stored.
		return null;
	}

	private static String channelText(String device, int channelNo) {
		for (ChannelInfo c : device(device).getChannelList()) {
			if (c.getChannelNo() == channelNo) {
				// The window text starts with the device name, a dash and the channel's name.
				return device + "-" + c.getName();
			}
		}
		return null;
	}

	private void assertSelected(String device, int channelNo) {
		SelectedItemInfo selected = GlobalAppManager.getInstance().getPlayBackSelectedItem();
		assertEquals(device(device).getID(), selected.getDeviceID());
		assertEquals(channelNo, selected.getChannelNo());
	}

	private static String infoText(WindowStruct window) {
		return window.getPlayViewItemContainer().getWindowInfoText().getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void waitFor(BooleanSupplier condition, long ms) throws Exception {
		// Polls every 100 ms through Host.idle until the condition holds or ms have passed. A
		// timeout returns silently, so each caller asserts afterwards.
		for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
			Host.idle(100);
		}
	}
}
