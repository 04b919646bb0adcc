/*
 * Checks playback speed control. play resets Screens, stores a device on port 8000, saves an empty
 * channel list, sets the TimeUtils range and opens RootActivity with switch_to_fragment 1. It
 * starts the device's first channel on the selected player and idles while the player is
 * REQUESTING. The test steps the speed up to 16x and measures how far the play time advances. It
 * then steps down to 1/16x and checks changeSpeed with a step of 0 and after stop.
 */
package com.ixnomex.iVMS.business.playback.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.business.playback.callback.CallbackManager;
import com.ixnomex.iVMS.data.memory.PlaybackMemoryStore;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.Screens;
import com.ixnomex.iVMS.ui.control.liveview.Player;
import com.ixnomex.iVMS.ui.control.main.RootActivity;
import com.ixnomex.iVMS.ui.control.playback.PlaybackFragment;
import com.ixnomex.iVMS.ui.control.playback.ToolbarManager;
import com.ixnomex.iVMS.ui.control.time.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class PlaybackManagerTest {

	// the first window of the playback tab plays the DVR's first channel from..to
	private static Player play(Calendar from, Calendar to) throws Exception {
		Screens.reset();
		DeviceInfo dvr = Screens.store("dvr", 8000);
		PlaybackMemoryStore.getInstance().saveChannels(new ArrayList<>());
		// Set before the activity is built, since playback searches the TimeUtils range.
		TimeUtils.setTimeRange(from, to);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class).putExtra("switch_to_fragment", 1);
		Robolectric.buildActivity(RootActivity.class, intent).setup();
		Player player = PlaybackFragment.instance.getLiveViewController().getSelectedPlayer();
		player.setDevice(dvr);
		PlaybackFragment.instance.getLiveViewController().startPlay(player, dvr.getChannelList().get(0), false);
		// Waits at most 50 × 200 ms = 10 s and returns early once the state leaves REQUESTING, so
		// the caller gets the player in whatever state it reached.
		for (int i = 0; i < 50 && Player.State.REQUESTING == player.getState(); i++) {
			Host.idle(200);
		}
		return player;
	}

	/**
	 * The given hour, zeroed below it, on the day that many days back; daysAgo(1, 6) is
	 * 06:00:00.000 yesterday, so the range 0..6 spans six past hours.
	 */
	private static Calendar daysAgo(int days, int hour) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	@Test
	public void speedGoesByStepsFromOneSixteenthToSixteenTimes() throws Exception {
		final Player player = play(daysAgo(1, 0), daysAgo(1, 6));
		PlaybackManager manager = PlaybackManager.getInstance();
		// Five up-steps from the starting speed must end at 16x.
		for (int i = 0; i < 5; i++) {
			manager.changeSpeed(player, 1);
		}
		assertEquals("16x", ToolbarManager.getSpeedText(manager.getSpeed(player)));
		final ArrayList<Calendar> times = new ArrayList<>();
		manager.setCallbackListener(new CallbackManager.Listener() {
			public void onPlaybackStarted(Player p) {
			}

			public void onPlayTime(Player p, Calendar time) {
				if (p == player) {
					times.add(time);
				}
			}

			public void onPlaybackFinished(Player p) {
			}
		});
		// Only onPlayTime calls for this player are recorded during 2.6 s of idling.
		Host.idle(2600);
		long advanced = times.get(times.size() - 1).getTimeInMillis() - times.get(0).getTimeInMillis();
		// At 16x, 2.6 s would ideally advance about 41.6 s. The 8 s bound leaves room for start-up
		// and callback gaps, yet rules out 1x, which gives at most about 2.6 s.
		assertTrue("played " + advanced + " ms", advanced > 8000); // about 16 s a second

		// Nine down-steps from 16x must end at 1/16x.
		for (int i = 0; i < 9; i++) {
			manager.changeSpeed(player, -1);
		}
		assertEquals("1/16x", ToolbarManager.getSpeedText(manager.getSpeed(player)));
		// A step of 0 returns 0.
		assertEquals(0, manager.changeSpeed(player, 0));
		manager.stopPlayback(player);
		// After stopPlayback an up-step also returns 0.
		assertEquals(0, manager.changeSpeed(player, 1)); // not while stopped
	}
}
