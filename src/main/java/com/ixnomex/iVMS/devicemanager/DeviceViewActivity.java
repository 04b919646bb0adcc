/*
 * Shows a device's details with every edit field disabled and, when opened with the save action,
 * also performs the save. The save runs in SaveAsyncTask: a new device is logged in and added;
 * otherwise the edits are copied onto the stored device, which is logged in again, written and has
 * its channels rebuilt. While saving, the buttons are disabled, a progress frame shows and back is
 * swallowed; onPostExecute undoes this and shows the channel total and any login error. The live
 * button queues the device's channels for preview and closes the screen.
 */
package com.ixnomex.iVMS.devicemanager;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.channelmanager.SelectedItemInfo;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.util.FinalInfo;

import java.util.ArrayList;

/**
 * Shows the device information detail; the user can't edit the device here
 */

public class DeviceViewActivity extends DeviceInfoActivity {
	/**
	 * True from the start of a save until onPostExecute; onKeyUp checks it.
	 */
	private boolean mIsSaving = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.device_info);
		disableEditViews();
		
		// Only the save action starts a background save; plain viewing skips it.
		if (FinalInfo.DEVICE_ACTION_SAVE == getActionType()) {
			mLeftButton.setEnabled(false);
			mRightButton.setEnabled(false);
			mStartLiveButton.setEnabled(false);

			setSaving(true);
			mProgressFrame.setVisibility(View.VISIBLE);
			SaveAsyncTask mSaveAsyncTask = new SaveAsyncTask(getEditDevice(), isNewDevice());
			mSaveAsyncTask.execute(null, null, null);
		}
		
		mStartLiveButton.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is ignored while saving, so the screen stays open until the result is shown.
		if ((KeyEvent.KEYCODE_BACK == keyCode) && (event.getAction() == KeyEvent.ACTION_UP) && isSaving()) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	private void disableEditViews() {
		mDeviceNameEditText.setEnabled(false);
		mRegTypeEditText.setTextColor(getResources().getColor(R.color.gray));
		mRegTypeArrow.setVisibility(View.INVISIBLE);
		mIpDomainAddressEditText.setEnabled(false);
		mDDNSAddressEditText.setEnabled(false);
		mDDNSMarkerEditText.setEnabled(false);
		mIpDomainPortEditText.setEnabled(false);
		mUserNameEditText.setEnabled(false);
		mPasswordEditText.setEnabled(false);
		mChannelCountEditText.setEnabled(false);
	}

	@Override
	protected void setListener() {
		mLeftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DeviceViewActivity.this.finish();
			}
		});

		mRightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DeviceViewActivity.this.finish();

				Intent intent = new Intent();
				intent.putExtra("device_action_key", FinalInfo.DEVICE_ACTION_EDIT);
				intent.setClass(DeviceViewActivity.this, DeviceEditActivity.class);
				DeviceViewActivity.this.startActivity(intent);
			}
		});

		mStartLiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DeviceViewActivity.mIsStartLive = true;

				// prepare data
				DeviceInfo device = null;
				// Finds the stored device by the edited device's ID; if none matches, nothing is
				// queued and the screen stays open.
				ArrayList<DeviceInfo> deviceList = GlobalAppManager.getInstance().getDeviceList();
				for (DeviceInfo d : deviceList) {
					if (d.getID() == DeviceViewActivity.this.getEditDevice().getID()) {
						device = d;
						break;
					}
				}

				if (null != device) {
					// Replaces any earlier selection with this device's channels.
					GlobalAppManager.getInstance().getSelectedList().clear();

					int count = 0;
					for (int i = 0; i < device.getChannelList().size(); i++) {
						// Takes channels from the start of the list up to MAX_SELECTED_COUNT; if
						// the cap were 4, a 16-channel device would queue only its first 4.
						if (count >= FinalInfo.MAX_SELECTED_COUNT) {
							break;
						}

						ChannelInfo c = device.getChannelList().get(i);

						SelectedItemInfo selectedInfo = new SelectedItemInfo(c.getDeviceID(), c.getChannelType(), c.getChannelNo());

						GlobalAppManager.getInstance().getSelectedList().add(selectedInfo);

						count++;
					}

					DeviceViewActivity.this.finish();
				}
			}
		});
	}

	private void setSaving(boolean is) {
		mIsSaving = is;
	}

	private boolean isSaving() {
		return mIsSaving;
	}

	private class SaveAsyncTask extends AsyncTask<Object, Object, Object> {
		private boolean mIsAdd;

		private DeviceInfo mDeviceInfo;

		public SaveAsyncTask(DeviceInfo deviceInfo, boolean is) {
			mDeviceInfo = deviceInfo;
			mIsAdd = is;
		}

		@Override
		protected Object doInBackground(Object... params) {
			DeviceInfo.DEVICE_STATUS_ENUM devStatus = DeviceInfo.DEVICE_STATUS_ENUM.FAIL;

			// Edit path: the stored device object, not the edited copy, is logged in and saved, so
			// its results are copied back to mDeviceInfo afterwards.
			if (!mIsAdd) {
				DeviceInfo localDevice = null;

				ArrayList<DeviceInfo> deviceList = GlobalAppManager.getInstance().getDeviceList();

				for (DeviceInfo d : deviceList) {
					if (d.getID() == mDeviceInfo.getID()) {
						localDevice = d;
						break;
					}
				}

				// If the device is missing from the shared list, the task ends with FAIL and
				// nothing is saved.
				if (null == localDevice) {
					return devStatus;
				}

				localDevice.setValueDevice(mDeviceInfo);

				// first logout
				localDevice.logout();

				// then try login
				devStatus = localDevice.login();

				// modify device information in system
				mDeviceManager.modifyDevice(localDevice);
				mDeviceManager.reCreateDeviceChannels(localDevice);

				// onPostExecute reads the error code and channel counts from mDeviceInfo, so they
				// are copied here.
				mDeviceInfo.setLastErrorCode(localDevice.getLastErrorCode());
				mDeviceInfo.setChannelCount(localDevice.getChannelCount());
				mDeviceInfo.setIPChannelCount(localDevice.getIPChannelCount());
				mDeviceInfo.setZeroChannelCount(localDevice.getZeroChannelCount());
			} else {
				// Add path: login runs before addDevice, the device is stored whatever the login
				// status, and the task returns the login status.
				devStatus = mDeviceInfo.login();

				mDeviceManager.addDevice(mDeviceInfo);

				// set add flag to false
				DeviceViewActivity.super.setIsNewDevice(false);
			}

			return devStatus;
		}

		@Override
		protected void onPostExecute(Object result) {
			DeviceInfo.DEVICE_STATUS_ENUM devStatus = (DeviceInfo.DEVICE_STATUS_ENUM) result;

			mLeftButton.setEnabled(true);
			mRightButton.setEnabled(true);
			mStartLiveButton.setEnabled(true);
			setSaving(false);
			mProgressFrame.setVisibility(View.GONE);

			// The shown channel total is the sum of the three counts and never below 1: 0+0+0
			// shows "1", and 4+2+1 shows "7".
			if ((mDeviceInfo.getChannelCount() + mDeviceInfo.getIPChannelCount() + mDeviceInfo.getZeroChannelCount()) <= 1) {
				mChannelCountEditText.setText("1");
			} else {
				mChannelCountEditText.setText(""
						+ (mDeviceInfo.getChannelCount() + mDeviceInfo.getIPChannelCount() + mDeviceInfo.getZeroChannelCount()));
			}

			// Only a FAIL status shows the error line, whose text is looked up from the device's
			// last error code and wrapped in brackets.
			if (DeviceInfo.DEVICE_STATUS_ENUM.FAIL == devStatus) {
				// bind device error information
				mLoginErrorEditText.setVisibility(View.VISIBLE);

				int errorCode = mDeviceInfo.getLastErrorCode();
				String errorStr = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(errorCode);
				mLoginErrorEditText.setText("[" + errorStr + "]");
			} else {
				mLoginErrorEditText.setVisibility(View.GONE);
			}
		}
	}
}
