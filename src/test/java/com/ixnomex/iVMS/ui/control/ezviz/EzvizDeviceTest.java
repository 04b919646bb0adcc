/*
 * Drives the cloud-device screens end to end. Before each test, setUp resets the cloud state and
 * logs the cloud tab into the demo account. The tests then click through adding a device by serial
 * and verify code, the search outcomes, the QR scanner hand-off, the device-info preview into the
 * live view, and the channel list's groups. Cloud.open yields the activity a screen has just
 * started, and Cloud.back hands a finished screen's result back to the screen that started it.
 * Assertions read both the UI (toasts, dialogs, visibility, list counts) and the stores the
 * screens write to.
 */
package com.ixnomex.iVMS.ui.control.ezviz;

import static com.ixnomex.iVMS.ui.control.ezviz.Cloud.click;
import static com.ixnomex.iVMS.ui.control.ezviz.Cloud.text;
import static com.ixnomex.iVMS.ui.control.ezviz.Cloud.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.data.ezviz.DeviceStore;
import com.ixnomex.iVMS.data.memory.MemoryChannelStore;
import com.ixnomex.iVMS.entity.MemoryChannel;
import com.ixnomex.iVMS.ui.control.channel.BaseChannelGroup;
import com.ixnomex.iVMS.ui.control.channel.ChannelListActivity;
import com.ixnomex.iVMS.ui.control.devices.qrcode.CaptureActivity;
import com.ixnomex.iVMS.ui.control.liveview.LiveViewFragment;
import com.ixnomex.iVMS.ui.control.main.BaseFragment;
import com.ixnomex.iVMS.ui.control.main.RootActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class EzvizDeviceTest {
	/**
	 * The cloud tab's host activity, logged in by setUp; searches, list clicks and result
	 * hand-backs all start from it.
	 */
	private RootActivity root;

	@Before
	public void setUp() throws Exception {
		// Reset first so devices added by an earlier test do not leak into this one; the counts
		// below assume the demo account holds only its one device, Front door.
		Cloud.reset();
		root = Cloud.cloudTab();
		Cloud.login(root, "ezviz_demo", "abc12345");
	}

	/**
	 * Opens the add screen from the cloud tab and queries a serial, returning the add screen with
	 * the query's result or error showing, for the caller to assert on or tap Add.
	 */
	private Activity search(String serial) throws Exception {
		click(root, R.id.btn_ezviz_cloud_add);
		Activity add = Cloud.open(root);
		type(add, R.id.ce_ezviz_device_serial, serial);
		click(add, R.id.ezviz_device_query_btn);
		return add;
	}

	/** Taps Add and confirms the device's verify code. */
	private void addWithCode(Activity add, String code) throws Exception {
		// The verify-code prompt is an AlertDialog built on the tap, so it is fetched as the
		// latest dialog before the code is typed into it.
		click(add, R.id.add_ez_device);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.sp7_device_verifycode_et)).setText(code);
		Cloud.confirmDialog();
	}

	@Test
	public void addACloudDeviceBySerialAndVerifyCode() throws Exception {
		// Serial 234567890 is in the cloud but not in this account, so the query shows it as Shop
		// and offers Add.
		Activity add = search("234567890");
		// Kept now because Cloud.back needs the intent that opened the add screen to return its
		// result to the tab.
		Intent started = Cloud.started;
		assertEquals(View.VISIBLE, add.findViewById(R.id.device_query_result_layout).getVisibility());
		assertEquals("Shop", text(add, R.id.ez_device_name));
		addWithCode(add, "BCDEFG");
		assertEquals(add.getString(R.string.kAddSucceed), ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		// Handing the result back makes the tab reload its list: the one existing device plus Shop
		// gives a count of 2.
		Cloud.back(root, started, add);
		assertEquals(2, ((ListView) root.findViewById(R.id.lv_ezviz_cloud_devices)).getAdapter().getCount());
	}

	@Test
	public void deviceSearchStates() throws Exception {
		// in this account already: shown, not offered
		Activity add = search("123456789");
		assertEquals("Front door", text(add, R.id.ez_device_name));
		// For a device already in this account, Add only shows a toast and opens no verify-code
		// dialog.
		click(add, R.id.add_ez_device);
		assertEquals(add.getString(R.string.kDeviceHasAdded), ShadowToast.getTextOfLatestToast());
		// not a 9-digit serial
		type(add, R.id.ce_ezviz_device_serial, "12345");
		// The same add screen is reused for every case, and each query replaces the previous
		// result.
		click(add, R.id.ezviz_device_query_btn);
		assertEquals(add.getString(R.string.kSerialNoInvalid), ShadowToast.getTextOfLatestToast());
		// not in the cloud
		type(add, R.id.ce_ezviz_device_serial, "999999999");
		click(add, R.id.ezviz_device_query_btn);
		// An unknown serial hides the result layout left from the previous query and reports
		// through a dialog rather than a toast.
		assertEquals(View.GONE, add.findViewById(R.id.device_query_result_layout).getVisibility());
		assertEquals("The device was not found", Cloud.dialogMessage());
		// in another account: found, but the cloud refuses it
		type(add, R.id.ce_ezviz_device_serial, "345678901");
		click(add, R.id.ezviz_device_query_btn);
		assertEquals("Garden", text(add, R.id.ez_device_name));
		// The device is found and shown, but the cloud rejects the add, and the rejection arrives
		// as a dialog.
		addWithCode(add, "CDEFGH");
		assertEquals("The device is already added to an account", Cloud.dialogMessage());
		// wrong code on the device label
		type(add, R.id.ce_ezviz_device_serial, "234567890");
		click(add, R.id.ezviz_device_query_btn);
		addWithCode(add, "XXXXXX");
		assertEquals("Wrong device verify code", Cloud.dialogMessage());
		// None of the refused or failed adds reached the store, so the account still has only its
		// one device.
		assertEquals(1, DeviceStore.getInstance().getDevices().size());
	}

	@Test
	public void scannerInEzvizModeOpensAddDeviceWithTheSerial() throws Exception {
		// Without a provider, the shadow MediaPlayer has no media info for the sound's source; an
		// empty MediaInfo lets it prepare.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the beep
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)
				.putExtra("scan_device_qrcode_type", "EZVIZ");
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		// The payload has three carriage-return-separated fields, and the second is the serial
		// that the add screen must show.
		capture.handleDecode(new Result("CS-X3-104\r234567890\rBCDEFG\r", null, null, BarcodeFormat.QR_CODE), null);
		Activity add = Cloud.open(capture);
		// The name assertion below needs the add screen's query of the scanned serial to have run,
		// hence the wait.
		com.ixnomex.iVMS.Host.idle(300);
		assertTrue(add instanceof EZVIZAddDeviceActivity);
		assertEquals("234567890", text(add, R.id.ce_ezviz_device_serial));
		assertEquals("Shop", text(add, R.id.ez_device_name));
	}

	@Test
	public void deviceInfoPreviewPlaysItsCamerasInTheLiveView() throws Exception {
		ListView list = (ListView) root.findViewById(R.id.lv_ezviz_cloud_devices);
		// Item 0 is the account's only device, Front door, and the click starts its info screen.
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		Activity info = Cloud.open(root);
		assertEquals("Front door", text(info, R.id.tv_ezviz_dvinfo_name));
		assertEquals("1", text(info, R.id.tv_ezviz_dvinfo_channel));
		click(info, R.id.ll_ezviz_dvinfo_preview);
		// Preview starts a root activity that is told which fragment to switch to, checked through
		// the intent's extra below.
		RootActivity live = (RootActivity) Cloud.open(info);
		// Give the fragment switch and the channel loading time to run before checking them.
		com.ixnomex.iVMS.Host.idle(500);
		assertEquals(BaseFragment.FRAGMENT_LIVE_VIEW, Cloud.started.getIntExtra("switch_to_fragment", -1));
		assertTrue(live.getSupportFragmentManager().findFragmentById(R.id.main_fragment_content) instanceof LiveViewFragment);
		// The preview fills the in-memory channel store with the device's single camera.
		ArrayList<MemoryChannel> channels = MemoryChannelStore.getInstance().getChannels();
		assertEquals(1, channels.size());
		assertEquals(1, channels.get(0).getType()); // a cloud camera
	}

	@Test
	public void cloudGroupsInTheChannelListWhenLoggedIn() throws Exception {
		// Built after setUp's login, so the list includes the cloud account's devices as groups.
		ChannelListActivity channels = Robolectric.buildActivity(ChannelListActivity.class).setup().get();
		com.ixnomex.iVMS.Host.idle(300);
		ExpandableListView view = (ExpandableListView) channels.findViewById(R.id.channel_expandablelistview);
		List<String> names = new ArrayList<String>();
		// Collecting every group name lets the failure message show what the list actually held.
		for (int i = 0; i < view.getExpandableListAdapter().getGroupCount(); i++) {
			names.add(((BaseChannelGroup) view.getExpandableListAdapter().getGroup(i)).getName());
		}
		assertTrue(names.toString(), names.contains("Front door"));
	}
}
