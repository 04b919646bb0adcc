/*
 * Robolectric tests of the ChannelActivity picker. Each test stores devices through Live, builds
 * the activity and taps group check boxes or list rows. It then reads the global selected list
 * back as deviceId/channelType/channelNo keys. The tests cover picking from a favourite and from
 * devices, start answering RESULT_OK, and back restoring the earlier selection with
 * RESULT_CANCELED. They also check that start needs a channel and that the selection stops at
 * sixteen with the error string for id 8070.
 */
package com.ixnomex.iVMS.channelmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ExpandableListView;

import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.realplay.Live;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class ChannelActivityTest {

	private DeviceInfo mDvr;

	@Before
	public void setUp() {
		// Each test starts from Live.reset and one stored dvr on port 8000; Live.finish runs after
		// each test even when it fails.
		Live.reset();
		mDvr = Live.store("dvr", "127.0.0.1", 8000, "12345");
	}

	@After
	public void tearDown() throws Exception {
		Live.finish();
	}

	@Test
	public void favouritesAndDevicesPickChannelsAndStartLiveAnswersOk() throws Exception {
		DeviceInfo ipc = Live.store("ipc", "127.0.0.1", 8002, "12345");
		FavoriteInfo door = new FavoriteInfo(-1L, "door");
		door.addFavoriteItem(item(mDvr, 1));
		door.addFavoriteItem(item(ipc, 0));
		// The favourite is added before the activity is built, so the list shows it from the
		// start.
		GlobalAppManager.getInstance().getFavoriteManager().addFavorite(door);
		ChannelActivity a = Robolectric.buildActivity(ChannelActivity.class).setup().get();
		ExpandableListView list = a.findViewById(R.id.channel_expandablelistview);

		tickGroup(list, 0);
		// Positions are flat positions in the list, counting group and child rows as laid out.
		list.performItemClick(null, 1, 0);
		list.performItemClick(null, 2, 0);
		assertEquals(Arrays.asList(key(mDvr, 0), key(mDvr, 1), key(ipc, 0)), selection());
		// The start button shows the selected count in parentheses, here 3.
		assertEquals(a.getString(R.string.channel_start_live) + "(3)", a.getUnderBarCenterButton().getText().toString());

		a.getUnderBarCenterButton().performClick();
		// Start answers RESULT_OK and finishes the activity.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void backPutsTheFormerSelectionBack() throws Exception {
		// The selection held before the activity opens has one channel, and it must be all that is
		// left after back.
		Live.select(mDvr, 0);
		ChannelActivity a = Robolectric.buildActivity(ChannelActivity.class).setup().get();
		ExpandableListView list = a.findViewById(R.id.channel_expandablelistview);
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 0);
		list.performItemClick(null, 3, 0);
		assertEquals(3, selection().size());

		// The right title button acts as back: the result is RESULT_CANCELED and the selection is
		// restored to what it was before.
		a.getRightButton().performClick();

		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertEquals(Arrays.asList(key(mDvr, 0)), selection());
	}

	// ---- rules ----

	@Test
	public void startNeedsAChannelAndTheSelectionStopsAtSixteen() throws Exception {
		Live.store("nvr", "localhost", 8001, "abc12345");
		Live.store("nvr by address", "127.0.0.1", 8001, "abc12345");
		ChannelActivity a = Robolectric.buildActivity(ChannelActivity.class).setup().get();
		ExpandableListView list = a.findViewById(R.id.channel_expandablelistview);
		String limit = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(8070);

		// With nothing selected, start only shows channel_no_selected and the activity stays open.
		a.getUnderBarCenterButton().performClick();
		assertEquals(a.getString(R.string.channel_no_selected), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		tickGroup(list, 0);
		tickGroup(list, 1);
		// The first two groups together give 13 channels. The third group can add only 3 before 13
		// + 3 = 16 is reached, and the limit text is shown.
		assertEquals(13, selection().size());
		tickGroup(list, 2);
		assertEquals(16, selection().size());
		assertEquals(limit, ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// At the limit, item taps add nothing and show the limit text again; the reset before them
		// proves the toast is new.
		list.performItemClick(null, 2, 0);
		list.performItemClick(null, 10, 0);
		assertEquals(16, selection().size());
		assertEquals(limit, ShadowToast.getTextOfLatestToast());
	}

	/** Taps the check box of the group row shown at the place. */
	private static void tickGroup(ExpandableListView list, int place) throws Exception {
		// getChildAt counts only rows currently laid out, so place is a visible position, not a
		// group index.
		list.getChildAt(place).findViewById(R.id.channel_listitem_state_layout).performClick();
		// The short idle lets posted list updates run before the next tap.
		Host.idle(50);
	}

	private static FavoriteItemInfo item(DeviceInfo device, int place) {
		ChannelInfo c = device.getChannelList().get(place);
		return new FavoriteItemInfo(-1L, device.getID(), c.getChannelType(), c.getChannelNo(), device.getName(), c.getName());
	}

	private static String key(DeviceInfo device, int place) {
		ChannelInfo c = device.getChannelList().get(place);
		// Uses the same key format as selection(), so the two lists compare with equals.
		return device.getID() + "/" + c.getChannelType() + "/" + c.getChannelNo();
	}

	private static List<String> selection() {
		List<String> keys = new ArrayList<String>();
		for (SelectedItemInfo s : GlobalAppManager.getInstance().getSelectedList()) {
			keys.add(s.getDeviceID() + "/" + s.getChannelType() + "/" + s.getChannelNo());
		}
		return keys;
	}
}
