/*
 * Creates a fixed pool of live windows once and arranges them in a mode-by-mode grid over
 * horizontally scrolled pages, taking the page count from the highest window index stored among
 * memory channels. Only windows on the current page play; playPage opens or stops each window
 * against the channel stored for its index, and layout must run first because the grid mode is
 * read back from the window group. Selection, drag-to-swap, double-tap toggling and the enlarge
 * counter move layoutMode, currentPage and selectedIndex.
 */
package com.ixnomex.iVMS.ui.control.liveview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.data.memory.MemoryChannelStore;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.entity.MemoryChannel;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.ui.component.PlayItemContainer;
import com.ixnomex.iVMS.ui.component.WindowGroup;
import com.ixnomex.iVMS.ui.component.WindowLinearLayout;
import com.ixnomex.iVMS.ui.control.common.ViewHelper;

import java.util.ArrayList;

/**
 * 实时预览的窗口组：窗口布局、分页、每个窗口的播放和停止
 */
public class WindowManager {

    public interface OnWindowChangeListener {
        void onWindowChanged(LiveWindow window);
    }

    /**
     * Size of the window pool and the cap on grid positions: a mode's page count is limited to
     * MAX_WINDOWS / (mode*mode), so mode 3 gives at most 3 pages and windows 27 to 31 are never
     * shown.
     */
    private static final int MAX_WINDOWS = 32;
    private static final int DEFAULT_LAYOUT_MODE = 2;

    private final ToolbarManager toolbarManager;
    private final WindowGroup windowGroup;
    private final ArrayList<LiveWindow> windows = new ArrayList<LiveWindow>();

    /**
     * User-chosen grid side; differs from the window group's mode when a playback layout forces a
     * single window.
     */
    private int layoutMode = DEFAULT_LAYOUT_MODE;
    private int currentPage = 0;
    private int selectedIndex = 0;

    private OnWindowChangeListener windowChangeListener;
    private LiveWindow.OnSelectChangedListener selectChangedListener;

    // 面板单独显示选中窗口：使用者计数和之前的显示状态
    private int enlargeCount = 0;
    private ViewState savedView;

    // 拖动交换窗口
    private LiveWindow dragFrom;
    private LiveWindow dragTo;

    /**
     * Also registers itself with the ToolbarManager, which can resolve the selected window only
     * after this constructor has run.
     */
    public WindowManager(ToolbarManager toolbarManager) {
        this.toolbarManager = toolbarManager;
        toolbarManager.setWindowManager(this);

        windowGroup = new WindowGroup(toolbarManager.getContext());
        LayoutInflater inflater = LayoutInflater.from(toolbarManager.getContext());
        // Every view is inflated here, and layout only shows or hides them rather than adding or
        // removing any; each window's index equals its position in the list.
        for (int i = 0; i < MAX_WINDOWS; i++) {
            WindowView view = (WindowView) inflater.inflate(R.layout.live_window_item, windowGroup, false);
            windowGroup.addView(view);
            view.setWindowSerial(i);
            windows.add(new LiveWindow(view, i));
        }
        windows.get(selectedIndex).getWindowView().getWindowLayout().setViewSelected(true);

        for (final LiveWindow window : windows) {
            window.getWindowView().getWindowLayout().setOnViewSelectedListener(
                    new WindowLinearLayout.OnViewSelectedListener() {
                        @Override
                        public void onSelectedChanged(boolean isSelected) {
                            if (isSelected) {
                                selectedIndex = window.getIndex();
                            }
                            if (null != selectChangedListener) {
                                selectChangedListener.onSelectChanged(window, isSelected);
                            }
                        }
                    });
            // 选中窗口的播放状态变化时重新绑定控制器
            window.setOnStateChangedListener(new LiveWindow.OnStateChangedListener() {
                @Override
                public void onStateChanged(LiveWindow w) {
                    // State changes of unselected windows are ignored; for the selected one the
                    // select event is replayed, so the select listener sees the new play state.
                    if (w.getIndex() == selectedIndex && null != selectChangedListener) {
                        selectChangedListener.onSelectChanged(w, true);
                    }
                }
            });
        }

        windowGroup.setOnPageChangeListener(new WindowGroup.OnPageChangeListener() {
            @Override
            public void onPageChanged(int page, int windowMode) {
                // Selects the first window of the new page, e.g. window 8 for page 2 in mode 2.
                selectWindow(page * windowMode * windowMode);
                playPage(page);
            }
        });
        windowGroup.setOnWindowLongClickListener(new WindowGroup.OnWindowLongClickListener() {
            @Override
            public void onWindowPicked(PlayItemContainer container) {
                dragFrom = findWindow(container);
                dragTo = null;
            }

            @Override
            public void onWindowSwapped(PlayItemContainer from, PlayItemContainer to) {
                LiveWindow target = findWindow(to);
                if (target != dragTo) {
                    if (null != dragTo) {
                        dragTo.getWindowView().getWindowLayout().setViewReplaced(false);
                    }
                    if (null != target) {
                        target.getWindowView().getWindowLayout().setViewReplaced(true);
                    }
                    dragTo = target;
                }
            }

            @Override
            public void onWindowDropped(int page, PlayItemContainer container, int windowMode, int source) {
                // 双击：单窗口与多窗口切换
                if (1 == windowMode) {
                    // Double-tapping in single mode returns to the remembered mode; in a grid it
                    // remembers the current mode and goes to one window. Either way the grid and
                    // page indicator are rebuilt before the page plays.
                    layoutMode = windowGroup.getLastWindowMode();
                } else {
                    windowGroup.setLastWindowMode(windowMode);
                    layoutMode = 1;
                }
                toolbarManager.updatePages(layout(layoutMode));
                playPage(page);
            }

            @Override
            public void onDragFinished() {
                // A drop onto nothing or onto the starting window swaps nothing, and the drag
                // state is reset in every case.
                if (null != dragTo && null != dragFrom && dragTo != dragFrom) {
                    dragTo.getWindowView().getWindowLayout().setViewReplaced(false);
                    swapChannels(dragFrom, dragTo);
                }
                dragFrom = null;
                dragTo = null;
            }
        });
    }

    // ---------------- 布局 ----------------

    /** 把窗口组放到容器中（竖屏/全屏各一个容器） */
    public void setContainer(ViewGroup container) {
        // Moves the one window group between containers; index 0 makes it the first child, so
        // later siblings draw over it.
        if (windowGroup.getParent() == container) {
            return;
        }
        if (null != windowGroup.getParent()) {
            ((ViewGroup) windowGroup.getParent()).removeView(windowGroup);
        }
        container.addView(windowGroup, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** 按通道数布局窗口, 返回页数；回放模式为单窗口 */
    public int layoutWindows(boolean playbackMode) {
        // Playback always uses one window but leaves layoutMode alone, so a later layout returns
        // to the user's grid.
        return layout(playbackMode ? 1 : layoutMode);
    }

    /**
     * Rebuilds the grid for the given mode and pushes the resulting page count to the indicator.
     */
    public void relayout(int mode, ArrayList<LiveWindow> windowList) {
        toolbarManager.updatePages(layout(mode));
    }

    public int getLayoutMode() {
        return windowGroup.getWindowMode();
    }

    private int layout(int mode) {
        int perPage = mode * mode;
        int count = 1;
        // count ends one past the highest window index any memory channel claims, and never below
        // 1, so empty storage still yields one page.
        for (MemoryChannel channel : MemoryChannelStore.getInstance().getChannels()) {
            count = Math.max(count, channel.getWindowIndex() + 1);
        }
        // Example: mode 2 with a highest window index of 9 gives count 10, 4 per page and
        // ceil(10/4) = 3 pages, under the cap of 32/4 = 8.
        int pages = Math.min((count + perPage - 1) / perPage, MAX_WINDOWS / perPage);

        boolean fullScreen = CustomApplication.getInstance().getScreenConfig().isFullScreen();
        int width = CustomApplication.getInstance().getScreenConfig().getScreenWidth();
        // 全屏铺满屏幕, 竖屏为 4:3 的窗口区
        int height = fullScreen ? CustomApplication.getInstance().getScreenConfig().getScreenHeight()
                : width * 3 / 4;
        // Sizes round up so mode windows cover the full span; e.g. a 1081-pixel width in mode 3
        // gives (1081+2)/3 = 361-pixel windows, and the portrait height 1081*3/4 = 810 gives
        // 270-pixel rows.
        int windowWidth = (width + mode - 1) / mode;
        int windowHeight = (height + mode - 1) / mode;

        for (LiveWindow window : windows) {
            WindowView view = window.getWindowView();
            int i = window.getIndex();
            // Window i sits on page i/perPage at row (i%perPage)/mode and column i%mode, e.g.
            // window 6 in mode 2 is page 1, row 1, column 0; windows past the last page are
            // hidden.
            if (i < pages * perPage) {
                view.setScreenIndex(i / perPage);
                view.setRowIndex((i % perPage) / mode);
                view.setColumnIndex(i % mode);
                view.setWindowSize(windowWidth, windowHeight);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
        windowGroup.setWindowMode(mode);
        windowGroup.setScreenCount(pages);
        windowGroup.setLiveWindowWidth(windowWidth);
        windowGroup.setLiveWindowHeight(windowHeight);
        if (!fullScreen) {
            ViewGroup container = (ViewGroup) windowGroup.getParent();
            if (null != container) {
                container.getLayoutParams().height = height;
                container.requestLayout();
            }
        }
        // Fewer pages can leave currentPage past the end, so it moves to the last page; a selected
        // window that became hidden hands selection to the first window of the current page.
        if (currentPage >= pages) {
            setCurrentPage(pages - 1);
        }
        if (selectedIndex >= pages * perPage) {
            selectWindow(currentPage * perPage);
        }
        windowGroup.requestLayout();
        return pages;
    }

    /** 单独显示窗口（云台、数码放大、鱼眼），返回之前的显示状态 */
    public ViewState enlargeWindow(LiveWindow window) {
        // enlargeCount counts open panels: only the first call saves the view state, and every
        // call increments the count even when the view is already single-window.
        if (0 == enlargeCount++) {
            savedView = new ViewState(layoutMode, currentPage);
        }
        if (1 != layoutMode) {
            layoutMode = 1;
            toolbarManager.updatePages(layout(1));
            // In single-window mode each page holds one window, so the window index is also the
            // page to show.
            playPage(window.getIndex());
        }
        return savedView;
    }

    /** 面板关闭：没有面板再使用时恢复之前的显示状态 */
    public void restoreView(ViewState state) {
        // Each call undoes one enlargeWindow; the view is restored only when the last one closes,
        // a state was given and its mode differs. Calls with the count at zero do nothing.
        if (enlargeCount > 0 && 0 == --enlargeCount && null != state && state.getLayoutMode() != layoutMode) {
            layoutMode = state.getLayoutMode();
            toolbarManager.updatePages(layout(layoutMode));
            playPage(state.getPage());
        }
    }

    // ---------------- 播放 ----------------

    /** 播放一页窗口的通道，其它页的窗口停止 */
    public void playPage(int page) {
        // perPage comes from the group's applied mode, not layoutMode, so a layout for the wanted
        // mode must come first.
        int perPage = getLayoutMode() * getLayoutMode();
        // The page is clamped to the group's pages, and the scroll offset is one screen width per
        // page, e.g. 1080 x 2 = 2160 pixels for page 2.
        setCurrentPage(Math.max(0, Math.min(page, windowGroup.getScreenCount() - 1)));
        windowGroup.scrollTo(CustomApplication.getInstance().getScreenConfig().getScreenWidth() * currentPage, 0);
        toolbarManager.setCurrentPage(currentPage);

        for (LiveWindow window : windows) {
            // Windows on other pages, hidden ones included, are stopped so that only one page
            // plays.
            if (window.getIndex() / perPage != currentPage) {
                window.stop();
                continue;
            }
            MemoryChannel channel = MemoryChannelStore.getInstance().getChannel(window.getIndex());
            if (null == channel) {
                window.stop();
                window.setMemoryChannel(null);
            } else if (!channel.isSameChannel(window.getMemoryChannel())
                    || !(Player.State.PLAYING == window.getState() || Player.State.REQUESTING == window.getState())) {
                // A window reopens when its stored channel differs or it is neither playing nor
                // requesting; refresh false makes the change listener fire.
                openChannel(window, channel, false);
            }
        }
    }

    /**
     * 在窗口中打开通道
     *
     * @param channel null 时重新打开窗口当前的通道
     * @param refresh true: 同一内容重新打开（如画质切换），不通知窗口内容变化
     */
    public void openChannel(LiveWindow window, MemoryChannel channel, boolean refresh) {
        // A given channel is bound here and its window index rewritten; with null the window's own
        // channel is reopened, and a window with none returns before being stopped.
        if (null != channel) {
            if (!refresh && null != windowChangeListener) {
                windowChangeListener.onWindowChanged(window);
            }
            channel.setWindowIndex(window.getIndex());
            window.setMemoryChannel(channel);
        }
        MemoryChannel target = window.getMemoryChannel();
        if (null == target) {
            return;
        }
        // Playback stops before the lookup, so a failed lookup leaves the window stopped and
        // marked FAIL with a message.
        window.stop();
        ChannelInfo channelInfo = findChannel(target);
        DeviceInfo device = (null == channelInfo) ? null : findDevice(channelInfo.getDeviceID());
        if (null == device) {
            // 萤石通道或设备已删除
            window.setState(Player.State.FAIL);
            ViewHelper.showPlayMessage(window, target.getName(), target.getChannelNo(), R.string.play_live_fail, true);
            return;
        }
        window.play(device, channelInfo);
    }

    public void stopAll() {
        for (LiveWindow window : windows) {
            window.stop();
        }
    }

    public boolean isAllStopped() {
        for (LiveWindow window : windows) {
            if (!window.isStopped()) {
                return false;
            }
        }
        return true;
    }

    /** 停止并清空所有窗口 */
    public void clearWindows() {
        for (LiveWindow window : windows) {
            window.stop();
            window.setMemoryChannel(null);
        }
    }

    /** 通道换到选中窗口时，原来播放它的窗口停止并清空 */
    public void updateChannel(MemoryChannel storedChannel) {
        for (LiveWindow window : windows) {
            // Stops and empties, after a change notice, the window whose index equals the
            // channel's stored window index, unless that window is the selected one.
            if (window.getIndex() == storedChannel.getWindowIndex() && window.getIndex() != selectedIndex) {
                if (null != windowChangeListener) {
                    windowChangeListener.onWindowChanged(window);
                }
                window.stop();
                window.setMemoryChannel(null);
            }
        }
    }

    /** 刷新窗口上的播放信息 */
    public void updateWindow(LiveWindow window) {
        if (Player.State.PLAYING == window.getState()) {
            ViewHelper.showPlayerInfo(window, window.getDevice(), window.getChannel());
        }
    }

    public void refreshWindows() {
        for (LiveWindow window : windows) {
            updateWindow(window);
        }
    }

    /** 关闭所有窗口的声音 */
    public void resetWindows() {
        for (LiveWindow window : windows) {
            window.setAudioEnabled(false);
        }
    }

    public boolean isPlayable(LiveWindow window) {
        return null != window.getMemoryChannel()
                && (Player.State.IDLE == window.getState() || Player.State.FAIL == window.getState());
    }

    public boolean isPausable(LiveWindow window) {
        return Player.State.PLAYING == window.getState() || Player.State.REQUESTING == window.getState();
    }

    public boolean isVoiceTalking() {
        for (LiveWindow window : windows) {
            if (window.isVoiceTalking()) {
                return true;
            }
        }
        return false;
    }

    // ---------------- 选择 ----------------

    public ArrayList<LiveWindow> getWindows() {
        return windows;
    }

    public LiveWindow getSelectedWindow() {
        return windows.get(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Deselects every other selected window before selecting the target; selectedIndex itself is
     * not assigned here.
     */
    private void selectWindow(int index) {
        for (LiveWindow window : windows) {
            if (window.getIndex() != index && window.getWindowView().getWindowLayout().isViewSelected()) {
                window.getWindowView().getWindowLayout().setViewSelected(false);
            }
        }
        windows.get(index).getWindowView().getWindowLayout().setViewSelected(true);
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        windowGroup.setCurrentPage(page);
    }

    public void setOnWindowChangeListener(OnWindowChangeListener listener) {
        windowChangeListener = listener;
    }

    public void setOnSelectChangedListener(LiveWindow.OnSelectChangedListener listener) {
        selectChangedListener = listener;
    }

    public void setOnCurrentSelectedListener(WindowGroup.OnCurrentSelectedWindowListener listener) {
        windowGroup.setOnCurrentSelectedWindowListener(listener);
    }

    // ---------------- 内部 ----------------

    private LiveWindow findWindow(PlayItemContainer container) {
        for (LiveWindow window : windows) {
            if (window.getWindowView() == container) {
                return window;
            }
        }
        return null;
    }

    // 交换两个窗口的通道并重新播放
    private void swapChannels(LiveWindow a, LiveWindow b) {
        // Both windows are notified first, then stopped and emptied, so a window whose partner had
        // no channel stays empty; reopening with refresh true avoids a second notice.
        MemoryChannel channelA = a.getMemoryChannel();
        MemoryChannel channelB = b.getMemoryChannel();
        if (null != windowChangeListener) {
            windowChangeListener.onWindowChanged(a);
            windowChangeListener.onWindowChanged(b);
        }
        a.stop();
        b.stop();
        a.setMemoryChannel(null);
        b.setMemoryChannel(null);
        if (null != channelB) {
            openChannel(a, channelB, true);
        }
        if (null != channelA) {
            openChannel(b, channelA, true);
        }
    }

    // 本地设备的通道（通道类型存于streamType）：有设备ID时按ID, 否则按通道号和名称
    private static ChannelInfo findChannel(MemoryChannel channel) {
        // Only type 0 channels resolve; others give null, which openChannel shows as a play
        // failure. A non-negative device id limits the search to that device; a negative id
        // searches all devices and also requires matching names. The first match wins.
        if (0 != channel.getType()) {
            return null;
        }
        for (DeviceInfo device : GlobalAppManager.getInstance().getDeviceList()) {
            if (channel.getDeviceId() >= 0 && device.getID() != channel.getDeviceId()) {
                continue;
            }
            for (ChannelInfo channelInfo : device.getChannelList()) {
                if (channelInfo.getChannelNo() == channel.getChannelNo() && channelInfo.getChannelType() == channel.getStreamType()
                        && (channel.getDeviceId() >= 0 || channelInfo.getName().equals(channel.getName()))) {
                    return channelInfo;
                }
            }
        }
        return null;
    }

    private static DeviceInfo findDevice(long deviceId) {
        for (DeviceInfo device : GlobalAppManager.getInstance().getDeviceList()) {
            if (device.getID() == deviceId) {
                return device;
            }
        }
        return null;
    }
}
