/*
 * Queues login and playback requests for each window and uses the window's status to decide
 * whether to run, stop or hold them. Each WindowStruct owns a Vector of actions. Its head is the
 * action in progress and its tail is the newest request. loginDevice, startPlayBack and
 * stopPlayBack append to or trim that Vector, then call deviceLogin, startPlaying or stopPlaying
 * on one entry. Results come back through onPlayBackStartFinish and onStopPlayBackFinis, which
 * forward to the listener from setOnPlayActionListener, so that listener must be set before any
 * action finishes.
 */
package com.ixnomex.iVMS.playback;

import android.graphics.PixelFormat;
import android.view.View;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.realplay.WindowStruct;
import com.ixnomex.iVMS.util.Utility;

import java.util.Vector;

public class PlayBackControl {

	private PlayBackActivity mPlayBackActivity;

	public PlayBackControl(PlayBackActivity playBackActivity) {
		mPlayBackActivity = playBackActivity;
	}


	/*
	 * login the device first,then start to playBack by this call back.
	 */
	public void loginDevice(WindowStruct windowStruct, DeviceInfo deviceInfo,
			ChannelInfo channelInfo) {

		// While the window is still logging in, or the device manager is logging devices out, the
		// call does nothing, so a second login is never queued behind a running one.
		if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.LOGINING
				|| GlobalAppManager.getInstance().getDeviceManager()
						.isLogoutDevice()) {
			return;
		}
		GlobalAppManager.getInstance().getDeviceManager()
				.setLastDeviceActionTime();

		windowStruct.getPlayViewItemContainer().getRefreshImageView()
				.setVisibility(View.INVISIBLE);
		windowStruct.getPlayViewItemContainer().getProgressBar()
				.setVisibility(View.VISIBLE);
		windowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(
				View.VISIBLE);
		Vector<PlayBackBaseAction> tempActionVector = windowStruct
				.getPlayBackActionVector();
		// The login action is appended before the status switch, so every branch below sees it as
		// the last entry.
		tempActionVector.add(new PlayBackLoginAction(this, windowStruct,
				deviceInfo, channelInfo));

		WindowStruct.WindowStatusEnum windowStatus = windowStruct
				.getWindowStatus();

		Vector<PlayBackBaseAction> tempVector;
		switch (windowStatus) {
		case REQUEST_PLAYING:
		case PLAYING:
		case REQUEST_STOPING:
			// if already has a playBack,just stop it first
			// remove all normal playBack actions that waiting for be execute
			// and just show the last one
			if (tempActionVector.size() > 2) {
				tempVector = new Vector<PlayBackBaseAction>();
				for (int i = 1; i < tempActionVector.size() - 1; i++) {
					tempVector.add(tempActionVector.get(i));
				}
				tempActionVector.removeAll(tempVector);
			}
			// playBack is started,just stop it.
			if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING
					|| windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.REQUEST_PLAYING) {
				PlayBackBaseAction playBackActionItem = tempActionVector.get(0);
				Utility.updateOSD(windowStruct, playBackActionItem.getDevice(),
						playBackActionItem.getChannel(), R.string.stop_play);
				playBackActionItem.stopPlaying();
			}
			break;
		case PLAY_FAIL:
		case IDLE:
			windowStruct.showLiveErrorInfo(false);
			// LOGINING makes later loginDevice and startPlayBack calls return at their first check
			// until the login task sets the window back to IDLE.
			windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.LOGINING);
			String stringRequestRegister = GlobalApplication.getInstance()
					.getResources().getString(R.string.request_login_device);
			windowStruct.getPlayViewItemContainer().getWindowInfoText()
					.setText(
							deviceInfo.getName() + " " + stringRequestRegister);
			windowStruct.getPlayViewItemContainer().getWindowInfoText()
					.requestLayout();

			// Drops every entry but the last, e.g. [A, B] becomes [B], so get(0) below is the
			// login action just added.
			if (tempActionVector.size() > 1) {
				tempVector = new Vector<PlayBackBaseAction>();
				for (int i = 0; i < tempActionVector.size() - 1; i++) {
					tempVector.add(tempActionVector.get(i));
				}
				tempActionVector.removeAll(tempVector);
			}

			PlayBackBaseAction deviceAction = tempActionVector.get(0);
			deviceAction.deviceLogin();
			break;
		}
	}

	/*
	 * doesn't login the device directly
	 */
	public void startPlayBack(WindowStruct windowStruct, DeviceInfo deviceInfo,
			ChannelInfo channelInfo, boolean isNeedSearchFile) {

		// Same guard as loginDevice: nothing is queued while the window logs in or devices are
		// being logged out.
		if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.LOGINING
				|| GlobalAppManager.getInstance().getDeviceManager()
						.isLogoutDevice()) {
			return;
		}
		GlobalAppManager.getInstance().getDeviceManager()
				.setLastDeviceActionTime();

		windowStruct.getPlayViewItemContainer().getProgressBar()
				.setVisibility(View.VISIBLE);

		// An idle or failed window becomes REQUEST_PLAYING before the switch below reads the
		// status, so a fresh request is handled by the REQUEST_PLAYING branch.
		if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE
				|| windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAY_FAIL) {
			windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.REQUEST_PLAYING);
			Utility.updateOSD(windowStruct, deviceInfo, channelInfo,
					R.string.playback_request_start);
		}

		windowStruct.getPlayViewItemContainer().getRefreshImageView()
				.setVisibility(View.INVISIBLE);
		windowStruct.getPlayViewItemContainer().getProgressBar()
				.setVisibility(View.VISIBLE);
		windowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(
				View.VISIBLE);
		windowStruct.getPlayViewItemContainer().getSurfaceView().getHolder()
				.setFormat(PixelFormat.TRANSPARENT);

		Vector<PlayBackBaseAction> tempActionVector = windowStruct
				.getPlayBackActionVector();
		tempActionVector.add(new PlayBackAction(this, windowStruct, deviceInfo,
				channelInfo, isNeedSearchFile));

		WindowStruct.WindowStatusEnum windowStatus = windowStruct
				.getWindowStatus();
		Vector<PlayBackBaseAction> tempVector;
		switch (windowStatus) {
		case REQUEST_PLAYING:
			// if already has a playBack,just stop it first
			// remove all normal playBack actions that waiting for be execute
			// and just show the last one
			if (tempActionVector.size() > 2) {
				tempVector = new Vector<PlayBackBaseAction>();
				for (int i = 1; i < tempActionVector.size() - 1; i++) {
					tempVector.add(tempActionVector.get(i));
				}
				tempActionVector.removeAll(tempVector);
			}
			// With two entries the head is still starting, so it is stopped and the new request
			// waits behind it; with one entry the new action is started at once. Example: an IDLE
			// window with an empty queue turns REQUEST_PLAYING, holds [P], and P.startPlaying()
			// runs.
			if (tempActionVector.size() == 2) {
				PlayBackBaseAction requestStartAction = tempActionVector.get(0);
				requestStartAction.stopPlaying();

				Utility.updateOSD(windowStruct,
						requestStartAction.getDevice(),
						requestStartAction.getChannel(), R.string.stop_play);
			} else if (tempActionVector.size() == 1) {
				PlayBackBaseAction requestStartAction = tempActionVector.get(0);
				requestStartAction.startPlaying();
			}
			break;
		case PLAYING:
		case REQUEST_STOPING:
			// if already has a playBack,just stop it first
			// remove all normal playBack actions that waiting for be execute
			// and just show the last one
			if (tempActionVector.size() > 2) {
				tempVector = new Vector<PlayBackBaseAction>();
				for (int i = 1; i < tempActionVector.size() - 1; i++) {
					tempVector.add(tempActionVector.get(i));
				}
				tempActionVector.removeAll(tempVector);
			}
			// playBack is started,just stop it.
			if (WindowStruct.WindowStatusEnum.PLAYING == windowStatus) {
				PlayBackBaseAction playBackActionItem = tempActionVector.get(0);
				playBackActionItem.stopPlaying();

				Utility.updateOSD(windowStruct, playBackActionItem.getDevice(),
						playBackActionItem.getChannel(), R.string.stop_play);
			}
			break;
		case PLAY_FAIL:
		case IDLE:
			tempActionVector.clear();
			windowStruct.getPlayViewItemContainer().getRefreshImageView()
					.setVisibility(View.INVISIBLE);
			windowStruct.getPlayViewItemContainer().getProgressBar()
					.setVisibility(View.INVISIBLE);
			windowStruct.getPlayViewItemContainer().getSurfaceView()
					.setVisibility(View.INVISIBLE);
			break;
		}
	}

	public void stopPlayBack(WindowStruct windowStruct) {
		// Nothing is stopped while logging in, while a stop is pending, or when the window has no
		// playback.
		if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.LOGINING
				|| windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.REQUEST_STOPING
				|| windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE
				|| windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAY_FAIL) {
			return;
		}
		windowStruct.showLiveErrorInfo(false);
		windowStruct.getPlayViewItemContainer().getProgressBar()
				.setVisibility(View.VISIBLE);
		// if already has a playBack,just stop it directly
		// remove all normal playBack actions that waiting for be execute
		// and keep only the running one
		Vector<PlayBackBaseAction> tempActionVector = windowStruct
				.getPlayBackActionVector();
		// Unlike the start paths, the newest request is not kept: every entry after the head is
		// removed so nothing runs after the stop, e.g. [A, B, C] becomes [A].
		if (tempActionVector.size() > 1) {
			Vector<PlayBackBaseAction> tempVector = new Vector<PlayBackBaseAction>();
			for (int i = 1; i < tempActionVector.size(); i++) {
				tempVector.add(tempActionVector.get(i));
			}
			tempActionVector.removeAll(tempVector);
		}
		// The statuses that pass the check above are expected to have at least one queued action;
		// get(0) on an empty Vector throws ArrayIndexOutOfBoundsException.
		PlayBackBaseAction playBackActionItem = tempActionVector.get(0);

		Utility.updateOSD(windowStruct, playBackActionItem.getDevice(),
				playBackActionItem.getChannel(), R.string.stop_play);

		playBackActionItem.stopPlaying();
	}

	/**
	 * Synchronized on this object together with onStopPlayBackFinis, so start and stop results
	 * reach the listener one at a time; with no listener set the call throws NullPointerException.
	 */
	public synchronized void onPlayBackStartFinish(WindowStruct windowStruct,
			DeviceInfo device, ChannelInfo channel, boolean isSuccess,
			boolean isNeedSearch) {
		mPlayActionListener.onStartPlayBackFinish(windowStruct, device,
				channel, isSuccess, isNeedSearch);
	}

	public synchronized void onStopPlayBackFinis(WindowStruct windowStruct,
			DeviceInfo device, ChannelInfo channel, boolean isSuccess) {
		mPlayActionListener.onStopPlayBackFinish(windowStruct, device, channel,
				isSuccess);
	}

	public static interface OnPlayActionListener {
		public void onStartPlayBackFinish(WindowStruct windowStruct,
				DeviceInfo device, ChannelInfo channel, boolean isSuccess,
				boolean isNeedSearch);

		public void onStopPlayBackFinish(WindowStruct windowStruct,
				DeviceInfo device, ChannelInfo channel, boolean isSuccess);
	}

	/**
	 * Only one listener is held; each setOnPlayActionListener call replaces the previous one.
	 */
	private OnPlayActionListener mPlayActionListener;

	public void setOnPlayActionListener(OnPlayActionListener listener) {
		mPlayActionListener = listener;
	}

	public PlayBackActivity getPlayBackActivity() {
		return mPlayBackActivity;
	}

}
