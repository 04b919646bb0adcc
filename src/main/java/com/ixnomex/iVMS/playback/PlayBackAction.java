/*
 * Runs one window's playback session for a device channel. startPlaying marks the window as
 * playing and launches a background start task. That task checks the login, waits for a valid
 * surface, picks a time range (by searching files or by resuming from the time bar), starts
 * playback and polls until the player reports that its start has finished. stopPlaying works once
 * per action: its stop task waits for the start task's finished flag, stops the player, keeps only
 * the newest queued action for the window and launches it, or blanks the window when none remains.
 * The two tasks coordinate only through mIsShouldFinishedAction and mIsFinishStart.
 */
package com.ixnomex.iVMS.playback;

import android.os.AsyncTask;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.DeviceManager;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.info.InfoManager;
import com.ixnomex.iVMS.realplay.WindowStruct;
import com.ixnomex.iVMS.util.Utility;
import com.hikvision.netsdk.HCNetSDK;

import java.util.Calendar;
import java.util.Vector;

public class PlayBackAction extends PlayBackBaseAction {
	public static final String TAG = "PlayBackAction";
	/**
	 * Set once stopPlaying runs. The start task checks it to return before starting, and its
	 * onPostExecute skips UI updates and callbacks when it is set.
	 */
	private boolean mIsShouldFinishedAction = false;
	/**
	 * Set at the end of the start task's onPostExecute, whatever the result; the stop task waits
	 * on it so stopping never overlaps an unfinished start.
	 */
	private boolean mIsFinishStart = false;
	/**
	 * Stays -1 until the start task records a failure; onPostExecute turns it into error text.
	 */
	private int mLastErrorCode = -1;
	/**
	 * True means search recordings over the default range; false means resume from the time bar's
	 * scroll time.
	 */
	private boolean mIsNeedSearchFile = true;

	public PlayBackAction(PlayBackControl control,
			WindowStruct window, DeviceInfo device,
			ChannelInfo channel, boolean isSearchFileNeed) {
		super(control, window, device,
				channel);
		mIsNeedSearchFile = isSearchFileNeed;
	}

	/**
	 * Does nothing; the start task fails with ERROR_DEVICE_NOT_LOGIN if the device has no user ID.
	 */
	@Override
	public void deviceLogin() {
	}

	@Override
	public void startPlaying() {
		mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAYING);
		mWindowStruct.getPlayViewItemContainer().getRefreshImageView()
				.setVisibility(View.GONE);
		mDeviceInfo.refreshLastActionTime();
		// The blocking SDK calls and the polling run off the UI thread; the result comes back in
		// onPostExecute.
		new PlayBackStartTask().execute(null, null, null);
	}

	@Override
	public void stopPlaying() {
		//为了避免重复执行stopPlaying，增加是否执行的判断
		if(!isShouldFinishedAction()){
			// Setting this before the task launches also tells a start task that is still running
			// to skip its UI updates.
			setShouldFinishedAction(true);
			mWindowStruct
					.setWindowStatus(WindowStruct.WindowStatusEnum.REQUEST_STOPING);
			mDeviceInfo.refreshLastActionTime();
			new PlayBackStopTask().execute(null, null, null);
		}
	}

	@Override
	public PlayBackControl getPlayControl() {
		return mPlayControl;
	}

	@Override
	public WindowStruct getWindowStruct() {
		return mWindowStruct;
	}

	@Override
	public DeviceInfo getDevice() {
		return mDeviceInfo;
	}

	@Override
	public ChannelInfo getChannel() {
		return mChannelInfo;
	}

	public void setShouldFinishedAction(boolean is) {
		this.mIsShouldFinishedAction = is;
	}

	public boolean isShouldFinishedAction() {
		return this.mIsShouldFinishedAction;
	}

	public void setFinishedStart(boolean is) {
		this.mIsFinishStart = is;
	}

	public boolean isFinishedStart() {
		return this.mIsFinishStart;
	}

	public boolean isNeedSearchFile() {
		return mIsNeedSearchFile;
	}

	private void setLastErrorCode(int code) {
		this.mLastErrorCode = code;
	}

	/**
	 * Returns a Boolean. Each failure path stores an error code first, so onPostExecute can show
	 * it.
	 */
	private class PlayBackStartTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object[] params) {
			boolean isSuccess = false;
			ChannelInfo currentChannel = null;
			int userId= PlayBackAction.this.mDeviceInfo.getUserID();
			// A negative user ID means there is no login session.
			if (userId < 0) {
				PlayBackAction.this.setLastErrorCode(InfoManager.ERROR_DEVICE_NOT_LOGIN);
				return isSuccess;
			}
			Surface channelSurface = PlayBackAction.this.mWindowStruct.getPlayViewItemContainer().getSurfaceView().getHolder().getSurface();
			// Replaces the stored channel with DeviceManager's current instance, so later flags
			// are set on that object.
			currentChannel = DeviceManager.getCurrentChannel(PlayBackAction.this.mChannelInfo);
			PlayBackAction.this.mChannelInfo = currentChannel;
			// The surface may not be ready yet; a single 800 ms wait gives it a second chance
			// before failing.
			if(!channelSurface.isValid()){
				try {
					Thread.sleep(800L);
				} catch (InterruptedException e) {
				}				
			}

			if(!channelSurface.isValid()){
				PlayBackAction.this.setLastErrorCode(InfoManager.ERROR_SURFACE_INVALID);
				return isSuccess;				
			}

			// Stop was requested during the wait; give up without starting.
			if (isShouldFinishedAction()) {
				return false;
			}
			
			PlayBackAction.this.mWindowStruct.getPlayBack().setPlayBackSoundOn(true);
			
			Calendar startTime = Calendar.getInstance();
			Calendar endTime = Calendar.getInstance();
			TimeBarShowInfo timeBarInfo = PlayBackAction.this.mWindowStruct.getTimeBarShowInfo();			
			if(PlayBackAction.this.mIsNeedSearchFile) {
				// Search path: the default range is filled in first, and a successful search marks
				// the channel as having a file.
				TimeBarShowInfo.initDefualtCalendar(startTime, endTime);
				FileSearch fileSearch = PlayBackAction.this.mWindowStruct.getTimeBarShowInfo().getFileSearch();
				
				if (!fileSearch.searchFile(userId, currentChannel.getChannelNo(),
						startTime, endTime)) {
					PlayBackAction.this.setLastErrorCode(fileSearch
							.getLastInfoCode());
					return false;
				} else {
					currentChannel.setHavePlayFile(true);
				}
			} else {
				// Resume path: start at the scroll time and end at the last found file's stop
				// time, or at the search stop time if no file was found.
				startTime.setTimeInMillis(timeBarInfo.getScrollTime());
				if(timeBarInfo.getFileSearch().getLastFileStopTime()!=null) {
					endTime.setTimeInMillis(timeBarInfo.getFileSearch().getLastFileStopTime().getTimeInMillis());
				} else {
					endTime.setTimeInMillis(timeBarInfo.getSearchFileStopTime().getTimeInMillis());
				}
			}
			

			isSuccess = PlayBackAction.this.mWindowStruct.getPlayBack().startPlay(userId, currentChannel.getChannelNo(), startTime, endTime, PlayBackAction.this.mWindowStruct.getPlayViewItemContainer().getSurfaceView());
			
			if (!isSuccess) {
				// The SDK error is read only when startPlay itself fails.
				PlayBackAction.this.setLastErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
			}
			
			//开启播放线程后起线程，等待其结束。
			for(int i=0; i<200;i++){
				// Polls every 100 ms, up to 200 times (about 20 s). If the player finished but is
				// not playing after a successful start, it is stopped and counted as a failure. If
				// it is still unfinished at i == 199, it is stopped and fails as well.
				if(PlayBackAction.this.mWindowStruct.getPlayBack().isPlayBackActionFinish()){
					if(isSuccess&&(!PlayBackAction.this.mWindowStruct.getPlayBack().isPlaying())){
						//不在播放且之前是播放状态，则停止播放，需要手动置停止。
						PlayBackAction.this.mWindowStruct.getPlayBack().stopPlay();
						PlayBackAction.this.setLastErrorCode(InfoManager.ERROR_PLAYBACK_PLAYSDK_START_FAIL);
						isSuccess = false;
					} 
					break;
				} else if (199 == i){
					//等待超时，则退出
					PlayBackAction.this.mWindowStruct.getPlayBack().stopPlay();
					PlayBackAction.this.setLastErrorCode(InfoManager.ERROR_PLAYBACK_PLAYSDK_START_FAIL);
					isSuccess = false;
					break;
				}
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}			
			// The channel's playing flag mirrors the final result.
			currentChannel.setPlaying(isSuccess);

			return isSuccess;
		}

		@Override
		protected void onPostExecute(Object result) {
			PlayBackAction.this.mWindowStruct.getPlayViewItemContainer()
					.getProgressBar().setVisibility(View.INVISIBLE);
			ChannelInfo channelInfo = DeviceManager
					.getCurrentChannel(PlayBackAction.this.mChannelInfo);
			boolean isSuccess = ((Boolean) result).booleanValue();
			// After a stop request, the stop task owns the window, so no text or callbacks are set
			// here.
			if (!PlayBackAction.this.isShouldFinishedAction()) {
				if (isSuccess) {
					String info = Utility.playBackText(
							PlayBackAction.this.mDeviceInfo, channelInfo);
					PlayBackAction.this.mWindowStruct.getPlayViewItemContainer()
							.getWindowInfoText().setText(info);
					PlayBackAction.this.mWindowStruct.getPlayViewItemContainer()
							.getWindowInfoText().requestLayout();
					// Lets the window accept playback time callbacks only after a successful
					// start.
					PlayBackAction.this.mWindowStruct.setIsAcceptCallBackTime(true);
					PlayBackAction.this.mPlayControl.getPlayBackActivity()
							.keepScreenOn();
				} else {
					PlayBackAction.this.mWindowStruct
							.setWindowStatus(WindowStruct.WindowStatusEnum.PLAY_FAIL);
					String errorStr = GlobalApplication.getInstance()
							.getInfoManager()
							.getErrorStringByID(
									PlayBackAction.this.mLastErrorCode);
					PlayBackAction.this.mWindowStruct.getPlayViewItemContainer()
							.getWindowInfoText().setText(
									PlayBackAction.this.mDeviceInfo.getName()
											+ "-" + channelInfo.getName()
											+ " [" + errorStr + "]");
					PlayBackAction.this.mWindowStruct.getPlayViewItemContainer()
							.getRefreshImageView()
							.setVisibility(View.VISIBLE);
				}

				PlayBackAction.this.mPlayControl
						.onPlayBackStartFinish(PlayBackAction.this.mWindowStruct,
								PlayBackAction.this.mDeviceInfo, channelInfo,
								isSuccess, mIsNeedSearchFile);
			}
			// Always set, even after a stop request, so that a waiting stop task can proceed.
			PlayBackAction.this.setFinishedStart(true);
		}
	}

	private class PlayBackStopTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object[] params) {
			int waitTime = 40; // 每50毫秒检查一次，最多检查waitTime*50次。
			// 40 * 50 = 2000 checks at 50 ms each gives a wait of up to about 100 s for the start
			// to finish.
			for (int i = 0; i < waitTime * 50; i++) {
				if (!PlayBackAction.this.isFinishedStart()) {// 上次回放没有结束。等待结束
					try {
						Thread.sleep(50L);
					} catch (Exception e) {
						e.printStackTrace();
					}
					continue;
				}
				// 上次回放结束，停止当前回放。
				if (PlayBackAction.this.mWindowStruct.getPlayBack().isPlaying()) {
					PlayBackAction.this.mWindowStruct.getPlayBack().stopPlay();
					ChannelInfo channelInfo = DeviceManager.getCurrentChannel(PlayBackAction.this.mChannelInfo);
					if(channelInfo!=null) {
						channelInfo.setPlaying(false);
					}
				}
				break;
			}
			// Timed out with the start still unfinished; nothing was stopped, and only a log is
			// written.
			if (!PlayBackAction.this.isFinishedStart()) {
				Log.e(TAG, "stop playback error!");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			Vector<PlayBackBaseAction> playBackActionVector = PlayBackAction.this.mWindowStruct
					.getPlayBackActionVector();
			DeviceManager
					.getCurrentChannel(PlayBackAction.this.mChannelInfo);
			// With two or more queued actions, all but the last are removed. A single queued
			// action is cleared and treated like an empty queue.
			if (playBackActionVector.size() > 1) {
				Vector<PlayBackBaseAction> removeVector = new Vector<PlayBackBaseAction>();
				for (int i = 0; i < playBackActionVector.size() - 1; i++) {
					PlayBackBaseAction removeThread = playBackActionVector.get(i);
					removeVector.add(removeThread);
				}
				playBackActionVector.removeAll(removeVector);
			} else if (playBackActionVector.size() == 1) {
				playBackActionVector.clear();
			}

			PlayBackAction.this.mWindowStruct
					.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE);
			PlayBackAction.this.mWindowStruct.getPlayViewItemContainer()
					.getWindowInfoText().setText(" ");
			PlayBackAction.this.mWindowStruct.getPlayViewItemContainer()
					.getRefreshImageView().setVisibility(View.INVISIBLE);

			// Only reachable when two or more actions were queued; the surviving newest one is
			// taken and the queue is emptied before dispatch.
			if (playBackActionVector.size() > 0) {
				PlayBackBaseAction playBackAction = playBackActionVector.get(0);
				playBackActionVector.clear();
				PlayBackAction.this.mPlayControl.onStopPlayBackFinis(
						PlayBackAction.this.mWindowStruct,
						PlayBackAction.this.mDeviceInfo,
						PlayBackAction.this.mChannelInfo, true);
				// The next action is dispatched by type: a login action calls loginDevice, and a
				// playback action restarts with its own search flag.
				if (playBackAction instanceof PlayBackLoginAction)
					PlayBackAction.this.mPlayControl.loginDevice(
							PlayBackAction.this.mWindowStruct, playBackAction
									.getDevice(), playBackAction.getChannel());
				else if (playBackAction instanceof PlayBackAction) {
					PlayBackAction.this.mPlayControl.startPlayBack(
							PlayBackAction.this.mWindowStruct, playBackAction
									.getDevice(), playBackAction.getChannel(), ((PlayBackAction) playBackAction).isNeedSearchFile());
				}
			} else {
				PlayBackAction.this.mWindowStruct.getPlayViewItemContainer()
						.getSurfaceView().setVisibility(View.INVISIBLE);
				PlayBackAction.this.mWindowStruct.getPlayViewItemContainer()
						.getProgressBar().setVisibility(View.INVISIBLE);
				PlayBackAction.this.mPlayControl.onStopPlayBackFinis(
						PlayBackAction.this.mWindowStruct,
						PlayBackAction.this.mDeviceInfo,
						PlayBackAction.this.mChannelInfo, true);
				// Screen-on is cancelled only when no other window is still playing back.
				if (!PlayBackAction.this.mPlayControl.getPlayBackActivity()
						.getPlayBackManager().isHaveWindowPlayBackPlaying())
					PlayBackAction.this.mPlayControl.getPlayBackActivity()
							.cancleKeepScreenOn();
				}

		}
	}
}
