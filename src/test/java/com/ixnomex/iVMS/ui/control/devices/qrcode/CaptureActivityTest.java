/*
 * Exercises the device QR code flow. A code is built from simulated devices with the same
 * QrCodeDecoder the app uses. The scanner either sees it through CameraManager's scene or receives
 * it as a saved picture picked from the gallery, and it hands the decoded list to
 * ScanResultActivity. The tests check listing, selection counts, adding with a partial failure,
 * reopening the scanner from an empty result, and the refusal at the device limit.
 */
package com.ixnomex.iVMS.ui.control.devices.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.device.QrCodeDecoder;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.DeviceManager;
import com.ixnomex.iVMS.devicemanager.Screens;
import com.ixnomex.iVMS.entity.ScanDeviceInfo;
import com.zijunlin.Zxing.Demo.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class CaptureActivityTest {

	@Before
	public void beepSound() {
		// The scanner plays a beep, and Robolectric's media player shadow needs media info for
		// each data source it is given. This provider supplies empty info for every source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/** A device-list QR code of the simulated devices on these ports, as the devices tab makes it. */
	private static Bitmap qrCode(int... ports) {
		List<ScanDeviceInfo> devices = new ArrayList<>();
		for (int port : ports) {
			devices.add(ScanDeviceInfo.fromDevice(new DeviceInfo("cam" + port, "", 1, "127.0.0.1", port, "admin", "12345")));
		}
		String content = QrCodeDecoder.getInstance().buildQrContent(devices);
		return QrCodeDecoder.getInstance().createQrCode(content, 400, 400, false);
	}

	private static CaptureActivity scanner() {
		// The scan_device_info type selects the device-list scan that these tests expect to end in
		// ScanResultActivity.
		Intent intent = new Intent().putExtra("scan_device_qrcode_type", "scan_device_info");
		return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
	}

	@Test
	public void scannedDevicesAreListedSelectedAndAddedWithSomeFailed() throws Exception {
		Screens.reset();
		Screens.store("dvr", 8000);
		// Only port 8000 has a stored device before the scan. The scene feeds the code to the
		// camera, and surfaceCreated starts the preview that decodes it. A successful decode
		// finishes the scanner.
		CameraManager.setScene(qrCode(8000, 8002, 8003));
		CaptureActivity capture = scanner();
		SurfaceHolder holder = ((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder();
		capture.surfaceCreated(holder);
		Host.idle(500);
		// The scene is static, so clearing it keeps later tests from seeing this code.
		CameraManager.setScene(null);
		assertTrue(capture.isFinishing());

		ScanResultActivity result = Screens.next(ScanResultActivity.class);
		ListView list = (ListView) result.findViewById(R.id.scan_result_list);
		assertEquals(3, list.getAdapter().getCount());
		// Clicking row 1 selects a single entry, so the count reads (1). The right title button
		// then selects all three, and the count reads (3).
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		assertEquals("(1)", Screens.text(result, R.id.tv_scan_result_num));
		result.findViewById(R.id.base_right_button).performClick();
		assertEquals("(3)", Screens.text(result, R.id.tv_scan_result_num));
		// The store goes from one device to three after adding, so two of the three scanned
		// entries were added. That matches the toast reporting that some devices failed.
		result.findViewById(R.id.ll_scan_result_add).performClick();
		Host.idle(1000);

		assertEquals(result.getString(R.string.kAddFinished) + " (" + result.getString(R.string.kAddFailForSomeDevice) + ")",
				ShadowToast.getTextOfLatestToast());
		assertTrue(result.isFinishing());
		assertEquals(3, Screens.stored().size());
		for (DeviceInfo d : DeviceManager.getInstance().getDevices()) {
			assertTrue(d.getName(), d.isOnLine());
		}
	}

	@Test
	public void aPickedPictureIsDecoded() throws Exception {
		Screens.reset();
		// saveQrCode writes the bitmap to a file and returns its path. The fake cursor below
		// returns that path for any column, so the picked gallery URI resolves to the saved
		// picture.
		final String path = QrCodeDecoder.getInstance().saveQrCode(qrCode(8002));
		CaptureActivity capture = scanner();
		// The right title button starts a picker for a result with request code 404, and the
		// picker goes out inside a chooser intent.
		capture.findViewById(R.id.capture_right_button).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
		assertEquals(404, pick.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

		Uri picture = Uri.parse("content://gallery/images/1");
		shadowOf(capture.getContentResolver()).setCursor(picture, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			@Override
			public String getString(int column) {
				return path;
			}

			@Override
			public void close() {
			}
		});
		// Returning RESULT_OK with the picture URI makes the scanner query the content resolver
		// and decode the file. The decoded cam8002 entry then comes first in the result list.
		shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		Host.idle(1000);

		ScanResultActivity result = Screens.next(ScanResultActivity.class);
		ListView list = (ListView) result.findViewById(R.id.scan_result_list);
		assertEquals("cam8002", ((ScanDeviceInfo) list.getAdapter().getItem(0)).getName());
	}

	@Test
	public void anEmptyResultReopensTheScanner() throws Exception {
		// With an empty scanlist there is nothing to add. Tapping the mask restarts the scanner
		// with the device-list type and closes the result screen.
		Intent intent = new Intent().putExtra("scanlist", new ArrayList<ScanDeviceInfo>());
		ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
		result.findViewById(R.id.tv_scan_result_mask).performClick();
		assertEquals("scan_device_info", Screens.next(CaptureActivity.class).getIntent().getStringExtra("scan_device_qrcode_type"));
		assertTrue(result.isFinishing());
	}

	@Test
	public void addIsRefusedAtTheDeviceLimit() throws Exception {
		Screens.reset();
		ArrayList<ScanDeviceInfo> scanned = new ArrayList<>();
		scanned.add(ScanDeviceInfo.fromDevice(new DeviceInfo("cam", "", 1, "127.0.0.1", 8002, "admin", "12345")));
		scanned.get(0).setSelected(true);
		// Filling the manager with 256 devices puts it at the limit. Adding one more selected
		// device is then refused with a toast, and the count stays at 256.
		for (int i = 0; i < 256; i++) {
			DeviceManager.getInstance().getDevices().add(new DeviceInfo("d" + i, "", 1, "127.0.0.1", 9000 + i, "admin", "12345"));
		}
		ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class, new Intent().putExtra("scanlist", scanned)).setup().get();
		result.findViewById(R.id.ll_scan_result_add).performClick();
		assertEquals(result.getString(R.string.kDeviceCountLimit), ShadowToast.getTextOfLatestToast());
		assertEquals(256, DeviceManager.getInstance().getDeviceCount());
	}
}
