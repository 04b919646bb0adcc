/*
 * Drives the channel picker screen under Robolectric and checks what it lists, how many channels
 * it lets you tick and what it hands to live view. Each test resets Screens and seeds devices,
 * then calls open(), which builds the root activity and then the picker. The helpers turn group
 * and child indexes into clicks on the expandable list and read the start button, whose label ends
 * in the tick count in brackets. State lives in singletons: the channel store, FavoriteManager and
 * the global device list. For that reason open() clears the channel store, and each test resets
 * Screens first.
 */
package com.ixnomex.iVMS.ui.control.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.channelmanager.FavoriteInfo;
import com.ixnomex.iVMS.channelmanager.FavoriteItemInfo;
import com.ixnomex.iVMS.channelmanager.FavoriteManager;
import com.ixnomex.iVMS.data.memory.MemoryChannelStore;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.Screens;
import com.ixnomex.iVMS.entity.MemoryChannel;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.ui.control.main.RootActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class ChannelListActivityTest {

	/**
	 * Set by open() and read by every helper, so no helper may run before open().
	 */
	private ChannelListActivity list;

	/** The list over the main screen (its mask), as the live view tab opens it. */
	private void open() {
		root();
		// Clearing the store means the live view set asserted later holds only this test's ticks.
		MemoryChannelStore.getInstance().clear();
		// setup() runs the picker through its create, start and resume steps, so its groups are
		// built before any helper reads allGroups.
		list = Robolectric.buildActivity(ChannelListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChannelListActivity.class)).setup().get();
	}

	/**
	 * Only the side effects of setting up RootActivity matter here; the built activity is dropped.
	 */
	private static void root() {
		Robolectric.buildActivity(RootActivity.class, new Intent(RuntimeEnvironment.getApplication(), RootActivity.class)
				.putExtra("switch_to_fragment", 6)).setup();
	}

	private ExpandableListView view() {
		return (ExpandableListView) list.findViewById(R.id.channel_expandablelistview);
	}

	private List<BaseChannelGroup> groups() {
		return list.allGroups;
	}

	private void tick(int group, int child) {
		// Expanding comes first because getFlatListPosition maps only children of expanded groups.
		// With group 0 open and nothing above it, child 2 sits at flat position 3: the group row,
		// then children 0, 1 and 2.
		view().expandGroup(group);
		view().performItemClick(null, view().getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	private void tickGroup(int group) {
		// Builds a fresh row for the group and clicks its state area; the tests count this as
		// ticking or unticking all of the group's channels at once.
		view().getExpandableListAdapter().getGroupView(group, false, null, view())
				.findViewById(R.id.channel_listitem_state_layout).performClick();
	}

	private String startText() {
		return ((TextView) list.findViewById(R.id.start_liveview)).getText().toString();
	}

	private String tooMany() {
		// The message resource names the limit 16, but the screen caps at 32, so the expected
		// toast is that text with "16" replaced by "32".
		return list.getString(R.string.kSelectTooManyChannels).replaceAll("16", "32");
	}

	@Test
	public void tickedChannelsBecomeTheLiveViewSet() {
		Screens.reset();
		DeviceInfo dvr = Screens.store("dvr", 8000);
		open();
		assertEquals(1, groups().size());
		assertEquals("dvr", groups().get(0).getName());
		tick(0, 0);
		tick(0, 2);
		// Ticking children 0 and 2 gives two ticks, and the label shows them as "(2)".
		assertTrue(startText().endsWith("(2)"));

		list.findViewById(R.id.start_liveview).performClick();
		assertEquals(222, shadowOf(list).getResultCode());
		List<MemoryChannel> set = MemoryChannelStore.getInstance().getChannels();
		assertEquals(2, set.size());
		// The second tick, child 2, is at index 1 of the stored set, belongs to the dvr and takes
		// window 1, so windows follow tick order.
		assertEquals(dvr.getID(), set.get(1).getDeviceId());
		assertEquals(1, set.get(1).getWindowIndex());
	}

	@Test
	public void noMoreThan32ChannelsAndAtLeastOne() throws Exception {
		Screens.reset();
		root(); // the app's start-up readies the device SDK
		Screens.store("nvr", "localhost", 8001, "abc12345");
		Screens.store("hybrid", 8003);
		Screens.store("dvr", 8000);
		open();
		list.findViewById(R.id.start_liveview).performClick();
		// Pressing start with nothing ticked only shows a toast.
		assertEquals(list.getString(R.string.kSelectAtLeastOneChannel), ShadowToast.getTextOfLatestToast());

		int total = 0;
		// Ticks all three device groups. Their channels add up to more than 32, yet the label
		// stops at 32 and the too-many toast appears.
		for (int g = 0; g < 3; g++) {
			tickGroup(g);
			total += groups().get(g).getChannelCount();
		}
		assertTrue(total > 32);
		assertTrue(startText().endsWith("(32)"));
		assertEquals(tooMany(), ShadowToast.getTextOfLatestToast());

		// The toast is reset so the next check sees only a toast raised by the single tick below.
		ShadowToast.reset();
		// One more tick at the cap is refused: the same toast appears and the count stays 32.
		tick(2, groups().get(2).getChannelCount() - 1);
		assertEquals(tooMany(), ShadowToast.getTextOfLatestToast());
		assertTrue(startText().endsWith("(32)"));
		// Unticking group 0 frees its channels. With 8 channels in group 0, for example, the label
		// would read "(24)".
		tickGroup(0);
		assertTrue(startText().endsWith("(" + (32 - groups().get(0).getChannelCount()) + ")"));
	}

	@Test
	public void favouriteNameRulesAddAndDelete() {
		Screens.reset();
		Screens.store("dvr", 8000);
		open();
		// Adding a favourite with nothing ticked is refused with the at-least-one toast.
		list.findViewById(R.id.favorite_add_imageview).performClick();
		assertEquals(list.getString(R.string.kSelectAtLeastOneChannel), ShadowToast.getTextOfLatestToast());

		tick(0, 1);
		String name = "Front door";
		// An empty name is refused with a message dialog, not a toast.
		nameFavourite("");
		assertEquals(list.getString(R.string.kErrorFavoriteNameNull), lastMessage());
		nameFavourite(name);
		assertEquals(1, FavoriteManager.getInstance().getAll().size());
		// The new favourite is listed first, ahead of the device group, and holds just the one
		// ticked channel.
		assertEquals(name, groups().get(0).getName());
		assertEquals(1, groups().get(0).getChannelCount());
		// A second favourite with the same name is refused, and the count stays at 1.
		nameFavourite(name);
		assertEquals(list.getString(R.string.kErrorFavoriteNameExist), lastMessage());
		assertEquals(1, FavoriteManager.getInstance().getAll().size());

		View row = view().getExpandableListAdapter().getGroupView(0, false, null, view());
		// A long press on row 0 (the favourite) asks for confirmation. The positive button deletes
		// it, and the looper idle runs the work it posted.
		view().getOnItemLongClickListener().onItemLongClick(view(), row, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, FavoriteManager.getInstance().getAll().size());
		assertEquals("dvr", groups().get(0).getName());
	}

	@Test
	public void favouriteOfARemovedDeviceIsLeftOut() {
		Screens.reset();
		DeviceInfo dvr = Screens.store("dvr", 8000);
		FavoriteInfo favourite = new FavoriteInfo("gone", -1L);
		// The favourite points at channel 0 of the dvr. Clearing the global device list next
		// leaves it pointing at a device that is no longer listed, so nothing at all is shown.
		favourite.addChannel(new FavoriteItemInfo(-1L, 0, dvr.getID(), null,
				dvr.getChannelList().get(0).getChannelNo(), dvr.getChannelList().get(0).getChannelType()));
		FavoriteManager.getInstance().put(favourite);
		GlobalAppManager.getInstance().getDeviceList().clear();
		open();
		assertEquals(0, groups().size());
	}

	@Test
	public void pullToRefreshListsADeviceAddedMeanwhile() throws Exception {
		Screens.reset();
		open();
		assertEquals(0, groups().size());
		// The device is stored after the picker has opened, so only a refresh can bring it in.
		Screens.store("dvr", 8000);
		// A press at y=0 and a release at y=1000 ten milliseconds later make a long downward drag.
		// Host.idle(1500) then lets the refresh finish.
		view().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		view().onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 1000, 0));
		Host.idle(1500);
		assertEquals(1, groups().size());
	}

	/**
	 * Opens the add-favourite dialog, types the name and confirms it. Idling the main looper lets
	 * the resulting list update or error dialog appear before the caller checks.
	 */
	private void nameFavourite(String name) {
		list.findViewById(R.id.favorite_add_imageview).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.channel_favorite_nameedit)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Name errors come up as a dialog, so this reads the standard message view of the latest
	 * dialog.
	 */
	private String lastMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}
}
