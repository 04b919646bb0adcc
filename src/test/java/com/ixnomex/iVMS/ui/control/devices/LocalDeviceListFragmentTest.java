package com.ixnomex.iVMS.ui.control.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hik.mobileutility.MobileUtility;
import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.device.QrCodeDecoder;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.DeviceManager;
import com.ixnomex.iVMS.devicemanager.Screens;
import com.ixnomex.iVMS.entity.ScanDeviceInfo;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.info.InfoManager;
import com.ixnomex.iVMS.ui.control.devices.qrcode.CaptureActivity;
import com.ixnomex.iVMS.ui.control.devices.sadp.SADPDeviceListActivity;
import com.ixnomex.iVMS.ui.control.main.BaseFragment;
import com.ixnomex.iVMS.ui.control.main.RootActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class LocalDeviceListFragmentTest {

	/**
	 * Set by openTab() and read by menu() and the checks of the scan panel, so openTab() must run
	 * before them.
	 */
	private View tab;

	private ListView openTab() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class)
				.putExtra("switch_to_fragment", BaseFragment.FRAGMENT_LOCAL_DEVICE);
		RootActivity root = Robolectric.buildActivity(RootActivity.class, intent).setup().get();
		// Lets the fragment's posted start-up work finish before the list is read.
		Host.idle(200);
		tab = root.getSupportFragmentManager().findFragmentById(R.id.main_fragment_content).getView();
		return (ListView) tab.findViewById(R.id.local_device_listview);
	}

	private static void click(ListView list, int position) {
		// A real row view is built from the adapter so the click listener gets a view and not
		// null.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** "+" and the item of the scan_list menu. */
	private void menu(int item) {
		tab.findViewById(R.id.device_right_button).performClick();
		// The scan panel must be visible before one of its items is clicked.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_scan).getVisibility());
		((ListView) tab.findViewById(R.id.lv_scanlist)).performItemClick(null, item, 0);
	}

	private static void delete(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		// A long press opens a list dialog, and its first item is the delete action.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
	}

	private static void type(LocalDeviceInfoActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String error(int code) {
		return GlobalApplication.getInstance().getInfoManager().getErrorStringByID(code);
	}

	@Test
	public void devicesTabListsTheProgramsDevicesAndSavesAnEditedOne() throws Exception {
		Screens.reset();
		Screens.store("dvr", 8000);
		DeviceInfo ipc = Screens.store("ipc", 8002);
		ListView list = openTab();
		assertEquals(2, list.getAdapter().getCount());
		// The list follows storage order, so the second stored device is at position 1.
		assertEquals(ipc, list.getAdapter().getItem(1));

		click(list, 1);
		LocalDeviceInfoActivity info = Screens.next(LocalDeviceInfoActivity.class);
		assertEquals("ipc", Screens.text(info, R.id.local_device_name_edittext));
		type(info, R.id.local_device_name_edittext, "door");
		info.findViewById(R.id.base_right_button).performClick();
		// Saving logs in before it finishes, so the idle lets that complete.
		Host.idle(500);

		assertTrue(info.isFinishing());
		assertEquals("door", Screens.stored().get(1).getName());
	}

	@Test
	public void savingChecksTheInputAndShowsTheLoginError() throws Exception {
		Screens.reset();
		DeviceInfo dvr = Screens.store("dvr", 8000);
		LocalDeviceInfoActivity.setDeviceInfo(dvr);
		LocalDeviceInfoActivity info = Robolectric.buildActivity(LocalDeviceInfoActivity.class,
				new Intent().putExtra("device_action_key", 1)).setup().get();

		// An empty name is refused before any login, and the screen stays open.
		type(info, R.id.local_device_name_edittext, "");
		info.findViewById(R.id.base_right_button).performClick();
		assertEquals(error(InfoManager.ERROR_DEVICE_NAME_NULL), ShadowToast.getTextOfLatestToast());
		assertFalse(info.isFinishing());

		type(info, R.id.local_device_name_edittext, "dvr");
		type(info, R.id.local_device_password_edittext, "wrong");
		info.findViewById(R.id.base_right_button).performClick();
		Host.idle(500);
		// A wrong password still saves the edit. The toast gives the message for the error code
		// the device recorded last.
		assertEquals(error(dvr.getLastErrorCode()), ShadowToast.getTextOfLatestToast());
		assertEquals("wrong", Screens.stored().get(0).getPassword());
	}

	@Test
	public void manualAddLogsInAndStoresTheDevice() throws Exception {
		Screens.reset();
		openTab();
		menu(0);
		LocalDeviceInfoActivity add = Screens.next(LocalDeviceInfoActivity.class);
		type(add, R.id.local_device_name_edittext, "new");
		type(add, R.id.local_device_address_edittext, "127.0.0.1");
		type(add, R.id.local_device_port_edittext, "8002");
		type(add, R.id.local_device_username_edittext, "admin");
		type(add, R.id.local_device_password_edittext, "12345");
		add.findViewById(R.id.base_right_button).performClick();
		Host.idle(500);

		// After the save, the new device is online and its single channel has been loaded.
		DeviceInfo added = DeviceManager.getInstance().getDevices().get(0);
		assertEquals("new", Screens.stored().get(0).getName());
		assertTrue(added.isOnLine());
		assertEquals(1, added.getChannelList().size());
	}

	@Test
	public void aDeviceAddedByAddressKeepsTheSerialOfItsLogin() throws Exception {
		Screens.reset();
		Screens.store("ipc", 8002);
		LocalDeviceInfoActivity.setDeviceInfo(Screens.stored().get(0));
		LocalDeviceInfoActivity info = Robolectric.buildActivity(LocalDeviceInfoActivity.class,
				new Intent().putExtra("device_action_key", 1)).setup().get();
		// The serial field shows the serial returned by the device's login, though the device was
		// added by address alone.
		assertEquals("DS2CD2032I0120170101AAWR700000003", Screens.text(info, R.id.local_device_serial_textview));
	}

	@Test
	public void sweepOpensTheScannerForDeviceLists() throws Exception {
		Screens.reset();
		openTab();
		menu(1);
		// The scanner is started with a type extra that asks it to read device lists, and choosing
		// the item hides the scan panel.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("scan_device_info", scan.getStringExtra("scan_device_qrcode_type"));
		assertEquals(View.GONE, tab.findViewById(R.id.ll_scan).getVisibility());
	}

	@Test
	public void onlineDevicesNeedTheLan() throws Exception {
		Screens.reset();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// On a mobile network, the online device item only shows the not-on-LAN toast.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		openTab();
		menu(3);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.kIsNotLAN), ShadowToast.getTextOfLatestToast());

		// Once on Wi-Fi, the same item opens the online device list.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		menu(3);
		Screens.next(SADPDeviceListActivity.class);
	}

	@Test
	public void deleteRemovesTheDeviceForGood() throws Exception {
		Screens.reset();
		Screens.store("dvr", 8000);
		ListView list = openTab();

		delete(list, 0);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, Screens.stored().size());
		// Opening the tab again still shows no devices, so the delete has reached storage.
		assertEquals(0, openTab().getAdapter().getCount());
	}

	@Test
	public void qrCodeOfSelectedDevicesIsShownAndSavedWithTheirLogins() throws Exception {
		Screens.reset();
		Screens.store("dvr", 8000);
		Screens.store("ipc", 8002);
		ListView list = openTab();
		// Item 4 switches the list into selection mode, and the click then selects only the ipc,
		// so the count reads "(1)".
		menu(4);
		click(list, 1);
		assertEquals("(1)", ((TextView) tab.findViewById(R.id.tv_scan_result_num)).getText().toString());
		tab.findViewById(R.id.device_generateQR_ll).performClick();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(((ImageView) dialog.findViewById(R.id.qrcode_iv)).getDrawable());
		// The positive button saves the code as an image. The toast is the saved-success text
		// followed by the file path, so the path is the rest of the toast.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		String saved = RuntimeEnvironment.getApplication().getString(R.string.kSaveSucess);
		String path = ShadowToast.getTextOfLatestToast().substring(saved.length());
		assertTrue(new File(path).isFile());

		// Reading the saved image back must give exactly one device, with the ipc's address, port,
		// login and type 0.
		String text = QrCodeDecoder.getInstance().decode(path).getText();
		List<ScanDeviceInfo> read = ScanDeviceInfo.fromDeviceList(MobileUtility.getInstance().getDeviceList(text));
		assertEquals(1, read.size());
		assertEquals("ipc", read.get(0).getName());
		assertEquals("127.0.0.1:8002 admin/12345 type 0", read.get(0).getAddress() + ":" + read.get(0).getPort() + " "
				+ read.get(0).getUserName() + "/" + read.get(0).getPassword() + " type " + read.get(0).getType());
	}

	@Test
	public void atMostThirtyDevicesGoInOneQrCode() throws Exception {
		Screens.reset();
		// 31 devices on ports 9000 to 9030, one more than a code may hold.
		for (int i = 0; i < 31; i++) {
			DeviceManager.getInstance().addDevice(new DeviceInfo("d" + i, "", 1, "127.0.0.1", 9000 + i, "admin", "12345"));
		}
		ListView list = openTab();
		menu(4);
		// The click on the 31st device is refused with the max-count toast, and the count stays at
		// "(30)".
		for (int i = 0; i < 31; i++) {
			click(list, i);
		}
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.kSelectDeviceMaxCount), ShadowToast.getTextOfLatestToast());
		assertEquals("(30)", ((TextView) tab.findViewById(R.id.tv_scan_result_num)).getText().toString());
	}
}
