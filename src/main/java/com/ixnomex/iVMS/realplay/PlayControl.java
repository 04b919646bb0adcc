/*
 * Drives live view for each window through a per-window action queue, the vector from
 * getLiveActionVector. loginDevice, startLivePlay and stopLivePlay each add or trim entries, then
 * act on the head according to the window status. Every trim keeps index 0, so the head stays the
 * action already under way, while the tail holds the newest request and anything between is
 * dropped. Completion of a start is reported through onLiveStartFinish to the listener given to
 * setOnPlayActionListener.
 */
package com.ixnomex.iVMS.realplay;

import android.graphics.PixelFormat;
import android.view.View;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.realplay.WindowStruct.WindowStatusEnum;
import com.ixnomex.iVMS.util.Utility;

import java.util.Vector;

/**
 * 主要控制实时预览过程。
 */
public class PlayControl {
	private String TAG = "PlayControl";
	
	private LiveManager mLiveManager;
	private RealPlayActivity mRealActivity;
	private OnPlayActionListener mPlayActionListener;
	
	public interface OnPlayActionListener{
        public void onStartLiveFinish(WindowStruct windowStruct, DeviceInfo deviceInfo, 
                ChannelInfo channelInfo, boolean success);
    }
	
	public PlayControl(RealPlayActivity realActivity, LiveManager liveManager){
		mRealActivity = realActivity;
		mLiveManager = liveManager;
	}
	
	/**
	 * 登录设备.<br>
	 * 1.RequestPlay 2.Playing 3.RequestStop 状态下，只保留队列头信息，以及队列尾的登陆操作，其他中间的任务全部清除。<br>
	 * 1.PlayFail 2.Idle 只保留新加入的登陆任务，直接发起登陆。<br>
	 */
	public void loginDevice(WindowStruct struct, DeviceInfo deviceInfo, ChannelInfo channelInfo){
		// A login request is ignored while this window is already LOGINING or while the device
		// manager reports a logout, so no second login is queued.
		if(struct.getWindowStatus() == WindowStatusEnum.LOGINING 
				|| GlobalAppManager.getInstance().getDeviceManager().isLogoutDevice()){
			return;
		}
		GlobalAppManager.getInstance().getDeviceManager().setLastDeviceActionTime();
		
		struct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);
		struct.getPlayViewItemContainer().getProgressBar().setVisibility(View.VISIBLE);
    	struct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.VISIBLE);
		
		Vector<BaseAction> mActionVector = struct.getLiveActionVector();
		Vector<BaseAction> removeVector;
		// The new login action is always appended to the tail first; the status switch below only
		// decides what stays in the queue and what runs.
		mActionVector.add(new LoginAction(this, struct, deviceInfo, channelInfo));
		
		switch(struct.getWindowStatus()){
			case IDLE:
			case PLAY_FAIL:		
				struct.showLiveErrorInfo(false);
				struct.setWindowStatus(WindowStatusEnum.LOGINING);
				String requestLogin = GlobalApplication.getInstance().getResources().getString(R.string.request_login_device);
				struct.getPlayViewItemContainer().getWindowInfoText().setText(deviceInfo.getName()+" "+requestLogin);
				struct.getPlayViewItemContainer().getWindowInfoText().requestLayout();
				
				// In IDLE or PLAY_FAIL nothing is running, so every older entry is dropped and
				// only the new login is left; for example [A, B, L] becomes [L], and get(0) below
				// is that login.
				if(mActionVector.size()>1){
					removeVector = new Vector<BaseAction>();
					for(int i=0; i<mActionVector.size()-1; i++){
						removeVector.add(mActionVector.get(i));
					}
					mActionVector.removeAll(removeVector);
				}
				BaseAction actionRequest = mActionVector.get(0);
				actionRequest.deviceLogin();
				break;
			case REQUEST_PLAYING:
			case PLAYING:
			case REQUEST_STOPING:		
				// In busy states the head and the new tail are kept and only the middle is
				// removed; for example [A, B, C, L] gives i from 1 to 2, removes B and C, and
				// leaves [A, L].
				if(mActionVector.size()>2){	
					removeVector = new Vector<BaseAction>();
					for(int i=1; i<mActionVector.size()-1; i++){
						removeVector.add(mActionVector.get(i));
					}
					mActionVector.removeAll(removeVector);
				}
				// The head is stopped only when it is playing or requesting play; in
				// REQUEST_STOPING a stop is already under way, so the login just stays queued
				// behind the head.
				if(struct.getWindowStatus() ==WindowStatusEnum.PLAYING || 
						struct.getWindowStatus() ==WindowStatusEnum.REQUEST_PLAYING){
					BaseAction actionStop = mActionVector.get(0);

					// The OSD text uses the head's device and channel, because the head is the
					// stream being stopped, not the one being logged into.
					Utility.updateOSD(struct, actionStop.getDevice(), actionStop.getChannel(),R.string.stop_play);
					actionStop.stopPlaying();
				}
				break;
			default:
				break;
		}
	}
	
	/**
     * 接口函数：开启预览<br>
     * Idle、PlayFail 状态先切换为 RequestPlay。<br>
     * RequestPlay、Playing、RequestStop 只保留队列首任务和新加的任务；<br>
     * RequestPlay 下队列只剩新任务时直接开始播放，否则先停止队列首任务；Playing 先stop。<br>
     */
    public void startLivePlay(WindowStruct struct, DeviceInfo deviceInfo,
            ChannelInfo channelInfo) {
    	// Same guard as loginDevice: no live request is queued while the window logs in or a
    	// logout is in progress.
    	if(struct.getWindowStatus() == WindowStatusEnum.LOGINING 
				|| GlobalAppManager.getInstance().getDeviceManager().isLogoutDevice()){
			return;
		}
    	GlobalAppManager.getInstance().getDeviceManager().setLastDeviceActionTime();
    	
    	struct.getPlayViewItemContainer().getProgressBar().setVisibility(View.VISIBLE);
    	
    	// IDLE and PLAY_FAIL are moved to REQUEST_PLAYING before the switch, so these windows take
    	// the REQUEST_PLAYING branch below.
    	if(struct.getWindowStatus() == WindowStatusEnum.IDLE
    			|| struct.getWindowStatus() == WindowStatusEnum.PLAY_FAIL){
    		struct.setWindowStatus(WindowStatusEnum.REQUEST_PLAYING);
    		Utility.updateOSD(struct, deviceInfo, channelInfo,R.string.request_start_realplay);

    	}
    	struct.showLiveErrorInfo(false);
    	
		struct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);
		struct.getPlayViewItemContainer().getProgressBar().setVisibility(View.VISIBLE);
    	struct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.VISIBLE);
    	
    	struct.getPlayViewItemContainer().getSurfaceView().getHolder().setFormat(PixelFormat.TRANSLUCENT);
    	
        Vector<BaseAction> mActionVector = struct.getLiveActionVector();
        // The new live action is appended to the tail; the switch then keeps only the head and
        // this tail.
        mActionVector.add(new LiveAction(this, struct, deviceInfo, channelInfo) );
        
    		Vector<BaseAction> removeVector;
    		switch(struct.getWindowStatus()){
    			case REQUEST_PLAYING:
    				
   					// For example [A, B, L] with size 3 removes B and leaves [A, L].
   					if(mActionVector.size()>2){
   						removeVector = new Vector<BaseAction>();
    					for(int i=1; i<mActionVector.size()-1; i++){
    						removeVector.add(mActionVector.get(i));
    					}
    					mActionVector.removeAll(removeVector);
   					}
   					// Size 2 means an older action is still at the head, so it is stopped first
   					// and the new action waits at index 1; size 1 means the queue held only the
   					// new action, so it starts playing at once.
   					if(mActionVector.size() == 2){
   						BaseAction actionStop= mActionVector.get(0);
   						actionStop.stopPlaying();
   					} else if(mActionVector.size() == 1){
   						BaseAction actionLive = mActionVector.get(0);
   						actionLive.startPlaying();
   					}
    				break;
    			case PLAYING:
    			case REQUEST_STOPING:
   					if(mActionVector.size()>2){
   						removeVector = new Vector<BaseAction>();
    					for(int i=1; i<mActionVector.size()-1; i++){
    						removeVector.add(mActionVector.get(i));
    					}
    					mActionVector.removeAll(removeVector);
   					}
   					// Only PLAYING stops the head; in REQUEST_STOPING a stop is already in
   					// progress, so the queue is only trimmed.
   					if(WindowStatusEnum.PLAYING == struct.getWindowStatus()){
   						BaseAction actionStop = mActionVector.get(0);
   						actionStop.stopPlaying();
   					}
    				break;
    			case PLAY_FAIL:
    			case IDLE:
    				mActionVector.clear();
    				struct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);
    				struct.getPlayViewItemContainer().getProgressBar().setVisibility(View.INVISIBLE);
    	        	struct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
    				break;
    			default:
    				break;
    		}
    }
    
    /**
     * 接口函数：停止预览。<br>
     * 1.logining, request stop, idle, play fail 状态下不做任何处理。<br>
     * 2.其他状态发起stop操作。如果正在对讲，先关闭对讲。<br>
     */
    public void stopLivePlay(WindowStruct struct) {
    	// These states have nothing running to stop (or a stop already in progress), so the call
    	// returns without showing the progress bar.
    	if(struct.getWindowStatus() == WindowStatusEnum.LOGINING 
        		|| struct.getWindowStatus() == WindowStatusEnum.REQUEST_STOPING
        		|| struct.getWindowStatus() == WindowStatusEnum.IDLE
        		|| struct.getWindowStatus() == WindowStatusEnum.PLAY_FAIL){
    		return;
    	}
    	 
    	struct.showLiveErrorInfo(false);
    	 
    	struct.getPlayViewItemContainer().getProgressBar().setVisibility(View.VISIBLE);
    	
    	// While voice talk is open, the activity's async task closes talk and stops the live view;
    	// otherwise the stop runs directly here.
    	if(struct.isVoiceTalking()){
    		mRealActivity.new CloseTwoWayTalkAndStopLivePlayTask(struct).execute(null, null, null);	
    	} else{
    		Vector<BaseAction> mActionVector = struct.getLiveActionVector();
    		Vector<BaseAction> removeVector;
    		// Every queued entry after the head is dropped, so no pending request runs after the
    		// stop; for example [A, B, C] becomes [A].
    		if(mActionVector.size() > 1){
    			removeVector = new Vector<BaseAction>();
    			for(int i=1; i<mActionVector.size(); i++){
    				removeVector.add(mActionVector.get(i));
    			}
    			mActionVector.removeAll(removeVector);
    		}
    		// This relies on the queue holding a head in these states, since get(0) on an empty
    		// Vector throws ArrayIndexOutOfBoundsException.
    		BaseAction actionStop = mActionVector.get(0);
    		
    		Utility.updateOSD(struct, actionStop.getDevice(), actionStop.getChannel(),R.string.stop_play);
    		actionStop.stopPlaying();
    	}
    }
    
    /**
     * Synchronized so completions from several windows reach the listener one at a time; a
     * listener must be set first, or the call throws NullPointerException.
     */
    public synchronized void onLiveStartFinish(WindowStruct windowStruct, 
    		DeviceInfo device, ChannelInfo channel, boolean success){
    	mPlayActionListener.onStartLiveFinish(windowStruct, device, channel, success);
    }
    
    public void setOnPlayActionListener(OnPlayActionListener listener){
    	mPlayActionListener = listener;
    }
	
	public LiveManager getLiveManager(){
		return mLiveManager;
	}
	
	public RealPlayActivity getRealPlayActivity(){
		return mRealActivity;
	}
}
