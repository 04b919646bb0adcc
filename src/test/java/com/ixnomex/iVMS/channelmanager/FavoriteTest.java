/*
 * Drives the channel screen in Robolectric to check favourites end to end. Each test resets the
 * shared app state through Screens.reset, stores simulated devices and builds a ChannelActivity,
 * then acts on it through the helpers list, group, tick and favorite. Results are read back from
 * the screen's expandable list, from the favourite manager and from the database through
 * getAllFavorites, and the tests compare these views. The helpers read Robolectric's latest dialog
 * and latest toast, so each check has to follow right after the click that raises it.
 */
package com.ixnomex.iVMS.channelmanager;

import static com.ixnomex.iVMS.devicemanager.Screens.error;
import static com.ixnomex.iVMS.devicemanager.Screens.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.devicemanager.Screens;
import com.ixnomex.iVMS.global.GlobalAppManager;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Favourites as the channel screen makes them: save the selection under a name, delete one; and the limits. */
@RunWith(HostRunner.class)
public class FavoriteTest {
	/**
	 * The process-wide manager whose device, selection and favourite lists the tests both seed and
	 * inspect.
	 */
	private GlobalAppManager mApp;

	@Before
	public void setUp() {
		// Runs before each test so that devices, selections and favourites left by an earlier test
		// cannot shift group positions or the 32-favourite count.
		mApp = Screens.reset();
	}

	private static ExpandableListView list(ChannelActivity screen) {
		return screen.findViewById(R.id.channel_expandablelistview);
	}

	/**
	 * Reads the name of the group at a list position; the tests show favourite groups listed ahead
	 * of device groups.
	 */
	private static String group(ChannelActivity screen, int position) {
		return ((ShowGroupInfo) list(screen).getExpandableListAdapter().getGroup(position)).getName();
	}

	/** Ticks the check box of a group row. */
	private static void tick(ChannelActivity screen, int position) {
		ExpandableListAdapter adapter = list(screen).getExpandableListAdapter();
		// Builds a fresh group row from the adapter (a null convertView forces a new view) and
		// clicks its state layout, which reaches the same handler as a user's tap.
		adapter.getGroupView(position, false, null, list(screen)).findViewById(R.id.channel_listitem_state_layout).performClick();
	}

	/** "Favorite", the name typed in its dialog, OK: the dialog shown then (the name dialog or an error). */
	private static AlertDialog favorite(ChannelActivity screen, String name) {
		screen.getUnderBarRightButton().performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.channel_favorite_nameedit)).setText(name);
		// Idling the main looper lets whatever the OK handler posted run, so the dialog fetched
		// next can be an error dialog raised by validation instead of the name dialog.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static FavoriteInfo favoriteOf(long device, String name, int channels) {
		// Builds an unsaved favourite (id -1) with items of channel type 1, numbers 1 to channels,
		// all on one device; favoriteOf(dvr, "front", 2) gives channels 1 and 2.
		FavoriteInfo f = new FavoriteInfo(-1, name);
		for (int no = 1; no <= channels; no++) {
			f.addFavoriteItem(new FavoriteItemInfo(-1, device, 1, no, "", ""));
		}
		return f;
	}

	@Test
	public void selectionIsSavedAsANamedFavorite() {
		// Keeps the dvr's channel count so the test can check that ticking its group saves every
		// one of its channels.
		int channels = store("dvr", 8000).getChannelList().size();
		store("ipc", 8002);
		ChannelActivity screen = Robolectric.buildActivity(ChannelActivity.class).setup().get();
		// Position 0 is the dvr group here, because no favourite exists yet.
		tick(screen, 0);

		favorite(screen, "front");

		ArrayList<FavoriteInfo> stored = new ArrayList<>();
		mApp.getDbEngine().getAllFavorites(stored);
		assertEquals("front", stored.get(0).getName());
		assertEquals(channels, stored.get(0).getFavoriteItemVector().size());
		// The new favourite is listed first and pushes the dvr group down to position 1.
		assertEquals("front", group(screen, 0));
		assertEquals("dvr", group(screen, 1));
	}

	@Test
	public void confirmedDeleteRemovesTheFavorite() {
		long dvr = store("dvr", 8000).getID();
		// Added through the manager before the screen is built, so the screen has to load it.
		mApp.getFavoriteManager().addFavorite(favoriteOf(dvr, "front", 2));
		ChannelActivity screen = Robolectric.buildActivity(ChannelActivity.class).setup().get();
		assertEquals("front", group(screen, 0)); // loaded back from the database

		ExpandableListView list = list(screen);
		// Calls the long-click listener directly, with a freshly built view of group 0, to raise
		// the delete confirmation.
		list.getOnItemLongClickListener().onItemLongClick(list,
				list.getExpandableListAdapter().getGroupView(0, false, null, list), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// With the favourite gone the dvr group returns to position 0; the manager's list and the
		// database are then checked separately.
		assertEquals("dvr", group(screen, 0));
		assertTrue(mApp.getFavoriteManager().getFavoriteList().isEmpty());
		ArrayList<FavoriteInfo> stored = new ArrayList<>();
		mApp.getDbEngine().getAllFavorites(stored);
		assertTrue(stored.isEmpty());
	}

	/** 8080 no name, 8081 name taken, 8083 none of the listed channels selected, 8082 32 favourites already. */
	@Test
	public void favoriteNameSelectionAndCountAreChecked() {
		long dvr = store("dvr", 8000).getID();
		mApp.getFavoriteManager().addFavorite(favoriteOf(dvr, "front", 1));
		ChannelActivity screen = Robolectric.buildActivity(ChannelActivity.class).setup().get();
		// Ticks the dvr group, which sits behind "front", so the selection is not empty while the
		// name checks run.
		tick(screen, 1);

		// A name of a single space must be refused the same as no name.
		assertEquals(error(8080), shadowOf(favorite(screen, " ")).getMessage().toString());
		assertEquals(error(8081), shadowOf(favorite(screen, "front")).getMessage().toString());
		// Replaces the selection with channel type 0, number 99 of the dvr, which its login does
		// not list, and builds a new screen so that screen reads this selection.
		mApp.getSelectedList().clear();
		mApp.getSelectedList().add(new SelectedItemInfo(dvr, 0, 99));
		favorite(Robolectric.buildActivity(ChannelActivity.class).setup().get(), "back");
		// This error arrives as a toast, not as a dialog.
		assertEquals(error(8083), ShadowToast.getTextOfLatestToast());

		// Starts at 1 because "front" is already stored, so the loop brings the list to 32; a
		// further add must then return false.
		for (int i = 1; i < 32; i++) {
			assertTrue(mApp.getFavoriteManager().addFavorite(favoriteOf(dvr, "f" + i, 1)));
		}
		assertFalse(mApp.getFavoriteManager().addFavorite(favoriteOf(dvr, "f32", 1)));
		// Pressing the button at the limit shows the count error as a toast.
		screen.getUnderBarRightButton().performClick();
		assertEquals(error(8082), ShadowToast.getTextOfLatestToast());
	}
}
