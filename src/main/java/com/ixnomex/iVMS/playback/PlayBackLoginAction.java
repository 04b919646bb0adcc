/*
 * Logs a device in on a background thread for one playback window and, if the login succeeds, asks
 * PlayBackControl to start playback on the matching channel. deviceLogin launches the task, while
 * stopPlaying only raises a flag that the task checks when it finishes. A window stopped during
 * login therefore does not start playing.
 */
package com.ixnomex.iVMS.playback;

import android.os.AsyncTask;
import android.view.View;

import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo.DEVICE_STATUS_ENUM;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.realplay.WindowStruct;

public class PlayBackLoginAction extends PlayBackBaseAction {
	public static final String TAG = "LoginAction";
	/**
	 * Set by stopPlaying; once true, a finished login no longer calls startPlayBack.
	 */
	private boolean mIsFinishStart = false;//if load is end first, no play action after login action


	public PlayBackLoginAction(PlayBackControl playContrl,
			WindowStruct windowStruct, DeviceInfo deviceInfo,
			ChannelInfo channelInfo) {
		super(playContrl, windowStruct, deviceInfo, channelInfo);
	}

	@Override
	public void deviceLogin() {

		mWindowStruct.getPlayViewItemContainer().getRefreshImageView()
				.setVisibility(View.GONE);

		new LoginAsyncTask().execute(null, null, null);

	}

	@Override
	public void startPlaying() {

	}

	@Override
	public void stopPlaying() {
		setFinishedStart(true);
	}

	public void setFinishedStart(boolean b) {
		mIsFinishStart = b;
	}

	public boolean isFinishedStart() {
		return mIsFinishStart;
	}

	private class LoginAsyncTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// On success the device manager's record and channels are rebuilt from the logged-in
			// device; the last action time is refreshed whatever the result.
			DEVICE_STATUS_ENUM isLoginSuccess = mDeviceInfo.login();
			if (DEVICE_STATUS_ENUM.SUCC == isLoginSuccess) {
				GlobalAppManager.getInstance().getDeviceManager()
						.modifyDevice(mDeviceInfo);
				GlobalAppManager.getInstance().getDeviceManager()
						.reCreateDeviceChannels(mDeviceInfo);
			}
			mDeviceInfo.refreshLastActionTime();
			return isLoginSuccess;
		}

		@Override
		protected void onPostExecute(Object result) {

			// The queue is cleared and the status set to IDLE before any restart, because
			// startPlayBack returns at once while LOGINING; the new PlayBackAction is then the
			// only entry and starts immediately.
			mWindowStruct.getPlayBackActionVector().clear();

			mWindowStruct.getPlayViewItemContainer().getProgressBar()
					.setVisibility(View.INVISIBLE);
			mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE);

			mWindowStruct.getPlayViewItemContainer().getWindowInfoText()
					.setText(" ");

			DEVICE_STATUS_ENUM isLoginSuccess = (DEVICE_STATUS_ENUM) result;
			// Only FAIL shows the error and refresh button; every other status goes on to the
			// playback branch.
			if (isLoginSuccess == (DEVICE_STATUS_ENUM.FAIL)) {
				String errorString = GlobalApplication.getInstance()
						.getInfoManager()
						.getErrorStringByID(mDeviceInfo.getLastErrorCode());

				mWindowStruct.getPlayViewItemContainer().getWindowInfoText()
						.setText(
								mDeviceInfo.getName() + "-"
										+ mChannelInfo.getName() + " ["
										+ errorString + "]");
				mWindowStruct.getPlayViewItemContainer().getRefreshImageView()
						.setVisibility(View.VISIBLE);
			} else {
				ChannelInfo channelInfo = null;
				// Matches on device ID, channel type and channel number in the device's current
				// list instead of reusing mChannelInfo; no match means playback is not started.
				for (ChannelInfo channelItem : mDeviceInfo.getChannelList()) {
					if (mChannelInfo.getDeviceID() == channelItem
							.getDeviceID()
							&& mChannelInfo.getChannelType() == channelItem
									.getChannelType()
							&& mChannelInfo.getChannelNo() == channelItem
									.getChannelNo()) {
						channelInfo = channelItem;
						break;
					}
				}
				if (null != channelInfo) {
					if(!isFinishedStart())mPlayControl.startPlayBack(mWindowStruct, mDeviceInfo,
							channelInfo, true);
				}
			}
		}
	}
}
