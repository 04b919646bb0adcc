/*
 * Checks the device model beneath the screens against the simulated devices at 127.0.0.1. The
 * tests cover which channels a login lists and counts, what a failed login leaves, that logins on
 * another thread swap the channel list whole for readers, and which rows removeDevice deletes.
 * Each test starts from Screens.reset. Results are read back from the DeviceInfo, from the app's
 * lists and from the database, including through a read-only SQLite handle on the database file
 * for the channel table.
 */
package com.ixnomex.iVMS.devicemanager;

import static com.ixnomex.iVMS.devicemanager.Screens.store;
import static com.ixnomex.iVMS.devicemanager.Screens.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.channelmanager.FavoriteInfo;
import com.ixnomex.iVMS.channelmanager.FavoriteItemInfo;
import com.ixnomex.iVMS.channelmanager.SelectedItemInfo;
import com.ixnomex.iVMS.global.GlobalAppManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The rules under the device jobs: the channel list a login builds, a failed login, what a deleted device takes along. */
@RunWith(HostRunner.class)
public class DeviceRulesTest {
	private GlobalAppManager mApp;

	@Before
	public void setUp() {
		mApp = Screens.reset();
	}

	private static String channels(DeviceInfo d) {
		StringBuilder s = new StringBuilder();
		for (ChannelInfo c : d.getChannelList()) {
			// Uses only type:number, so the strings compare channel sets without regard to names.
			s.append(c.getChannelType()).append(':').append(c.getChannelNo()).append(' ');
		}
		return s.toString().trim();
	}

	/** Hybrid DVR: analog 1-4 with 2 disabled, 16 IP channels from 33, zero channel on. */
	@Test
	public void loginBuildsTheChannelListFromTheDevice() {
		DeviceInfo d = new DeviceInfo("hybrid", "", 1, "127.0.0.1", 8003, "admin", "12345");
		// Two selected entries carry device id 0, the id of this unsaved device, for analog 1 and
		// 2; channel 2 is disabled, so only one entry may survive the login.
		mApp.getSelectedList().add(new SelectedItemInfo(0, 1, 1));
		mApp.getSelectedList().add(new SelectedItemInfo(0, 1, 2));

		assertEquals(DeviceInfo.DEVICE_STATUS_ENUM.SUCC, d.login());

		StringBuilder ip = new StringBuilder();
		// Builds the IP part of the expected list, " 0:33" through " 0:48", which is sixteen
		// channels.
		for (int no = 33; no < 49; no++) {
			ip.append(" 0:").append(no);
		}
		// Enabled analog channels come first, then the IP channels, then the zero channel; analog
		// 2 is missing because it is disabled.
		assertEquals("1:1 1:3 1:4" + ip + " 3:1", channels(d));
		// Counts are of listed channels, so there are 3 analog channels, not 4.
		assertEquals("3 16 1", d.getChannelCount() + " " + d.getIPChannelCount() + " " + d.getZeroChannelCount());
		assertEquals(1, mApp.getSelectedList().size()); // the disabled channel left the selection
		mApp.getDeviceManager().addDevice(d);
		// The stored device must list the same channels as the logged-in one.
		assertEquals(channels(d), channels(stored().get(0)));
		d.logout();
	}

	@Test
	public void failedLoginKeepsOneChannelAndTheError() {
		DeviceInfo d = new DeviceInfo("dvr", "", 1, "127.0.0.1", 8000, "admin", "wrong");

		assertEquals(DeviceInfo.DEVICE_STATUS_ENUM.FAIL, d.login());

		// A failed login still leaves one channel, type 1 number 1.
		assertEquals("1:1", channels(d));
		// A wrong password leaves error code 1, and the device stays offline.
		assertEquals(1, d.getLastErrorCode());
		assertFalse(d.isOnLine());
	}

	/** A login elsewhere (a window's, the idle check's) replaces the list whole: a reader never sees it half built. */
	@Test
	public void aLoginOnAnotherThreadNeverShowsAHalfBuiltChannelList() throws Exception {
		final DeviceInfo d = new DeviceInfo("hybrid", "", 1, "127.0.0.1", 8003, "admin", "12345");
		d.login();
		// The first login fixes the full list that every later read must equal.
		final String all = channels(d);
		final AtomicBoolean done = new AtomicBoolean();
		// Logs out and in until told to stop; each login rebuilds the list.
		Thread logins = new Thread(() -> {
			while (!done.get()) {
				d.logout();
				d.login();
			}
		});
		logins.start();
		try {
			// Reads 20000 times on this thread while the other thread logs out and in; the list
			// must never read as partly built or emptied, not even between logout and login.
			for (int i = 0; i < 20000; i++) {
				assertEquals(all, channels(d));
			}
		} finally {
			// Stops and joins in finally, so a failing assertion still ends the login thread
			// before the next test resets shared state.
			done.set(true);
			logins.join();
		}
	}

	/** Deleting a device drops its row, channel rows, favourite items (and favourites left empty) and selected rows. */
	@Test
	public void removedDeviceTakesItsRowsAlong() {
		long dvr = store("dvr", 8000).getID();
		long ipc = store("ipc", 8002).getID();
		// One favourite spans both devices and one holds only the dvr, so the removal has to
		// shrink the first and delete the second.
		FavoriteInfo both = new FavoriteInfo(-1, "both");
		both.addFavoriteItem(new FavoriteItemInfo(-1, dvr, 1, 1, "", ""));
		both.addFavoriteItem(new FavoriteItemInfo(-1, ipc, 1, 1, "", ""));
		FavoriteInfo dvrOnly = new FavoriteInfo(-1, "dvr only");
		dvrOnly.addFavoriteItem(new FavoriteItemInfo(-1, dvr, 1, 2, "", ""));
		mApp.getFavoriteManager().addFavorite(both);
		mApp.getFavoriteManager().addFavorite(dvrOnly);
		mApp.getSelectedList().add(new SelectedItemInfo(dvr, 1, 1));
		mApp.getSelectedList().add(new SelectedItemInfo(ipc, 1, 1));
		// Writes the in-memory selection to the database, so the stored rows have a dvr entry to
		// lose.
		mApp.getSelectedChannelManager().reCreateAllSelected(true);

		mApp.getDeviceManager().removeDevice(dvr);

		assertEquals(ipc, stored().get(0).getID());
		assertEquals(1, mApp.getDeviceList().size());
		// Opens the database file directly and read-only to count channel rows per device.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("database.hik").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "channelinfo", "nDeviceID=" + dvr));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "channelinfo", "nDeviceID=" + ipc));
		db.close();
		ArrayList<FavoriteInfo> favorites = new ArrayList<>();
		mApp.getDbEngine().getAllFavorites(favorites);
		// The mixed favourite survives with only its ipc item, and the manager's list agrees with
		// the database.
		assertEquals("both", favorites.get(0).getName());
		assertEquals(1, favorites.size());
		assertEquals(ipc, favorites.get(0).getFavoriteItemVector().get(0).getDeviceID());
		assertEquals(1, favorites.get(0).getFavoriteItemVector().size());
		assertEquals(1, mApp.getFavoriteManager().getFavoriteList().size());
		ArrayList<SelectedItemInfo> selected = new ArrayList<>();
		mApp.getDbEngine().getAllSelected(selected);
		assertEquals(ipc, selected.get(0).getDeviceID());
		assertEquals(1, selected.size());
	}
}
