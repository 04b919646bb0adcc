/*
 * Runs two-way voice talk for the live windows through a VoiceTalkManager. Talk uses the login
 * user ID of the device at the head of a window's action queue, and open and close requests run as
 * the activity's async HandleTask. mIsVoiceTalkRunning blocks new requests while one is in flight.
 * A repeat request schedules one reset of both flags 3 seconds later on the activity's handler.
 * closeTwoWayTalk stops talk and clears the talking mark on every window passed in.
 */
package com.ixnomex.iVMS.realplay;

import android.os.Handler;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.component.LandscapeToolbar;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.voiceTalk.VoiceTalkManager;

import java.util.ArrayList;

/**
 * 处理对讲功能
 */
public class VoiceTalkControl {
	private String TAG = "VoiceTalkControl";
	private LandscapeToolbar mLandControlbar;
	private RealPlayActivity mActivity;
	private Handler mHandler;
	private VoiceTalkManager mVoiceTalkManager;
	
	/**
	 * Set true when an open or close task is launched; cleared through setVoiceTalkRunning(false)
	 * or by the delayed reset.
	 */
	private boolean mIsVoiceTalkRunning = false;
    /**
     * True while a delayed reset is pending, so repeat requests schedule at most one reset.
     */
    private boolean mIsVoiceTalkJudgeRunning = false;

	public VoiceTalkControl(RealPlayActivity activity){
		mActivity = activity;
		mHandler = activity.getLiveHandler();
		mVoiceTalkManager = new VoiceTalkManager(activity);
		mLandControlbar = (LandscapeToolbar) activity.findViewById(R.id.landscape_liveview_control_frame);
	}
	
	public VoiceTalkManager getVoiceTalkManager(){
		return mVoiceTalkManager;
	}
	
	/**
     * 接口函数：开始语音对讲
     * @return 是否启动语音对讲成功
     */
	public boolean startTwoWayTalk(WindowStruct windowStruct) {
		boolean isStartSucc = false;
		// Talk needs a window whose head action and player port exist; the result is stored on the
		// window, which stopLivePlay checks before stopping.
		if (null != windowStruct && windowStruct.getLiveActionVector().size() >= 1
				&& windowStruct.getRealPlay().isPlaying()) {
			BaseAction baseThread = windowStruct.getLiveActionVector().get(0);
			
			int loginid = baseThread.getDevice().getUserID();
            isStartSucc = mVoiceTalkManager.startVoiceTalk(loginid, 1);
            windowStruct.setIsVoiceTalking(isStartSucc);
        }
		return isStartSucc;
	}
	
	/**
     * 接口函数：请求开启语音对讲（异步任务执行）
     */
	public void requestOpenVoiceTalk(WindowStruct windowStruct, ChannelInfo channelInfo) {
		if(windowStruct.getRealPlay().isPlaying()){
			// Example: a request at 0 s launches a task; a second at 1 s schedules a reset at 4 s;
			// a third at 2 s does nothing until that reset clears both flags.
			if(isVoiceTalkRunning()){
				if(!isVoiceJudgeRunning()){
					setVoiceJudgeRunning(true);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							setVoiceJudgeRunning(false);
							setVoiceTalkRunning(false);
						}
					}, 3000);
				}
			}
			else{
				// The flag is set before the task is launched, so a request that arrives at once
				// falls into the busy branch above.
				setVoiceTalkRunning(true);
				mActivity.new HandleTask(mActivity.new OpenTwoWayAction(RealPlayActivity.LIVE_TASK_ACTION.OPEN_TWOWAY_VOICE_TALK,
						windowStruct, channelInfo)).execute(null, null, null);
			}
		}
	}
	
	public void requestCloseVoiceTalk(WindowStruct windowStruct) {
		// Unlike opening, closing does not check that the window is playing; the same busy flag
		// and 3000 ms reset apply.
		if(isVoiceTalkRunning()){
			if(!isVoiceJudgeRunning()){
				setVoiceJudgeRunning(true);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setVoiceJudgeRunning(false);
						setVoiceTalkRunning(false);
					}
				}, 3000);
			}
		}
		else{
			setVoiceTalkRunning(true);
			mActivity.new HandleTask(mActivity.new HandleAction(RealPlayActivity.LIVE_TASK_ACTION.CLOSE_TWOWAY_VOICE_TALK, 
					windowStruct)).execute(null, null, null);
		}
	}
	
	/**
     * 接口函数：停止语音对讲
     */
	public void closeTwoWayTalk(ArrayList<WindowStruct> mWindowStructList) {
		// Only when the manager reports talking is talk stopped and the talking mark cleared on
		// each listed window.
		if ( true == mVoiceTalkManager.isTalking()) {
			mVoiceTalkManager.stopVoiceTalk();
			for(final WindowStruct windowStruct: mWindowStructList){
	            windowStruct.setIsVoiceTalking(false);
        	}	
		}
	}
	
	public void setVoiceTalkRunning(boolean running){
		mIsVoiceTalkRunning = running;
	}
	
	public boolean isVoiceTalkRunning(){
		return mIsVoiceTalkRunning;
	}
	
	public void setVoiceJudgeRunning(boolean running){
		mIsVoiceTalkJudgeRunning = running;
	}
	
	public boolean isVoiceJudgeRunning(){
		return mIsVoiceTalkJudgeRunning;
	}
	
	public void setVoiceTalkSelected(boolean hasSelected){
		GlobalApplication.getInstance().isLandScape();
	}
	
	public LandscapeToolbar getLandscapeControlbar(){
		return mLandControlbar;
	}
}
