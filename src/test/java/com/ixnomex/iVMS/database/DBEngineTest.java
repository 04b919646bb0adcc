/*
 * Checks DBEngine on its own, without the app singleton. Setup writes one device with three
 * channels; each test writes more, then closes the engine and reads through a new DBEngine on the
 * same context, so values come from stored rows rather than from objects in memory. Results are
 * flattened into strings such as type:number:name per channel, so that one assertEquals covers
 * both order and content.
 */
package com.ixnomex.iVMS.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.channelmanager.FavoriteInfo;
import com.ixnomex.iVMS.channelmanager.FavoriteItemInfo;
import com.ixnomex.iVMS.channelmanager.SelectedItemInfo;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The database: devices with their channels, favourites with their items and the live selection, stored and loaded back. */
@RunWith(HostRunner.class)
public class DBEngineTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	private DBEngine mDb;
	/**
	 * Row id returned by addDevice for the setup device; favourites, selections and the channel
	 * update all refer to it.
	 */
	private long mId;

	/** A HiDDNS device with an analog, an IP and the zero channel (number 1, as analog channel 1). */
	@Before
	public void storeDevice() {
		mDb = new DBEngine(mContext);
		mDb.openDB();
		DeviceInfo d = new DeviceInfo("cam", "MARK", 0, "www.hiddns.com", 80, "admin", "pw");
		d.setSerialNo("S1");
		d.setChannelCount(1);
		d.setIPChannelCount(1);
		d.setZeroChannelCount(1);
		ArrayList<ChannelInfo> channels = new ArrayList<>();
		// The third and fourth arguments are type and number, as the string 1:1:01 read back
		// shows; the zero channel also has number 1.
		channels.add(new ChannelInfo(0, "01", 1, 1, true));
		channels.add(new ChannelInfo(0, "01", 0, 33, true));
		channels.add(new ChannelInfo(0, "zero", 3, 1, true));
		d.setChannelList(channels);
		mId = mDb.addDevice(d);
	}

	private DeviceInfo loaded() {
		// Closing and opening a fresh engine makes the reads go to the database file instead of to
		// the old instance.
		mDb.closeDB();
		mDb = new DBEngine(mContext);
		mDb.openDB();
		ArrayList<DeviceInfo> devices = new ArrayList<>();
		mDb.getDeviceList(devices);
		// Only the setup device should exist; a second row would mean a duplicate was written.
		assertEquals(1, devices.size());
		return devices.get(0);
	}

	private static String channels(DeviceInfo d) {
		StringBuilder s = new StringBuilder();
		for (ChannelInfo c : d.getChannelList()) {
			s.append(c.getChannelType()).append(':').append(c.getChannelNo()).append(':').append(c.getName()).append(' ');
		}
		// trim drops the space left after the last channel; an empty list yields an empty string.
		return s.toString().trim();
	}

	@Test
	public void devicesChannelsFavoritesAndSelectionAreLoadedBack() {
		FavoriteInfo favorite = new FavoriteInfo(-1, "front");
		favorite.addFavoriteItem(new FavoriteItemInfo(-1, mId, 0, 33, "", ""));
		// This item is read back by device type, serial and channel number instead of by a stored
		// device id.
		favorite.addFavoriteItem(new FavoriteItemInfo(-1, 1, -1, "C12345678", 2, 0)); // an EZVIZ camera
		mDb.addFavorite(favorite);
		ArrayList<SelectedItemInfo> selected = new ArrayList<>();
		selected.add(new SelectedItemInfo(mId, 3, 1));
		mDb.addAllSelected(selected);

		DeviceInfo d = loaded();

		// The expected string holds id, name, serial, register mode, server and port, marker, user
		// and password, and the three channel counts 1+1+1 set in setup.
		assertEquals(mId + " cam S1 0 www.hiddns.com:80 MARK admin/pw 1+1+1", d.getID() + " " + d.getName() + " "
				+ d.getSerialNo() + " " + d.getRegMode() + " " + d.getDDNSAddress() + ":" + d.getDDNSPort() + " "
				+ d.getDDNSMarker() + " " + d.getUserName() + "/" + d.getPassword() + " " + d.getChannelCount() + "+"
				+ d.getIPChannelCount() + "+" + d.getZeroChannelCount());
		// Channel rows come back in the order they were added.
		assertEquals("1:1:01 0:33:01 3:1:zero", channels(d));
		ArrayList<FavoriteInfo> favorites = new ArrayList<>();
		mDb.getAllFavorites(favorites);
		FavoriteItemInfo item = favorites.get(0).getFavoriteItemVector().get(0);
		assertEquals("front " + mId + " 0:33", favorites.get(0).getName() + " " + item.getDeviceID() + " "
				+ item.getChannelType() + ":" + item.getChannelNo());
		item = favorites.get(0).getFavoriteItemVector().get(1);
		assertEquals("1 C12345678 2", item.getDeviceType() + " " + item.getSerial() + " " + item.getChannelNo());
		selected.clear();
		mDb.getAllSelected(selected);
		// The selected zero-channel entry keeps its type 3 and number 1.
		assertEquals(mId + " 3:1", selected.get(0).getDeviceID() + " " + selected.get(0).getChannelType() + ":"
				+ selected.get(0).getChannelNo());
	}

	/** The device's channel names (stored after each login) rename analog channel 1, not the zero channel. */
	@Test
	public void renamedChannelLeavesTheZeroChannelRow() {
		// Type 1, number 1 is the analog row; the zero channel shares number 1, so only the type
		// tells the rows apart, and the expected string shows the zero row keeps its name.
		ChannelInfo analog = new ChannelInfo(mId, "Gate", 1, 1, true);
		analog.setIsNameUpdated(true);

		mDb.updateChannel(analog);

		assertEquals("1:1:Gate 0:33:01 3:1:zero", channels(loaded()));
	}
}
