/*
 * Robolectric tests of PlaybackChannelListActivity. They cover picking local and cloud channels,
 * storing them in PlaybackMemoryStore and having the playback tab play them, a single-window pick,
 * preselection of a remembered cloud camera, and the start and end time picker. devices() rebuilds
 * a known state: simulated devices reset, one DVR stored, saved playback channels emptied and the
 * cloud account signed in. waitPlaying polls a Player until it plays, and group finds an adapter
 * group by device type.
 */
package com.ixnomex.iVMS.ui.control.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.ezviz.EzvizSessionManager;
import com.ixnomex.iVMS.business.login.LoginManager;
import com.ixnomex.iVMS.common.types.ChannelTypes;
import com.ixnomex.iVMS.data.memory.PlaybackMemoryStore;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.Screens;
import com.ixnomex.iVMS.entity.PlaybackMemoryChannel;
import com.ixnomex.iVMS.ui.control.channel.BaseChannelGroup;
import com.ixnomex.iVMS.ui.control.channel.ChannelGroup;
import com.ixnomex.iVMS.ui.control.ezviz.Cloud;
import com.ixnomex.iVMS.ui.control.liveview.Player;
import com.ixnomex.iVMS.ui.control.main.RootActivity;
import com.ixnomex.iVMS.ui.control.time.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(HostRunner.class)
public class PlaybackChannelListTest {

	/**
	 * Set by devices(); its ID ties saved playback channels to this DVR.
	 */
	private DeviceInfo dvr;

	// the simulated DVR (4 channels and a zero channel) stored, signed in to EZVIZ (Front door: 1 camera)
	private void devices() throws Exception {
		Screens.reset();
		dvr = Screens.store("dvr", 8000);
		// Saving an empty list clears channels left by earlier tests.
		PlaybackMemoryStore.getInstance().saveChannels(new ArrayList<>());
		// Asserted so that a failed sign-in stops the test here instead of surfacing later as a
		// missing cloud group.
		assertTrue(LoginManager.getInstance().login("ezviz_demo", "abc12345", ""));
	}

	private static void waitPlaying(Player player) throws Exception {
		// Up to 50 rounds of 200 ms idle, about 10 seconds, leaving early once the player reports
		// PLAYING.
		for (int i = 0; i < 50 && Player.State.PLAYING != player.getState(); i++) {
			Host.idle(200);
		}
		// Checked after the loop so that running out of rounds fails the test.
		assertEquals(Player.State.PLAYING, player.getState());
	}

	private static int group(ExpandableListAdapter adapter, ChannelTypes.DeviceType type) {
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			if (((BaseChannelGroup) adapter.getGroup(i)).getDeviceType() == type) {
				return i;
			}
		}
		// -1 when no group has the type; the caller's adapter calls then fail on it.
		return -1;
	}

	@Test
	public void picksUpToFourLocalAndEzvizChannelsThatTheTabPlays() throws Exception {
		devices();
		// One DVR channel is saved beforehand so the tab opens with something to play.
		PlaybackMemoryStore.getInstance().saveChannel(new PlaybackMemoryChannel(0, dvr.getID(), null, 1, 1, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class).putExtra("switch_to_fragment", 1);
		ActivityController<RootActivity> root = Robolectric.buildActivity(RootActivity.class, intent).setup();
		// The tab's static instance gives access to its window controller.
		PlaybackFragment tab = PlaybackFragment.instance;
		Player first = tab.getLiveViewController().getSelectedPlayer();
		tab.getView().findViewById(R.id.playback_channel_list_button).performClick();
		// The button starts the list; the captured request builds the list activity and later
		// carries its result back.
		Intent request = shadowOf(root.get()).getNextStartedActivity();
		// RootActivity is paused as it would be once the list covers it.
		root.pause();
		PlaybackChannelListActivity list = Robolectric.buildActivity(PlaybackChannelListActivity.class, request).setup().get();
		waitPlaying(first); // playback goes on behind the list, but not while the screen is off
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.idle(100);
		assertEquals(Player.State.IDLE, first.getState());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		waitPlaying(first);
		ExpandableListAdapter adapter = ((ExpandableListView) list.findViewById(R.id.playback_channel_expandablelistview))
				.getExpandableListAdapter();
		int local = group(adapter, ChannelTypes.DeviceType.DEVICE_LOCAL);
		int ezviz = group(adapter, ChannelTypes.DeviceType.DEVICE_EZVIZ);
		assertEquals(4, adapter.getChildrenCount(local)); // the zero channel is left out

		// The label of the start button then ends with the picked count in parentheses, 4 here.
		list.onGroupSelectionChanged(true, ezviz, 2);
		list.onGroupSelectionChanged(true, local, 2); // 3 more: at most 4
		TextView start = list.findViewById(R.id.playback_start_btn);
		assertTrue(start.getText().toString().endsWith("(4)"));
		start.performClick();

		// RESULT_OK is what the tab receives to reload the saved channels.
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		ArrayList<PlaybackMemoryChannel> stored = PlaybackMemoryStore.getInstance().getChannels();
		assertEquals(4, stored.size());
		// Local channels come first in the store: entry 0 is the DVR and the last entry has source
		// type 1.
		assertEquals(0, stored.get(0).getSourceType());
		assertEquals(dvr.getID(), stored.get(0).getDeviceId());
		assertEquals(1, stored.get(3).getSourceType());

		// Delivers the list's result to RootActivity and resumes it, so the tab reloads from the
		// store.
		shadowOf(root.get()).receiveResult(request, Activity.RESULT_OK, null);
		root.resume();
		LiveViewController windows = tab.getLiveViewController();
		windows.setLayout(2, 2);
		waitPlaying(windows.getSelectedPlayer()); // the third DVR channel
		windows.setLayout(2, 3); // EZVIZ cameras are not played back
		// The window's info text ends with the play-failure string in square brackets.
		assertTrue(windows.getSelectedPlayer().getWindowView().getWindowInfoText().getText().toString()
				.endsWith("[" + list.getString(R.string.kPlayFail) + "]"));
		// Tearing the activity down keeps its players and receivers from running into the next
		// test.
		root.pause().stop().destroy();
	}

	@Test
	public void singleWindowPickReplacesThatWindowsChannel() throws Exception {
		devices();
		PlaybackMemoryStore.getInstance().saveChannel(new PlaybackMemoryChannel(0, dvr.getID(), null, 1, 1, 0));
		// The window-index extra makes the list replace that one window's channel instead of the
		// whole set.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaybackChannelListActivity.class)
				.putExtra("selected_single_window_index", 2);
		PlaybackChannelListActivity list = Robolectric.buildActivity(PlaybackChannelListActivity.class, intent).setup().get();
		ExpandableListView view = list.findViewById(R.id.playback_channel_expandablelistview);
		int ezviz = group(view.getExpandableListAdapter(), ChannelTypes.DeviceType.DEVICE_EZVIZ);
		shadowOf(view).performItemClick(1 + ezviz); // a device of one camera: picked by its row

		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// The saved DVR channel stays and the pick is added as a second entry.
		assertEquals(2, PlaybackMemoryStore.getInstance().getChannels().size());
		PlaybackMemoryChannel picked = PlaybackMemoryStore.getInstance().getChannels().get(1);
		assertEquals("2 1", picked.getWindowIndex() + " " + picked.getSourceType()); // window 2: the cloud camera
	}

	@Test
	public void aRememberedCloudCameraStartsPickedOnItsOwnDeviceOnly() throws Exception {
		// Reset before and after, so the added cloud device does not carry over to other tests.
		Cloud.reset();
		devices();
		assertTrue(EzvizSessionManager.getInstance().addDevice("234567890", "BCDEFG")); // Shop's camera 1 beside Front door's
		// The remembered channel names the added camera by serial.
		PlaybackMemoryStore.getInstance().saveChannel(new PlaybackMemoryChannel(1, -1, "234567890", 1, -1, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class).putExtra("switch_to_fragment", 1);
		ActivityController<RootActivity> root = Robolectric.buildActivity(RootActivity.class, intent).setup();
		PlaybackFragment.instance.getView().findViewById(R.id.playback_channel_list_button).performClick();
		Intent request = shadowOf(root.get()).getNextStartedActivity();
		PlaybackChannelListActivity list = Robolectric.buildActivity(PlaybackChannelListActivity.class, request).setup().get();
		ExpandableListAdapter adapter = ((ExpandableListView) list.findViewById(R.id.playback_channel_expandablelistview))
				.getExpandableListAdapter();
		int cloudGroups = 0;
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			ChannelGroup group = (ChannelGroup) adapter.getGroup(i);
			if (ChannelTypes.DeviceType.DEVICE_EZVIZ == group.getDeviceType()) {
				cloudGroups++;
				// In each cloud group the first channel starts selected only when the group's
				// serial matches the remembered one; the group name serves as the failure message.
				assertEquals(group.getName(), "234567890".equals(group.getDeviceSerial()), group.getChannels().get(0).isSelected());
			}
		}
		// Both cloud devices, the signed-in account's and the added one, must appear as groups.
		assertEquals(2, cloudGroups);
		root.pause().stop().destroy();
		Cloud.reset();
	}

	@Test
	public void timeRangeKeepsTheStartBeforeTheEnd() throws Exception {
		devices();
		Calendar from = Calendar.getInstance();
		// The range spans one day, from 8:00 to 20:00.
		from.set(2026, Calendar.MARCH, 10, 8, 0, 0);
		Calendar to = (Calendar) from.clone();
		to.set(Calendar.HOUR_OF_DAY, 20);
		TimeUtils.setTimeRange(from, to);
		// The list reads the range from TimeUtils when it is created.
		PlaybackChannelListActivity list = Robolectric.buildActivity(PlaybackChannelListActivity.class).setup().get();
		TextView startValue = list.findViewById(R.id.time_start_value);
		TextView endValue = list.findViewById(R.id.time_end_value);
		assertEquals("2026-03-10 08:00", startValue.getText().toString());
		DatePicker date = list.findViewById(R.id.playback_date_picker);
		TimePicker time = list.findViewById(R.id.playback_time_picker);

		// Clicking the start row opens the picker on the start time.
		list.findViewById(R.id.time_start_layout).performClick();
		assertEquals(android.view.View.VISIBLE, list.findViewById(R.id.time_picker_layout).getVisibility());
		date.updateDate(2026, Calendar.MARCH, 12); // the start after the end: the end goes to that day's end
		// The start keeps its 8:00 while moving to the new day, and the end jumps to 23:59 of that
		// day.
		assertEquals("2026-03-12 08:00", startValue.getText().toString());
		assertEquals("2026-03-12 23:59", endValue.getText().toString());

		Host.idle(500); // the picker slides in
		// Clicking the end row points the picker at the end time.
		list.findViewById(R.id.time_end_layout).performClick();
		time.setHour(6); // the end before the start: the start goes to that day's beginning
		assertEquals("2026-03-12 00:00", startValue.getText().toString());
		// The end keeps its 59 minutes with the new hour, giving 06:59, and the start drops to
		// 00:00.
		assertEquals("2026-03-12 06:59", endValue.getText().toString());
		list.onBackPressed(); // closes the picker, not the list
		Host.idle(500);
		// After back, the picker layout is hidden while the list itself stays open.
		assertEquals(android.view.View.GONE, list.findViewById(R.id.time_picker_layout).getVisibility());
	}
}
