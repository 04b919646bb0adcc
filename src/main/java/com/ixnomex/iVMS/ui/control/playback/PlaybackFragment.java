/*
 * Runs the video playback screen: it inflates its panels, builds the controllers that drive them,
 * and lays them out for portrait or landscape. Lifecycle order matters: onCreateView inflates the
 * root and child panels and registers the screen receiver, and onViewCreated then creates the
 * toolbar, live view, timebar and toolbar-manager controllers before calling
 * applyOrientationLayout(true), which needs all four. Orientation changes rebuild the layout by
 * detaching each panel from the root RelativeLayout and re-adding it with new rules. Screen on/off
 * broadcasts call onResume and onPause directly, and the paused and resumed flags stop repeated
 * calls from redoing work. onActivityResult applies stream and quality changes returned from
 * another screen and restarts playback when they take effect.
 */
package com.ixnomex.iVMS.ui.control.playback;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.business.message.MessageCenter;
import com.ixnomex.iVMS.business.playback.callback.CallbackManager;
import com.ixnomex.iVMS.business.playback.manager.PlaybackManager;
import com.ixnomex.iVMS.business.quality.setting.QualitySettingManager;
import com.ixnomex.iVMS.common.AppLog;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.ui.component.MyFrameLayout;
import com.ixnomex.iVMS.ui.component.Toolbar;
import com.ixnomex.iVMS.ui.component.ToolbarContainer;
import com.ixnomex.iVMS.ui.control.common.ScreenHelper;
import com.ixnomex.iVMS.ui.control.common.ViewHelper;
import com.ixnomex.iVMS.ui.control.liveview.Player;
import com.ixnomex.iVMS.ui.control.liveview.ScreenReceiver;
import com.ixnomex.iVMS.ui.control.main.BaseFragment;
import com.ixnomex.iVMS.ui.control.liveview.quality.ChannelCompress;
import com.ixnomex.iVMS.ui.control.playback.quality.QualityInfo;
import com.ixnomex.iVMS.ui.control.playback.quality.model.QualityParam;
import com.ixnomex.iVMS.util.ErrorManager;

public class PlaybackFragment extends BaseFragment
{
    /**
     * Static handle to the live fragment, set in onCreateView and cleared in onDestroy, so it is
     * null before the view is created and after destruction.
     */
    public static PlaybackFragment instance = null;
    public static String TAG = "PlaybackFragment";
   
    /**
     * The four controllers are created in onViewCreated, so any method that touches them
     * (updateControlVisibility, setPlaySpeedMode, applyOrientationLayout and others) must not run
     * before then.
     */
    private TimebarController timebarController;
    private ToolbarManager toolbarManager;
    private ToolbarController toolbarController;
    private LiveViewController liveViewController;
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * posts from callbacks run there, after the current callback returns.
     */
    private Handler mainHandler = new Handler();
    
    private ScreenReceiver screenReceiver;
    
    /**
     * Root container inflated in onCreateView; the other panels are not inflated into it and are
     * attached only by layoutLandscape or layoutPortrait.
     */
    private RelativeLayout rootLayout;
    private RelativeLayout topLayout;
    private FrameLayout windowGroup;
    private LinearLayout speedLayout;
    private LinearLayout qualityLayout;
    private FrameLayout timebarLayout;
    private ToolbarContainer toolbarContainer;
    
    /**
     * Landscape-only panels: layoutPortrait removes them and does not add them back.
     */
    private LinearLayout speedLayoutLandscape;
    private FrameLayout landscapeControlBar;
    
    /**
     * True from the body of onResume until the body of onPause runs; exposed through isVisibleNow.
     */
    private boolean visible = false;
    /**
     * When both playSpeedMode and qualityMode are true, updateControlVisibility shows the speed
     * panels. skipRestore, when true, stops onPause from deactivating the live view, and a result
     * with request code 111 clears it.
     */
    private boolean playSpeedMode = false, skipRestore = false;
    /**
     * Overwritten in onActivityResult from the result extra, which gives false when the extra is
     * absent.
     */
    private boolean convertStreamChanged = true;
    private boolean qualityMode = false;
    /**
     * Both flags are set at the end of onPause and onResume, so a second onResume before an
     * onPause, or the reverse, skips the body. volatile makes each write visible to any thread
     * that reads the flags.
     */
    private volatile boolean paused = false, resumed = false;

    /**
     * Stops the live view and detaches both PlaybackManager listeners only when the controllers
     * exist; the screen receiver is unregistered in either case.
     */
    @Override
    public void loadContent()
    {
    	if(liveViewController != null)
    	{
    		liveViewController.setStopped(true);
    		PlaybackManager.getInstance().setMessageListener((MessageCenter.Listener)null);
    		PlaybackManager.getInstance().setCallbackListener((CallbackManager.Listener)null);
    	}
    	CustomApplication.getInstance().getSdkManager().unregisterScreenReceiver(screenReceiver);
    }
    
    /**
     * Stores the flag and refreshes the panels, then syncs the toolbar highlight. On leaving speed
     * mode, ENLARGE stays highlighted if the toolbar still has it selected; otherwise nothing is
     * highlighted.
     */
    public void setPlaySpeedMode(final boolean speedMode)
    {
        playSpeedMode = speedMode;
        updateControlVisibility();
        if (speedMode)
        {
            toolbarController.setSelectedItem(Toolbar.Action.PLAY_SPEED);
        }
        else
        {
            if (toolbarManager.getToolbar().isActionSelected(Toolbar.Action.ENLARGE))
            {
                toolbarController.setSelectedItem(Toolbar.Action.ENLARGE);
            }
            else
            {
                toolbarController.setSelectedItem((Toolbar.Action)null);
            }
        }
    }

    /**
     * Acts only in landscape, where it shows the controls again before the base refresh pause; in
     * portrait neither step runs.
     */
    @Override
    protected void pauseRefresh()
    {
        if (CustomApplication.getInstance().getStorageManager().isLandscape())
        {
            updateControlVisibility();
            super.pauseRefresh();
        }
    }

    /**
     * Mirrors setPlaySpeedMode for the quality panel. Because the speed branch is checked first in
     * updateControlVisibility, quality mode shows its panel only while speed mode is off.
     */
    public void setQualityMode(final boolean qualityMode)
    {
        this.qualityMode = qualityMode;
        updateControlVisibility();
        if (qualityMode)
        {
            toolbarController.setSelectedItem(Toolbar.Action.QUALITY);
        }
        else
        {
            if (toolbarManager.getToolbar().isActionSelected(Toolbar.Action.ENLARGE))
            {
                toolbarController.setSelectedItem(Toolbar.Action.ENLARGE);
            }
            else
            {
                toolbarController.setSelectedItem((Toolbar.Action)null);
            }
        }
    }

    /**
     * Landscape only: hides the toolbar controls, timebar and both right-side bars before the base
     * refresh resumes, so the video is left uncovered. In portrait nothing changes.
     */
    @Override
    protected void resumeRefresh()
    {
        if (CustomApplication.getInstance().getStorageManager().isLandscape())
        {
            toolbarController.setControlsVisible(false);
            timebarLayout.setVisibility(View.INVISIBLE);
            landscapeControlBar.setVisibility(View.INVISIBLE);
            speedLayoutLandscape.setVisibility(View.INVISIBLE);
            toolbarContainer.setVisibility(View.INVISIBLE);
            super.resumeRefresh();
        }
    }
    
    public void setSkipRestore(final boolean skipRestore)
    {
        this.skipRestore = skipRestore;
    }
    
    /**
     * Always shows the toolbar, then shows exactly one bottom or side panel set: speed panels,
     * then quality panels, then the timebar by default. Example: playSpeedMode=true with
     * qualityMode=true makes speedLayout visible and qualityLayout invisible. INVISIBLE rather
     * than GONE keeps each view's space, so in portrait the window group, laid out above
     * timebarLayout, keeps its size when the timebar is hidden.
     */
    private void updateControlVisibility()
    {
        toolbarController.setControlsVisible(true);
        toolbarContainer.setVisibility(View.VISIBLE);
        
        if (playSpeedMode)
        {
            timebarLayout.setVisibility(View.INVISIBLE);
            speedLayout.setVisibility(View.VISIBLE);
            speedLayoutLandscape.setVisibility(View.VISIBLE);
            qualityLayout.setVisibility(View.INVISIBLE);
            landscapeControlBar.setVisibility(View.INVISIBLE);
        }
        else if (qualityMode)
        {
            timebarLayout.setVisibility(View.INVISIBLE);
            qualityLayout.setVisibility(View.VISIBLE);
            landscapeControlBar.setVisibility(View.VISIBLE);
            
            speedLayout.setVisibility(View.INVISIBLE);
            speedLayoutLandscape.setVisibility(View.INVISIBLE);
        }
        else
        {
            timebarLayout.setVisibility(View.VISIBLE);
            speedLayout.setVisibility(View.INVISIBLE);
            speedLayoutLandscape.setVisibility(View.INVISIBLE);
            qualityLayout.setVisibility(View.INVISIBLE);
            landscapeControlBar.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Screen on resumes only if the fragment is not already marked resumed, the system reports it
     * resumed, and playback is the current fragment. Screen off pauses only if it is not already
     * paused and playback is current.
     */
    private void onScreenStateChanged(final Intent intent)
    {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
        {
            AppLog.log(TAG, "ACTION_SCREEN_ON");
            // 被其他页面（如通道列表）遮住时不恢复，回到本页时再恢复
            if (!resumed && isResumed())
            {
                if (currentFragment == FRAGMENT_PLAYBACK)
                {
                    onResume();
                }
            }
        }
        else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
        {
            AppLog.log(TAG, "ACTION_SCREEN_OFF");
            if (!paused)
            {
                if (currentFragment == FRAGMENT_PLAYBACK)
                {
                    onPause();
                }
            }
        }
    }

    /**
     * Panels are inflated with a null parent, so their LayoutParams come only from the layout
     * methods that add them to rootLayout.
     */
    private void inflateViews(final LayoutInflater inflater)
    {
        topLayout = (RelativeLayout)inflater.inflate(R.layout.playback_top_layout, null);
        windowGroup = (FrameLayout)inflater.inflate(R.layout.playback_window_group_layout, null);
        speedLayout = (LinearLayout)inflater.inflate(R.layout.playback_speed_layout, null);
        qualityLayout = (LinearLayout)inflater.inflate(R.layout.playback_quality_layout, null);
        timebarLayout = (FrameLayout)inflater.inflate(R.layout.playback_timebar_layout, null);
        toolbarContainer = (ToolbarContainer)inflater.inflate(R.layout.toolbar_container, null);
        
        speedLayoutLandscape = (LinearLayout)inflater.inflate(R.layout.playback_speed_layout_landscape, null);
        landscapeControlBar = (FrameLayout)inflater.inflate(R.layout.landscape_control_bar, null);
        
        // Consumes touches so they do not reach the views underneath
        View.OnTouchListener emptyListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(final View v, final MotionEvent event)
            {
                return true;
            }
        };
        // Several overlay panels share the consuming listener; the two landscape-only panels get
        // none here.
        topLayout.setOnTouchListener(emptyListener);
        speedLayout.setOnTouchListener(emptyListener);
        qualityLayout.setOnTouchListener(emptyListener);
        timebarLayout.setOnTouchListener(emptyListener);
        toolbarContainer.setOnTouchListener(emptyListener);
        
        getRootActivity().getRootFrameLayout().setOnSizeChangedListener(new MyFrameLayout.OnSizeChangedListener()
        {
            
            @Override
            public void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
            {
                // React only when exactly one dimension changed
                if (Math.abs(oldw - w) == 0 && Math.abs(oldh - h) > 0 || Math.abs(oldh - h) == 0 && Math.abs(oldw - w) > 0)
                {
                    ScreenHelper.setScreenSize(w, h);
                    if (CustomApplication.getInstance().getStorageManager().isLandscape())
                    {
                        // The relayout is posted, not run inline, so it happens after the
                        // size-change callback returns. It reuses the current layout mode and
                        // selected index so the grid and selection are kept.
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                liveViewController.setLayout(liveViewController.getLayoutMode(), liveViewController.getSelectedIndex());
                            }
                        });
                    }
                }
            }
        });
        
        // Forwards every broadcast to onScreenStateChanged; the receiver is unregistered in
        // onDestroyView and in loadContent.
        screenReceiver = new ScreenReceiver()
        {
            @Override
            public void onReceive(final Context context, final Intent intent)
            {
                onScreenStateChanged(intent);
            }
        };
        
        CustomApplication.getInstance().getSdkManager().registerScreenReceiver(screenReceiver);
    }
    
    /**
     * Stores the display size and the preview height in the storage manager, switches the window
     * fullscreen flags and rebuilds the panels for the current orientation. It then pushes the
     * orientation to every controller and restores the toolbar highlight. Callers must have
     * created the controllers first.
     */
    private void applyOrientationLayout(final boolean initialize)
    {
    	// An open menu panel is dismissed before the panels it may be anchored to are detached and
    	// re-added.
    	toolbarManager.getMenuPanel().dismiss();
    	boolean hasNavigationBar = CustomApplication.getInstance().getStorageManager().hasNavigationBar();
        int titleBarHeight = CustomApplication.getInstance().getStorageManager().getTitleBarHeight();
        int toolBarHeight = CustomApplication.getInstance().getStorageManager().getToolBarHeight();
        int timeBarHeight = CustomApplication.getInstance().getStorageManager().getTimeBarHeight();
        
        final int displayWidth = getRootWindowManager().getDefaultDisplay().getWidth();
        int displayHeight = ViewHelper.getDisplayHeight(getActivity(), hasNavigationBar, CustomApplication.getInstance().getStorageManager().isLandscape());
        CustomApplication.getInstance().getStorageManager().setDeviceWidth(displayWidth);
        CustomApplication.getInstance().getStorageManager().setDeviceHeight(displayHeight);
        
        boolean isLandscape = CustomApplication.getInstance().getStorageManager().isLandscape();
        if (isLandscape)
        {
            // The two fullscreen flags are always set and cleared as a pair, so only one of them
            // is on after either branch.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            layoutLandscape();
        }
        else
        {
            // In portrait the preview height is the display height minus the title, toolbar and
            // timebar heights. Example: 1800 - 150 - 120 - 180 = 1350. In landscape the full
            // display height is stored.
            displayHeight = displayHeight - titleBarHeight - toolBarHeight - timeBarHeight;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            layoutPortrait();
        }
        CustomApplication.getInstance().getStorageManager().setPreviewHeight(displayHeight);
        
        toolbarController.setLandscape(isLandscape);
        timebarController.setLandscape(isLandscape);
        toolbarManager.setLandscape(isLandscape);
        toolbarManager.setPlayer(getPlayer());
        // On the first layout from onViewCreated, panel visibility is left as inflated; later
        // calls re-apply the current mode.
        if (!initialize)
        {
            updateControlVisibility();
        }
        liveViewController.setLandscape(isLandscape);
        liveViewController.updateLayout();
        
        // The highlight is restored in priority order ENLARGE, PLAY_SPEED, QUALITY, so when
        // ENLARGE and another action are both selected, only ENLARGE is highlighted.
        if (toolbarManager.getToolbar().isActionSelected(Toolbar.Action.ENLARGE))
        {
            toolbarController.setSelectedItem(Toolbar.Action.ENLARGE);
        }
        else if (toolbarManager.getToolbar().isActionSelected(Toolbar.Action.PLAY_SPEED))
        {
            toolbarController.setSelectedItem(Toolbar.Action.PLAY_SPEED);
        }
        else if (toolbarManager.getToolbar().isActionSelected(Toolbar.Action.QUALITY))
        {
            toolbarController.setSelectedItem(Toolbar.Action.QUALITY);
        }
        else
        {
            toolbarController.setSelectedItem((Toolbar.Action)null);
        }
    }
    
    /**
     * The window group is added first if it is not a child yet, or just given full-size params if
     * it is. Every overlay is then removed and re-added; removeView does nothing for a view that
     * is not a child, and addView puts the view last in the child order, so the overlays draw
     * above the video.
     */
    public void layoutLandscape()
    {
        boolean isExist = false;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        for (int index = 0; index < rootLayout.getChildCount(); index++)
        {
            if (rootLayout.getChildAt(index).equals(windowGroup))
            {
                isExist = true;
            }
        }
        
        if (!isExist)
        {
            rootLayout.addView(windowGroup, params);
        }
        else
        {
            windowGroup.setLayoutParams(params);
        }
        
        // Each panel is detached before addView, since adding a view that already has a parent
        // would throw.
        rootLayout.removeView(topLayout);
        
        params = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(getActivity().getResources().getDimension(R.dimen.landsacpe_titlebar_height)));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootLayout.addView(topLayout, params);
        
        rootLayout.removeView(timebarLayout);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(getActivity().getResources().getDimension(R.dimen.playback_timebar_height_landscape)));
        params.addRule(RelativeLayout.BELOW, topLayout.getId());
        rootLayout.addView(timebarLayout, params);
        
        rootLayout.removeView(toolbarContainer);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(getActivity().getResources().getDimension(R.dimen.toolbar_height)));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(toolbarContainer, params);
        
        // The quality panel and speedLayout are removed and not re-added, so they are absent in
        // landscape. landscapeControlBar and speedLayoutLandscape take the same right-side slot
        // between the top bar and the toolbar, and updateControlVisibility decides which one is
        // visible.
        rootLayout.removeView(qualityLayout);
        rootLayout.removeView(landscapeControlBar);
        
        final int landscapeControlBarWidth = (int)(getActivity().getResources().getDimension(R.dimen.playback_speedbar_width_landscape));
        final int landscapeControlBarHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        params = new LayoutParams(landscapeControlBarWidth, landscapeControlBarHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.BELOW, topLayout.getId());
        params.addRule(RelativeLayout.ABOVE, toolbarContainer.getId());
        rootLayout.addView(landscapeControlBar, params);
        
        rootLayout.removeView(speedLayout);
        rootLayout.removeView(speedLayoutLandscape);
        params = new LayoutParams((int)(getActivity().getResources().getDimension(R.dimen.playback_speedbar_width_landscape)), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.BELOW, topLayout.getId());
        params.addRule(RelativeLayout.ABOVE, toolbarContainer.getId());
        rootLayout.addView(speedLayoutLandscape, params);
    }

    public boolean isPlaySpeedMode()
    {
        return playSpeedMode;
    }

    /**
     * Top bar at the top, toolbar at the bottom. The speed, timebar and quality panels are stacked
     * in the same slot just above the toolbar, and only one of them is visible at a time. The
     * landscape-only bars are removed.
     */
    public void layoutPortrait()
    {
        rootLayout.removeView(topLayout);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(getActivity().getResources().getDimension(R.dimen.content_title_height)));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootLayout.addView(topLayout, params);
        
        rootLayout.removeView(toolbarContainer);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(toolbarContainer, params);
        
        rootLayout.removeView(speedLayout);
        rootLayout.removeView(speedLayoutLandscape);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(getActivity().getResources().getDimension(R.dimen.playback_timebar_height)));
        params.addRule(RelativeLayout.ABOVE, toolbarContainer.getId());
        rootLayout.addView(speedLayout, params);
        
        rootLayout.removeView(timebarLayout);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(getActivity().getResources().getDimension(R.dimen.playback_timebar_height)));
        params.addRule(RelativeLayout.ABOVE, toolbarContainer.getId());
        rootLayout.addView(timebarLayout, params);
        
        rootLayout.removeView(qualityLayout);
        rootLayout.removeView(landscapeControlBar);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(getActivity().getResources().getDimension(R.dimen.playback_timebar_height)));
        params.addRule(RelativeLayout.ABOVE, toolbarContainer.getId());
        rootLayout.addView(qualityLayout, params);
        
        // The window group is handled last because its params refer to timebarLayout's id. If it
        // is already a child, only its params are replaced, so it keeps its place below the
        // overlays in the child order.
        boolean isExist = false;
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, topLayout.getId());
        params.addRule(RelativeLayout.ABOVE, timebarLayout.getId());
        for (int index = 0; index < rootLayout.getChildCount(); index++)
        {
            if (rootLayout.getChildAt(index).equals(windowGroup))
            {
                isExist = true;
            }
        }
        
        if (!isExist)
        {
            rootLayout.addView(windowGroup, params);
        }
        else
        {
            windowGroup.setLayoutParams(params);
        }
    }

    public boolean getQualityMode()
    {
        return qualityMode;
    }

    /**
     * May return null when no player is selected; onActivityResult checks for that case and
     * resetPlayback does not.
     */
    public Player getPlayer()
    {
        return liveViewController.getSelectedPlayer();
    }

    /**
     * A result with request code 111 re-enables restore. Every result hands the selected player to
     * the quality helper. Only request code 999 goes further, and only for a player that is
     * playing or paused, with a non-null result intent.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if (requestCode == 111)
            setSkipRestore(false);
        toolbarManager.getQualityHelper().setPlayer(liveViewController.getSelectedPlayer());
        if (requestCode == 999)
        {
            toolbarManager.getQualityHelper().setShowing(false);
            final Player player = liveViewController.getSelectedPlayer();
            if (player == null)
            {
                return;
            }
            toolbarManager.getQualityHelper().setShowing(false);
            if ((player.getState() == Player.State.PLAYING) || (player.getState() == Player.State.PAUSE))
            {
                final ChannelInfo channelInfo = player.getChannel();
                final DeviceInfo deviceInfo = player.getDevice();
                if (data != null)
                {
                    ViewHelper.resetPlayerView(player);
                    // When the extra is false, the posted task only refreshes the player's info
                    // overlay and no quality setting is touched.
                    convertStreamChanged = data.getBooleanExtra("convert_stream_type_changed", false);
                    if (convertStreamChanged)
                    {
                        final ChannelCompress newStreamType = (ChannelCompress)data.getSerializableExtra("convert_show_channel_compress");
                        // qualityInfo is built before setCompress runs. Its indices are used to
                        // fill a QualityParam when no compress object was returned, or written
                        // back to the channel's quality config when applyCompress returns false.
                        final QualityInfo qualityInfo = new QualityInfo(channelInfo);
                        if (newStreamType == null)
                        {
                            channelInfo.setQualityParam(new QualityParam(qualityInfo.getResolution().getIndex(), qualityInfo.getBitrate().getIndex(), qualityInfo.getFrameRate().getIndex()));
                        }
                        else
                        {
                            QualitySettingManager.getInstance().setCompress(channelInfo, newStreamType);
                            if (QualitySettingManager.getInstance().applyCompress(deviceInfo, channelInfo))
                            {
                                // When the new compress setting is applied, the stream is stopped
                                // and started again for the same channel. A successful restart
                                // resets the playback state, and a failed one posts an error
                                // overlay showing the last error code.
                                liveViewController.stopPlay(player, false);
                                if (liveViewController.startPlay(player, channelInfo, true))
                                {
                                    resetPlayback();
                                }
                                else
                                {
                                    mainHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            ViewHelper.showPlayError(player, player.getDevice().getName(), channelInfo.getChannelNo(), String.valueOf(ErrorManager.getInstance().getLastErrorCode()), true);
                                        }
                                    });
                                }
                            }
                            else
                            {
                            	channelInfo.getQualityConfig().setResolution(qualityInfo.getResolution().getIndex());
                                channelInfo.getQualityConfig().setFrameRate(qualityInfo.getFrameRate().getIndex());
                                channelInfo.getQualityConfig().setBitrate(qualityInfo.getBitrate().getIndex());
                                ViewHelper.showPlayMessage(player, player.getDevice().getName(), channelInfo.getChannelNo(), R.string.kModifyQualityFail, true);
                            }
                        }
                    }
                    else
                    {
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ViewHelper.showPlayerInfo(player, player.getDevice(), player.getChannel());
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * setConfigChanging(true) brackets the base handling and the relayout, and is cleared only
     * after applyOrientationLayout returns. The landscape flag is recorded before either of them
     * runs.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        liveViewController.setConfigChanging(true);
        GlobalApplication.getInstance().setIsLandScape(Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout(false);
        liveViewController.setConfigChanging(false);
    }

    /**
     * Allows any orientation, marks playback as the current fragment and inflates the root with
     * attachToRoot false. The controllers are not built here; onViewCreated builds them once the
     * panels exist.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        instance = this;
        super.setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setCurrentFragment(BaseFragment.FRAGMENT_PLAYBACK);
        this.registerTouchListener();
        
        rootLayout = (RelativeLayout)inflater.inflate(R.layout.playback_fragment, container, false);
        inflateViews(inflater);
        
        return rootLayout;
    }

    @Override
    public void onDestroyView()
    {
        CustomApplication.getInstance().getSdkManager().unregisterScreenReceiver(screenReceiver);
        super.onDestroyView();
    }

    /**
     * Detaches the PlaybackManager listeners and clears the static instance before the base class
     * tears down.
     */
    @Override
    public void onDestroy()
    {
    	PlaybackManager.getInstance().setMessageListener((MessageCenter.Listener)null);
    	PlaybackManager.getInstance().setCallbackListener((CallbackManager.Listener)null);
        instance = null;
        super.onDestroy();
    }

    /**
     * The body runs once per pause. The live view stays active when skipRestore is set or the
     * quality helper is showing, so it is not stopped while another screen handles those flows.
     * super and the flag updates run on every call.
     */
    @Override
    public void onPause()
    {
        if (!paused)
        {
            visible = false;
            if (!skipRestore && !toolbarManager.getQualityHelper().isShowing())
                liveViewController.setActive(false);
        }
        super.onPause();
        resumed = false;
        paused = true;
    }

    /**
     * The body runs once per resume. The bottom tab bar is hidden in landscape and shown in
     * portrait, and each view along the way is null-checked because the root activity may not have
     * built it yet.
     */
    @Override
    public void onResume()
    {
        if (!resumed)
        {
            visible = true;
            liveViewController.setActive(true);
            
            boolean landscapeMode = CustomApplication.getInstance().getStorageManager().isLandscape();
            
            if (getRootActivity() != null)
            {
                if (getRootActivity().getContentLayout() != null)
                {
                	if (getRootActivity().getBottomTabLayout() != null)
                	{
                		FrameLayout bottomTabLayout = getRootActivity().getBottomTabLayout();
                        if (landscapeMode)
                        {
                            bottomTabLayout.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            bottomTabLayout.setVisibility(View.VISIBLE);
                        }
                	}
                }
            }
        }
        super.onResume();
        resumed = true;
        paused = false;
    }

    /**
     * Activates the live view and keeps the device awake while the fragment is started; onStop
     * deactivates it and releases the wake lock.
     */
    @Override
    public void onStart()
    {
        liveViewController.setActive(true);
        disableKeyguard();
        acquireWakeLock();
        super.onStart();
    }

    @Override
    public void onStop()
    {
        liveViewController.setActive(false);
        releaseWakeLock();
        super.onStop();
    }
    
    /**
     * The controllers are created in this order and each receives its own panel.
     * applyOrientationLayout runs last because it calls into all four controllers.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        toolbarController = new ToolbarController(this, topLayout);
        
        liveViewController = new LiveViewController(this, windowGroup);
        
        timebarController = new TimebarController(this, timebarLayout);
        toolbarManager = new ToolbarManager(this, toolbarContainer);
        applyOrientationLayout(true);
        
    }

    public Handler getHandler()
    {
        return mainHandler;
    }

    public ToolbarController getToolbarController()
    {
        return toolbarController;
    }

    public LiveViewController getLiveViewController()
    {
        return liveViewController;
    }

    public LinearLayout getSpeedLayout()
    {
        return speedLayout;
    }

    public LinearLayout getSpeedLayoutLandscape()
    {
        return speedLayoutLandscape;
    }

    public TimebarController getTimebarController()
    {
        return timebarController;
    }

    public ToolbarManager getToolbarManager()
    {
        return toolbarManager;
    }

    public LinearLayout getQualityLayout()
    {
        return qualityLayout;
    }

    public FrameLayout getLandscapeControlBar()
    {
        return landscapeControlBar;
    }

    /**
     * Reflects the visible flag kept by onResume and onPause, not the view's own visibility.
     */
    public boolean isVisibleNow()
    {
        return visible;
    }
    
    /**
     * Assumes a selected player exists; it is called after a successful restart. An active
     * recording on the channel is stopped first, then the play state is reset and the quality
     * helper is marked as changed.
     */
    public void resetPlayback()
    {
    	Player player = liveViewController.getSelectedPlayer();
        if (player.getChannel().isRecording())
        {
            toolbarManager.getRecordHelper().stopRecord(player, false);
        }
        liveViewController.resetPlayState();
        toolbarManager.getQualityHelper().setChanged(true);
    }
}
