/*
 * Keeps the per-window state of one live and playback pane: its live and playback controllers,
 * time bar info, status, queued actions and error display state. The head of each action queue is
 * read as the channel now playing. When a live error is shown, a delayed RevertLiveOSD task checks
 * the error timestamp and restores the window's quality text once no new error has come for
 * FAIL_TIME ms. Windows sort by their container's window serial in descending order.
 */
package com.ixnomex.iVMS.realplay;

import com.ixnomex.iVMS.component.LiveViewItemContainer;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.playback.PlayBack;
import com.ixnomex.iVMS.playback.PlayBackBaseAction;
import com.ixnomex.iVMS.playback.TimeBarShowInfo;
import com.ixnomex.iVMS.util.Utility;

import java.util.Vector;

/**
 * This is the live view parent struct class.
 * 
 * @ClassName: WindowStruct
 * @Description: This is the live view parent struct class.
 * 
 */
public class WindowStruct implements Comparable<WindowStruct> {
	// For control the live and play back Class
	private final RealPlay mRealPlay = new RealPlay();

	private final PlayBack mPlayBack = new PlayBack();

	// The time bar display info
	private final TimeBarShowInfo mTimeBarShowInfo = new TimeBarShowInfo();

	// The window status
	private WindowStatusEnum mWindowStatus = WindowStatusEnum.IDLE;

	// live all action
	private final Vector<BaseAction> mActionTaskQueue = new Vector<BaseAction>();

	// playback all action
	private final Vector<PlayBackBaseAction> mPlayBackActionTaskQueue = new Vector<PlayBackBaseAction>();

	// Is voice talking or not
	private boolean mIsVoiceTalking = false;

	// store the last info code
	private int mLastInfoCode = -1;

	/**
	 * Set by showLiveErrorInfo; RevertLiveOSD restores the label only while this is still true.
	 */
	private boolean mIsHaveError = false;

	/**
	 * Time in ms of the latest error, refreshed on every showLiveErrorInfo(true) so the revert
	 * wait restarts.
	 */
	private long mErrorStartTime = 0;

	// the class use for item touch
	private LiveViewItemContainer mLiveViewItemContainer = null;

	/**
	 * Guard that keeps at most one RevertLiveOSD pending; cleared when the task ends without
	 * reposting.
	 */
	private boolean mMonitorOSDThreadRunning = false;
	
	private boolean mIsAcceptCallBackTime = true;

	public RealPlay getRealPlay() {
		return mRealPlay;
	}

	public PlayBack getPlayBack() {
		return mPlayBack;
	}

	public TimeBarShowInfo getTimeBarShowInfo() {
		return mTimeBarShowInfo;
	}

	public void setLiveViewItemContainer(LiveViewItemContainer liveviewItem) {
		this.mLiveViewItemContainer = liveviewItem;
	}

	public LiveViewItemContainer getPlayViewItemContainer() {
		return mLiveViewItemContainer;
	}

	public synchronized void setWindowStatus(WindowStatusEnum status) {
		mWindowStatus = status;
	}

	public synchronized WindowStatusEnum getWindowStatus() {
		return mWindowStatus;
	}

	public Vector<BaseAction> getLiveActionVector() {
		return mActionTaskQueue;
	}

	public Vector<PlayBackBaseAction> getPlayBackActionVector() {
		return mPlayBackActionTaskQueue;
	}

	public void setIsVoiceTalking(boolean isVoiceTalking) {
		this.mIsVoiceTalking = isVoiceTalking;
	}

	public boolean isVoiceTalking() {
		return mIsVoiceTalking;
	}

	public void setLastInfoCode(int status) {
		mLastInfoCode = status;
	}

	public int getLastInfoCode() {
		return mLastInfoCode;
	}

	@Override
	public int compareTo(WindowStruct w) {
		// Reversed comparison gives descending serial order: with this serial 2 and w serial 5 the
		// result is 1, so this sorts after w. Both windows need a container set.
		return w.getPlayViewItemContainer().getWindowSerial() > this
				.getPlayViewItemContainer().getWindowSerial() ? 1 : (w
				.getPlayViewItemContainer().getWindowSerial() < this
				.getPlayViewItemContainer().getWindowSerial() ? -1 : 0);
	}

	public ChannelInfo getLivePlayingChannelInfo() {
		ChannelInfo channelinfo = null;
		if (!this.getRealPlay().isPlaying()) {
			channelinfo = null;
		} else {
			// While playing, the first queued action is taken as the one that started the stream,
			// so the queue must hold at least one action here.
			BaseAction action = mActionTaskQueue.get(0);
			channelinfo = action.getChannel();
		}

		return channelinfo;
	}

	public ChannelInfo getPlayBackPlayingChannelInfo() {
		ChannelInfo channelinfo = null;
		if (!this.getPlayBack().isPlaying()) {
			channelinfo = null;
		} else {
			PlayBackBaseAction action = mPlayBackActionTaskQueue.get(0);
			channelinfo = action.getChannel();
		}

		return channelinfo;
	}

	private static final long FAIL_TIME = 5000;

	/**
	 * Every error call restarts the timer, but only a call made while no monitor task is pending
	 * posts one; later calls just move mErrorStartTime forward.
	 */
	public void showLiveErrorInfo(boolean isShowError) {
		mIsHaveError = isShowError;
		if (isShowError) {
			this.setErrorStartTime();
			if (!this.isMonitorOSDRunning()) {
				this.setMonitorOSDThreadRunning(true);
				GlobalApplication.getInstance().getHandler()
						.postDelayed(new RevertLiveOSD(), FAIL_TIME);
			}
		}
	}

	public boolean isHaveErrorInfo() {
		return mIsHaveError;
	}

	public void setErrorStartTime() {
		mErrorStartTime = System.currentTimeMillis();
	}

	public long getErrorStartTime() {
		return mErrorStartTime;
	}
	
	public void setIsAcceptCallBackTime(boolean is){
		mIsAcceptCallBackTime = is;
	}
	
	public boolean isAcceptCallBackTime(){
		return mIsAcceptCallBackTime;
	}

	public class RevertLiveOSD implements Runnable {

		@Override
		public void run() {

			if (isHaveErrorInfo()) {
				long time = System.currentTimeMillis() - getErrorStartTime();

				// A recent error re-arms a full FAIL_TIME delay, not the remainder: error at 0 and
				// again at 3000 means the check at 5000 sees 2000 ms and reposts, and the check at
				// 10000 sees 7000 ms and reverts.
				if (time < FAIL_TIME) {
					GlobalApplication.getInstance().getHandler()
							.postDelayed(new RevertLiveOSD(), FAIL_TIME);
				} else {
					// Rebuilds the normal quality label from the head live action's device and
					// channel, replacing the error text.
					BaseAction action = getLiveActionVector().get(0);
					String qualityText = Utility.updateQualityText(
							action.getDevice(), action.getChannel());

					getPlayViewItemContainer().getWindowInfoText().setText(
							qualityText);
					getPlayViewItemContainer().getWindowInfoText().requestLayout();
					setMonitorOSDThreadRunning(false);
				}
			} else {
				// The error was cleared before the delay ran out, so only the guard is released to
				// let a later error post a new task.
				setMonitorOSDThreadRunning(false);
			}
		}
	}

	public void setMonitorOSDThreadRunning(boolean isRunning) {
		mMonitorOSDThreadRunning = isRunning;
	}

	public boolean isMonitorOSDRunning() {
		return mMonitorOSDThreadRunning;
	}

	public enum WindowStatusEnum {
		LOGINING, REQUEST_PLAYING, PLAYING, REQUEST_STOPING, PLAY_FAIL, IDLE
	}
}
