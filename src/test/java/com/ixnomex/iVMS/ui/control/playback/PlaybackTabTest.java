/*
 * Exercises the playback tab of RootActivity end to end against a simulated recorder. It covers
 * the layout in both orientations, which remembered channels play in which windows, error text on
 * a window, the toolbar actions, timebar dragging, custom quality, and stopping on screen-off, tab
 * switch and exit. Each test calls open(n), which sets yesterday as the search range, remembers
 * the recorder's first n channels in windows 0 to n-1, opens the root on the playback tab, and
 * waits for the selected window to start or fail. The root and the tab sit in fields so the
 * helpers and the @After method can reach them.
 */
package com.ixnomex.iVMS.ui.control.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.hikvision.netsdk.HCNetSDK;
import com.ixnomex.iVMS.business.message.receiver.ReceiverCleaner;
import com.ixnomex.iVMS.business.playback.manager.PlaybackManager;
import com.ixnomex.iVMS.data.memory.PlaybackMemoryStore;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.Screens;
import com.ixnomex.iVMS.entity.PlaybackMemoryChannel;
import com.ixnomex.iVMS.quality.QualityChildInfo;
import com.ixnomex.iVMS.quality.QualityGroupInfo;
import com.ixnomex.iVMS.ui.component.Toolbar;
import com.ixnomex.iVMS.ui.control.liveview.Player;
import com.ixnomex.iVMS.ui.control.main.RootActivity;
import com.ixnomex.iVMS.ui.control.playback.quality.PlaybackCustomQualityActivity;
import com.ixnomex.iVMS.ui.control.playback.quality.QualityInfo;
import com.ixnomex.iVMS.ui.control.time.TimeUtils;
import com.ixnomex.iVMS.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(HostRunner.class)
public class PlaybackTabTest {

	private DeviceInfo dvr;
	/**
	 * Set by open() and torn down by leave() after each test; a test that skipped open() would
	 * leave it null and make leave() throw.
	 */
	private ActivityController<RootActivity> root;
	private PlaybackFragment tab;

	// the simulated DVR stored, its first channels remembered for playback, the playback tab opened
	private Player open(int channels) throws Exception {
		Screens.reset();
		Calendar from = Calendar.getInstance();
		// Start of yesterday: one day back with hour and minute zeroed; the clone below keeps that
		// day and minute, so the range ends at 23:00.
		from.add(Calendar.DAY_OF_MONTH, -1);
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		Calendar to = (Calendar) from.clone();
		to.set(Calendar.HOUR_OF_DAY, 23);
		TimeUtils.setTimeRange(from, to); // yesterday, all recorded but 6-8 and 12-14
		dvr = Screens.store("dvr", 8000);
		ArrayList<PlaybackMemoryChannel> list = new ArrayList<>();
		for (int i = 0; i < channels; i++) {
			// Channels are taken in list order, so open(n) needs at least n of them; the loop
			// index is both the list position and the window index.
			ChannelInfo c = dvr.getChannelList().get(i);
			list.add(new PlaybackMemoryChannel(0, dvr.getID(), null, c.getChannelNo(), c.getChannelType(), i));
		}
		PlaybackMemoryStore.getInstance().saveChannels(list);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class).putExtra("switch_to_fragment", 1);
		root = Robolectric.buildActivity(RootActivity.class, intent).setup();
		tab = PlaybackFragment.instance;
		// With zero channels this is the empty first window, returned after the single idle in
		// started().
		return started(tab.getLiveViewController().getSelectedPlayer());
	}

	// waits for the window's playback to start or fail
	private static Player started(Player player) throws Exception {
		// The 0 == i term makes it idle at least once, giving time to a player not yet in
		// REQUESTING; it then waits while REQUESTING for up to 50 rounds. Unlike waitPlaying it
		// asserts nothing, so callers check the state themselves.
		for (int i = 0; i < 50 && (Player.State.REQUESTING == player.getState() || 0 == i); i++) {
			Host.idle(200);
		}
		return player;
	}

	@After
	public void leave() {
		// Runs even after a failed test: the root is paused, stopped and destroyed in order, then
		// the registered receivers are cleaned up before the next test's root.
		root.pause().stop().destroy();
		ReceiverCleaner.getInstance().cleanup();
		HCNetSDK.getInstance().NET_DVR_Init(); // after an exit
	}

	private void click(Toolbar.Action action) {
		// Taps the tab's toolbar button for the given action, as a user would.
		tab.getToolbarManager().getToolbar().getActionButton(action).performClick();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void tabLaysOutPortraitThenLandscape() throws Exception {
		open(1);
		// The timebar frame's parent is the tab's root layout, the one the speed layouts must be
		// attached to.
		View rootLayout = (View) tab.getView().findViewById(R.id.playback_timebar_frame).getParent();
		assertEquals(rootLayout, tab.getSpeedLayout().getParent());
		assertNull(tab.getSpeedLayoutLandscape().getParent());
		assertEquals(View.VISIBLE, rootLayout.findViewById(R.id.playback_timebar_frame).getVisibility());

		Configuration land = new Configuration(root.get().getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// configurationChange hands the landscape setting to the running activity: the two speed
		// layouts swap, the window goes full screen and the root's content layout is hidden.
		root.configurationChange(land);
		assertNull(tab.getSpeedLayout().getParent());
		assertEquals(rootLayout, tab.getSpeedLayoutLandscape().getParent());
		assertTrue((root.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(View.GONE, root.get().getContentLayout().getVisibility());
	}

	@Test
	public void portraitShowsThePlayedWindowAndTheTimebar() throws Exception {
		Player player = open(1);
		View timebar = tab.getView().findViewById(R.id.playback_timebar_frame);
		// Heights above zero show that both the timebar and the window group were laid out.
		assertTrue(timebar.getHeight() > 0);
		assertTrue(tab.getView().findViewById(R.id.playback_window_group).getHeight() > 0);
		assertEquals(Player.State.PLAYING, player.getState());
		// getGlobalVisibleRect returns true only when some part of the view is visible on screen.
		assertTrue(player.getWindowView().getGlobalVisibleRect(new android.graphics.Rect()));
	}

	@Test
	public void tabPlaysTheRememberedChannelsInTheirWindows() throws Exception {
		Player first = open(2);
		// The window text is the assertion message, so a failure shows what the window reported.
		assertEquals(first.getWindowView().getWindowInfoText().getText().toString(), Player.State.PLAYING, first.getState());
		assertEquals("dvr-Camera 01 (Balanced)", first.getWindowView().getWindowInfoText().getText().toString());
		assertEquals(3, PlaybackManager.getInstance().getFileSearch(first).getFileCount()); // 0-6, 8-12, 14-24
		// The new layout moves the selection to the second window, which holds the second
		// remembered channel.
		tab.getLiveViewController().setLayout(2, 1);
		Player second = tab.getLiveViewController().getSelectedPlayer();
		assertEquals(Player.State.PLAYING, second.getState());
		assertEquals("dvr-Camera 02 (Balanced)", second.getWindowView().getWindowInfoText().getText().toString());
	}

	@Test
	public void anEmptyWindowTappedPlaysTheChannelPickedForIt() throws Exception {
		Player first = open(2);
		// Paused first, as the picker would cover the root.
		root.pause();
		((android.view.ViewGroup) tab.getView().findViewById(R.id.playback_window_group)).getChildAt(2).performClick();
		Player third = tab.getLiveViewController().getSelectedPlayer();
		Intent request = shadowOf(root.get()).getNextStartedActivity();
		PlaybackChannelListActivity list = Robolectric.buildActivity(PlaybackChannelListActivity.class, request).setup().get();
		ExpandableListView channels = list.findViewById(R.id.playback_channel_expandablelistview);
		channels.expandGroup(0);
		// Child 2 of the expanded first group is clicked through its flat position, which picks
		// channel 3.
		channels.performItemClick(null, channels.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 2)), 0);
		// The picker's own result code is handed back, so the tab sees whatever result the pick
		// produced.
		shadowOf(root.get()).receiveResult(request, shadowOf(list).getResultCode(), null);
		root.resume();
		assertEquals(Player.State.PLAYING, started(third).getState());
		assertEquals(3, third.getChannel().getChannelNo());
		// The windows filled earlier keep their channels after the pick.
		assertEquals(Player.State.PLAYING, started(first).getState());
		assertEquals(1, first.getChannel().getChannelNo());
		tab.getLiveViewController().setLayout(2, 1);
		assertEquals(2, tab.getLiveViewController().getSelectedPlayer().getChannel().getChannelNo());
	}

	@Test
	public void errorsShowOnTheWindow() throws Exception {
		// No remembered channels, so the first window stays empty until the test starts it by
		// hand.
		Player first = open(0);
		Calendar[] day = TimeUtils.getTimeRange();
		day[0].set(Calendar.HOUR_OF_DAY, 6);
		// The end is a clone of the start, so both ends share the day; 6:00 to 7:00 falls in an
		// unrecorded gap and the search finds no file.
		day[1] = (Calendar) day[0].clone();
		day[1].set(Calendar.HOUR_OF_DAY, 7);
		TimeUtils.setTimeRange(day[0], day[1]);
		// The device is set on the player, since startPlay is handed only the channel.
		first.setDevice(dvr);
		tab.getLiveViewController().startPlay(first, dvr.getChannelList().get(0), false);
		started(first);
		assertEquals(Player.State.FAIL, first.getState());
		assertEquals("dvr-1 [" + RuntimeEnvironment.getApplication().getString(R.string.search_playback_file_fail) + "]",
				first.getWindowView().getWindowInfoText().getText().toString());
	}

	@Test
	public void toolbarPausesSpeedsCapturesRecordsAndSounds() throws Exception {
		// External storage is reported mounted, so the capture and the recording have somewhere to
		// be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Player player = open(1);
		// PLAY_PAUSE toggles: the first click pauses and the second resumes.
		click(Toolbar.Action.PLAY_PAUSE);
		assertEquals(Player.State.PAUSE, player.getState());
		click(Toolbar.Action.PLAY_PAUSE);
		assertEquals(Player.State.PLAYING, player.getState());

		click(Toolbar.Action.PLAY_SPEED);
		assertEquals(View.VISIBLE, tab.getSpeedLayout().getVisibility());
		tab.getSpeedLayout().findViewById(R.id.playback_speed_fast).performClick();
		tab.getSpeedLayout().findViewById(R.id.playback_speed_fast).performClick();
		// Two steps up from 1x reach 4x.
		assertEquals("4x", text(tab.getSpeedLayout(), R.id.playback_speed_value));
		tab.getSpeedLayout().findViewById(R.id.playback_speed_value).performClick();
		assertEquals("1x", text(tab.getSpeedLayout(), R.id.playback_speed_value));

		click(Toolbar.Action.CAPTURE_PIC);
		// the panel above the toolbar tells where the picture went
		File picture = new File(((TextView) tab.getToolbarManager().getMenuPanel().getContentView()).getText().toString());
		// A non-empty file shows the picture was written, not just named.
		assertTrue(picture.length() > 0);

		click(Toolbar.Action.RECORD);
		assertTrue(player.getChannel().isRecording());
		// The idle between start and stop gives the recording time to write data.
		Host.idle(500);
		click(Toolbar.Action.RECORD);
		assertFalse(player.getChannel().isRecording());
		// The filter keeps only .mp4 names; exactly one means this recording is the only video in
		// the picture path.
		File[] videos = new File(Utility.getPicturePath()).listFiles((d, n) -> n.endsWith(".mp4"));
		assertEquals(1, videos.length);
		// More than 1024 bytes rules out an almost empty file.
		assertTrue(videos[0].length() > 1024);

		click(Toolbar.Action.SOUND);
		assertTrue(tab.getToolbarManager().getToolbar().isActionSelected(Toolbar.Action.SOUND));
		// Sound is checked both on the toolbar button's state and in the playback manager.
		assertTrue(PlaybackManager.getInstance().isSoundOn(player));
	}

	@Test
	public void draggingTheTimebarPlaysFromThePickedTime() throws Exception {
		Player player = open(1);
		View bar = tab.getView().findViewById(R.id.playback_timebar);
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 10, 0));
		// A press at x 200, a move to 100 and a release there, all with one timestamp, drag the
		// bar by 100 pixels.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 10, 0));
		started(player);
		Calendar picked = PlaybackManager.getInstance().getFileSearch(player).getStartCalendar();
		assertEquals(Player.State.PLAYING, player.getState());
		// A search start later than the range start shows the drag picked a new time.
		assertTrue(picked.after(TimeUtils.getTimeRange()[0]));
	}

	@Test
	public void customQualityIsAppliedAndThePlayerRestarted() throws Exception {
		Player player = open(1);
		// The resolution index before any change, read through a QualityInfo over the channel.
		int before = new QualityInfo(player.getChannel()).getResolution().getIndex();
		click(Toolbar.Action.QUALITY);
		// restoring the default: the channel's playback quality is the one it records with
		tab.onActivityResult(999, Activity.RESULT_OK, new Intent().putExtra("convert_stream_type_changed", true));
		assertEquals(before, player.getChannel().getSelectedQuality().getResolution());

		// The quality panel opened by the QUALITY click is still showing.
		assertEquals(View.VISIBLE, tab.getQualityLayout().getVisibility());
		tab.getQualityLayout().findViewById(R.id.playback_quality_custom).performClick();
		Intent request = shadowOf(root.get()).getNextStartedActivity();
		PlaybackCustomQualityActivity pcq = Robolectric.buildActivity(PlaybackCustomQualityActivity.class, request).setup().get();
		ExpandableListView list = pcq.findViewById(R.id.quality_custom_expandablelistview);
		list.expandGroup(0);
		int other = 0;
		// other counts up past every child whose value index equals the current one, so it stops
		// on the first different resolution.
		while (before == ((QualityChildInfo) list.getExpandableListAdapter().getChild(0, other)).getValueIndex()) {
			other++;
		}
		// One is added for the group header row above the expanded children.
		shadowOf(list).performItemClick(1 + other); // another resolution
		// Read after the click, so it holds the name of the newly chosen resolution.
		String picked = ((QualityGroupInfo) list.getExpandableListAdapter().getGroup(0)).getValueName();
		pcq.findViewById(R.id.custom_quality_confirm_btn).performClick();
		// The quality screen's result code and intent are handed to the root as its activity
		// result.
		shadowOf(root.get()).receiveResult(request, shadowOf(pcq).getResultCode(), shadowOf(pcq).getResultIntent());
		started(player);

		assertTrue(before != new QualityInfo(player.getChannel()).getResolution().getIndex());
		assertEquals(Player.State.PLAYING, player.getState());
		// The tab has also left quality mode once the player restarts.
		assertFalse(tab.getQualityMode());

		// the choice is kept: the screen opens on it, and confirmed unchanged it is no change
		click(Toolbar.Action.QUALITY);
		tab.getQualityLayout().findViewById(R.id.playback_quality_custom).performClick();
		pcq = Robolectric.buildActivity(PlaybackCustomQualityActivity.class, shadowOf(root.get()).getNextStartedActivity()).setup().get();
		list = pcq.findViewById(R.id.quality_custom_expandablelistview);
		assertEquals(picked, ((QualityGroupInfo) list.getExpandableListAdapter().getGroup(0)).getValueName());
		pcq.findViewById(R.id.custom_quality_confirm_btn).performClick();
		// The default of true makes the assertion fail when the extra is missing as well as when
		// it reports a change.
		assertFalse(shadowOf(pcq).getResultIntent().getBooleanExtra("convert_stream_type_changed", true));

	}

	@Test
	public void screenOffStopsAndScreenOnReplays() throws Exception {
		Player player = open(1);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.idle(200);
		assertEquals(Player.State.IDLE, player.getState());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertEquals(Player.State.PLAYING, started(player).getState());

		// leaving the tab stops, coming back replays
		root.get().getFragmentController().switchToFragment(2);
		Host.idle(200);
		assertEquals(Player.State.IDLE, player.getState());
		root.get().getFragmentController().switchToFragment(1);
		Host.idle(100);
		// The player is fetched again from the controller instead of reusing the earlier
		// reference.
		assertEquals(Player.State.PLAYING, started(tab.getLiveViewController().getSelectedPlayer()).getState());
	}

	@Test
	public void exitFromTheTabStopsPlayback() throws Exception {
		Player player = open(1);
		// A back key on the root asks for confirmation in a dialog; button1 is its positive
		// button, which confirms the exit.
		root.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(ShadowDialog.getLatestDialog());
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		// Playback must be IDLE once the exit runs; leave() then initialises the SDK again for the
		// next test.
		Host.idle(300);
		assertEquals(Player.State.IDLE, player.getState());
	}
}
