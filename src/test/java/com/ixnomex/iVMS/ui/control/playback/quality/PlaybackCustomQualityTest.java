/*
 * Checks that the custom quality screen, opened from the playback tab's quality panel, lists the
 * channel's main-stream resolutions with the current one chosen. It also checks that the screen
 * offers the frame rates and bitrates of whichever resolution is chosen. The test remembers the
 * recorder's first channel for window 0, opens the root on the playback tab over the first hours
 * of yesterday, and waits for playback. It then builds the screen from the captured intent and
 * compares its groups with the channel's stream capability, before and after picking another
 * resolution.
 */
package com.ixnomex.iVMS.ui.control.playback.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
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
import com.ixnomex.iVMS.ui.control.playback.PlaybackFragment;
import com.ixnomex.iVMS.ui.control.time.TimeUtils;
import com.mobile.streamconfig.Resolution;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class PlaybackCustomQualityTest {

	@Test
	public void optionsAreTheChannelsResolutionsWithTheFrameRatesAndBitratesOfTheChosenOne() throws Exception {
		Screens.reset();
		DeviceInfo dvr = Screens.store("dvr", 8000);
		ChannelInfo c = dvr.getChannelList().get(0);
		ArrayList<PlaybackMemoryChannel> list = new ArrayList<>();
		// Window 0 holds this channel, so the selected player is the one the quality screen is
		// about.
		list.add(new PlaybackMemoryChannel(0, dvr.getID(), null, c.getChannelNo(), c.getChannelType(), 0));
		PlaybackMemoryStore.getInstance().saveChannels(list);
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DAY_OF_MONTH, -1);
		from.set(Calendar.HOUR_OF_DAY, 0);
		Calendar to = (Calendar) from.clone();
		to.set(Calendar.HOUR_OF_DAY, 5);
		TimeUtils.setTimeRange(from, to);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class).putExtra("switch_to_fragment", 1);
		RootActivity root = Robolectric.buildActivity(RootActivity.class, intent).setup().get();
		PlaybackFragment tab = PlaybackFragment.instance;
		Player player = tab.getLiveViewController().getSelectedPlayer();
		// Waits up to 50 idles for PLAYING but asserts nothing; the quality checks go on either
		// way.
		for (int i = 0; i < 50 && Player.State.PLAYING != player.getState(); i++) {
			Host.idle(200);
		}
		tab.getToolbarManager().getToolbar().getActionButton(Toolbar.Action.QUALITY).performClick();
		tab.getQualityLayout().findViewById(R.id.playback_quality_custom).performClick();
		// The custom row started the screen through the root; it is built here from that recorded
		// intent.
		Activity pcq = Robolectric.buildActivity(PlaybackCustomQualityActivity.class,
				shadowOf(root).getNextStartedActivity()).setup().get();
		ExpandableListView view = pcq.findViewById(R.id.quality_custom_expandablelistview);
		ExpandableListAdapter adapter = view.getExpandableListAdapter();

		ChannelInfo channel = player.getChannel();
		Resolution[] resolutions = channel.getStreamCapability().getMainResolutions();
		// The resolution in use, as QualityInfo reads it from the channel.
		Resolution current = new QualityInfo(channel).getResolution();
		// Three groups in order: resolution, then frame rate and bitrate, as the child counts
		// below show.
		assertEquals(3, adapter.getGroupCount());
		assertEquals(resolutions.length, adapter.getChildrenCount(0));
		assertEquals(current.getName(), ((QualityGroupInfo) adapter.getGroup(0)).getValueName());
		assertEquals(current.getFrameRates().length, adapter.getChildrenCount(1));
		assertEquals(current.getBitrates().length, adapter.getChildrenCount(2));

		int other = resolutions.length - 1; // another resolution: its frame rates and bitrates are offered
		// The last resolution must differ from the current one, or picking it would change
		// nothing.
		assertTrue(resolutions[other].getIndex() != current.getIndex());
		view.expandGroup(0);
		// One is added for the header row of the expanded first group.
		shadowOf(view).performItemClick(1 + other);
		assertEquals(resolutions[other].getName(), ((QualityGroupInfo) adapter.getGroup(0)).getValueName());
		// The picked child is marked selected, and the group's shown value follows it.
		assertTrue(((QualityChildInfo) adapter.getChild(0, other)).isSelected());
		assertEquals(resolutions[other].getFrameRates().length, adapter.getChildrenCount(1));
		assertEquals(resolutions[other].getBitrates().length, adapter.getChildrenCount(2));

		pcq.findViewById(R.id.top_layout).performClick(); // a tap outside closes without a change
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pcq).getResultCode());
		assertTrue(pcq.isFinishing());
	}
}
