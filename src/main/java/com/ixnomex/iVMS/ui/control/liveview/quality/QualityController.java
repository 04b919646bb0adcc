/*
 * Runs the quality panel for the bound live window. A toolbar click toggles it, and opening it
 * loads the channel's ability in the background. refresh then enables the level buttons by ability
 * and selects the current level. Tapping clear, balance or fluent sets that level on the channel
 * in the background; on success, other playing windows on the same channel, and then the bound
 * window, go to the listener to switch. The custom button starts the custom quality activity and
 * sets waiting, which isDialogShowing reports until setWaiting(false).
 */
package com.ixnomex.iVMS.ui.control.liveview.quality;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.ui.component.Toolbar;
import com.ixnomex.iVMS.ui.control.liveview.LiveWindow;
import com.ixnomex.iVMS.ui.control.liveview.Player;
import com.ixnomex.iVMS.ui.control.liveview.ToolbarManager;

import java.util.ArrayList;

/**
 * 画质面板：清晰、均衡、流畅，自定义画质弹框（请求码 555）
 */
public class QualityController {

    public interface OnQualityListener {
        ArrayList<LiveWindow> getWindows();

        LiveWindow getSelectedWindow();

        void onQualitySwitch(LiveWindow refreshWindow);

        void onQualityOpened(LiveWindow window);

        void onQualityClosed(LiveWindow window);
    }

    /**
     * Request code that marks the custom quality activity's result.
     */
    public static final int REQUEST_CUSTOM_QUALITY = 555;

    /**
     * The level numbers double as indexes into levelButtons and the supported array, and are
     * compared with getCurQualityLevel. Their order must match all three.
     */
    private static final int LEVEL_CLEAR = 0;
    private static final int LEVEL_BALANCE = 1;
    private static final int LEVEL_FLUENT = 2;
    private static final int LEVEL_CUSTOM = 3;

    private final ToolbarManager toolbarManager;
    private final View panel;
    private final View[] levelButtons = new View[4];

    private LiveWindow window;
    private boolean showing = false;
    /**
     * Set when the custom quality activity is launched; only setWaiting clears it.
     */
    private boolean waiting = false;
    private OnQualityListener listener;

    public QualityController(ToolbarManager manager) {
        toolbarManager = manager;
        View root = manager.getFragment().getView();
        panel = root.findViewById(R.id.live_quality_panel);
        levelButtons[LEVEL_CLEAR] = root.findViewById(R.id.quality_clear_button);
        levelButtons[LEVEL_BALANCE] = root.findViewById(R.id.quality_balance_button);
        levelButtons[LEVEL_FLUENT] = root.findViewById(R.id.quality_fluent_button);
        levelButtons[LEVEL_CUSTOM] = root.findViewById(R.id.quality_custom_button);
        for (int i = 0; i < levelButtons.length; i++) {
            // Copied so each button's listener keeps its own level.
            final int level = i;
            levelButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LEVEL_CUSTOM == level) {
                        openCustomQuality();
                    } else {
                        setQualityLevel(level);
                    }
                }
            });
        }
        root.findViewById(R.id.live_quality_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        manager.addItemClickListener(new Toolbar.ItemClickListener() {
            @Override
            public void onItemClick(Toolbar.ActionButton button) {
                if (Toolbar.Action.QUALITY == button.getItemData().getAction()) {
                    if (showing) {
                        close();
                    } else {
                        open();
                    }
                }
            }
        });
    }

    private void open() {
        // Opens only for a bound window that is PLAYING; otherwise nothing changes.
        if (null == window || Player.State.PLAYING != window.getState()) {
            return;
        }
        showing = true;
        panel.setVisibility(View.VISIBLE);
        toolbarManager.setActionSelected(Toolbar.Action.QUALITY, true);
        // The buttons are updated when the background load finishes, not here.
        loadAbility();
        if (null != listener) {
            listener.onQualityOpened(window);
        }
    }

    public void close() {
        if (!showing) {
            return;
        }
        showing = false;
        panel.setVisibility(View.GONE);
        toolbarManager.setActionSelected(Toolbar.Action.QUALITY, false);
        if (null != listener) {
            // The listener gets whichever window is bound at close time.
            listener.onQualityClosed(window);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void bindWindow(LiveWindow window) {
        this.window = window;
        // A showing panel follows the new window: it reloads the ability if that window plays, and
        // closes otherwise.
        if (showing) {
            if (Player.State.PLAYING == window.getState()) {
                loadAbility();
            } else {
                close();
            }
        }
    }

    /** 回到页面时恢复面板 */
    public void resume() {
        // Shows the panel again and redraws it from the channel's current data, without reloading
        // the ability.
        if (showing) {
            panel.setVisibility(View.VISIBLE);
            refresh();
        }
    }

    /** 按通道当前画质和能力刷新按钮 */
    public void refresh() {
        // Skips the work while hidden, which also covers a load that finishes after close. showing
        // only becomes true through open, which requires a bound window.
        if (!showing || null == window.getChannel()) {
            return;
        }
        ChannelInfo.ChannelStreamInfo info = window.getChannel().getAbilityAndStreamInfo();
        // Same order as the level constants. For example, a current level of 1 selects only the
        // balance button.
        boolean[] supported = {info.isAbilitySupportClear(), info.isAbilitySupportBalance(),
                info.isAbilitySupportFluent(), info.isAbilitySupportCustom()};
        for (int i = 0; i < levelButtons.length; i++) {
            levelButtons[i].setEnabled(supported[i]);
            // A current level outside 0..3 leaves no button selected.
            levelButtons[i].setSelected(info.getCurQualityLevel() == i);
        }
    }

    /** 自定义画质弹框是否打开 */
    public boolean isDialogShowing() {
        return waiting;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    /** 自定义画质已下发 */
    public void onCompressApplied() {
        refresh();
    }

    public void setOnQualityListener(OnQualityListener listener) {
        this.listener = listener;
    }

    // 读取通道能力和当前码流参数（后台）
    private void loadAbility() {
        // Captured at call time; the ability is loaded for this channel even if another window is
        // bound meanwhile.
        final ChannelInfo channel = window.getChannel();
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                // The return value is ignored; refresh reads the loaded data from the channel.
                channel.getAbility();
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                refresh();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setQualityLevel(final int level) {
        // Captured so the windows to switch are decided by the window and channel the tap was made
        // on.
        final LiveWindow target = window;
        final ChannelInfo channel = target.getChannel();
        new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                // The second argument is passed as null.
                return channel.setQualityLevel(level, null);
            }

            @Override
            protected void onPostExecute(Boolean succ) {
                if (!succ) {
                    CustomToast.makeText(toolbarManager.getContext(), R.string.kModifyQualityFail, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The listener must be set before any level button is tapped, since it is used
                // below without a null check.
                refresh();
                // 播放同一通道的窗口都以新码流重新打开
                for (LiveWindow w : listener.getWindows()) {
                    // The target is skipped here; only other playing windows on the same channel
                    // object are switched.
                    if (w != target && w.getChannel() == channel && Player.State.PLAYING == w.getState()) {
                        listener.onQualitySwitch(w);
                    }
                }
                // Passes null when the target is still the selected window, and the target
                // otherwise.
                listener.onQualitySwitch(target == listener.getSelectedWindow() ? null : target);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void openCustomQuality() {
        Intent intent = new Intent(toolbarManager.getContext(), CustomQualityActivity.class);
        intent.putExtra("device_db_id", window.getDevice().getID());
        intent.putExtra("channel_id", window.getChannel().getChannelNo());
        intent.putExtra("channel_type", window.getChannel().getChannelType());
        // Set before launch, so isDialogShowing is already true while the activity opens.
        waiting = true;
        toolbarManager.getFragment().startActivityForResult(intent, REQUEST_CUSTOM_QUALITY);
    }
}
