/*
 * Runs one live-view session for a window: startPlaying launches a background task that starts the
 * stream, and stopPlaying launches one that stops it and then dispatches the next queued action.
 * The two tasks coordinate through two flags. The stop flag, set by stopPlaying, makes the start
 * task skip playback and its result UI. The finished-start flag, set at the end of the start task,
 * lets the stop task go ahead. Failures are kept in mLastErrorCode and shown as text in the
 * window.
 */
package com.ixnomex.iVMS.realplay;

import android.os.AsyncTask;
import android.view.Surface;
import android.view.View;

import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.DeviceManager;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.info.InfoManager;
import com.ixnomex.iVMS.util.Utility;
import com.hikvision.netsdk.HCNetSDK;

import java.util.Vector;

public class LiveAction extends BaseAction {
    String TAG = "LiveAction";
    /**
     * Set to true by stopPlaying; once it is set, a second stopPlaying does nothing and the start
     * task skips its work.
     */
    private boolean mIsShouldFinishedAction = false;
    /**
     * Set only at the end of the start task's onPostExecute, whatever the result; the stop task
     * waits on it.
     */
    private boolean mIsFinishStart = false;
    /**
     * Stays -1 until the start task records an SDK or InfoManager error; onPostExecute reads it to
     * build the error text.
     */
    private int mLastErrorCode = -1;
    
    public LiveAction(PlayControl playControl, WindowStruct windowStruct, DeviceInfo deviceInfo, ChannelInfo channelInfo) {
        super(playControl, windowStruct, deviceInfo, channelInfo);
    }
    
    @Override
    public void deviceLogin() {
        
    }
    
    @Override
    public void startPlaying() {
       
        // The window is marked PLAYING before the background start runs; the refresh icon
        // reappears only if the start fails.
        mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAYING);
        
        mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.GONE);
        mDeviceInfo.refreshLastActionTime();
        new LiveStartTask().execute(null, null, null);
    }

    @Override
    public void stopPlaying() {
        // Only the first call sets the flag, marks the window REQUEST_STOPING and launches the
        // stop task, so later calls have no effect.
        if (!isShouldFinishedAction() ) {
            setShouldFinishedAction(true);
            mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.REQUEST_STOPING);
            mDeviceInfo.refreshLastActionTime();
            new LiveStopTask().execute(null, null, null);
        }
        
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
    
    
    private class LiveStopTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... arg0) {
            
            // wait for the start task to finish before stopping
            for (int i = 0; i < 500; i++) {
                // Checked every 50 ms for up to 500 rounds, about 25 s. Once start has finished,
                // play is stopped only if it is actually running, and the loop exits either way.
                // If start never finishes in that time, stopPlay is not called, but onPostExecute
                // still resets the window.
                if (isFinishedStart()) {
                    if (mWindowStruct.getRealPlay().isPlaying()) {
                        mWindowStruct.getRealPlay().stopPlay();
                        // The channel is looked up again through DeviceManager and may be null, in
                        // which case only the player is stopped.
                        ChannelInfo tempChannelInfo = DeviceManager.getCurrentChannel(mChannelInfo);
                        if (tempChannelInfo != null) {
                            tempChannelInfo.setPlaying(false);
                        }
                    }break;
                }
                

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
             updateStopUI();
        }
    }

    private void updateStopUI() {
        Vector<BaseAction> actionQueue = mWindowStruct.getLiveActionVector();
        
        
        // keep only the latest queued action
        if (actionQueue.size() > 1) {
        // Trims the window's queue to the newest action: [A, B, C] becomes [C], which is then
        // dispatched. A queue of exactly one is cleared, so nothing follows.
        Vector<BaseAction> deleteActionQueue = new Vector<BaseAction>();
        for (int i = 0; i < actionQueue.size() - 1; i++) {
            BaseAction baseAction = actionQueue.get(i);
            
            deleteActionQueue.add(baseAction);
        }  
        actionQueue.removeAll(deleteActionQueue);
        }
        else if (actionQueue.size() == 1) {
            actionQueue.clear();
        }

        // The window goes IDLE and its text and refresh icon are cleared before any next action,
        // so a follow-up login or play starts from a reset window.
        mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE);

        mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(" ");
        mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);

        if (actionQueue.size() > 0) {
            // The remaining action is taken and the queue emptied before dispatch. A LoginAction
            // leads to a device login, a LiveAction leads to a new live play, and any other type
            // is dropped.
            BaseAction nextAction = actionQueue.get(0);
            actionQueue.clear();
            if (nextAction instanceof LoginAction) {
                mPlayControl.loginDevice(mWindowStruct, nextAction.getDevice(), nextAction.getChannel());
            } else if (nextAction instanceof LiveAction) {
                mPlayControl.startLivePlay(mWindowStruct, nextAction.getDevice(), nextAction.getChannel());
            }
        } else {
            mWindowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
            mWindowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.INVISIBLE);

            // The screen-on flag is released only when no other window is still playing live.
            if (!mPlayControl.getLiveManager().isHaveWindowLivePlaying()) {
                mPlayControl.getRealPlayActivity().cancleKeepScreenOn();
            }
        }
    }
    
    private class LiveStartTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... arg0) {
            Boolean result = false;
            int userID = mDeviceInfo.getUserID();
            // A negative user ID means the device is not logged in, so the task fails at once
            // without touching the surface.
            if (userID < 0) {
                mLastErrorCode = InfoManager.ERROR_DEVICE_NOT_LOGIN;
                return false;
            }
            Surface sur = mWindowStruct.getPlayViewItemContainer().getSurfaceView().getHolder().getSurface();
            ChannelInfo tempChannelInfo = DeviceManager.getCurrentChannel(mChannelInfo);
            // mChannelInfo is replaced by the channel DeviceManager currently holds, so later
            // reads here and in onPostExecute use that object.
            mChannelInfo = tempChannelInfo;
            
            // An invalid surface gets one 800 ms grace period; if it is still invalid after that,
            // the start fails with ERROR_SURFACE_INVALID.
            if (!sur.isValid()) {
                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    
                } 
                
                if (!sur.isValid()) {
                    mLastErrorCode = InfoManager.ERROR_SURFACE_INVALID;
                    return false;
                }
            }
            
            // If stop was requested before this point, nothing is started and the task returns
            // false.
            if (!isShouldFinishedAction()) {
                
                mWindowStruct.getRealPlay().setLiveSoundOn(true);
                
                tempChannelInfo.getAbility();
                int streamtype = tempChannelInfo.getStreamType();
                
                result = mWindowStruct.getRealPlay().startPlay(userID, tempChannelInfo.getChannelType(),
                        tempChannelInfo.getChannelNo(), streamtype,
                        mWindowStruct.getPlayViewItemContainer().getSurfaceView());
                
                if (!result) {
                    mLastErrorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                }
                
                // sub stream failed with one of these errors: fall back to the main stream
                boolean streamEx = !result && streamtype == 1 ? true : false;
                // The fallback runs only when stream type 1 failed with one of these SDK error
                // codes; any other code or stream type keeps the failure.
                streamEx = streamEx && (mLastErrorCode == 23
                        || mLastErrorCode == 29
                        || mLastErrorCode == 404
                        || mLastErrorCode == 410
                        || mLastErrorCode == 416
                        || mLastErrorCode == 91);
                
                if (streamEx) {
                    // Before the retry, the sub stream is marked unsupported and the channel's
                    // stream type is set to 0 on the channel object itself.
                    tempChannelInfo.getStreamConfig().setNotSupportSubStream();
                    tempChannelInfo.getAbility();
                    streamtype = 0;
                    tempChannelInfo.setStreamType(streamtype);
                    result = mWindowStruct.getRealPlay().startPlay(userID,
                            tempChannelInfo.getChannelType(), tempChannelInfo.getChannelNo(),
                            streamtype, mWindowStruct.getPlayViewItemContainer().getSurfaceView());
                    if (!result) {
                        mLastErrorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                    }
                }
                
                // Waits for the player to report that its start action has finished, polling every
                // 100 ms for up to 200 rounds, about 20 s. If the start reported success but is
                // not playing, or the wait reaches round 199, the player is stopped and the start
                // fails with ERROR_PLAYSDK_START_LIVE_FAIL.
                for (int i = 0; i < 200; i++) {
                    if (mWindowStruct.getRealPlay().isRealPlayActionFinish()) {
                        if (result && !mWindowStruct.getRealPlay().isPlaying()) {
                            mWindowStruct.getRealPlay().stopPlay();
                            mLastErrorCode = InfoManager.ERROR_PLAYSDK_START_LIVE_FAIL;
                            result = false;
                        }
                        break;
                    } else if (199 == i) {
                        mWindowStruct.getRealPlay().stopPlay();
                        mLastErrorCode = InfoManager.ERROR_PLAYSDK_START_LIVE_FAIL;
                        result = false;
                    } else {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                
                // Only a start that survives the wait marks the channel as playing.
                if (result) {
                    tempChannelInfo.setPlaying(true);
                }
            }
            
            return result;
        }
        
        @Override
        protected void onPostExecute(Object object) {
            mWindowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.INVISIBLE);
            ChannelInfo tempChannelInfo = DeviceManager.getCurrentChannel(mChannelInfo);
            
            boolean result = (Boolean)object;
            // When stop was requested, neither the result text nor onLiveStartFinish runs, and the
            // stop task resets the window instead.
            if (!isShouldFinishedAction()) {
                if (result) {
                    String liveStatusInfo = Utility.updateQualityText(mDeviceInfo, tempChannelInfo);
                    mWindowStruct.getPlayViewItemContainer().getWindowInfoText()
                            .setText(liveStatusInfo);
                    mWindowStruct.getPlayViewItemContainer().getWindowInfoText().requestLayout();
                    mPlayControl.getRealPlayActivity().keepScreenOn();
                } else {
                    
                    mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAY_FAIL);
                  
                    String errorInfo = GlobalApplication.getInstance().getInfoManager()
                            .getErrorStringByID(mLastErrorCode);
                    
                    // The failure text is the device name, a dash, the channel name and the error
                    // in brackets; device X and channel Y give X-Y [error text].
                    String liveStatusInfo = new StringBuilder(String.valueOf(mDeviceInfo.getName())).append("-")
                            .append(mChannelInfo.getName()).append(" [")
                            .append(errorInfo).append("]").toString();

                    mWindowStruct.getPlayViewItemContainer().getWindowInfoText()
                            .setText(liveStatusInfo);
                    
                    mWindowStruct.getPlayViewItemContainer().getRefreshImageView()
                            .setVisibility(View.VISIBLE);
                }
                
                mPlayControl.onLiveStartFinish(mWindowStruct, mDeviceInfo, tempChannelInfo, result);
            }
            
            // Set last and on every path, so a waiting LiveStopTask can proceed; until then the
            // stop task keeps polling.
            setFinishedStart(true);
        }
    }
}
