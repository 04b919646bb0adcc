/*
 * Shows one LAN-discovered device that is kept in a static field, and offers two actions: activate
 * it when it is inactive, or open the add-device screen filled in with its address, port and
 * serial. The field must be set through setSadpDevice before the activity starts, because onCreate
 * reads it at once in showDevice. Activation runs in ActivateDeviceActivity, started for a result.
 * When it returns, the activity searches the LAN again on a pool thread, swaps in the entry with
 * the same serial and redraws.
 */
package com.ixnomex.iVMS.ui.control.devices.sadp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.hikvision.sadp.Sadp;
import com.hikvision.sadp.SadpDevice;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.common.constant.ConnectionType;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.ui.control.devices.ActivateDeviceActivity;
import com.ixnomex.iVMS.ui.control.devices.LocalDeviceInfoActivity;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;

import java.util.List;

/**
 * 在线设备的信息：未激活的设备可激活，已激活的设备可添加
 */
public class SADPDeviceInfoActivity extends BaseActivity {

	private static final int REQUEST_ACTIVATE = 1;

	/** 正在查看的设备（激活界面也用它） */
	private static SadpDevice sadpDevice = null;

	private TextView stateText;
	private Button activateButton;

	public static SadpDevice getSadpDevice() {
		return sadpDevice;
	}

	public static void setSadpDevice(SadpDevice device) {
		sadpDevice = device;
	}

	private void showDevice() {
		((TextView) findViewById(R.id.sadp_serial_textview)).setText(sadpDevice.getSerialNo());
		((TextView) findViewById(R.id.sadp_type_textview)).setText(sadpDevice.getDeviceType());
		((TextView) findViewById(R.id.sadp_address_textview)).setText(sadpDevice.getIpAddress());
		((TextView) findViewById(R.id.sadp_port_textview)).setText(String.valueOf(sadpDevice.getPort()));
		// The state text and the activate button both follow isActivated, so an activated device
		// hides the button.
		stateText.setText(sadpDevice.isActivated() ? R.string.devices_activated : R.string.devices_inactive);
		activateButton.setVisibility(sadpDevice.isActivated() ? View.GONE : View.VISIBLE);
	}

	/**
	 * 添加设备：以IP方式打开添加设备界面
	 */
	private void addDevice() {
		DeviceInfo device = new DeviceInfo();
		device.setAddressType(ConnectionType.AddressType.IP_DOMAIN);
		device.setIpAddress(sadpDevice.getIpAddress());
		device.setPort(sadpDevice.getPort());
		device.setSerialNo(sadpDevice.getSerialNo());
		// The add screen takes its device from this static slot, so the slot is filled before the
		// intent starts that screen.
		LocalDeviceInfoActivity.setDeviceInfo(device);

		Intent intent = new Intent(this, LocalDeviceInfoActivity.class);
		intent.putExtra("device_action_key", 0);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sadp_device_info_activity);

		centerTitle.setText(R.string.kDeviceInfo);
		leftButton.setBackgroundResource(R.drawable.back_selector);
		rightButton.setVisibility(View.INVISIBLE);
		stateText = (TextView) findViewById(R.id.sadp_state_textview);
		activateButton = (Button) findViewById(R.id.sadp_activate_button);

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		activateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SADPDeviceInfoActivity.this, ActivateDeviceActivity.class);
				// Marks the activation screen as opened from here; its answer comes back through
				// onActivityResult under REQUEST_ACTIVATE.
				intent.putExtra("from_sadp_key", true);
				startActivityForResult(intent, REQUEST_ACTIVATE);
			}
		});
		findViewById(R.id.sadp_add_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDevice();
			}
		});

		showDevice();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other requests, a cancelled activation and a missing result intent all leave the shown
		// state as it is.
		if (REQUEST_ACTIVATE != requestCode || RESULT_OK != resultCode || null == data) {
			return;
		}
		// activate_status 1 shows the already-activated toast; any other value shows nothing, but
		// the refresh below runs in both cases.
		if (1 == data.getIntExtra("activate_status", 0)) {
			CustomToast.makeText(this, R.string.devices_already_activated, Toast.LENGTH_SHORT).show();
		}
		// 重新读设备的激活状态（搜索在后台进行）
		new AsyncTask<Void, Void, List<SadpDevice>>() {
			@Override
			protected List<SadpDevice> doInBackground(Void... params) {
				// Runs on a pool thread so the LAN search does not block the UI.
				return Sadp.getInstance().searchDevices();
			}

			@Override
			protected void onPostExecute(List<SadpDevice> result) {
				for (SadpDevice device : result) {
					// Matches on serial number; if no result has that serial, sadpDevice stays the
					// old object and showDevice redraws the old state.
					if (device.getSerialNo().equals(sadpDevice.getSerialNo())) {
						sadpDevice = device;
					}
				}
				showDevice();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
