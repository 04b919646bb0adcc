/*
 * Plays back recorded video from a device over a time range. startPlay asks the network SDK for a
 * playback handle, registers mPlayDataCallback and starts the stream. On the stream header, the
 * callback opens a player port on the surface view and keeps the header in mSaver; every later
 * block goes to that player and to mSaver. pause, resume, changeSpeed, getPlaybackPos and
 * getOSDTime act on the handle, and stopPlay ends saving, releases the handle and closes the
 * player. mPlayHandle and mPlayPort hold -1 while unset.
 */
package com.ixnomex.iVMS.playback;

import com.ixnomex.iVMS.component.CustomSurfaceView;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.realplay.RealPlay;
import com.ixnomex.iVMS.realplay.StreamSaver;
import com.ixnomex.iVMS.util.ErrorManager;
import com.ixnomex.iVMS.util.Utility;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.INT_PTR;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.netsdk.PlaybackCallBack;

import java.io.File;
import java.util.Calendar;

import org.MediaPlayer.PlayM4.Player;

/**
 * 处理远程回放（按时间回放）的类，封装了海康SDK对回放的相关接口，对应实时预览的 realplay.RealPlay
 */
public class PlayBack {
	public static final String TAG = "PlayBack";
	// 回放状态
	private static final int PLAYBACK_STATUS_IDLE = 0;
	private static final int PLAYBACK_STATUS_PLAYING = 1;
	private static final int PLAYBACK_STATUS_PAUSE = 2;
	// 取不到回放进度（PlayBackManager 忽略此值）
	private static final int PLAYBACK_POS_UNKNOWN = 200;

	/**
	 * 2 * 1024 * 1024 = 2097152 bytes, passed to openStream in openPlayer.
	 */
	private static final int PLAYBUF_SIZE = (2 * 1024 * 1024);// 播放库的流缓冲大小

	/**
	 * -1 means no playback is open: startPlay then starts a new one, and stopPlay skips
	 * NET_DVR_StopPlayBack.
	 */
	private volatile int mPlayHandle = -1;
	/**
	 * Stays -1 until the data callback has opened a player from the stream header; closePlayer
	 * sets it back to -1.
	 */
	private volatile int mPlayPort = -1;
	private Player mPlaySDK = null;
	private CustomSurfaceView mSurfaceView = null;
	/**
	 * False while a start is pending; set true when startPlay fails, when playback was already
	 * running, or when the callback has handled the stream header.
	 */
	private volatile boolean mIsPlayBackActionFinish = false;
	private boolean mIsPlayBackSoundOn = true;
	/**
	 * Holds one of the PLAYBACK_STATUS_ values; speed changes and failed control calls leave it
	 * unchanged.
	 */
	private volatile int mPlayBackStatus = PLAYBACK_STATUS_IDLE;
	private final StreamSaver mSaver = new StreamSaver(); // 回放录像文件

	/**
	 * Receives each data block of the playback handle. A NET_DVR_SYSHEAD block closes any earlier
	 * player first, because openPlayer does nothing while mPlayPort is set. It then stores the
	 * header for later recordings and marks the start finished even if openPlayer fails. Other
	 * blocks reach the player only while a port is open, and go to mSaver either way.
	 */
	private PlaybackCallBack mPlayDataCallback = new PlaybackCallBack() {
		@Override
		public void fPlayDataCallBack(int iPlaybackHandle, int iDataType, byte[] pDataBuffer, int iDataSize) {
			if (HCNetSDK.NET_DVR_SYSHEAD == iDataType) {
				if (-1 != mPlayPort) {
					PlayBack.this.closePlayer(); // 关闭之前的播放器
				}
				mSaver.setHeader(pDataBuffer, iDataSize);
				PlayBack.this.openPlayer(pDataBuffer, iDataSize);
				PlayBack.this.setPlayBackActionFinish(true);
			} else {
				if (-1 != mPlayPort) {
					mPlaySDK.inputData(mPlayPort, pDataBuffer, iDataSize);
				}
				mSaver.write(pDataBuffer, iDataSize);
			}
		}
	};

	/**
	 * 接口函数：开始按时间回放，收到码流头后打开播放器（见 {@link #isPlayBackActionFinish()}）
	 * @param iUserID 设备的登录ID
	 * @param iChannelNo 通道号
	 * @param startTime 回放开始时间
	 * @param stopTime 回放结束时间
	 * @param surfaceView 关联的surfaceView
	 * @return 启动回放是否成功，失败时错误码见 NET_DVR_GetLastError
	 */
	public boolean startPlay(int iUserID, int iChannelNo, Calendar startTime, Calendar stopTime,
			CustomSurfaceView surfaceView) {
		boolean succ = false;

		// Cleared first, so isPlayBackActionFinish reports false until this start settles one way
		// or the other.
		setPlayBackActionFinish(false);
		if (-1 != mPlayHandle) {// 已经在回放
			setPlayBackActionFinish(true);
		} else {
			mSurfaceView = surfaceView;
			mPlaySDK = GlobalAppManager.getInstance().getPlaySDKInstance();
			HCNetSDK netSDK = HCNetSDK.getInstance();
			int playHandle = netSDK.NET_DVR_PlayBackByTime(iUserID, iChannelNo,
					FileSearch.calendarToNetSDKTime(startTime), FileSearch.calendarToNetSDKTime(stopTime));
			if (-1 != playHandle) {
				mPlayHandle = playHandle;
				// The callback is registered before PLAYSTART. If either call fails, the handle is
				// stopped and reset to -1, so a later startPlay can try again.
				if (netSDK.NET_DVR_SetPlayDataCallBack(playHandle, mPlayDataCallback)
						&& netSDK.NET_DVR_PlayBackControl(playHandle, HCNetSDK.NET_DVR_PLAYSTART, 0, null)) {
					mPlayBackStatus = PLAYBACK_STATUS_PLAYING;
					succ = true;
				} else {
					netSDK.NET_DVR_StopPlayBack(playHandle);
					mPlayHandle = -1;
				}
			}

			// On success the flag stays false here; the data callback sets it when the stream
			// header arrives.
			if (!succ) {
				setPlayBackActionFinish(true);
			}
		}

		return succ;
	}

	public void stopPlay() {
		// Each step below checks for -1, so calling stopPlay with nothing open only sets the
		// status to IDLE.
		stopSave();
		if (-1 != mPlayHandle) {
			HCNetSDK.getInstance().NET_DVR_StopPlayBack(mPlayHandle);
			mPlayHandle = -1;
		}

		if (-1 != mPlayPort) {
			closePlayer();
		}
		mPlayBackStatus = PLAYBACK_STATUS_IDLE;
	}

	/**
	 * 暂停回放，失败时错误码见 ErrorManager.getInstace().getLastError()
	 */
	public boolean pause() {
		// On failure the SDK error code is copied into ErrorManager and the status keeps its old
		// value.
		if (!HCNetSDK.getInstance().NET_DVR_PlayBackControl(mPlayHandle, HCNetSDK.NET_DVR_PLAYPAUSE, 0, null)) {
			ErrorManager.getInstace().setLastError(HCNetSDK.getInstance().NET_DVR_GetLastError());
			return false;
		}
		mPlayBackStatus = PLAYBACK_STATUS_PAUSE;
		return true;
	}

	/**
	 * 恢复回放，失败时错误码见 ErrorManager.getInstace().getLastError()
	 */
	public boolean resume() {
		if (!HCNetSDK.getInstance().NET_DVR_PlayBackControl(mPlayHandle, HCNetSDK.NET_DVR_PLAYRESTART, 0, null)) {
			ErrorManager.getInstace().setLastError(HCNetSDK.getInstance().NET_DVR_GetLastError());
			return false;
		}
		mPlayBackStatus = PLAYBACK_STATUS_PLAYING;
		return true;
	}

	/**
	 * 回放速度：HCNetSDK.NET_DVR_PLAYFAST 加快一档，NET_DVR_PLAYSLOW 减慢一档，NET_DVR_PLAYNORMAL 正常速度
	 */
	public boolean changeSpeed(int controlCode) {
		// controlCode goes straight to NET_DVR_PlayBackControl.
		if (!HCNetSDK.getInstance().NET_DVR_PlayBackControl(mPlayHandle, controlCode, 0, null)) {
			ErrorManager.getInstace().setLastError(HCNetSDK.getInstance().NET_DVR_GetLastError());
			return false;
		}
		return true;
	}

	/**
	 * 开始录像：把回放的码流（码流头和之后的数据）写入文件
	 */
	public boolean startSave(String path) {
		// Returns false until the callback has delivered a stream header, because
		// StreamSaver.start needs one to begin the file.
		return mSaver.start(path);
	}

	public void stopSave() {
		mSaver.stop();
	}

	/**
	 * @return 0 空闲，1 回放中，2 暂停
	 */
	public int getPlayBackStatus() {
		return mPlayBackStatus;
	}

	/**
	 * @return 回放进度 0-100，100 表示回放结束；取不到时为 {@link #PLAYBACK_POS_UNKNOWN}
	 */
	public int getPlaybackPos() {
		INT_PTR pos = new INT_PTR();
		// The SDK writes the position into pos.iValue; a failed call returns 200.
		if (!HCNetSDK.getInstance().NET_DVR_PlayBackControl(mPlayHandle, HCNetSDK.NET_DVR_PLAYGETPOS, 0, pos)) {
			return PLAYBACK_POS_UNKNOWN;
		}
		return pos.iValue;
	}

	/**
	 * @return 当前回放画面的时间，取不到时为 null
	 */
	public Calendar getOSDTime() {
		NET_DVR_TIME osdTime = new NET_DVR_TIME();
		// The SDK fills osdTime, and Utility.netSDKTimeToCalendar converts it.
		if (!HCNetSDK.getInstance().NET_DVR_GetPlayBackOsdTime(mPlayHandle, osdTime)) {
			return null;
		}
		return Utility.netSDKTimeToCalendar(osdTime);
	}

	public boolean openSound() {
		// Sound needs an open player port, so this returns false until the stream header has
		// arrived.
		if (-1 == mPlayPort) {
			return false;
		} else {
			return mPlaySDK.playSound(mPlayPort);
		}
	}

	public void stopSound() {
		if (-1 != mPlayPort) {
			mPlaySDK.stopSound();
		}
	}

	/**
	 * 接口函数：抓图,回放抓图
	 * @param file 输出的图片文件
	 * @return 抓图是否成功
	 */
	public boolean capturePictrue(File file) {
		// Passes the current port, which is -1 until the player has been opened.
		return RealPlay.capturePictrue(mPlaySDK, mPlayPort, file);
	}

	/**
	 * Takes a port from the player library, opens the stream with the header and the buffer size,
	 * then starts rendering to the surface holder. A failure releases what was acquired so far in
	 * reverse order and leaves mPlayPort at -1. Only full success stores the port and marks the
	 * view as playing.
	 */
	private boolean openPlayer(byte[] mediaHeader, int size) {
		boolean res = false;
		if (-1 == mPlayPort) {
			// Marked not playing before the attempt, so a failed open leaves the view in that
			// state.
			mSurfaceView.setIsPlaying(false);
			int port = mPlaySDK.getPort();

			if (-1 != port) {
				if (!mPlaySDK.openStream(port, mediaHeader, size, PLAYBUF_SIZE)) {
					mPlaySDK.freePort(port);
				} else if (!mPlaySDK.play(port, mSurfaceView.getHolder())) {
					mPlaySDK.closeStream(port);
					mPlaySDK.freePort(port);
				} else {
					mPlayPort = port;
					mSurfaceView.setPort(mPlayPort);
					mSurfaceView.setIsPlaying(true);
					res = true;
				}
			}
		}
		return res;
	}

	/**
	 * mPlayPort is cleared before the port is released, so the data callback's -1 check stops
	 * feeding it. Release runs stop, closeStream and freePort, the reverse of openPlayer.
	 */
	private void closePlayer() {
		int port = mPlayPort;
		if (-1 != port) {
			mPlayPort = -1;
			mPlaySDK.stop(port);
			mPlaySDK.closeStream(port);
			mPlaySDK.freePort(port);
			// mPlayPort is already -1 here, so the view is told it has no port.
			mSurfaceView.setPort(mPlayPort);
		}
		mSurfaceView.setIsPlaying(false);
	}

	public boolean isPlaying() {
		// True only after the stream header has opened a player, which can be later than
		// startPlay's return.
		return mPlayPort >= 0;
	}

	public boolean isPlayBackActionFinish() {
		return mIsPlayBackActionFinish;
	}

	public void setPlayBackActionFinish(boolean isFinish) {
		mIsPlayBackActionFinish = isFinish;
	}

	public void setPlayBackSoundOn(boolean soundOn) {
		mIsPlayBackSoundOn = soundOn;
	}

	public boolean isPlayBackSoundOn() {
		return mIsPlayBackSoundOn;
	}
}
