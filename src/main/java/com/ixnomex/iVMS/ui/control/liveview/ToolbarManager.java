/*
 * Binds the live-view title, window containers, page indicator, panel area and two toolbars, one
 * for the normal layout and one for full screen, from the fragment's already created view. Both
 * toolbars carry the same actions, and each enabled or selected change is written to both. Capture
 * and record clicks act on the window the paired WindowManager reports as selected, so that
 * manager, which installs itself from its own constructor, must exist before the first click.
 */
package com.ixnomex.iVMS.ui.control.liveview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.business.display.surface.SurfaceManager;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.component.PageIndicatorsView;
import com.ixnomex.iVMS.ui.component.Toolbar;
import com.ixnomex.iVMS.ui.component.ToolbarContainer;
import com.ixnomex.iVMS.util.Utility;

import java.io.File;
import java.util.ArrayList;

/**
 * 实时预览的工具栏、标题、窗口容器和页码；抓图和录像
 */
public class ToolbarManager {

    /**
     * ACTIONS and ICONS are parallel: the icon at index i belongs to the action at index i, so
     * both arrays must keep the same length and order when a button is added or moved.
     */
    private static final Toolbar.Action[] ACTIONS = {Toolbar.Action.CAPTURE_PIC, Toolbar.Action.RECORD,
            Toolbar.Action.PLAY_PAUSE, Toolbar.Action.SOUND, Toolbar.Action.PTZ, Toolbar.Action.QUALITY,
            Toolbar.Action.VOICE_TALK, Toolbar.Action.ALARM, Toolbar.Action.ENLARGE, Toolbar.Action.FISHEYE,
            Toolbar.Action.STOP_ALL};

    private static final int[] ICONS = {R.drawable.liveview_capturepic_selector, R.drawable.liveview_record_selector,
            R.drawable.playback_pause_selector, R.drawable.liveview_sound_selector, R.drawable.liveview_ptz_selector,
            R.drawable.liveview_quality_selector, R.drawable.liveview_voicetalk_selector,
            R.drawable.liveview_alarm_selector, R.drawable.liveview_enlarge_selector,
            R.drawable.liveview_fisheye_selector, R.drawable.liveview_stop_selector};

    // 面板打开时仍可用的按钮（用于切换面板）
    private static final Toolbar.Action[] PANEL_ACTIONS = {Toolbar.Action.PTZ, Toolbar.Action.QUALITY,
            Toolbar.Action.ENLARGE, Toolbar.Action.FISHEYE};

    private final LiveViewFragment fragment;

    private final View normalLayout;
    private final ViewGroup normalContainer;
    private final ViewGroup fullScreenContainer;
    private final View fullScreenTitleBar;
    private final TextView title;
    private final TextView fullScreenTitle;
    private final View channelListButton;
    private final View topButtons;
    private final PageIndicatorsView pageIndicator;
    private final View panels;
    private final LinearLayout normalControls;
    private final LinearLayout fullScreenControls;
    private final ToolbarContainer mainToolbarContainer;
    private final ToolbarContainer fullScreenToolbarContainer;

    /**
     * Null until the WindowManager constructor installs itself; getSelectedWindow, getGridSize and
     * recording dereference it.
     */
    private WindowManager windowManager;

    /**
     * Last value given to setControlsEnabled; SelectionController reads it so that capture and
     * record stay disabled while a panel is open, even when the selected window changes.
     */
    private boolean controlsEnabled = true;

    /**
     * Must run after the fragment's view exists, since every field is looked up in it;
     * initToolbars comes last because it needs the toolbar containers found above.
     */
    public ToolbarManager(LiveViewFragment fragment) {
        this.fragment = fragment;
        View root = fragment.getView();

        normalLayout = root.findViewById(R.id.live_normal_layout);
        normalContainer = (ViewGroup) root.findViewById(R.id.live_normal_container);
        fullScreenContainer = (ViewGroup) root.findViewById(R.id.live_fullscreen_container);
        fullScreenTitleBar = root.findViewById(R.id.live_fullscreen_title_bar);
        title = (TextView) root.findViewById(R.id.live_title);
        fullScreenTitle = (TextView) root.findViewById(R.id.live_fullscreen_title);
        channelListButton = root.findViewById(R.id.live_channel_list_button);
        topButtons = root.findViewById(R.id.live_top_buttons);
        pageIndicator = (PageIndicatorsView) root.findViewById(R.id.live_page_indicator);
        panels = root.findViewById(R.id.live_panels);
        normalControls = (LinearLayout) root.findViewById(R.id.live_normal_controls);
        fullScreenControls = (LinearLayout) root.findViewById(R.id.live_fullscreen_controls);
        mainToolbarContainer = (ToolbarContainer) root.findViewById(R.id.live_main_toolbar);
        fullScreenToolbarContainer = (ToolbarContainer) root.findViewById(R.id.live_fullscreen_toolbar);

        initToolbars();
    }

    private void initToolbars() {
        ArrayList<Toolbar.ItemData> mainItems = new ArrayList<Toolbar.ItemData>();
        ArrayList<Toolbar.ItemData> fullScreenItems = new ArrayList<Toolbar.ItemData>();
        // Separate ItemData objects are built for each toolbar from the same action and icon, so
        // the two toolbars never share item instances.
        for (int i = 0; i < ACTIONS.length; i++) {
            mainItems.add(new Toolbar.ItemData(ACTIONS[i], ICONS[i]));
            fullScreenItems.add(new Toolbar.ItemData(ACTIONS[i], ICONS[i]));
        }
        mainToolbarContainer.bindViews();
        fullScreenToolbarContainer.bindViews();
        // Each button gets an equal share of the screen width; for example, a 1080-pixel-wide
        // screen with maxVisibleItems of 6 gives 180-pixel items.
        int itemWidth = getContext().getResources().getDisplayMetrics().widthPixels / Toolbar.maxVisibleItems;
        getMainToolbar().setItems(mainItems, fullScreenItems, itemWidth);
        getFullScreenToolbar().setItems(fullScreenItems, mainItems, itemWidth);

        // One handler serves both toolbars, and the selected window is read at click time, so it
        // follows selection changes.
        addItemClickListener(new Toolbar.ItemClickListener() {
            @Override
            public void onItemClick(Toolbar.ActionButton button) {
                LiveWindow window = getSelectedWindow();
                if (Toolbar.Action.CAPTURE_PIC == button.getItemData().getAction()) {
                    capture(window);
                } else if (Toolbar.Action.RECORD == button.getItemData().getAction()) {
                    // Record toggles on the channel info's recording flag: a missing channel info
                    // counts as not recording and leads to startRecord, which still does nothing
                    // unless the window is playing.
                    if (window.getChannelInfo() != null && window.getChannelInfo().isRecording()) {
                        stopRecord(window);
                    } else {
                        startRecord(window);
                    }
                }
            }
        });
    }

    // ---------------- 访问 ----------------

    public LiveViewFragment getFragment() {
        return fragment;
    }

    public Context getContext() {
        return fragment.getActivity();
    }

    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public LiveWindow getSelectedWindow() {
        return windowManager.getSelectedWindow();
    }

    public Toolbar getMainToolbar() {
        return mainToolbarContainer.getToolbar();
    }

    public Toolbar getFullScreenToolbar() {
        return fullScreenToolbarContainer.getToolbar();
    }

    /**
     * Registering on both toolbars makes a handler fire for taps in either layout.
     */
    public void addItemClickListener(Toolbar.ItemClickListener listener) {
        getMainToolbar().addItemClickListener(listener);
        getFullScreenToolbar().addItemClickListener(listener);
    }

    /** 两个工具栏同时设置 */
    public void setActionSelected(Toolbar.Action action, boolean selected) {
        getMainToolbar().setActionSelected(action, selected);
        getFullScreenToolbar().setActionSelected(action, selected);
    }

    public void setActionEnabled(Toolbar.Action action, boolean enabled) {
        getMainToolbar().setActionEnabled(action, enabled);
        getFullScreenToolbar().setActionEnabled(action, enabled);
    }

    public View getChannelListButton() {
        return channelListButton;
    }

    public View getTopButtons() {
        return topButtons;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getFullScreenTitle() {
        return fullScreenTitle;
    }

    public ViewGroup getNormalContainer() {
        return normalContainer;
    }

    public ViewGroup getFullScreenContainer() {
        return fullScreenContainer;
    }

    /**
     * Returns the grid mode last applied to the window group, which is 1 after a playback or
     * single-window layout rather than the user's multi-window choice.
     */
    public int getGridSize() {
        return windowManager.getLayoutMode();
    }

    // ---------------- 布局 ----------------

    public void applyFullScreenLayout() {
        normalLayout.setVisibility(View.GONE);
        fullScreenContainer.setVisibility(View.VISIBLE);
    }

    public void applyNormalLayout() {
        fullScreenContainer.setVisibility(View.GONE);
        normalLayout.setVisibility(View.VISIBLE);
    }

    /** 面板放到当前布局的控制区（全屏时在全屏工具栏上方） */
    public void updateLayout() {
        // Full-screen state is read from the application's screen config on each call, so this
        // must run after that config changes.
        LinearLayout target = CustomApplication.getInstance().getScreenConfig().isFullScreen()
                ? fullScreenControls : normalControls;
        // Panels move only when they sit elsewhere; inserting at index 0 makes them the first
        // child of the target control layout.
        if (panels.getParent() != target) {
            ((ViewGroup) panels.getParent()).removeView(panels);
            target.addView(panels, 0);
        }
    }

    /** 恢复工具栏显示，滚到开头 */
    public void resetToolbar() {
        onResumeRefresh();
        getMainToolbar().scrollTo(0, 0);
        getFullScreenToolbar().scrollTo(0, 0);
    }

    /** 面板打开时只保留切换面板的按钮 */
    public void setControlsEnabled(boolean enabled) {
        // Panel-switching actions are left untouched so an open panel can still be switched; all
        // other actions take the given value, which turns capture and record on regardless of play
        // state until SelectionController.bindWindow narrows them again.
        controlsEnabled = enabled;
        for (Toolbar.Action action : ACTIONS) {
            boolean panelAction = false;
            // Linear membership test of action against PANEL_ACTIONS.
            for (Toolbar.Action p : PANEL_ACTIONS) {
                panelAction |= (p == action);
            }
            if (!panelAction) {
                setActionEnabled(action, enabled);
            }
        }
    }

    public boolean isControlsEnabled() {
        return controlsEnabled;
    }

    public void updatePages(int pages) {
        pageIndicator.setItemCount(pages);
        // INVISIBLE rather than GONE keeps the indicator's space reserved, so a single page does
        // not shift the surrounding layout.
        pageIndicator.setVisibility(pages > 1 ? View.VISIBLE : View.INVISIBLE);
    }

    public void setCurrentPage(int page) {
        pageIndicator.setSelectIndex(page);
    }

    /** 全屏时隐藏标题和工具栏 */
    public void onPauseRefresh() {
        fullScreenTitleBar.setVisibility(View.GONE);
        fullScreenControls.setVisibility(View.GONE);
    }

    public void onResumeRefresh() {
        fullScreenTitleBar.setVisibility(View.VISIBLE);
        fullScreenControls.setVisibility(View.VISIBLE);
    }

    // ---------------- 抓图、录像 ----------------

    private void capture(LiveWindow window) {
        // Checks run in order: the window must be playing, its surface must support capture, and
        // external storage must be usable; the last two show a toast, while a window that is not
        // playing is ignored silently.
        if (Player.State.PLAYING != window.getState()) {
            return;
        }
        if (SurfaceManager.getInstance().isCaptureUnsupported(window.getWindowView().getSurfaceView())) {
            CustomToast.makeText(getContext(), R.string.kNotSupportCaptureAndEnlargeAndFisheye, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Utility.isSDCardViable()) {
            CustomToast.makeText(getContext(), R.string.no_external_storagy, Toast.LENGTH_SHORT).show();
            return;
        }
        String path = Utility.getPicturePath();
        // The picture name is built from the channel name and device name with a .jpeg suffix,
        // placed under the picture directory.
        File file = new File(path + "/" + Utility.getImageName(window.getChannel().getName(), window.getDevice().getName())
                + ".jpeg");
        // Success toasts the saved file path; a failed capture shows no message.
        if (window.getRealPlay().capturePictrue(file)) {
            CustomToast.makeText(getContext(), file.getPath(), Toast.LENGTH_SHORT).show();
        }
    }

    private void startRecord(LiveWindow window) {
        if (Player.State.PLAYING != window.getState()) {
            return;
        }
        String path = Utility.getPicturePath() + "/" + Utility.getImageName(window.getChannel().getName(),
                window.getDevice().getName()) + ".mp4";
        // Recording state changes only when startSave reports success: the channel info is marked,
        // both record buttons are selected and the window's info overlay is refreshed.
        if (window.getRealPlay().startSave(path)) {
            window.getChannelInfo().setRecording(true);
            setActionSelected(Toolbar.Action.RECORD, true);
            windowManager.updateWindow(window);
        }
    }

    public void stopRecord(LiveWindow window) {
        // Unlike startRecord it has no state check: it always stops saving, clears the recording
        // flag, deselects both record buttons and refreshes the window info.
        window.getRealPlay().stopSave();
        window.getChannelInfo().setRecording(false);
        setActionSelected(Toolbar.Action.RECORD, false);
        windowManager.updateWindow(window);
    }
}
