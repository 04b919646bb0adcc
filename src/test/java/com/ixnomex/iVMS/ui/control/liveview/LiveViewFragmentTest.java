/*
 * Drives the live view tab of RootActivity end to end. It covers stored channel sets and paging,
 * touch gestures on the window group and the channel list. It also covers toolbar actions such as
 * stop-all, PTZ, fisheye, digital zoom, capture, record, quality, voice talk and alarm output, as
 * well as orientation, screen and tab changes. open seeds MemoryChannelStore with a device's first
 * channels, starts the root on the live tab and takes the fragment's WindowManager and
 * ToolbarManager. Activities the tab starts for a result are built by started and answered by
 * answer, settle idles after each step, and stopWindows runs after every test.
 */
package com.ixnomex.iVMS.ui.control.liveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_ALARMOUTSTATUS_V30;
import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.message.receiver.ReceiverCleaner;
import com.ixnomex.iVMS.data.memory.MemoryChannelStore;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.Screens;
import com.ixnomex.iVMS.entity.MemoryChannel;
import com.ixnomex.iVMS.ui.component.ConfirmDialog;
import com.ixnomex.iVMS.ui.component.Toolbar;
import com.ixnomex.iVMS.ui.component.WindowGroup;
import com.ixnomex.iVMS.ui.control.channel.ChannelListActivity;
import com.ixnomex.iVMS.ui.control.liveview.alarmOutput.AlarmOutputActivity;
import com.ixnomex.iVMS.ui.control.liveview.quality.CustomQualityActivity;
import com.ixnomex.iVMS.quality.QualityGroupInfo;
import com.ixnomex.iVMS.ui.control.liveview.voicetalk.VoiceTalkActivity;
import com.ixnomex.iVMS.ui.control.main.RootActivity;
import com.ixnomex.iVMS.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(HostRunner.class)
public class LiveViewFragmentTest {

	private ActivityController<RootActivity> rootController;
	private RootActivity root;
	private LiveViewFragment live;
	private WindowManager windows;
	private ToolbarManager toolbar;

	/** The live view tab with the device's first n channels in the stored set. */
	private void open(DeviceInfo device, int n) throws Exception {
		// Clears the static singleton so this test's root builds a fresh one instead of reusing
		// one from a previous test.
		ReflectionHelpers.setStaticField(ReceiverCleaner.class, "instance", null);
		// The store outlives tests, so it is emptied first; with n = 0 the tab opens with no
		// stored channels.
		MemoryChannelStore.getInstance().clear();
		ArrayList<MemoryChannel> set = new ArrayList<>();
		for (ChannelInfo c : device.getChannelList()) {
			// Only the first n channels are taken, and each gets its position in the set (0, 1, 2
			// and so on) as the last argument.
			if (set.size() < n) {
				// Type 0 with a null serial: ChannelSelectionHelper's live check compares serials
				// only when the type is nonzero.
				MemoryChannel m = new MemoryChannel(0, c.getChannelName(), null, c.getChannelNo(), c.getChannelType(), set.size());
				// The device id ties the entry to this device; the live check also accepts any
				// device when the stored id is negative.
				m.setDeviceId(device.getID());
				set.add(m);
			}
		}
		MemoryChannelStore.getInstance().setChannels(set);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class).putExtra("switch_to_fragment", 0);
		rootController = Robolectric.buildActivity(RootActivity.class, intent).setup();
		root = rootController.get();
		// The tab is read back from the fragment container to reach its window and toolbar
		// managers.
		live = (LiveViewFragment) root.getSupportFragmentManager().findFragmentById(R.id.main_fragment_content);
		windows = live.getWindowManager();
		// Read by reflection under its field name, so renaming that field breaks these tests.
		toolbar = ReflectionHelpers.getField(live, "toolbarManager");
		settle();
	}

	/** The player's ports and the device sessions outlive a test: each test stops its windows. */
	@After
	public void stopWindows() throws InterruptedException {
		// windows is null when open never ran or failed before assigning it.
		if (null != windows) {
			windows.stopAll();
			Host.idle(500);
		}
	}

	private static DeviceInfo dvr() {
		Screens.reset();
		return Screens.store("dvr", 8000);
	}

	private static DeviceInfo nvr() {
		Screens.reset();
		return Screens.store("nvr", "localhost", 8001, "abc12345");
	}

	private static void settle() throws InterruptedException {
		// A fixed idle after each action; the checks that follow assume playback has started or
		// stopped within it.
		Host.idle(1500);
	}

	private Player.State state(int window) {
		return windows.getWindows().get(window).getState();
	}

	private void click(Toolbar.Action action) throws InterruptedException {
		toolbar.getMainToolbar().getActionButton(action).performClick();
		settle();
	}

	/** Starts the activity the tab started for a result, as the host does. */
	private <T extends Activity> T started(Class<T> cls) {
		// peek leaves the request queued, so answer can still take it with
		// getNextStartedActivityForResult.
		Intent i = shadowOf(root).peekNextStartedActivityForResult().intent;
		// Fails early when the tab started some other screen.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Hands the finished activity's result back to the tab. */
	private void answer(Activity done) throws InterruptedException {
		assertTrue(done.isFinishing());
		Intent i = shadowOf(root).getNextStartedActivityForResult().intent;
		// Passes the finished activity's result code and intent to the tab as onActivityResult
		// would receive them.
		shadowOf(root).receiveResult(i, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		settle();
	}

	@Test
	public void storedChannelSetPlaysPageByPage() throws Exception {
		// Five stored channels with four windows playing: the fifth, index 4, sits idle on the
		// next page.
		open(nvr(), 5);
		for (int i = 0; i < 4; i++) {
			assertEquals(Player.State.PLAYING, state(i));
		}
		assertEquals(Player.State.IDLE, state(4));
		// The window label starts with the device name followed by the channel name.
		assertTrue(windows.getWindows().get(0).getWindowView().getWindowInfoText().getText().toString()
				.startsWith("nvr-" + windows.getWindows().get(0).getChannel().getName()));

		// Turning to page 1 plays window 4 and stops window 0 on the first page.
		windows.playPage(1);
		settle();
		assertEquals(Player.State.PLAYING, state(4));
		assertEquals(Player.State.IDLE, state(0));
	}

	@Test
	public void portraitGridKeepsEveryWindowInsideTheGroup() throws Exception {
		open(nvr(), 4);
		WindowGroup group = ReflectionHelpers.getField(windows, "windowGroup");
		// Four channels in portrait give layout mode 2, and every window must lie within the
		// group's height.
		assertEquals(2, windows.getLayoutMode());
		for (int i = 0; i < 4; i++) {
			View window = windows.getWindows().get(i).getWindowView();
			assertEquals(Player.State.PLAYING, state(i));
			// The message shows top and bottom when a window falls outside the group.
			assertTrue(window.getTop() + "-" + window.getBottom(), window.getTop() >= 0 && window.getBottom() <= group.getHeight());
		}
	}

	// a touch on the window group at (x, y) of the screen
	private static void touch(WindowGroup group, int action, long down, long at, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
		group.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void windowGroupSwipesToTheNextPageAndADoubleTapShowsOneWindow() throws Exception {
		open(nvr(), 5);
		WindowGroup group = ReflectionHelpers.getField(windows, "windowGroup");
		View first = windows.getWindows().get(0).getWindowView().findViewById(R.id.window_surface_infotext_layout);
		int[] at = new int[2];
		first.getLocationInWindow(at);
		// The touch point is the centre of the first window's info text layout, in window
		// coordinates.
		float x = at[0] + first.getWidth() / 2f;
		float y = at[1] + first.getHeight() / 2f;
		// Two down-up pairs, each 50 apart, form a double tap, which switches the group to one
		// window per page.
		for (int tap = 0; tap < 2; tap++) {
			touch(group, MotionEvent.ACTION_DOWN, 0, 0, x, y);
			touch(group, MotionEvent.ACTION_UP, 0, 50, x, y);
		}
		settle();
		assertEquals(1, group.getWindowMode());
		assertEquals(Player.State.PLAYING, state(0));

		touch(group, MotionEvent.ACTION_DOWN, 0, 0, x, y);
		// Four moves of 40 each to the left, 160 in all, followed by the up event: a left swipe
		// that turns to page 1.
		for (int step = 1; step <= 4; step++) {
			touch(group, MotionEvent.ACTION_MOVE, 0, 20 * step, x - 40 * step, y);
		}
		touch(group, MotionEvent.ACTION_UP, 0, 100, x - 160, y);
		settle();
		assertEquals(1, group.getCurrentPage());
		// In one-window mode page 1 holds window 1, so window 0 stops.
		assertEquals(Player.State.PLAYING, state(1));
		assertEquals(Player.State.IDLE, state(0));
	}

	@Test
	public void channelListPicksTheSetAndAnEmptyWindowItsChannel() throws Exception {
		// No stored channels, so the first channel comes from the channel list.
		open(dvr(), 0);
		toolbar.getChannelListButton().performClick();
		ChannelListActivity list = started(ChannelListActivity.class);
		ExpandableListView channels = (ExpandableListView) list.findViewById(R.id.channel_expandablelistview);
		channels.expandGroup(0);
		// Picks child 1 of group 0; the window then plays channel number 2.
		channels.performItemClick(null, channels.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
		list.findViewById(R.id.start_liveview).performClick();
		answer(list);
		assertEquals(Player.State.PLAYING, state(0));
		assertEquals(2, windows.getWindows().get(0).getChannel().getChannelNo());

		windows.getWindows().get(4).getWindowView().getWindowLayout().setViewSelected(true); // on page 2
		// Fires the group's selection listener by hand, which makes the tab open the channel list
		// for the selected empty window.
		WindowGroup group = ReflectionHelpers.getField(windows, "windowGroup");
		((WindowGroup.OnCurrentSelectedWindowListener) ReflectionHelpers.getField(group, "currentSelectedListener")).onCurrentSelected();
		list = started(ChannelListActivity.class);
		channels = (ExpandableListView) list.findViewById(R.id.channel_expandablelistview);
		channels.expandGroup(0);
		channels.performItemClick(null, channels.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 4)), 0);
		// A single pick for one window returns code 444 at once, without pressing start_liveview.
		assertEquals(444, shadowOf(list).getResultCode());
		answer(list);
		assertEquals(Player.State.PLAYING, state(4));
		assertEquals(Player.State.IDLE, state(0)); // its page is shown
		assertEquals(3, windows.getWindows().get(4).getChannel().getChannelType()); // the zero channel, not channel 01
		// The stored set now has two entries: the first pick plus this one.
		assertEquals(2, MemoryChannelStore.getInstance().getChannelCount());
	}

	@Test
	public void stopAllThenResumeAll() throws Exception {
		open(dvr(), 2);
		// STOP_ALL toggles: the first click stops every window and selects the button, and the
		// second replays both windows and clears it.
		click(Toolbar.Action.STOP_ALL);
		assertEquals(Player.State.IDLE, state(0));
		assertTrue(windows.isAllStopped());
		assertTrue(toolbar.getMainToolbar().isActionSelected(Toolbar.Action.STOP_ALL));

		click(Toolbar.Action.STOP_ALL);
		assertEquals(Player.State.PLAYING, state(0));
		assertEquals(Player.State.PLAYING, state(1));
		assertFalse(toolbar.getMainToolbar().isActionSelected(Toolbar.Action.STOP_ALL));
	}

	@Test
	public void selectingAWindowBindsThePtzPanelToIt() throws Exception {
		open(dvr(), 2);
		LiveWindow second = windows.getWindows().get(1);
		// Selecting a window's layout makes it the selected index that the PTZ panel binds to.
		second.getWindowView().getWindowLayout().setViewSelected(true);
		assertEquals(1, windows.getSelectedIndex());

		click(Toolbar.Action.PTZ);
		assertEquals(View.VISIBLE, second.getWindowView().getPTZPopFrame().getVisibility());
		// PTZ switches to layout mode 1 and changes the title; a second click restores mode 2 and
		// the live title.
		assertEquals(1, windows.getLayoutMode());
		assertEquals(root.getString(R.string.kPtzControl), toolbar.getTitle().getText().toString());
		PtzController ptz = ReflectionHelpers.getField(live, "ptzController");
		View zoomIn = root.findViewById(R.id.ptz_pop_focal_length_add);
		// A down event on zoom-in with no up event leaves the controller's pressed state on.
		zoomIn.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(ptz.isZoomInPressed());

		click(Toolbar.Action.PTZ);
		assertEquals(View.GONE, second.getWindowView().getPTZPopFrame().getVisibility());
		assertEquals(2, windows.getLayoutMode());
		assertEquals(root.getString(R.string.kLiveView), toolbar.getTitle().getText().toString());
	}

	@Test
	public void fisheyeAndDigitalZoomPanelsTakeTurns() throws Exception {
		open(dvr(), 1);
		// Opening digital zoom while fisheye is shown replaces it, and a second ENLARGE returns to
		// the live title.
		click(Toolbar.Action.FISHEYE);
		assertEquals(root.getString(R.string.kFishEypeExpansion), toolbar.getTitle().getText().toString());
		click(Toolbar.Action.ENLARGE);
		assertEquals(root.getString(R.string.kDigitalZooming), toolbar.getTitle().getText().toString());
		FisheyeController fisheye = ReflectionHelpers.getField(live, "fisheyeController");
		assertFalse(fisheye.isShowing());
		click(Toolbar.Action.ENLARGE);
		assertEquals(root.getString(R.string.kLiveView), toolbar.getTitle().getText().toString());
	}

	@Test
	public void captureWritesAPictureAndRecordToggles() throws Exception {
		// Capture needs mounted external storage; the folder is counted first so files from
		// earlier tests do not matter.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		open(dvr(), 1);
		File dir = new File(Utility.getPicturePath());
		// dir.list() is null while the folder does not exist, which counts as 0.
		int before = null == dir.list() ? 0 : dir.list().length;
		click(Toolbar.Action.CAPTURE_PIC);
		assertEquals(before + 1, dir.list().length);
		click(Toolbar.Action.RECORD);
		assertTrue(toolbar.getMainToolbar().isActionSelected(Toolbar.Action.RECORD));
		// Recording shows both on the toolbar button and on the window's channel.
		assertTrue(windows.getWindows().get(0).getChannelInfo().isRecording());
		click(Toolbar.Action.RECORD);
		assertFalse(toolbar.getMainToolbar().isActionSelected(Toolbar.Action.RECORD));
	}

	@Test
	public void hardDecodingStopsCaptureAndDigitalZoom() throws Exception {
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		View decodeSwitch = Robolectric.buildActivity(RootActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				RootActivity.class).putExtra("switch_to_fragment", 6)).setup().get().findViewById(R.id.hard_decode_switch_imageview);
		// The first click on this switch sets the mode under which capture and zoom are refused
		// below, and the second click near the end lets capture work again.
		decodeSwitch.performClick();
		open(dvr(), 1);
		File dir = new File(Utility.getPicturePath());
		int before = null == dir.list() ? 0 : dir.list().length;
		ShadowToast.reset();
		click(Toolbar.Action.CAPTURE_PIC);
		// No file is written and the not-supported toast is shown; ENLARGE then leaves the live
		// title as it is.
		assertEquals(before, null == dir.list() ? 0 : dir.list().length);
		assertEquals(root.getString(R.string.kNotSupportCaptureAndEnlargeAndFisheye), ShadowToast.getTextOfLatestToast());
		click(Toolbar.Action.ENLARGE);
		assertEquals(root.getString(R.string.kLiveView), toolbar.getTitle().getText().toString());
		decodeSwitch.performClick();
		click(Toolbar.Action.CAPTURE_PIC);
		assertEquals(before + 1, dir.list().length);
	}

	@Test
	public void recordWritesTheLiveStreamToAFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		open(dvr(), 1);
		click(Toolbar.Action.RECORD);
		Host.idle(2000);
		click(Toolbar.Action.RECORD);
		File[] videos = new File(Utility.getPicturePath()).listFiles((d, n) -> n.endsWith(".mp4"));
		assertEquals(1, videos.length);
		byte[] saved = java.nio.file.Files.readAllBytes(videos[0].toPath());
		assertEquals("HKSIM", new String(saved, 0, 5)); // the stream header, then 1024-byte data blocks
		// The expected size is a 40-byte header plus a whole number of 1024-byte blocks: 1064
		// bytes fails the strict test, so at least two blocks are needed, e.g. 2088.
		assertTrue(saved.length > 40 + 1024 && 0 == (saved.length - 40) % 1024);
	}

	@Test
	public void customQualityIsAppliedAndRestoredOnFailure() throws Exception {
		open(dvr(), 1);
		click(Toolbar.Action.QUALITY);
		root.findViewById(R.id.quality_custom_button).performClick();
		CustomQualityActivity custom = started(CustomQualityActivity.class);
		List<QualityGroupInfo> groups = ReflectionHelpers.getField(custom, "groups");
		// Four groups are expected, and the last child of group 0 has value index 1, which is
		// picked as the stream.
		assertEquals(4, groups.size());
		int sub = groups.get(0).getChild().size() - 1;
		assertEquals(1, groups.get(0).getChild().get(sub).getValueIndex());
		pick(custom, 0, sub);
		// Picking the stream is enough to enable confirm.
		assertTrue(custom.findViewById(R.id.custom_quality_confirm_btn).isEnabled());
		pick(custom, 1, 0);
		pick(custom, 2, 1); // 20 fps, which the last resolution lacks
		int last = groups.get(1).getChild().size() - 1;
		// The value index of the last resolution is what the device should end up storing.
		int resolution = groups.get(1).getChild().get(last).getValueIndex();
		pick(custom, 1, last);
		confirm(custom);
		ChannelInfo channel = windows.getWindows().get(0).getChannel();
		// GetResolution(1) and GetFrameRate(1) read back the stream picked above.
		assertEquals(resolution, channel.getAbilityAndStreamInfo().getCurStreamPara().GetResolution(1));
		assertEquals(25, channel.getAbilityAndStreamInfo().getCurStreamPara().GetFrameRate(1)); // its first one
		assertEquals(Player.State.PLAYING, state(0));

		root.findViewById(R.id.quality_custom_button).performClick();
		custom = started(CustomQualityActivity.class);
		groups = ReflectionHelpers.getField(custom, "groups");
		pick(custom, 0, groups.get(0).getChild().size() - 1);
		pick(custom, 1, 0);
		// Logging the device out before confirming makes the apply fail; the earlier resolution
		// must stay, and the window label then contains "[".
		HCNetSDK.getInstance().NET_DVR_Logout_V30(windows.getWindows().get(0).getDevice().getUserID());
		confirm(custom);
		channel = windows.getWindows().get(0).getChannel();
		assertEquals(resolution, channel.getAbilityAndStreamInfo().getCurStreamPara().GetResolution(1));
		assertTrue(windows.getWindows().get(0).getWindowView().getWindowInfoText().getText().toString().contains("["));
	}

	private static void pick(CustomQualityActivity custom, int group, int option) {
		ExpandableListView list = (ExpandableListView) custom.findViewById(R.id.quality_custom_expandablelistview);
		list.expandGroup(group);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, option)), 0);
	}

	private void confirm(CustomQualityActivity custom) throws InterruptedException {
		// Confirm opens a dialog whose positive button applies the values; idling runs the posted
		// work before the result is handed back.
		custom.findViewById(R.id.custom_quality_confirm_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		answer(custom);
	}

	@Test
	public void voiceTalkViaNvrStartsAndViaIpcFails() throws Exception {
		// Voice talk through the NVR starts and mutes the window's audio, and a second VOICE_TALK
		// click stops it.
		open(nvr(), 1);
		click(Toolbar.Action.VOICE_TALK);
		VoiceTalkActivity pick = started(VoiceTalkActivity.class);
		pick.findViewById(R.id.voicetalk_nvr_layout).performClick();
		answer(pick);
		LiveWindow window = windows.getWindows().get(0);
		assertTrue(window.isVoiceTalking());
		assertFalse(window.isAudioEnabled());

		click(Toolbar.Action.VOICE_TALK);
		assertFalse(window.isVoiceTalking());
		click(Toolbar.Action.VOICE_TALK);
		pick = started(VoiceTalkActivity.class);
		// The IPC route fails: no talk starts and the intercom error toast is shown.
		pick.findViewById(R.id.voicetalk_ipc_layout).performClick();
		answer(pick);
		assertFalse(window.isVoiceTalking());
		assertEquals(root.getString(R.string.kErrorIntercomException), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alarmOutputSwitchesAndRevertsOnFailure() throws Exception {
		DeviceInfo dvr = dvr();
		open(dvr, 1);
		click(Toolbar.Action.ALARM);
		AlarmOutputActivity outputs = started(AlarmOutputActivity.class);
		ListView list = (ListView) outputs.findViewById(R.id.alarm_output_listview);
		// Two outputs are listed; switching output 0 sets Output[0] to 1 on the device, which is
		// read back through the SDK.
		assertEquals(2, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		DeviceInfo device = windows.getWindows().get(0).getDevice();
		NET_DVR_ALARMOUTSTATUS_V30 status = new NET_DVR_ALARMOUTSTATUS_V30();
		HCNetSDK.getInstance().NET_DVR_GetAlarmOut_V30(device.getUserID(), status);
		assertEquals(1, status.Output[0]);

		// After logout, switching output 1 fails, so the output stays off and a toast is shown.
		HCNetSDK.getInstance().NET_DVR_Logout_V30(device.getUserID());
		list.getAdapter().getView(1, null, list).performClick();
		assertFalse(((DeviceInfo.AlarmInfo) list.getAdapter().getItem(1)).isEnabled());
		assertNotNull(ShadowToast.getTextOfLatestToast());
		// right_layout finishes the screen, and its result then goes back to the tab.
		outputs.findViewById(R.id.right_layout).performClick();
		answer(outputs);
	}

	@Test
	public void landscapeShowsTheFullScreenLayout() throws Exception {
		open(dvr(), 1);
		// The qualifiers change the resources and configurationChange applies them: the
		// full-screen container shows and the bottom tabs hide.
		RuntimeEnvironment.setQualifiers("+land");
		Configuration land = new Configuration(root.getResources().getConfiguration());
		rootController.configurationChange(land);
		settle();
		assertEquals(View.VISIBLE, root.findViewById(R.id.live_fullscreen_container).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.live_normal_layout).getVisibility());
		assertEquals(View.GONE, root.getBottomTabLayout().getVisibility());

		RuntimeEnvironment.setQualifiers("+port");
		rootController.configurationChange(new Configuration(root.getResources().getConfiguration()));
		settle();
		assertEquals(View.VISIBLE, root.findViewById(R.id.live_normal_layout).getVisibility());
		// Back in portrait, the window is still playing.
		assertEquals(Player.State.PLAYING, state(0));
	}

	@Test
	public void screenOffAndLeavingTheTabStopThenReplay() throws Exception {
		open(dvr(), 2);
		// Screen off stops all windows, and screen on replays them while the tab is shown.
		root.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		settle();
		assertTrue(windows.isAllStopped());
		root.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		settle();
		assertEquals(Player.State.PLAYING, state(1));

		// Leaving the tab stops all windows as well.
		root.getFragmentController().switchToFragment(2);
		settle();
		assertTrue(windows.isAllStopped());
		root.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON)); // the hidden tab stays stopped
		settle();
		assertTrue(windows.isAllStopped());
		root.getFragmentController().switchToFragment(0);
		settle();
		// Read again after returning so the asserts use the manager the tab holds now.
		windows = live.getWindowManager();
		assertEquals(Player.State.PLAYING, state(0));
		assertEquals(Player.State.PLAYING, state(1));
	}

	@Test
	public void exitStopsAllAndFinishes() throws Exception {
		open(dvr(), 2);
		// Back asks for confirmation, and confirming stops all windows and finishes the root.
		root.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ConfirmDialog prompt = (ConfirmDialog) ShadowDialog.getLatestDialog();
		prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(3000);
		assertTrue(windows.isAllStopped());
		assertTrue(root.isFinishing());
		HCNetSDK.getInstance().NET_DVR_Init(); // the SDK outlives the closed app: the next test's app uses it again
	}
}
