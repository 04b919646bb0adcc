/*
 * Runs the device screens in Robolectric the way a user would, chaining activities by hand: a
 * click starts an intent, Screens.next or getNextStartedActivity picks that intent up, and the
 * test builds the next activity from it. The helpers add, pick and save follow the path list, edit
 * form, register mode screen, view screen. save waits for the view screen's login to finish before
 * the test reads any field or the database. The tests cover list rows, adding in each register
 * mode against simulated devices and servers on this host, form validation, edit, delete, and
 * handing a device's channels to live view.
 */
package com.ixnomex.iVMS.devicemanager;

import static com.ixnomex.iVMS.devicemanager.Screens.error;
import static com.ixnomex.iVMS.devicemanager.Screens.next;
import static com.ixnomex.iVMS.devicemanager.Screens.store;
import static com.ixnomex.iVMS.devicemanager.Screens.stored;
import static com.ixnomex.iVMS.devicemanager.Screens.text;
import static com.ixnomex.iVMS.devicemanager.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.channelmanager.SelectedItemInfo;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.realplay.LiveManager;
import com.ixnomex.iVMS.realplay.RealPlayActivity;
import com.ixnomex.iVMS.realplay.WindowStruct;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The device screens as their user runs them: list, add in the three register modes, view, edit, delete, start live. */
@RunWith(HostRunner.class)
public class DeviceScreensTest {
	/**
	 * View ids of the form that edit and view screens share; the tests type into them on
	 * DeviceEditActivity and read them on DeviceViewActivity.
	 */
	private static final int NAME = R.id.deviceedit_devicename_editview;
	private static final int ADDRESS = R.id.deviceedit_ipdomain_address_editview;
	private static final int PORT = R.id.deviceedit_ipdomain_port_editview;
	private static final int SERVER = R.id.deviceedit_ddns_address_editview;
	private static final int MARKER = R.id.deviceedit_ddns_marker_editview;
	private static final int USER = R.id.deviceedit_username_editview;
	private static final int PASSWORD = R.id.deviceedit_password_editview;
	private static final int CHANNELS = R.id.deviceedit_channel_count_editview;
	/**
	 * Serial typed as the marker in the two server modes, and shown in the list row of a device
	 * stored with it.
	 */
	private static final String NVR_SERIAL = "DS7608NI0120160101CCWR600000002";

	private GlobalAppManager mApp;
	/**
	 * The device list screen, kept across add calls within one test, so later adds and the
	 * full-list check click the same screen.
	 */
	private DeviceListActivity mList;

	@Before
	public void setUp() {
		mApp = Screens.reset();
	}

	private static ListView rows(Activity list) {
		return list.findViewById(R.id.devicemanager_device_list);
	}

	/** "+" on the device list: the form of a new device. */
	private DeviceEditActivity add() {
		if (null == mList) {
			mList = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		}
		mList.getRightButton().performClick();
		return next(DeviceEditActivity.class);
	}

	/** Picks a row of the register mode screen and hands its result to the form. */
	private static void pick(DeviceEditActivity edit, int row) {
		// Clicking the register type row starts the option screen; the test builds that screen
		// itself from the started intent.
		edit.findViewById(R.id.deviceedit_deviceregtype_layout).performClick();
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		DeviceRegOptionActivity option = Robolectric.buildActivity(DeviceRegOptionActivity.class, request).setup().get();
		((ListView) option.findViewById(R.id.deviceregister_listview)).performItemClick(null, row, row);
		// Delivers the option screen's result back to the form, as the framework would on return.
		shadowOf(edit).receiveResult(request, shadowOf(option).getResultCode(), shadowOf(option).getResultIntent());
	}

	/** Saves the form; the view screen logs in and stores the device. */
	private static DeviceViewActivity save(DeviceEditActivity edit) throws Exception {
		edit.findViewById(R.id.base_right_button).performClick();
		DeviceViewActivity view = next(DeviceViewActivity.class);
		// Polls at most 50 times, with Host.idle(100) between polls, while the progress frame is
		// visible, which is while the login runs; after that the view is returned as it stands.
		for (int i = 0; i < 50 && View.VISIBLE == view.findViewById(R.id.deviceedit_progress_frame).getVisibility(); i++) {
			Host.idle(100);
		}
		return view;
	}

	@Test
	public void listShowsNameModeAddressAndChannelCount() {
		store("dvr", 8000);
		// A device stored in mode 0 without a login shows Channels:0 in its row.
		mApp.getDeviceManager().addDevice(new DeviceInfo("cam", NVR_SERIAL, 0, "www.hiddns.com", 80, "admin", "abc12345"));

		ListView rows = rows(Robolectric.buildActivity(DeviceListActivity.class).setup().get());

		View dvr = rows.getAdapter().getView(0, null, rows);
		assertEquals("dvr", ((TextView) dvr.findViewById(R.id.devicemanager_device_name)).getText().toString());
		// The simulated dvr on port 8000 lists 5 channels after login.
		assertEquals("IP/Domain: 127.0.0.1:8000,  Channels:5",
				((TextView) dvr.findViewById(R.id.devicemanager_device_info)).getText().toString());
		View cam = rows.getAdapter().getView(1, null, rows);
		assertEquals("HiDDNS: www.hiddns.com:80(" + NVR_SERIAL + "),  Channels:0",
				((TextView) cam.findViewById(R.id.devicemanager_device_info)).getText().toString());
	}

	@Test
	public void addByIpDomainLogsInAndStoresTheDevice() throws Exception {
		DeviceEditActivity edit = add();
		// Only the address is typed; name, port and user keep the form's defaults, as the stored
		// "Demo 01" and port 8000 show.
		pick(edit, 1);
		type(edit, ADDRESS, "127.0.0.1");

		DeviceViewActivity view = save(edit);

		assertEquals("5", text(view, CHANNELS));
		DeviceInfo d = stored().get(0);
		assertEquals("Demo 01", d.getName());
		assertEquals("127.0.0.1:8000", d.getAddress() + ":" + d.getPort());
		assertEquals(5, d.getChannelList().size());
	}

	@Test
	public void addByHiDDNSResolvesTheMarkerOnTheServer() throws Exception {
		DeviceEditActivity edit = add();
		pick(edit, 0);
		assertEquals("www.hiddns.com", text(edit, SERVER));
		type(edit, SERVER, "localhost"); // the simulated DDNS server is this host
		// A marker typed in lower case must still resolve on the server.
		type(edit, MARKER, NVR_SERIAL.toLowerCase());
		type(edit, PASSWORD, "abc12345");
		type(edit, PORT, ""); // not asked for in a DDNS mode

		DeviceViewActivity view = save(edit);

		assertEquals("8", text(view, CHANNELS));
		assertTrue(mApp.getDeviceList().get(0).isOnLine());
		DeviceInfo d = stored().get(0);
		assertEquals(0, d.getRegMode());
		// Port 80 is stored for the server even though the port field was emptied.
		assertEquals("localhost:80", d.getDDNSAddress() + ":" + d.getDDNSPort());
		assertEquals(8001, d.getPort()); // the device's port, from the server
	}

	@Test
	public void addByIpServerResolvesTheSerial() throws Exception {
		DeviceEditActivity edit = add();
		pick(edit, 2);
		assertEquals("IP Server", text(edit, R.id.deviceedit_deviceregtype_textview));
		// Unlike mode 0, this mode leaves the server field empty.
		assertEquals("", text(edit, SERVER));
		type(edit, SERVER, "127.0.0.1");
		type(edit, MARKER, NVR_SERIAL);
		type(edit, PASSWORD, "abc12345");

		DeviceViewActivity view = save(edit);

		assertEquals("8", text(view, CHANNELS));
		DeviceInfo d = stored().get(0);
		assertEquals(2, d.getRegMode());
		// This mode stores server port 7071, though no port was typed.
		assertEquals("127.0.0.1:7071", d.getDDNSAddress() + ":" + d.getDDNSPort());
	}

	/** Each missing or wrong field of the form, per register mode (list row), refused with its error. */
	@Test
	public void formFieldsAreChecked() {
		// Each case gives the list row (register mode), the field id, the value typed and the
		// expected error code; for example {1, PORT, "65536", 8039} shows that 65536 is refused
		// with the same code as 0.
		Object[][] cases = {
				{1, NAME, "", 8030}, {1, ADDRESS, "", 8032}, {1, PORT, "", 8036}, {1, PORT, "0", 8039},
				{1, PORT, "65536", 8039}, {1, USER, "", 8037}, {0, SERVER, "", 8033}, {0, MARKER, "", 8034},
				{2, MARKER, "", 8035}};
		for (Object[] c : cases) {
			DeviceEditActivity edit = add();
			pick(edit, (Integer) c[0]);
			// Fills the fields the other modes need, so only the field under test is wrong; each
			// case opens a new form.
			type(edit, ADDRESS, "127.0.0.1");
			type(edit, SERVER, "localhost");
			type(edit, MARKER, NVR_SERIAL);
			type(edit, (Integer) c[1], (String) c[2]);
			edit.findViewById(R.id.base_right_button).performClick();
			assertEquals(error((Integer) c[3]), ShadowToast.getTextOfLatestToast());
			// No started activity means the form stayed open and the view screen never began a
			// login.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		}
		assertTrue(stored().isEmpty());
	}

	@Test
	public void sameNameSameAddressAndAFullListAreRefused() {
		store("dvr", 8000);
		DeviceEditActivity edit = add();
		pick(edit, 1);
		// Same name as the stored dvr but a different port, so only the name clash can trigger.
		type(edit, NAME, "dvr");
		type(edit, ADDRESS, "127.0.0.1");
		type(edit, PORT, "8002");
		edit.findViewById(R.id.base_right_button).performClick();
		assertEquals(error(8031), ShadowToast.getTextOfLatestToast());
		// Different name but the dvr's address and port, so the address clash triggers.
		type(edit, NAME, "ipc");
		type(edit, PORT, "8000");
		edit.findViewById(R.id.base_right_button).performClick();
		assertEquals(error(8040), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Pads the in-memory list with blank devices up to 100; the limit is checked at the list's
		// "+" button, and no form opens.
		while (mApp.getDeviceList().size() < 100) {
			mApp.getDeviceList().add(new DeviceInfo());
		}
		mList.getRightButton().performClick();
		assertEquals(error(8041), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void tappedDeviceIsShownReadOnly() {
		store("dvr", 8000);
		rows(Robolectric.buildActivity(DeviceListActivity.class).setup().get()).performItemClick(null, 0, 0);

		DeviceViewActivity view = next(DeviceViewActivity.class);

		assertEquals("dvr 127.0.0.1 8000 admin 5", text(view, NAME) + " " + text(view, ADDRESS) + " " + text(view, PORT)
				+ " " + text(view, USER) + " " + text(view, CHANNELS));
		// Only the address field is checked for being read-only.
		assertFalse(view.findViewById(ADDRESS).isEnabled());
	}

	@Test
	public void editedAddressReplacesTheDevice() throws Exception {
		long old = store("dvr", 8000).getID();
		rows(Robolectric.buildActivity(DeviceListActivity.class).setup().get()).performItemClick(null, 0, 0);
		// The right button on the view screen opens the edit form for this device.
		next(DeviceViewActivity.class).findViewById(R.id.base_right_button).performClick();
		DeviceEditActivity edit = next(DeviceEditActivity.class);
		type(edit, ADDRESS, "localhost");

		save(edit);

		ArrayList<DeviceInfo> devices = stored();
		assertEquals(1, devices.size());
		// A new id shows the edit stored a new row in place of the old one instead of updating it.
		assertNotEquals(old, devices.get(0).getID());
		assertEquals("localhost", devices.get(0).getAddress());
		assertEquals(5, devices.get(0).getChannelList().size());
	}

	@Test
	public void confirmedDeleteRemovesTheDeviceAndItsSelection() {
		DeviceInfo dvr = store("dvr", 8000);
		store("ipc", 8002);
		mApp.getSelectedList().add(new SelectedItemInfo(dvr.getID(), 1, 1));
		mApp.getSelectedChannelManager().reCreateAllSelected(true);
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();

		// Fires the long-click listener directly; a null view is enough for position 0.
		rows(list).getOnItemLongClickListener().onItemLongClick(rows(list), null, 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete device: dvr?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, rows(list).getAdapter().getCount());
		assertEquals("ipc", stored().get(0).getName());
		// Both the in-memory selection and its stored rows lose the dvr entry.
		assertTrue(mApp.getSelectedList().isEmpty());
		ArrayList<SelectedItemInfo> selected = new ArrayList<>();
		mApp.getDbEngine().getAllSelected(selected);
		assertTrue(selected.isEmpty());
	}

	@Test
	public void failedLoginShowsItsErrorOnTheViewScreen() throws Exception {
		// Each case gives address, port, password and the expected code: a wrong password, a port
		// with no device, and a host under .invalid, which never resolves.
		Object[][] cases = {{"127.0.0.1", "8000", "wrong", 1}, {"127.0.0.1", "9000", "12345", 7},
				{"no-such-host.invalid", "8000", "12345", 8042}};
		for (Object[] c : cases) {
			DeviceEditActivity edit = add();
			pick(edit, 1);
			type(edit, ADDRESS, (String) c[0]);
			type(edit, PORT, (String) c[1]);
			type(edit, PASSWORD, (String) c[2]);
			DeviceViewActivity view = save(edit);
			// The view shows the error in brackets and falls back to a single channel.
			assertEquals("[" + error((Integer) c[3]) + "]", text(view, R.id.deviceedit_channel_error_editview));
			assertEquals("1", text(view, CHANNELS));
		}
	}

	/** Live view → menu "Devices" → a device → "start live": its first 16 channels are selected and played. */
	@Test
	public void startLiveFromTheViewPlaysTheDevice() throws Exception {
		long id = store("hybrid", 8003).getID(); // 20 channels
		ActivityController<RealPlayActivity> live = Robolectric.buildActivity(RealPlayActivity.class).setup();
		live.get().findViewById(R.id.menu_devicemanager).performClick();
		Intent toList = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The menu starts the device list for a result with request code 3, and live view later
		// receives that result.
		assertEquals(3, shadowOf(live.get()).getNextStartedActivityForResult().requestCode);
		// Pausing and stopping live view and the list takes them to the background, so restart
		// later runs their return path.
		live.pause().stop();
		ActivityController<DeviceListActivity> list = Robolectric.buildActivity(DeviceListActivity.class, toList).setup();
		rows(list.get()).performItemClick(null, 0, 0);
		list.pause().stop();

		// Start live fills the selection; once the list is restarted it reports RESULT_OK.
		next(DeviceViewActivity.class).findViewById(R.id.deviceedit_startlive_button).performClick();
		list.restart();

		assertEquals(Activity.RESULT_OK, shadowOf(list.get()).getResultCode());
		ArrayList<SelectedItemInfo> selected = mApp.getSelectedList();
		// Only the first 16 of 20 channels are taken: entry 0 is analog 1, entry 1 is analog 3 (2
		// is disabled), and after analog 4 the IP channels 33 to 45 fill entries 3 to 15.
		assertEquals(16, selected.size());
		assertEquals(id + " 1 3 / 0 45", selected.get(0).getDeviceID() + " " + selected.get(0).getChannelType() + " "
				+ selected.get(1).getChannelNo() + " / " + selected.get(15).getChannelType() + " " + selected.get(15).getChannelNo());
		// Hands the list's result to live view by hand, as the framework would on return.
		shadowOf(live.get()).receiveResult(toList, Activity.RESULT_OK, null);
		live.restart().resume();
		Host.idle(1500);
		// The live manager is a private field, so it is read by reflection to see that the first
		// window reached PLAYING.
		LiveManager manager = ReflectionHelpers.getField(live.get(), "mLiveManager");
		assertEquals(WindowStruct.WindowStatusEnum.PLAYING, manager.getWindowStructList().get(0).getWindowStatus());
	}
}
