/*
 * Screen for adding or editing a device. The title depends on whether the shared device is new,
 * and the left button just closes the screen. The right button validates the form, copies the
 * fields onto the shared device and checks for conflicts before opening the device view with a
 * save action. When an existing device's identity changes, its old entry is removed from the
 * device manager. Its realtime channel selections and any playback selection pointing at it are
 * cleared, and it is logged out and renewed as a new device. The registration-type row opens an
 * option screen, and its result refreshes the DDNS fields.
 */
package com.ixnomex.iVMS.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.channelmanager.SelectedChannelManager;
import com.ixnomex.iVMS.channelmanager.SelectedItemInfo;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.info.InfoManager;
import com.ixnomex.iVMS.util.FinalInfo;

public class DeviceEditActivity extends DeviceInfoActivity {
	private DeviceManager mDeviceManager;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The flag comes from the static state in DeviceBaseActivity, so it must be set before
		// this screen is created.
		if (isNewDevice()) {
			setTitle(R.string.add_device);
		} else {
			setTitle(R.string.edit_device);
		}
		
		mDeviceManager = GlobalAppManager.getInstance().getDeviceManager();
	}

	@Override
	protected void setListener() {
		mLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String error = checkDeviceInfoLegal();
				if (error == null) {
					DeviceInfo device = getEditDevice();
					if (device != null) {
						// The snapshot is taken before the form values are applied, so
						// isSameDevice can compare the edited device against its previous
						// settings.
						DeviceInfo tempDevice = new DeviceInfo();
						device.cloneDevice(tempDevice);

						valuedNewDevice(device);
						// This runs after valuedNewDevice, so the name and identity checks see the
						// values just entered. On a conflict the shared device keeps these edits,
						// but the screen stays open.
						boolean isExist = checkConflickOtherDevice(device);
						
						if (!isExist) {
							if (!isNewDevice()) {
								// Only an existing device whose identity changed is removed and
								// renewed. Unchanged edits go straight to the view screen with the
								// same ID.
								if (!device.isSameDevice(tempDevice)) {
									mDeviceManager.removeDevice(device.getID());
									
									// delete selected channel in realtime chnnel manager.
									SelectedChannelManager manager = GlobalAppManager.getInstance().getSelectedChannelManager();
									manager.deleteDevice(device.getID());
									
									// reset the device who is selected in play back selected item.
									SelectedItemInfo selected = GlobalAppManager.getInstance().getPlayBackSelectedItem();
									if (selected != null && selected.getDeviceID() == device.getID()) {
										GlobalAppManager.getInstance().setPlayBackSelectedItem(null);
									}
									
									// After its old entry and selections are removed, the device
									// is logged out, renewed and flagged as new.
									device.logout();
									device.reNewDevice();
									setIsNewDevice(true);
								}
							}	
							// This screen closes before the view screen is started with the save
							// action in the "device_action_key" extra.
							finish();
							Intent intent = new Intent();
							intent.putExtra("device_action_key", FinalInfo.DEVICE_ACTION_SAVE);
							intent.setClass(DeviceEditActivity.this, DeviceViewActivity.class);
							startActivity(intent);
							
						}
					}
				} else {
					CustomToast.makeText(DeviceEditActivity.this, error,Toast.LENGTH_SHORT).show();
				}
			}
		});

		mRegTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DeviceEditActivity.this,DeviceRegOptionActivity.class);
				startActivityForResult(intent, FinalInfo.ACTIVITY_RESULT_REGOPTION);
			}
		});
	}

	/**
	 * Save the input params  
	 * @param device
	 */
	private void valuedNewDevice(DeviceInfo device) {
		String deviceName = mDeviceNameEditText.getText().toString();
		// The registration mode is read from the shared device, not from a form field, so it
		// reflects whatever mode was last stored there.
		int regType = getEditDevice().getRegMode();
		String ipdomainAddress = mIpDomainAddressEditText.getText().toString();
		String ddnsAddress = mDDNSAddressEditText.getText().toString();
		String marker = mDDNSMarkerEditText.getText().toString();
		String ipdomainPort = mIpDomainPortEditText.getText().toString();
		// The DDNS port is not taken from the form. It defaults to the Easy DDNS port and switches
		// to the IP server port only for that mode.
		int ddnsPort = FinalInfo.DEFAULT_PORT_EASY_DDNS;
		if (FinalInfo.REG_MODE_IPSERVER == regType) {
			ddnsPort = FinalInfo.DEFAULT_PORT_IPSERVER;
		} 

		String username = mUserNameEditText.getText().toString();
		String password = mPasswordEditText.getText().toString();

		device.setName(deviceName);
		device.setRegMode(regType);
		device.setAddress(ipdomainAddress);
		device.setDDNSAddress(ddnsAddress);
		device.setDDNSMarker(marker);
		// An empty port field leaves the device's earlier port in place, for example 0 from the
		// saved defaults.
		if (!"".equals(ipdomainPort)) {
			device.setPort(Integer.parseInt(ipdomainPort));
		}
		device.setDDNSPort(ddnsPort);
		device.setUserName(username);
		device.setPassword(password);
	}

	/**
	 * Returns the first error message found, or null when the form is valid. The checks run in
	 * order: the name, then the address fields for the current mode, then the user name.
	 */
	private String checkDeviceInfoLegal() {
		String error = null;
		String deviceName = mDeviceNameEditText.getText().toString();
		int regMode = getEditDevice().getRegMode();
		String ipdomainAddress = mIpDomainAddressEditText.getText()
				.toString();
		String ddnsAddress = mDDNSAddressEditText.getText().toString();
		String ddnsMarker = mDDNSMarkerEditText.getText().toString();
		String ipdomainPort = mIpDomainPortEditText.getText().toString();
		String userName = mUserNameEditText.getText().toString();
		String password = mPasswordEditText.getText().toString();

		InfoManager infoManager = GlobalApplication.getInstance()
				.getInfoManager();
		if (deviceName == null || "".equals(deviceName)) {
			error = infoManager.getErrorStringByID(InfoManager.ERROR_DEVICE_NAME_NULL);
		} else {
			if (FinalInfo.REG_MODE_IP_DOMAIN == regMode) {
				if (ipdomainAddress == null || "".equals(ipdomainAddress)) {
					error = infoManager.getErrorStringByID(InfoManager.ERROR_DEVICE_ADDR_NULL);
				} else if (ipdomainPort == null || "".equals(ipdomainPort)) {
					error = infoManager.getErrorStringByID(InfoManager.ERROR_PORT_NULL);
				} else {
					int portValue = Integer.valueOf(ipdomainPort.toString());
					// The port must be within 1..65535. For example, "0" or "70000" gives the
					// invalid-port error, while "8000" passes.
					if (portValue < 1 || portValue > 65535) {
						error = infoManager.getErrorStringByID(InfoManager.ERROR_PORT_INVALID);
					} 
				}
			} else if (FinalInfo.REG_MODE_EASY_DDNS == regMode || FinalInfo.REG_MODE_IPSERVER == regMode) {
				if (ddnsAddress == null || "".equals(ddnsAddress)) {
					error = infoManager.getErrorStringByID(InfoManager.ERROR_SERVER_ADDR_NULL);
				} else if (FinalInfo.REG_MODE_EASY_DDNS == regMode) {
					if (ddnsMarker == null || "".equals(ddnsMarker)) {
						error = infoManager.getErrorStringByID(InfoManager.ERROR_DEVICE_ALIAS_NULL);
					}
				} else {
					if (FinalInfo.REG_MODE_IPSERVER == regMode) {
						if (ddnsMarker == null || "".equals(ddnsMarker)) {
							error = infoManager.getErrorStringByID(InfoManager.ERROR_DEVICE_MARK_NULL);
						} 
					}
				}
			}

			// the first address error found is reported before the user name check
			if (error == null) {
				if (userName == null || "".equals(userName)) {
					error = infoManager.getErrorStringByID(InfoManager.ERROR_USER_NAME_NULL);
				} else {
					if (password == null) {
						mPasswordEditText.setText("");
					}
				}
			}
		}
		return error;
	}
	
	/**
	 * Returns true when the device clashes with another one by name or by identity. The name check
	 * runs first, so only one toast is shown even when both clash.
	 */
	private boolean checkConflickOtherDevice(DeviceInfo device) {
		boolean isExist = mDeviceManager.deviceNameExist(device);
		if (isExist) {
			String nameError = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(InfoManager.ERROR_DEVICE_NAME_EXIST);
			CustomToast.makeText(DeviceEditActivity.this, nameError, Toast.LENGTH_SHORT).show();
		} else {
			isExist = mDeviceManager.isDeviceExist(device);
			if (isExist) {
				String loginError = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(InfoManager.ERROR_DEVICE_EXIST);
				CustomToast.makeText(DeviceEditActivity.this, loginError, Toast.LENGTH_SHORT).show();
			}
		}
		
		return isExist;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing is refreshed when the option screen returns no intent.
		if (null == data) {
			return;
		}

		switch (resultCode) {
		case FinalInfo.ACTIVITY_RESULT_REGOPTION:
			// The new mode is read from the shared device, not from the returned data. Easy DDNS
			// prefills a fixed server address and uses the domain hint. Other modes clear the
			// address and use the device-marker hint.
			int regMode = getEditDevice().getRegMode();
			mRegTypeEditText.setText(getRegisterString(regMode));

			if (FinalInfo.REG_MODE_EASY_DDNS == regMode) {	
				mDDNSAddressEditText.setText("www.hiddns.com");
				mDDNSMarkerEditText.setHint(R.string.input_domain);
			} else {
				mDDNSAddressEditText.setText("");
				mDDNSMarkerEditText.setHint(R.string.input_device_marker);
			}
			
			// The text and components are refreshed after the fields are set, so they pick up the
			// new mode.
			refreshTextCompoents();
			showComponents();
			break;
		default:
			break;
		}
	}
}
