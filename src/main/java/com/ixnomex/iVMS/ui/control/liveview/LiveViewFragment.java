/*
 * Runs the live-view screen. A ToolbarManager is built first, and a WindowManager plus a set of
 * feature controllers (PTZ, fisheye, image quality, digital zoom, voice talk, alarm output and
 * others) are all built on it. setupListeners wires them so that opening one of the PTZ, fisheye,
 * quality or digital-zoom panels closes whichever of the others is showing and locks the normal
 * toolbar controls. The selected window is the shared focus: setWindowSelected rebinds every
 * controller to it, and channel picks return through onActivityResult to open in it. Lifecycle
 * flags (resumeOnStart, autoRestore, pendingRestore, isPlaybackMode) decide what onStart plays,
 * and loadContent stops every window before shutting the application down.
 */
package com.ixnomex.iVMS.ui.control.liveview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.business.device.intercom.IntercomManager;
import com.ixnomex.iVMS.business.player.display.PreviewManager;
import com.ixnomex.iVMS.business.quality.setting.QualitySettingManager;
import com.ixnomex.iVMS.common.AppLog;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.data.memory.MemoryChannelStore;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.entity.MemoryChannel;
import com.ixnomex.iVMS.ui.component.MyFrameLayout;
import com.ixnomex.iVMS.ui.component.Toolbar;
import com.ixnomex.iVMS.ui.component.WindowGroup;
import com.ixnomex.iVMS.ui.control.channel.ChannelListActivity;
import com.ixnomex.iVMS.ui.control.common.ScreenHelper;
import com.ixnomex.iVMS.ui.control.common.ViewHelper;
import com.ixnomex.iVMS.ui.control.liveview.alarmOutput.AlarmOutputController;
import com.ixnomex.iVMS.ui.control.liveview.quality.ChannelCompress;
import com.ixnomex.iVMS.ui.control.liveview.quality.QualityController;
import com.ixnomex.iVMS.ui.control.liveview.voicetalk.VoiceTalkController;
import com.ixnomex.iVMS.ui.control.main.BaseFragment;
import com.ixnomex.iVMS.util.ErrorManager;
import com.mobile.streamconfig.StreamPara;

import java.util.ArrayList;

/**
 * Holds the one WindowManager and the controllers, and keeps each controller bound to whichever
 * window is currently selected.
 */
public class LiveViewFragment extends BaseFragment {

    /**
     * Created in onViewCreated and used to run work later on the UI thread: full-screen relayout
     * after a size change, intercom error handling, and window reopening after a quality change.
     */
    private Handler handler;

    /**
     * Owns the live windows, their paging, the selected window and per-window playback, and lays
     * itself out into the normal or full-screen container chosen in applyDisplayLayout.
     */
    private WindowManager windowManager;

    /**
     * Shared by every controller and by the WindowManager; it also supplies both toolbars, the
     * containers, titles and the grid size used for page math.
     */
    private ToolbarManager toolbarManager;

    /**
     * Each of these controllers is built on the same toolbarManager and is rebound to the selected
     * window in setWindowSelected.
     */
    private PtzTargetController ptzTargetController;
    private SelectionController selectionController;
    private PlaybackController playbackController;
    private StopAllController stopAllController;
    private PtzController ptzController;
    private QualityController qualityController;

    /**
     * Rebound with the selected window; its dialog state keeps pauseRefresh from running, and
     * refreshOutputs is called when its request returns.
     */
    private AlarmOutputController alarmOutputController;

    /**
     * Starts talk from the voice-talk-type result and is stopped on window change, on intercom
     * error, or when that result comes back empty.
     */
    private VoiceTalkController voiceTalkController;

    /**
     * While showing, applyDisplayLayout resets the selected window's display region and
     * applyModeState keeps its title and locked toolbar.
     */
    private DigitalZoomController digitalZoomController;

    /**
     * When another panel opens it can hand its view state over before closing, and applyModeState
     * re-applies its stored layout after a relayout.
     */
    private FisheyeController fisheyeController;

    /**
     * Registered in setupListeners and unregistered in both onDestroyView and loadContent.
     */
    private ScreenReceiver screenStateReceiver;

    /**
     * Installed on the IntercomManager singleton; its callback hops to the UI thread through
     * handler before touching views.
     */
    private IntercomManager.OnIntercomErrorListener intercomListener;

    /**
     * Kept in a field so the same listener instance is handed to windowManager.
     */
    private WindowManager.OnWindowChangeListener windowListener;

    private RelativeLayout rootLayout;

    /**
     * When true, enablePlayback(true) plays nothing, loadContent clears the channel store, and a
     * picked channel replaces the whole store instead of being added to it.
     */
    private boolean isPlaybackMode = false;

    /**
     * True after onViewCreated, so the first onStart goes through startFirstWindow and then clears
     * it; later starts take the restore paths instead.
     */
    private boolean resumeOnStart = true;

    /**
     * Gates every automatic start: the first page in startFirstWindow, both restore paths in
     * onStart, and resuming on screen-on.
     */
    private boolean autoRestore = true;

    /**
     * Set from outside; the next onStart (not the first) consumes it once to clear the stop-all
     * state and replay page 0.
     */
    private boolean pendingRestore = false;

    private LiveViewFragment self = null;


    //####################################
    //# Fragment
    //####################################

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unspecified orientation lets the device rotate; each rotation reaches
        // onConfigurationChanged, which redoes the layout.
        super.setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setCurrentFragment(BaseFragment.FRAGMENT_LIVE_VIEW);
        registerTouchListener();

        // Not attached here; the fragment framework attaches the returned view to the container.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.liveview_fragment, container, false);
        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        handler = new Handler();

        // toolbarManager must exist first because the window manager and every controller take it
        // in their constructors.
        toolbarManager = new ToolbarManager(this);
        windowManager = new WindowManager(toolbarManager);
        ptzTargetController = new PtzTargetController(toolbarManager);
        selectionController = new SelectionController(toolbarManager);
        playbackController = new PlaybackController(toolbarManager);
        stopAllController = new StopAllController(toolbarManager);
        ptzController = new PtzController(toolbarManager);
        qualityController = new QualityController(toolbarManager);
        alarmOutputController = new AlarmOutputController(toolbarManager);
        voiceTalkController = new VoiceTalkController(toolbarManager);
        digitalZoomController = new DigitalZoomController(toolbarManager);
        fisheyeController = new FisheyeController(toolbarManager);

        // Listeners go in only after every controller exists, since the anonymous listeners call
        // into all of them; this also registers the screen receiver.
        setupListeners();
        // true so the bottom tab bar is shown or hidden to match the current full-screen state.
        applyDisplayLayout(true);

        // Makes the next onStart take the first-start branch.
        setResumeOnStart(true);

        // Must run after the controllers are built: it colours the initially selected window and
        // binds every controller to it.
        setWindowSelected(true, windowManager.getSelectedWindow());

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        // Three cases: the first start plays via startFirstWindow; a later start with a pending
        // restore clears stop-all and plays page 0; any other later start calls
        // enablePlayback(true). With autoRestore false, only the first-start branch runs, and
        // startFirstWindow then plays nothing.
        if (isResumeOnStart()) {
            startFirstWindow();
            setResumeOnStart(false);
        } else if (autoRestore) {
            if (pendingRestore) {
                // Same steps as onResumeAll: clear the stop-all highlight on both toolbars, clear
                // the controller flag, rebuild the pages and play the first.
                toolbarManager.getMainToolbar().setActionSelected(Toolbar.Action.STOP_ALL, false);
                toolbarManager.getFullScreenToolbar().setActionSelected(Toolbar.Action.STOP_ALL, false);
                stopAllController.setStopped(false);
                toolbarManager.updatePages(windowManager.layoutWindows(isPlaybackMode));
                windowManager.playPage(0);

                // Cleared so the restore happens only once per request.
                pendingRestore = false;
            } else {
                enablePlayback(true);
            }
        }

        // Null-checked because it is only assigned once onViewCreated has run.
        if (qualityController != null) {
            qualityController.resume();
        }
        disableKeyguard();
        // The wake lock is held while the fragment is started and released again in onStop.
        acquireWakeLock();

        super.onStart();
    }

    @Override
    public void onStop() {
        // Every window stops whenever the fragment stops; onStart starts them again.
        enablePlayback(false);
        releaseWakeLock();

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        CustomApplication.getInstance().getReceiverManager().unregister(screenStateReceiver);
        super.onDestroyView();
    }

    @Override
    public void loadContent() {
        // Requests every window to stop first so the polling below can see isAllStopped turn true.
        windowManager.stopAll();

        new AsyncTask<Object, Object, Object>() {

            private boolean done = false;

            @Override
            protected Object doInBackground(Object... params) {
                // Up to 60 polls 200 ms apart, so about 12 seconds of waiting before shutdown
                // proceeds regardless.
                int countDown = 0;

                // In playback mode the in-memory channel store is emptied before the application
                // shuts down.
                if (isPlaybackMode) {
                    MemoryChannelStore.getInstance().clear();
                }

                //等待关闭，超时后直接结束，不等待了
                boolean closing = false;
                while (!closing && countDown < 60) {
                    countDown++;
                    closing = windowManager.isAllStopped();
                    if (!closing) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The shutdown runs on its own thread while this background task polls done every
                // 200 ms, so onPostExecute fires only after shutdown has returned.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CustomApplication.getInstance().shutdown();
                        done = true;
                    }
                }).start();

                while (!done) {
                    SystemClock.sleep(200);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Runs on the UI thread once the background work finishes, and closes the app
                // through the root activity.
                getRootActivity().exitApp();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Unregistered at once, without waiting for the shutdown task.
        CustomApplication.getInstance().getReceiverManager().unregister(screenStateReceiver);
    }

    //####################################
    //# Init
    //####################################

    private void startFirstWindow() {
        // Plays only when the store has at least one channel and automatic restore is on;
        // otherwise the windows stay idle.
        if (MemoryChannelStore.getInstance().getChannelCount() > 0 && autoRestore) {
            windowManager.playPage(0);
        }
    }

    /**
     * Re-applies whichever panel is showing after the layout has been rebuilt, checking PTZ, then
     * fisheye, then quality, then digital zoom. Only the first match is handled, and only the
     * no-panel case re-enables the toolbar controls and shows the live-view title.
     */
    private void applyModeState() {
        if (ptzController.isShowing()) {
            // 1、ptz
            ptzController.setPanelShown(true);
            // Each value read back from the controller is written again through its setter, so the
            // rebuilt panel views show the stored position and pressed buttons.
            ptzController.setPanelPosition(ptzController.getPanelPosition());

            boolean zoomIn = ptzController.isZoomInPressed();
            boolean zoomOut = ptzController.isZoomOutPressed();
            boolean focusIn = ptzController.isFocusInPressed();
            boolean focusOut = ptzController.isFocusOutPressed();
            ptzController.setZoomInPressed(zoomIn);
            ptzController.setZoomOutPressed(zoomOut);
            ptzController.setFocusInPressed(focusIn);
            ptzController.setFocusOutPressed(focusOut);

            // With no zoom or focus button held, the PTZ control is reset.
            if (!zoomIn && !zoomOut && !focusIn && !focusOut) {
                ptzController.resetControl();
            }
            qualityController.close();
            toolbarManager.setControlsEnabled(false);
            // 2、鱼眼
            fisheyeController.setPanelShown(false);
            setToolbarTitle(false, R.string.kPtzControl);
        } else if (fisheyeController.isShowing()) {

            // 1、鱼眼
            fisheyeController.setPanelShown(true);
            // The same read-then-set pattern restores expand state, layout mode, position and
            // scale on the rebuilt fisheye panel.
            fisheyeController.setViewState(fisheyeController.getExpandState());
            fisheyeController.setLayoutMode(fisheyeController.getLayoutMode());
            fisheyeController.setPosition(fisheyeController.getPosition());
            fisheyeController.setScale(fisheyeController.getScale());

            // 2、画质
            qualityController.close();
            ptzController.setPanelShown(false);
            toolbarManager.setControlsEnabled(false);

            setToolbarTitle(false, R.string.kFishEypeExpansion);
        } else if (qualityController.isShowing()) {
            qualityController.refresh();
            ptzController.setPanelShown(false);
            fisheyeController.setPanelShown(false);
            toolbarManager.setControlsEnabled(false);
            setToolbarTitle(false, R.string.kImageQuality);
        } else if (digitalZoomController.isShowing()) {
            qualityController.close();
            ptzController.setPanelShown(false);
            toolbarManager.setControlsEnabled(false);
            fisheyeController.setPanelShown(false);
            setToolbarTitle(false, R.string.kDigitalZooming);
        } else {
            ptzController.setPanelShown(false);
            qualityController.close();
            toolbarManager.setControlsEnabled(true);
            fisheyeController.setPanelShown(false);
            setToolbarTitle(true, R.string.kLiveView);
        }
    }

    private void handleScreenEvent(Intent intent) {
        // Screen-on resumes playback only when autoRestore is set; screen-off always stops every
        // window.
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            AppLog.info("LiveViewFragment", "ACTION_SCREEN_ON");
            if (autoRestore) {
                enablePlayback(true);
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            AppLog.info("LiveViewFragment", "ACTION_SCREEN_OFF");
            enablePlayback(false);
        }
    }

    /**
     * With a null argument the selected window is used, its recording is stopped first, and the
     * quality panel is refreshed afterwards. With a given window, neither the recording stop nor
     * the refresh happens.
     */
    private void switchToWindow(LiveWindow refreshWindow) {
        // without a given window the selected one is reopened
        LiveWindow window = refreshWindow;
        if (window == null) {
            window = windowManager.getSelectedWindow();
            if (window.getChannelInfo().isRecording()) {
                toolbarManager.stopRecord(window);
            }
        }

        windowManager.openChannel(window, null, true);
        if (refreshWindow == null) {
            qualityController.refresh();
        }
    }

    private void applyDisplayLayout(boolean needUpdateToolbar) {

        // Read once here and used both for choosing the container and for the bottom tab bar
        // below.
        boolean isFullScreen = CustomApplication.getInstance().getScreenConfig().isFullScreen();

        // 1、数码放大
        if (digitalZoomController.isShowing()) {
            // Runs before the containers change, so the zoomed surface's display region is reset
            // before the windows are laid out again.
            PreviewManager.getInstance().setDisplayRegion(
                    windowManager.getSelectedWindow().getWindowView().getSurfaceView(),
                    false, null, null);
        }

        // 2、其它获取
        boolean isPortrait = CustomApplication.getInstance().getScreenConfig().isPortrait();
        int topInset = CustomApplication.getInstance().getScreenConfig().getTopInset();
        int bottomInset = CustomApplication.getInstance().getScreenConfig().getBottomInset();
        int leftInset = CustomApplication.getInstance().getScreenConfig().getLeftInset();

        // Width comes from the default display and height from ViewHelper, which is given the
        // orientation and full-screen state; both are saved to the screen config.
        int fullyScreenWidth = getRootWindowManager().getDefaultDisplay().getWidth();
        int fullyScreenHeight = ViewHelper.getDisplayHeight(getActivity(), isPortrait, CustomApplication.getInstance().getScreenConfig().isFullScreen());

        CustomApplication.getInstance().getScreenConfig().setScreenWidth(fullyScreenWidth);
        CustomApplication.getInstance().getScreenConfig().setScreenHeight(fullyScreenHeight);

        // 3、全屏动作
        int screenHeight = fullyScreenHeight;
        if (isFullScreen) {
            // Full screen moves the windows into the full-screen container and flips the window
            // flags to fullscreen; the else branch does the reverse.
            windowManager.setContainer(toolbarManager.getFullScreenContainer());

            getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            toolbarManager.applyFullScreenLayout();
        } else {
            windowManager.setContainer(toolbarManager.getNormalContainer());

            getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Normal mode takes the insets off the content height, e.g. 1920 tall with top 72,
            // left 0 and bottom 126 gives 1920 - 72 - 0 - 126 = 1722; full screen keeps the whole
            // 1920.
            screenHeight = fullyScreenHeight - topInset - leftInset - bottomInset;

            toolbarManager.applyNormalLayout();
        }

        // false (from onConfigurationChanged) leaves the bottom tab bar as it is.
        if (needUpdateToolbar) {
            if (isFullScreen) {
                getRootActivity().getBottomTabLayout().setVisibility(View.GONE);
            } else {
                getRootActivity().getBottomTabLayout().setVisibility(View.VISIBLE);
            }
        }
        toolbarManager.updateLayout();
        toolbarManager.resetToolbar();

        // Saved before the windows are laid out below.
        CustomApplication.getInstance().getScreenConfig().setContentHeight(screenHeight);

        // 4、重新调布局
        toolbarManager.updatePages(windowManager.layoutWindows(isPlaybackMode));
        applyModeState();

        ptzController.updateLayout();
    }

    /**
     * Installs every callback: root size changes, window changes and taps, the toolbar
     * channel-list button, each controller's listener, intercom errors and screen on/off. It runs
     * once, from onViewCreated.
     */
    private void setupListeners() {

        //MAIN

        getRootActivity().getRootFrameLayout().setOnSizeChangedListener(new MyFrameLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // only react when exactly one dimension changed
                if (Math.abs(oldw - w) == 0 && Math.abs(oldh - h) > 0
                        || Math.abs(oldh - h) == 0 && Math.abs(oldw - w) > 0) {
                    ScreenHelper.applyScreenSize(w, h);

                    if (CustomApplication.getInstance().getScreenConfig().isFullScreen()) {
                        // Only in full screen, and posted so the relayout runs after this size
                        // callback has returned.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                windowManager.relayout(windowManager.getLayoutMode(), windowManager.getWindows());
                            }
                        });
                    }
                }
            }
        });

        //WINDOW

        windowListener = new WindowManager.OnWindowChangeListener() {
            @Override
            public void onWindowChanged(LiveWindow window) {
                // On a window change, recording is cleared and talk is stopped for that window; if
                // it is the selected one, every open panel is closed too.
                if (window == null) return;

                // 1、录像
                if (window.getChannelInfo() != null && window.getChannelInfo().isRecording()) {
                    clearRecording(window);
                }

                // 2、对讲
                if (window.isVoiceTalking()) {
                    voiceTalkController.stopTalk();
                }

                if (window == windowManager.getSelectedWindow()) {
                    hideQualityPanel();
                    hidePtzPanel();
                    hideDigitalZoom();
                    hideFisheye();
                }
            }
        };
        windowManager.setOnWindowChangeListener(windowListener);

        // This loop and the two below give each window's PTZ frame, surface and background a
        // single-tap detector, all routed to onWindowTapped; a confirmed single tap does not fire
        // when a double tap follows.
        for (LiveWindow w2 : windowManager.getWindows()) {
            w2.getWindowView().getPTZPopFrame().setGestureDetector(
                    new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            onWindowTapped();
                            return super.onSingleTapConfirmed(e);
                        }
                    })
            );
        }

        for (LiveWindow w2 : windowManager.getWindows()) {
            w2.getWindowView().getSurfaceView().setGestureDetector(
                    new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            onWindowTapped();
                            return super.onSingleTapConfirmed(e);
                        }
                    })
            );
        }

        for (LiveWindow w2 : windowManager.getWindows()) {
            w2.getWindowView().getWindowSurfaceViewBG().setGestureDetector(
                    new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            onWindowTapped();
                            return super.onSingleTapConfirmed(e);
                        }
                    })
            );
        }

        //TOOLBAR

        toolbarManager.getChannelListButton().setOnClickListener(new View.OnClickListener() {  //频道列表
            @Override
            public void onClick(View v) {
                // -1 opens the list without tying the pick to one window.
                openChannelList(-1);
            }
        });

        //WINDOW GROUP

        windowManager.setOnCurrentSelectedListener(new WindowGroup.OnCurrentSelectedWindowListener() {
            @Override
            public void onCurrentSelected() {
                onWindowTapped();
            }
        });

        //WINDOW

        windowManager.setOnSelectChangedListener(new LiveWindow.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(LiveWindow window, boolean isSelected) {
                // Colours the window and, when it is selected, binds every controller to it.
                setWindowSelected(isSelected, window);

                // 刷新分辨率面板
                if (isSelected) {
                    // A playing window that becomes selected while the quality panel is open gets
                    // the panel rebound to it.
                    if (window.getState() == Player.State.PLAYING && qualityController.isShowing()) {
                        qualityController.bindWindow(window);
                    }
                }
            }
        });

        //PTZ TARGET

        ptzTargetController.setOnTargetListener(new PtzTargetController.OnTargetListener() {
            @Override
            public void onTargetSelected(LiveWindow window) {
                // The window is redrawn once a PTZ target is chosen for it.
                windowManager.updateWindow(window);
            }
        });

        //PLAYBACK

        playbackController.setOnPlaybackListener(new PlaybackController.OnPlaybackListener() {
            @Override
            public void onReset() {
                // The playback controller delegates the reset and the play/pause checks to
                // windowManager.
                windowManager.resetWindows();
            }

            @Override
            public boolean isPlayable(LiveWindow window) {
                return windowManager.isPlayable(window);
            }

            @Override
            public boolean isPausable(LiveWindow window) {
                return windowManager.isPausable(window);
            }

        });

        //STOP ALL

        stopAllController.setOnStopAllListener(new StopAllController.OnStopAllListener() {

            @Override
            public void onStopAll() {
                boolean isVoiceTalking = windowManager.isVoiceTalking();
                // Acts only when the channel store holds at least one channel; it then marks
                // stop-all on the controller and both toolbars and stops every window.
                if (!isVoiceTalking || MemoryChannelStore.getInstance().getChannelCount() > 0) {
                    if (MemoryChannelStore.getInstance().getChannelCount() > 0) {
                        stopAllController.setStopped(true);
                        toolbarManager.getMainToolbar().setActionSelected(Toolbar.Action.STOP_ALL, true);
                        toolbarManager.getFullScreenToolbar().setActionSelected(Toolbar.Action.STOP_ALL, true);
                        windowManager.stopAll();
                    }
                }
            }

            @Override
            public void onResumeAll() {
                // Undoes stop-all in the same order as the pending-restore path in onStart,
                // replaying from page 0.
                stopAllController.setStopped(false);
                toolbarManager.getMainToolbar().setActionSelected(Toolbar.Action.STOP_ALL, false);
                toolbarManager.getFullScreenToolbar().setActionSelected(Toolbar.Action.STOP_ALL, false);
                toolbarManager.updatePages(windowManager.layoutWindows(isPlaybackMode));
                windowManager.playPage(0);
            }
        });

        //PTZ

        ptzController.setOnPtzListener(new PtzController.OnPtzListener() {
            @Override
            public void onPtzOpened(LiveWindow window) {
                // Opening PTZ shows the window's PTZ overlay and arrows. An open digital zoom or
                // fisheye passes its view state to PTZ before closing, and quality is simply
                // closed.
                window.getWindowView().getPTZPopFrame().setVisibility(View.VISIBLE);
                window.getWindowView().getAllArrowFrame().setVisibility(View.VISIBLE);

                // 1、数码
                if (digitalZoomController.isShowing()) {
                    ptzController.setViewState(digitalZoomController.getViewState());
                    digitalZoomController.close();
                }
                // 2、画质
                if (qualityController.isShowing()) {
                    qualityController.close();
                }
                // 3、鱼眼
                if (fisheyeController.isShowing()) {
                    ptzController.setViewState(fisheyeController.getViewState());
                    fisheyeController.close();
                }
                // toolbar
                toolbarManager.setControlsEnabled(false);
                setToolbarTitle(false, R.string.kPtzControl);
            }

            @Override
            public void onPtzClosed(LiveWindow window) {
                // Closing PTZ hides the overlays and gives the toolbar and the live-view title
                // back.
                window.getWindowView().getPTZPopFrame().setVisibility(View.GONE);
                window.getWindowView().getAllArrowFrame().setVisibility(View.GONE);

                toolbarManager.setControlsEnabled(true);
                setToolbarTitle(true, R.string.kLiveView);
            }
        });

        //FISHEYE

        fisheyeController.setOnFisheyeListener(new FisheyeController.OnFisheyeListener() {
            @Override
            public void onFisheyeOpened() {
                // Same hand-over as for PTZ: digital zoom or PTZ passes its view state to fisheye
                // before closing; quality just closes.
                if (digitalZoomController.isShowing()) {
                    fisheyeController.setViewState(digitalZoomController.getViewState());
                    digitalZoomController.close();
                }

                if (qualityController.isShowing()) {
                    qualityController.close();
                }

                if (ptzController.isShowing()) {
                    fisheyeController.setViewState(ptzController.getViewState());
                    ptzController.close();
                }

                toolbarManager.setControlsEnabled(false);
                setToolbarTitle(false, R.string.kFishEypeExpansion);
            }

            @Override
            public void onFisheyeClosed() {
                toolbarManager.setControlsEnabled(true);
                setToolbarTitle(true, R.string.kLiveView);
            }
        });

        //QUALITY

        qualityController.setOnQualityListener(new QualityController.OnQualityListener() {
            @Override
            public ArrayList<LiveWindow> getWindows() {
                // The quality panel reads the window list and the selection straight from
                // windowManager.
                return windowManager.getWindows();
            }

            @Override
            public LiveWindow getSelectedWindow() {
                return windowManager.getSelectedWindow();
            }

            @Override
            public void onQualitySwitch(LiveWindow refreshWindow) {
                // A null refreshWindow means the selected window; see switchToWindow.
                switchToWindow(refreshWindow);
            }

            @Override
            public void onQualityOpened(LiveWindow window) {
                // Opening quality closes the other three panels with no view-state hand-over.
                if (digitalZoomController.isShowing()) {
                    digitalZoomController.close();
                }

                if (ptzController.isShowing()) {
                    ptzController.close();
                }

                if (fisheyeController.isShowing()) {
                    fisheyeController.close();
                }

                toolbarManager.setControlsEnabled(false);
                setToolbarTitle(false, R.string.kImageQuality);
            }

            @Override
            public void onQualityClosed(LiveWindow window) {
                toolbarManager.setControlsEnabled(true);
                setToolbarTitle(true, R.string.kLiveView);
            }
        });

        //VOICE TALK

        voiceTalkController.setOnVoiceTalkListener(new VoiceTalkController.OnVoiceTalkListener() {
            @Override
            public void onVoiceTalkStart(LiveWindow window) {
                // Starting talk mutes audio on every window, then binds the playback controller to
                // the talking window.
                for (LiveWindow w2 : windowManager.getWindows()) {
                    w2.setAudioEnabled(false);
                }

                playbackController.bindWindow(window);
            }

            @Override
            public void onVoiceTalkChanged(boolean isAllClick) {
                // Only the all-windows case resets the windows and rebinds playback to the
                // selected one.
                if (isAllClick) {
                    windowManager.resetWindows();
                    playbackController.bindWindow(windowManager.getSelectedWindow());
                }
            }
        });

        //INTERCOM

        intercomListener = new IntercomManager.OnIntercomErrorListener() {
            @Override
            public void onIntercomError(final int errorCode, final int errorMessageId) {
                // The error may be reported off the UI thread, so stopping talk and showing the
                // toast are posted to handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (LiveWindow w2 : windowManager.getWindows()) {
                            // stopTalk is called once, at the first talking window found, and the
                            // loop then stops.
                            if (w2 != null && w2.isVoiceTalking()) {
                                voiceTalkController.stopTalk();
                                break;
                            }
                        }

                        CustomToast.show(toolbarManager.getContext(), R.string.kErrorIntercomException, Toast.LENGTH_SHORT);
                    }
                });
            }
        };
        IntercomManager.getInstance().setOnIntercomErrorListener(intercomListener);

        //数码放大

        digitalZoomController.setOnDigitalZoomListener(new DigitalZoomController.OnDigitalZoomListener() {
            @Override
            public void onZoomOpened() {
                // PTZ or fisheye passes its view state to digital zoom before closing; quality
                // just closes.
                if (ptzController.isShowing()) {
                    digitalZoomController.setViewState(ptzController.getViewState());

                    ptzController.close();
                }

                if (qualityController.isShowing()) {
                    qualityController.close();
                }

                if (fisheyeController.isShowing()) {
                    digitalZoomController.setViewState(fisheyeController.getViewState());
                    fisheyeController.close();
                }

                toolbarManager.setControlsEnabled(false);
                setToolbarTitle(false, R.string.kDigitalZooming);
            }

            @Override
            public void onZoomClosed() {
                toolbarManager.setControlsEnabled(true);
                setToolbarTitle(true, R.string.kLiveView);
            }
        });

        // screen on/off events
        screenStateReceiver = new ScreenReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Screen on/off broadcasts are routed to handleScreenEvent.
                handleScreenEvent(intent);
            }
        };
        CustomApplication.getInstance().getReceiverManager().register(screenStateReceiver);
    }

    //####################################
    //# Listeners
    //####################################

    // windowIndex > -1: 只为这个窗口选一个通道（结果 444）
    private void openChannelList(int windowIndex) {
        // Uses request code 111, which onActivityResult matches together with result code 222 or
        // 444; the window index goes along as an extra.
        Intent intent = new Intent();
        intent.setClass(getActivity(), ChannelListActivity.class);
        intent.putExtra("selected_window_index", windowIndex);
        startActivityForResult(intent, 111);
        ((Activity) toolbarManager.getContext()).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Clears the channel's recording flag, redraws the window and unselects the record action on
     * both toolbars.
     */
    public void clearRecording(LiveWindow window) {
        window.getChannelInfo().setRecording(false);
        windowManager.updateWindow(window);
        toolbarManager.getMainToolbar().setActionSelected(Toolbar.Action.RECORD, false);
        toolbarManager.getFullScreenToolbar().setActionSelected(Toolbar.Action.RECORD, false);
    }

    // 单击窗口：空窗口选择通道, 否则全屏时切换工具栏的显示
    private void onWindowTapped() {
        if (null == windowManager.getSelectedWindow().getMemoryChannel()) {
            openChannelList(windowManager.getSelectedIndex());
        } else {
            // A window that already has a channel toggles the refresh state instead.
            toggleRefresh();
        }
    }

    public void setResumeOnStart(boolean resumeOnStart) {
        this.resumeOnStart = resumeOnStart;
    }

    public void setToolbarTitle(boolean isLayoutVisible, int resource) {
        // In full screen only the full-screen title changes. In normal mode the flag also shows
        // the bottom tabs and channel-list button, or makes them INVISIBLE, which keeps their
        // space in the layout.
        if (CustomApplication.getInstance().getScreenConfig().isFullScreen()) {//fullscreen
            toolbarManager.getFullScreenTitle().setText(resource);
        } else {
            if (isLayoutVisible) {
                getRootActivity().getBottomTabLayout().setVisibility(View.VISIBLE);
                toolbarManager.getChannelListButton().setVisibility(View.VISIBLE);
            } else {
                getRootActivity().getBottomTabLayout().setVisibility(View.INVISIBLE);
                toolbarManager.getChannelListButton().setVisibility(View.INVISIBLE);
            }
            toolbarManager.getTitle().setText(resource);
        }
    }

    public void setWindowSelected(boolean isSelected, LiveWindow window) {
        // Only selection rebinds the controllers; deselecting just resets the colours, so the
        // controllers stay bound until another window is selected.
        if (isSelected) {
            int bgColor = getResources().getColor(R.color.window_selected_bg);
            int tvColor = getResources().getColor(R.color.window_tv_selected_bg);
            window.getWindowView().getWindowSurfaceViewBG().setBackgroundColor(bgColor);
            window.getWindowView().getWindowInfoText().setBackgroundColor(tvColor);
            selectionController.bindWindow(window);
            ptzTargetController.bindWindow(window);
            playbackController.bindWindow(window);
            ptzController.bindWindow(window);
            qualityController.bindWindow(window);
            alarmOutputController.bindWindow(window);
            voiceTalkController.bindWindow(window);
            digitalZoomController.bindWindow(window);
            fisheyeController.bindWindow(window);
        } else {
            int bgColor = getResources().getColor(R.color.window_unselected_bg);
            int tvColor = getResources().getColor(R.color.window_tv_bg);
            window.getWindowView().getWindowSurfaceViewBG().setBackgroundColor(bgColor);
            window.getWindowView().getWindowInfoText().setBackgroundColor(tvColor);
        }
    }

    @Override
    protected void pauseRefresh() {
        // Only in full screen, and skipped while the quality or alarm-output dialog is open; the
        // toolbar manager pauses before the base class.
        if (CustomApplication.getInstance().getScreenConfig().isFullScreen()) {
            if (qualityController.isDialogShowing() || alarmOutputController.isDialogShowing()) {
            } else {
                toolbarManager.onPauseRefresh();//优先于super
                super.pauseRefresh();
            }
        }
    }

    // enablePlayback <- onStart, onStop
    public void enablePlayback(boolean enable) {
        // Enabling in playback mode plays nothing; otherwise the toolbar resets, paging returns to
        // page 0, pages are rebuilt and page 0 plays. Disabling always stops every window.
        if (enable) {
            if (!isPlaybackMode) {
                toolbarManager.resetToolbar(); //优先于super
                windowManager.setCurrentPage(0);
                toolbarManager.updatePages(windowManager.layoutWindows(isPlaybackMode));
                windowManager.playPage(0);
            }
        } else {
            windowManager.stopAll();
        }
    }

    @Override
    protected void resumeRefresh() {
        // Only in full screen, and skipped while any PTZ zoom or focus button is held, so the
        // panel stays usable during a press.
        if (CustomApplication.getInstance().getScreenConfig().isFullScreen()) {
            if (ptzController.isFocusInPressed() || ptzController.isZoomInPressed() || ptzController.isZoomOutPressed() || ptzController.isFocusOutPressed()) {

            } else {
                toolbarManager.onResumeRefresh();//优先于super
                super.resumeRefresh();
            }
        }
    }

    public void setPendingRestore(boolean pendingRestore) {
        // Read by the next onStart that is not the first one, and only when autoRestore is true.
        this.pendingRestore = pendingRestore;
    }

    public void setAutoRestore(boolean autoRestore) {
        this.autoRestore = autoRestore;
    }

    public boolean isResumeOnStart() {
        return resumeOnStart;
    }

    public void refreshWindows() {
        // Null-checked because this may be called before onViewCreated creates the window manager.
        if (windowManager != null) {
            windowManager.refreshWindows();
        }
    }

    public void setPlaybackMode(boolean isPlaybackMode) {
        this.isPlaybackMode = isPlaybackMode;
    }

    public boolean isInPlaybackMode() {
        return isPlaybackMode;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public void clearWindows() {
        windowManager.clearWindows();
    }

    //@联动控制器

    public void hideQualityPanel() {
        // Each hide helper closes its panel only when it is showing.
        if (qualityController.isShowing()) {
            qualityController.close();
        }
    }

    public void hidePtzPanel() {
        if (ptzController.isShowing()) {
            ptzController.close();
        }
    }

    public void hideDigitalZoom() {
        if (digitalZoomController.isShowing()) {
            digitalZoomController.close();
        }
    }

    public void hideFisheye() {
        if (fisheyeController.isShowing()) {
            fisheyeController.close();
        }
    }

    //刷新时其它按钮的默认显示

    public void resetToolbarButtons() {
        // Re-enables and unselects sound, alarm, quality, PTZ, voice talk and fisheye on both
        // toolbars; record and stop-all are not touched here.
        toolbarManager.getMainToolbar().setActionEnabled(Toolbar.Action.SOUND, true);
        toolbarManager.getMainToolbar().setActionSelected(Toolbar.Action.SOUND, false);
        toolbarManager.getFullScreenToolbar().setActionEnabled(Toolbar.Action.SOUND, true);
        toolbarManager.getFullScreenToolbar().setActionSelected(Toolbar.Action.SOUND, false);

        toolbarManager.getMainToolbar().setActionEnabled(Toolbar.Action.ALARM, true);
        toolbarManager.getMainToolbar().setActionSelected(Toolbar.Action.ALARM, false);
        toolbarManager.getFullScreenToolbar().setActionEnabled(Toolbar.Action.ALARM, true);
        toolbarManager.getFullScreenToolbar().setActionSelected(Toolbar.Action.ALARM, false);

        toolbarManager.getMainToolbar().setActionEnabled(Toolbar.Action.QUALITY, true);
        toolbarManager.getMainToolbar().setActionSelected(Toolbar.Action.QUALITY, false);
        toolbarManager.getFullScreenToolbar().setActionEnabled(Toolbar.Action.QUALITY, true);
        toolbarManager.getFullScreenToolbar().setActionSelected(Toolbar.Action.QUALITY, false);

        toolbarManager.getMainToolbar().setActionEnabled(Toolbar.Action.PTZ, true);
        toolbarManager.getMainToolbar().setActionSelected(Toolbar.Action.PTZ, false);
        toolbarManager.getFullScreenToolbar().setActionEnabled(Toolbar.Action.PTZ, true);
        toolbarManager.getFullScreenToolbar().setActionSelected(Toolbar.Action.PTZ, false);

        toolbarManager.getMainToolbar().setActionEnabled(Toolbar.Action.VOICE_TALK, true);
        toolbarManager.getMainToolbar().setActionSelected(Toolbar.Action.VOICE_TALK, false);
        toolbarManager.getFullScreenToolbar().setActionEnabled(Toolbar.Action.VOICE_TALK, true);
        toolbarManager.getFullScreenToolbar().setActionSelected(Toolbar.Action.VOICE_TALK, false);

        toolbarManager.getMainToolbar().setActionEnabled(Toolbar.Action.FISHEYE, true);
        toolbarManager.getMainToolbar().setActionSelected(Toolbar.Action.FISHEYE, false);
        toolbarManager.getFullScreenToolbar().setActionEnabled(Toolbar.Action.FISHEYE, true);
        toolbarManager.getFullScreenToolbar().setActionSelected(Toolbar.Action.FISHEYE, false);
    }

    public void resetStopAllButton() {
        toolbarManager.getMainToolbar().setActionSelected(Toolbar.Action.STOP_ALL, false);
        toolbarManager.getFullScreenToolbar().setActionSelected(Toolbar.Action.STOP_ALL, false);
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with request code 111 come from the channel list opened in openChannelList; the
        // other branches match each controller's request code.
        if (requestCode == 111 && resultCode == 222) {
            //快捷通道列表

            if (data != null) {
                // A channel-list result first closes every open panel and clears stop-all, then
                // replays the page holding the selected window.
                hideQualityPanel();
                hidePtzPanel();
                hideDigitalZoom();
                hideFisheye();

                stopAllController.setStopped(false);
                toolbarManager.getMainToolbar().setActionSelected(Toolbar.Action.STOP_ALL, false);
                toolbarManager.getFullScreenToolbar().setActionSelected(Toolbar.Action.STOP_ALL, false);
                toolbarManager.updatePages(windowManager.layoutWindows(isPlaybackMode));

                // page that contains the selected window
                int index = windowManager.getSelectedIndex() / (toolbarManager.getGridSize() * toolbarManager.getGridSize());
                // E.g. a grid size of 2 gives 4 windows per page, so selected index 5 gives page 5
                // / 4 = 1.
                windowManager.playPage(index);
            }

        } else if (requestCode == 111 && resultCode == 444) {
            //设备切换
            if (data != null) {

                // The channel picked for the selected window.
                MemoryChannel selectedChannel = data.getParcelableExtra("selected_channel");

                // In playback mode the store is replaced by this single channel and opened in the
                // selected window; pages are not rebuilt here.
                if (isPlaybackMode) {
                    ArrayList<MemoryChannel> channels = new ArrayList<>();
                    channels.add(selectedChannel);

                    MemoryChannelStore.getInstance().setChannels(channels);
                    windowManager.openChannel(windowManager.getSelectedWindow(), selectedChannel, false);

                    toolbarManager.getMainToolbar().setActionSelected(Toolbar.Action.STOP_ALL, false);
                    toolbarManager.getFullScreenToolbar().setActionSelected(Toolbar.Action.STOP_ALL, false);
                    stopAllController.setStopped(false);
                } else {
                    // In live mode, when the store already holds a matching channel, the windows
                    // are updated with the stored copy before the pick is opened and added to the
                    // store.
                    MemoryChannel storedChannel = MemoryChannelStore.getInstance().findChannel(selectedChannel);
                    if (storedChannel != null) {
                        windowManager.updateChannel(storedChannel);
                    }
                    windowManager.openChannel(windowManager.getSelectedWindow(), selectedChannel, false);

                    MemoryChannelStore.getInstance().addChannel(selectedChannel);
                    // page that contains the selected window
                    toolbarManager.updatePages(windowManager.layoutWindows(isPlaybackMode));
                    // Plays the page holding the selected window, using the same index / (grid *
                    // grid) math as the branch above.
                    windowManager.playPage(windowManager.getSelectedIndex() / (toolbarManager.getGridSize() * toolbarManager.getGridSize()));
                }
            }

        } else if (requestCode == QualityController.REQUEST_CUSTOM_QUALITY) {
            //画质

            LiveWindow window = windowManager.getSelectedWindow();
            if (window != null) {
                // Waiting is cleared whenever a selected window exists, even if the result carries
                // no data.
                qualityController.setWaiting(false);
                if (data != null) {
                    ViewHelper.resetPlayerView(window);

                    boolean isStreamTypeChanged = data.getBooleanExtra("stream_type_changed", false);
                    ChannelCompress qualityInfo = (ChannelCompress) data.getSerializableExtra("show_channel_compress");

                    if (qualityInfo != null) {
                        ChannelInfo channel = window.getChannelInfo();

                        // The old stream type and the old resolution, frame rate and bitrate for
                        // the target stream are kept so a failed apply can be undone; the triple
                        // stays null when there is no StreamPara.
                        int oldStreamType = channel.getStreamType();

                        // 修改前的参数（失败时恢复）
                        int stream = qualityInfo.getStreamType();
                        StreamPara oldPara = channel.getCompressConfig().getStreamPara();
                        int[] old = null == oldPara ? null : new int[]{oldPara.GetResolution(stream), oldPara.GetFrameRate(stream), oldPara.GetBitrate(stream)};

                        channel.getCompressConfig().setResolution(qualityInfo.getStreamType(), qualityInfo.getResolution());
                        channel.getCompressConfig().setFrameRate(qualityInfo.getStreamType(), qualityInfo.getFrameRate());
                        channel.getCompressConfig().setBitrate(qualityInfo.getStreamType(), qualityInfo.getBitrate());

                        // On success the controller is told first. A changed stream type switches
                        // the stream and reopens the selected window through switchToWindow, which
                        // also stops its recording; otherwise the window is reopened on a later
                        // UI-thread pass.
                        if (QualitySettingManager.getInstance().applyCompress(channel)) {

                            qualityController.onCompressApplied();
                            if (isStreamTypeChanged) {
                                QualitySettingManager.getInstance().changeStreamType(channel, qualityInfo.getStreamType());
                                switchToWindow(null);
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ViewHelper.reopenWindow(window, window.getDevice(), window.getChannelInfo());
                                    }
                                });
                            }
                        } else {
                            // restore the previous settings
                            channel.setStreamType(oldStreamType);
                            // The old values are written back only when they were captured; the
                            // player then shows an error using the last error code.
                            if (null != old) {
                                channel.getCompressConfig().setResolution(stream, old[0]);
                                channel.getCompressConfig().setFrameRate(stream, old[1]);
                                channel.getCompressConfig().setBitrate(stream, old[2]);
                            }

                            ViewHelper.showPlayError(window, window.getDevice().getName(),
                                    channel.getChannelNo(), ErrorManager.getInstance().getLastErrorCode(),
                                    true);
                        }
                    }
                }
            }
        } else if (requestCode == AlarmOutputController.REQUEST_ALARM_OUTPUT) {
            // 报警输出
            alarmOutputController.refreshOutputs();
        } else if (requestCode == VoiceTalkController.REQUEST_VOICE_TALK_TYPE) {
            // 对讲
            if (data != null) {
                // The extra defaults to 0 and is passed to startTalk as-is; a result with no data
                // stops talk instead, provided a window is selected.
                int isVoiceTalkViaIpc = data.getIntExtra("is_voicetalk_via_ipc", 0);
                voiceTalkController.startTalk(isVoiceTalkViaIpc);
            } else if (windowManager.getSelectedWindow() != null) {
                voiceTalkController.stopTalk();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The landscape flag is set before the base class handles the change, and the layout is
        // then redone without touching the bottom tab bar.
        CustomApplication.getInstance().setIsLandScape(Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation);
        super.onConfigurationChanged(newConfig);

        applyDisplayLayout(false);
    }

    public void showTopButtons() {
        // Shown only in normal screen while neither the quality nor the digital-zoom panel is
        // open.
        if (!CustomApplication.getInstance().getScreenConfig().isFullScreen()
                && !qualityController.isShowing()
                && !digitalZoomController.isShowing()) {
            toolbarManager.getTopButtons().setVisibility(View.VISIBLE);
        }
    }

    public void resumeQuality() {
        // Null-checked because it is only assigned in onViewCreated.
        if (qualityController != null) {
            qualityController.resume();
        }
    }
}
