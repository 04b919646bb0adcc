/*
 * Hosts recorded-video playback and drives a PlayBackManager that owns the play windows, the
 * portrait time bar and the landscape toolbar frame. Clicks on the portrait Toolbar and on the
 * landscape control bar go to the same do*Action helpers, and only when the current window is
 * playing. Pause, resume, sound and snapshot calls run in AsyncTasks; their onPostExecute updates
 * the window text and button states on the main thread. Rotation recomputes the screen sizes kept
 * in GlobalApplication and remeasures the windows. The landscape frame hides itself after a
 * countdown in mSubCount, which the main thread and a background task both read and write.
 */
package com.ixnomex.iVMS.playback;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.channelmanager.SelectedItemInfo;
import com.ixnomex.iVMS.component.BaseActivity;
import com.ixnomex.iVMS.component.CustomScrollView;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.component.LandscapeToolbar;
import com.ixnomex.iVMS.component.Toolbar;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.exception.SDKExceptionCallBackManager;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.realplay.TouchLandscapeListener;
import com.ixnomex.iVMS.realplay.WindowStruct;
import com.ixnomex.iVMS.util.ErrorManager;
import com.ixnomex.iVMS.util.FinalInfo;
import com.ixnomex.iVMS.util.Utility;
import com.hikvision.netsdk.HCNetSDK;

import java.util.ArrayList;
import java.util.Vector;

public class PlayBackActivity extends BaseActivity {
    
    
    private static final String TAG = "PlayBackActivity";
    
    /**
     * Static, so every HandleTask of any instance of this activity runs its snapshot or sound call
     * one at a time, never two at once.
     */
    private static final Object mHandleLock = new Object();
    
    private PlayBackManager mPlayBackManager;

    /**
     * Bound to the main looper. The SDK exception listener posts here so its UI work runs on the
     * main thread, and getPlayBackHandler exposes it to other classes.
     */
    private Handler mHandler;
    
    private RelativeLayout mPlayBackContainer;
    
    /**
     * True from cancelLockScreen until onStop. It stops the keyguard being disabled twice, and it
     * stops reenableKeyguard being called when this activity never disabled it.
     */
    private boolean mIsUnLockScreen = false;
    
    private KeyguardManager.KeyguardLock mKeyguardLock;
    
    private FrameLayout mBaseContentView;
    
    private Toolbar mToolbar;
    
    /**
     * Counts half-second ticks of HideLandToolFrameTask, which ends at 16 (about 8 seconds).
     * Setting it to 0 restarts the countdown. Setting it to 16 ends the task at its next check.
     */
    private int mSubCount = 0;
    
    /**
     * Set in showLandToolTask and cleared at the end of HideLandToolFrameTask.doInBackground, so a
     * touch resets the running countdown instead of starting a second task.
     */
    private boolean mHideTaskRunning = false;

    /**
     * Jobs that HandleTask can run in the background. The two voice actions come from the sound
     * toggle and from a successful playback start.
     */
    public enum PLAYBACK_TASK_ACTION {
        PICTURE_SHOT, OPEN_PLAYBACK_VOICE, CLOSE_PLAYBACK_VOICE
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.playback_main);
        super.setTitle(R.string.playback);
        
        // Created before the SDK listener is registered below, because the listener posts to it.
        mHandler = new Handler(getMainLooper());
        
        // findViews creates mPlayBackManager, so it must run before setListeners, which reads the
        // manager's controls and toolbar.
        findViews();
        
        initToolBar();
        
        setListeners();
        
        // The listener is set on a shared singleton. Only playback exceptions are handled; the
        // teardown and toast are posted to the main-thread handler.
        SDKExceptionCallBackManager.getInstance().setCallBackListener(
                new SDKExceptionCallBackManager.SDKExceptionCallBackListener() {
                    
                    @Override
                    public void onException(int iExceptionType, int iUserID, int iHandle) {
                        if (HCNetSDK.EXCEPTION_PLAYBACK == iExceptionType) {
                            mHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    // Runs the same teardown as the lifecycle stop: removes the
                                    // playback window, closes the playback callback and re-enables
                                    // the keyguard if it was disabled here.
                                    onStop();
                                    CustomToast.makeText(getBaseContext(), R.string.playback_exception, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
    }

    
    @Override
    protected void onStart() {
        super.onStart();
        
        // Pairs with closePlayBackCallBack in onStop, so callbacks are open only while the
        // activity is started. cancelLockScreen keeps the keyguard off during playback.
        mPlayBackManager.openPlayBackCallBack();
        cancelLockScreen();
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // The playback window is removed before the callback is closed.
        mPlayBackManager.deletePlayBackWindow(false);
        
        mPlayBackManager.closePlayBackCallBack();
        
        // The keyguard is re-enabled only if cancelLockScreen disabled it, then the flag is reset
        // so the next onStart disables it again.
        if (mIsUnLockScreen) {
            mKeyguardLock.reenableKeyguard();
            mIsUnLockScreen = false;
        }
    }
    
    private void findViews() {        
        mBaseContentView = (FrameLayout) findViewById(R.id.base_content);
        mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
        mBaseContentView.setPadding(0, 0, 0, 0);
        
        // The manager is built here, before setListeners attaches listeners to its play control
        // and landscape toolbar.
        mPlayBackManager = new PlayBackManager(this);
        
        mPlayBackContainer = (RelativeLayout) findViewById(R.id.playback_view_container);
    }
    
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Stores the orientation and screen sizes in GlobalApplication first, because the branches
        // below and measureWindows read them from there.
        boolean isLandScape = isLandscape();
        
        GlobalApplication.getInstance().setIsLandScape(isLandScape);
        
        boolean isTablet = GlobalApplication.getInstance().isTablet();
        
        int titleHeight = GlobalApplication.getInstance().getTitlebarHeight();
        int controlHeight = GlobalApplication.getInstance().getControlbarHeight();
        int toolbarHeight = GlobalApplication.getInstance().getToolbarHeight();
        
        WindowManager mWindowManager = getWindowManager();
        Display display = mWindowManager.getDefaultDisplay();
        
        int screenWidth = display.getWidth();
        int appHeight = Utility.getApplicationDisplayHeight(this, isTablet, isLandScape);
        GlobalApplication.getInstance().setScreenWidth(screenWidth);
        GlobalApplication.getInstance().setAppHeight(appHeight);
        
        // Landscape goes fullscreen with no navigation bar, toolbar or time bar, and uses a
        // transparent, unpadded container so the video fills the screen.
        if (isLandScape) {
            hideMenuBar();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            
            mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
            mBaseContentView.setPadding(0, 0, 0, 0);
            
            super.setNavigationbarVisible(false);
            super.setToolbarVisible(false);
            
            mPlayBackManager.hidePortraitTimeBar();
            
            mPlayBackContainer.setBackgroundResource(android.R.color.transparent);
            mPlayBackContainer.setPadding(0, 0, 0, 0);
            mBaseContentView.requestLayout();
            
            
            // An empty Rect stores zero padding for the live area in landscape. Portrait stores
            // the padding of the view background drawable instead.
            Rect padding = new Rect();
            GlobalApplication.getInstance().setLiveRect(padding);
             
             
            
            // show land toolframe, hidden again after a delay
            showLandToolTask();
            
            // When the current window is zoomed, it is measured here and again after the container
            // height is set below.
            if(mPlayBackManager.getCurrentWindowStruct().getPlayViewItemContainer().getCustomScrollView().isZoom()){
                mPlayBackManager.measureWindows();
            }
            
        } else {
            
            // Ends any running hide countdown at its next check. Its onPostExecute then sees
            // portrait and leaves the landscape frame alone.
            mSubCount = 16;
            
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            
            mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
            mBaseContentView.setPadding(0, 0, 0, 0);

            mPlayBackContainer.setBackgroundResource(R.drawable.liveview_view_bg);
            
            mBaseContentView.requestLayout();
             
            super.setNavigationbarVisible(true);
            super.setToolbarVisible(true);
            
            mPlayBackManager.showPortraitTimeBar();
            
            // Portrait reads the padding of the same drawable just set as the container
            // background, so the stored live rect matches its border.
            Rect padding = new Rect();
            GlobalApplication.getInstance().getResources()
                    .getDrawable(R.drawable.liveview_view_bg).getPadding(padding);
            GlobalApplication.getInstance().setLiveRect(padding);
            
            // The landscape frame is hidden at once in portrait, without waiting for the
            // countdown.
            mPlayBackManager.hideLandscapeToolbarFrame();
             
            if(mPlayBackManager.getCurrentWindowStruct().getPlayViewItemContainer().getCustomScrollView().isZoom()){
                mPlayBackManager.measureWindows();
            }
            
        }

        // Liveview container scroll view  height
        int allWindowContainerHeight;
        
        // Example: if appHeight is 1000, landscape uses all 1000, while portrait with title 50,
        // toolbar 60 and control 80 gets 1000 - 50 - 60 - 80 = 810 for the windows.
        if (isLandScape) {
            allWindowContainerHeight = appHeight;
        } else {
            allWindowContainerHeight = appHeight - titleHeight - toolbarHeight
                    - controlHeight;
        }
        
        GlobalApplication.getInstance().setAllWindowContainerHeight(allWindowContainerHeight);
        
        // Runs on every configuration change, after the new container height is stored, so the
        // windows are sized to it.
        mPlayBackManager.measureWindows();
          
    }
    
    /**
     * Shows the landscape frame and starts its auto-hide countdown. If a countdown is already
     * running, it only resets it to 0, so a second task is never started.
     */
    private  void showLandToolTask(){
        if( mHideTaskRunning){
            mSubCount = 0;
        }else{
            mHideTaskRunning = true;
            mSubCount = 0;
            mPlayBackManager.showLandscapeToolbarFrame();
            // The thread pool executor is used so the long sleep loop does not hold up tasks
            // started with execute(), which share one serial queue.
            new HideLandToolFrameTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
        }
    }
    
    private class HideLandToolFrameTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            // Each pass sleeps 500 ms and counts one tick, so 16 ticks take about 8 seconds. While
            // the view is zoomed in landscape, the counter goes back to 0 and then to 1, so it
            // never reaches 16 and the frame stays shown.
            while(mSubCount < 16){
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(isLandscape() && mPlayBackManager.getCurrentWindowStruct().getPlayViewItemContainer().getCustomScrollView().isZoom()){
                    mSubCount = 0;
                }
                mSubCount++;
            }
            
            // Cleared on the background thread before onPostExecute runs, so a touch made in
            // between starts a new task.
            mHideTaskRunning = false;
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The orientation is checked again because the device may have turned to portrait
            // during the countdown. In that case the frame has already been hidden.
            boolean isLandscape = GlobalApplication.getInstance().isLandScape();
            
            if (isLandscape ) {
                mPlayBackManager.hideLandscapeToolbarFrame();
            }
        }
    
    }
    
    
    /**
     * Every button goes through one listener, which passes the item's action ID to
     * dispatchToolbarAction.
     */
    private void initToolBar(){
        mToolbar =  super.getToolbar();
        
        ArrayList<Toolbar.ItemData> mItemDataList = new ArrayList<Toolbar.ItemData>();
        mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.CAPTURE_PIC, R.drawable.liveview_capturepic_selector));
        mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.PLAY_PAUSE, R.drawable.playback_pause_selector));
        mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.SOUND, R.drawable.liveview_sound_selector));
        mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.STOP_ALL, R.drawable.liveview_stop_selector));
        mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.ENLARGE, R.drawable.liveview_enlarge_selector));
        
        mToolbar.setItemsData(mItemDataList);

        Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {
            @Override
            public void onItemClick(Toolbar.ActionImageButton button) {
                dispatchToolbarAction(button.getItemData().getActionID());
            }
        };
        
        mToolbar.setOnItemsClickListener(listener);
    }
    
    
    // status: 0 idle, 1 playing, 2 paused
    public void setPlayBackStatus(int stutas){
        
        // The play/pause button on both toolbars is selected only for status 2 (paused). Statuses
        // 0 and 1 clear it, and other values change nothing.
        switch (stutas) {
            case 0: {
                mToolbar.getActionButton(Toolbar.ACTION_ENUM.PLAY_PAUSE).setSelected(false);
                mPlayBackManager.getLandscapeToolbar().getPausePlayButton().setSelected(false);
                
            }
                break;
            case 1: {
                mToolbar.getActionButton(Toolbar.ACTION_ENUM.PLAY_PAUSE).setSelected(false);
                mPlayBackManager.getLandscapeToolbar().getPausePlayButton().setSelected(false);
            }
                break;
            case 2: {
                mToolbar.getActionButton(Toolbar.ACTION_ENUM.PLAY_PAUSE).setSelected(true);
                mPlayBackManager.getLandscapeToolbar().getPausePlayButton().setSelected(true);
            }
                break;
            default:
                break;
        }
    }
    
    /**
     * Does nothing unless the current window is playing. So before a channel is chosen, or after
     * stop, every toolbar button is ignored.
     */
    private void dispatchToolbarAction(Toolbar.ACTION_ENUM action){
        
        final WindowStruct window = mPlayBackManager.getCurrentWindowStruct();
        boolean isPlaying = mPlayBackManager.getCurrentWindowStruct().getPlayBack().isPlaying();
        
        if (isPlaying) {
            
            switch (action) {
                case CAPTURE_PIC:
                    
                    doCaptureAction();
                    break;
                case STOP_ALL: {
                    doStopPlay();
                }
                    break;
                case PLAY_PAUSE: {
                    doPauseAction(window);
                }
                    break;
                case SOUND: {
                    doSoundAction(window);
                }
                    break;
                case ENLARGE: {
                    doEnlargeAction(window);
                }

                    break;
                default:
                    break;
            }
        }
    }

    
    /**
     * Switches zoom on the current scroll view and keeps both enlarge buttons in step. Only
     * turning zoom off remeasures the windows here.
     */
    private void doEnlargeAction(WindowStruct window) {
        CustomScrollView curScrollView = window.getPlayViewItemContainer().getCustomScrollView();
        
        if (curScrollView.isZoom()) {
            curScrollView.setZoom(false);
            
            mToolbar.getActionButton(Toolbar.ACTION_ENUM.ENLARGE).setSelected(false);
            mPlayBackManager.getLandscapeToolbar().getEnlargeButton().setSelected(false);
            
            mPlayBackManager.measureWindows();
        } else {
            curScrollView.setZoom(true);
            
            mToolbar.getActionButton(Toolbar.ACTION_ENUM.ENLARGE).setSelected(true);
            mPlayBackManager.getLandscapeToolbar().getEnlargeButton().setSelected(true);
        }
    }

    /**
     * The sound flag is flipped before the task starts, so OPEN_PLAYBACK_VOICE sees it on. The
     * buttons change at once, and the SDK call runs in the background.
     */
    private void doSoundAction(WindowStruct window) {
        if (window.getPlayBack().isPlayBackSoundOn()) {
            window.getPlayBack().setPlayBackSoundOn(false);
            
            mToolbar.getActionButton(Toolbar.ACTION_ENUM.SOUND).setSelected(false);
            
            mPlayBackManager.getLandscapeToolbar().getSoundButton().setSelected(false);
            
            new HandleTask(PLAYBACK_TASK_ACTION.CLOSE_PLAYBACK_VOICE, window).execute(null, null,
                    null);
            
        } else {
            window.getPlayBack().setPlayBackSoundOn(true);
            
            mToolbar.getActionButton(Toolbar.ACTION_ENUM.SOUND).setSelected(true);
            mPlayBackManager.getLandscapeToolbar().getSoundButton().setSelected(true);
            
            new HandleTask(PLAYBACK_TASK_ACTION.OPEN_PLAYBACK_VOICE, window).execute(null, null,
                    null);
        }
    }

    /**
     * The snapshot is requested only when external storage is available and its free space is at
     * least FinalInfo.SDCARD_MINIMUM_CAPACITY. Otherwise a toast explains why.
     */
    private void doCaptureAction() {
        if (Utility.isSDCardViable()) {
            long curRemainSize = Utility.getSDCardRemainSize();

            if (curRemainSize < FinalInfo.SDCARD_MINIMUM_CAPACITY) {
                CustomToast.makeText(PlayBackActivity.this.getApplicationContext(),
                        R.string.live_sdcard_no_enough_capacity, Toast.LENGTH_SHORT).show();
            } else {
                mPlayBackManager.requestShotPicture();
            }

        } else {
            CustomToast.makeText(PlayBackActivity.this.getApplicationContext(),
                    R.string.no_external_storagy, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Status 2 (paused) resumes and status 1 (playing) pauses. Any other status is ignored.
     */
    private void doPauseAction(WindowStruct window){
        if (2 == window.getPlayBack().getPlayBackStatus()) {
            ResumePlayTask resumeTask = new ResumePlayTask();
            resumeTask.execute();
            
            
        } else if (1 == window.getPlayBack().getPlayBackStatus()) {
                             
            PausePlayTask pauseTask = new PausePlayTask();
            pauseTask.execute();
            
            
      }
    }
    /**
     * Pauses the current window in the background and returns 0, or the last SDK error code if the
     * pause fails.
     */
    private class PausePlayTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The error is read right after the failed call, so it belongs to this pause.
            if (!mPlayBackManager.getCurrentWindowStruct().getPlayBack().pause()) {
                return ErrorManager.getInstace().getLastError();
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer err) {
            Vector<PlayBackBaseAction> vector  = mPlayBackManager.getCurrentWindowStruct().getPlayBackActionVector();
            
            // With no playback action in the window, neither the text nor the button state is
            // changed.
            if(vector.size() > 0){
                
                // The first action's device and channel build the window caption. A pause adds a
                // paused label, and a failure adds the error text in brackets.
                DeviceInfo device = vector.get(0).getDevice();
                ChannelInfo channel = vector.get(0).getChannel();
                
                String info = Utility.playBackText(device, channel);
                
                if (err != 0) {
                    mPlayBackManager.getCurrentWindowStruct().getPlayViewItemContainer()
                            .getWindowInfoText()
                            .setText(info + " " + "(" + ErrorManager.getErrorString(err) + ")");
                } else {
                    
                    String pause = GlobalApplication.getInstance().getResources().getString(R.string.playback_pauseing);
                    mPlayBackManager.getCurrentWindowStruct().getPlayViewItemContainer()
                    .getWindowInfoText()
                    .setText(info + " " + pause );
                    
                    // The button is shown as paused only when the pause succeeded.
                    setPlayBackStatus(2);
                }
            }
            
        }
    }

    /**
     * Mirrors PausePlayTask: it resumes in the background and returns 0 or the last error code.
     */
    private class ResumePlayTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... params) {

            if (!mPlayBackManager.getCurrentWindowStruct().getPlayBack().resume()) {
                return ErrorManager.getInstace().getLastError();
            }
            
            return 0;
        }

        @Override
        protected void onPostExecute(Integer err) {
            Vector<PlayBackBaseAction> vector  = mPlayBackManager.getCurrentWindowStruct().getPlayBackActionVector();
            
            if(vector.size() > 0){
                DeviceInfo device = vector.get(0).getDevice();
                ChannelInfo channel = vector.get(0).getChannel();
                
                String info = Utility.playBackText(device, channel);
            
            if (err != 0) {
                mPlayBackManager.getCurrentWindowStruct().getPlayViewItemContainer()
                        .getWindowInfoText()
                        .setText(info + " " + "(" + ErrorManager.getErrorString(err) + ")");
            } else {
                
                // On success the caption goes back to the plain device and channel text, and the
                // buttons return to the playing state.
                mPlayBackManager.getCurrentWindowStruct().getPlayViewItemContainer()
                .getWindowInfoText()
                .setText(info);
                
               setPlayBackStatus(1);
              
            }
            }

        }
    }
    
    private void doStopPlay() {
        // Passes true, where onStop and the screen-off handler pass false.
        mPlayBackManager.deletePlayBackWindow(true);
    }

    private void setListeners() {

        // The right title button opens the channel picker. Its result comes back in
        // onActivityResult with request code 1.
        getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoChannel();
            }
        });

        mPlayBackManager.getPlayBackControl().setOnPlayActionListener(new PlayBackControl.OnPlayActionListener() {
            
            @Override
            public void onStopPlayBackFinish(final WindowStruct window, DeviceInfo device,
                    ChannelInfo channel, boolean isSuccess) {
                // The buttons are reset to idle only after a stop that succeeded.
                if (isSuccess) {
                    
                    setPlayBackStatus(0);
                }
            }
            
            @Override
            public void onStartPlayBackFinish(final WindowStruct window, DeviceInfo device,
                    ChannelInfo channel, boolean isSuccess, boolean isNeedSearchFile) {
                // The manager handles the result first. On success, sound is requested and both
                // sound buttons are selected. The voice task opens sound only while the window is
                // playing and its sound flag is on.
                mPlayBackManager.startPlayBackFinish(window, device, channel, isSuccess,
                        isNeedSearchFile);
                if (isSuccess) {
                    new HandleTask(PLAYBACK_TASK_ACTION.OPEN_PLAYBACK_VOICE, window).execute(null,
                            null, null);
                    
                    mToolbar.getActionButton(Toolbar.ACTION_ENUM.SOUND).setSelected(true);
                    mPlayBackManager.getLandscapeToolbar().getSoundButton().setSelected(true);
                    
                    // A zoomed window is measured again once playback has started in it.
                    if(window.getPlayViewItemContainer().getCustomScrollView().isZoom()){
                        mPlayBackManager.measureWindows();
                    }
                }
            }
        });

        // In landscape, every touch on a play window shows the frame again or restarts its
        // countdown.
        TouchLandscapeListener touchLandscapeListener = new TouchLandscapeListener() {

            @Override
            public void onTouchLandscape() {
                boolean isLandscape = GlobalApplication.getInstance().isLandScape();

                 if (isLandscape) {
                     
                     showLandToolTask();
                }
            }
        };
        mPlayBackManager.setLandscapeTouchListener(touchLandscapeListener);

        // Works like dispatchToolbarAction, but by button view ID, and is also gated on the
        // current window playing.
        mPlayBackManager.getLandscapeToolbar().setOnLandControlbarListener(
                new LandscapeToolbar.LandControlbarClickListener() {

                    @Override
                    public void landControlbarClick(View bt) {

                        final WindowStruct window = mPlayBackManager.getCurrentWindowStruct();

                        boolean isPlaying = mPlayBackManager.getCurrentWindowStruct()
                                .getPlayBack().isPlaying();

                        if (isPlaying) {
                            switch (bt.getId()) {
                                case R.id.playback_landscape_pause_play_button:
                                    
                                    doPauseAction(window);
                                    break;
                                case R.id.playback_landscape_capture_button: {
                                    doCaptureAction();
                                }
                                    break;
                                case R.id.playback_landscape_delete_all_button: {
                                    doStopPlay();
                                }
                                    break;
                                case R.id.playback_landscape_sound_button: {
                                    doSoundAction(window);
                                }
                                    break;
                                case R.id.playback_landscape_enlarge_button: {
                                    doEnlargeAction(window);
                                }

                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 1 matches gotoChannel. The selection is read from GlobalAppManager
            // rather than the result intent, and a null selection starts nothing.
            case 1:
                if (RESULT_OK == resultCode) {
                    SelectedItemInfo selected = GlobalAppManager.getInstance()
                            .getPlayBackSelectedItem();
                    if (selected != null) {
                        mPlayBackManager.startUnitPlayBack(selected, true);
                        
                        // The window is marked as having a channel only after the playback start
                        // has been requested.
                        mPlayBackManager.getCurrentWindowStruct().getPlayViewItemContainer()
                        .setHaveLiveChannel(true);
                    }
                }
            
                break;

            default:
                break;
        }
    }
    
    private void gotoChannel() {
        Intent intent = new Intent();
        intent.setClass(this, PlayBackChannelActivity.class);
        startActivityForResult(intent, 1);
    }
    
    /**
     * Disables the keyguard once per start and allows the screen to follow the sensor orientation.
     * The flag stops repeated onStart calls from creating a second lock.
     */
    private void cancelLockScreen() {
        if (!mIsUnLockScreen) {
            KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            mKeyguardLock = mKeyguardManager
                    .newKeyguardLock("PlayBackActivity");
            mKeyguardLock.disableKeyguard();

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

            mIsUnLockScreen = true;
        }
    }
    /**
     * Runs one snapshot or voice action on a window in the background. The window is given at
     * construction, so the job acts on that window even if the current window changes later.
     */
    public class HandleTask extends AsyncTask<Object, Object, Object> {
        private PLAYBACK_TASK_ACTION action;

        private WindowStruct mWindow;

        public HandleTask(PLAYBACK_TASK_ACTION taskAction, WindowStruct window) {
            action = taskAction;
            mWindow = window;
        }

        @Override
        protected Object doInBackground(Object... params) {

            synchronized (mHandleLock) {
                switch (action) {
                    case PICTURE_SHOT: {
                        // The still-shot flag is cleared whatever the result. Only a result of 1
                        // returns true; every other result returns null.
                        int result = mPlayBackManager.requestPicShot(mWindow);
                        mPlayBackManager.setStillShotPicture(false);
                        
                        if (1 == result) {
                            return true;
                        }
                    }
                        break;
                    case OPEN_PLAYBACK_VOICE:

                        // Sound opens only when the window is still playing and its flag is still
                        // on. A toggle off or a stop before the task runs stops it from opening.
                        if (mWindow.getPlayBack().isPlaying()
                                && mWindow.getPlayBack().isPlayBackSoundOn()) {
                            mWindow.getPlayBack().openSound();
                        }
                        break;
                    case CLOSE_PLAYBACK_VOICE:
                        mWindow.getPlayBack().stopSound();
                        break;
                    default:
                        break;
                }
            }
            

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Only PICTURE_SHOT has follow-up UI. Boolean.TRUE.equals treats a null result as no
            // success, so the capture frame is shown only after a shot that succeeded.
            switch (action) {
                case PICTURE_SHOT: {
                    if(Boolean.TRUE.equals(result)){
                        mPlayBackManager.showCapturePicToastFrame();
                    }
                }
                    break;

                default:
                    break;
            }

            Boolean b=  (Boolean)result;

        }
    }

    /**
     * Returns the main-looper handler created in onCreate.
     */
    public Handler getPlayBackHandler() {
        return mHandler;
    }
    
    
    @Override
    protected void onReceiveScreenBroadcastStatus(Context context, Intent intent) {
        if(Intent.ACTION_SCREEN_ON.equals(intent.getAction())){
            
        }else if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())){
            
            // When the screen turns off while the activity is not stopped, the playback window is
            // removed. Screen-on needs no action.
            if(!isActivityStop()){
                
                mPlayBackManager.deletePlayBackWindow(false);
            }
            
        }
    }
    
   
    
    public PlayBackManager getPlayBackManager(){
        return mPlayBackManager;
    }
}
