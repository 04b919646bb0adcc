/*
 * Handles the toolbar's voice talk button for the bound live window. A click stops talk if the
 * window is talking. Otherwise, for a PLAYING window, a digital channel first opens the talk type
 * activity, and any other channel calls startTalk(0). startTalk opens the intercom in the
 * background, and on success marks the window, rebinds and tells the listener. stopTalk stops the
 * intercom and clears the talking mark on every window.
 */
package com.ixnomex.iVMS.ui.control.liveview.voicetalk;

import android.content.Intent;
import android.os.AsyncTask;

import com.ixnomex.iVMS.business.device.intercom.IntercomManager;
import com.ixnomex.iVMS.ui.component.Toolbar;
import com.ixnomex.iVMS.ui.control.liveview.LiveWindow;
import com.ixnomex.iVMS.ui.control.liveview.Player;
import com.ixnomex.iVMS.ui.control.liveview.ToolbarManager;
import com.ixnomex.iVMS.util.FinalInfo;

/**
 * 语音对讲按钮：NVR 的数字通道先选择经 NVR 还是经 IP 摄像机对讲（请求码 666）
 */
public class VoiceTalkController {

    public interface OnVoiceTalkListener {
        void onVoiceTalkStart(LiveWindow window);

        void onVoiceTalkChanged(boolean isAllClick);
    }

    /**
     * Request code that marks the talk type activity's result.
     */
    public static final int REQUEST_VOICE_TALK_TYPE = 666;

    /**
     * The talk channel used when viaIpc is anything but 1.
     */
    private static final int NVR_VOICE_CHANNEL = 1;

    private final ToolbarManager toolbarManager;

    private LiveWindow window;

    private OnVoiceTalkListener listener;

    public VoiceTalkController(ToolbarManager manager) {
        toolbarManager = manager;
        manager.addItemClickListener(new Toolbar.ItemClickListener() {
            @Override
            public void onItemClick(Toolbar.ActionButton button) {
                // Clicks for other actions, or with no bound window, do nothing.
                if (Toolbar.Action.VOICE_TALK != button.getItemData().getAction() || null == window) {
                    return;
                }
                if (window.isVoiceTalking()) {
                    stopTalk();
                } else if (Player.State.PLAYING == window.getState()) {
                    // A digital channel waits for the talk type choice instead of starting at
                    // once.
                    if (FinalInfo.CHANNEL_TYPE_DIGIT == window.getChannel().getChannelType()) {
                        Intent intent = new Intent(toolbarManager.getContext(), VoiceTalkActivity.class);
                        toolbarManager.getFragment().startActivityForResult(intent, REQUEST_VOICE_TALK_TYPE);
                    } else {
                        startTalk(0);
                    }
                }
            }
        });
    }

    public void bindWindow(LiveWindow window) {
        this.window = window;
        // Kept enabled while talking even if the controls are off or playback stopped, so talk can
        // always be stopped.
        toolbarManager.setActionEnabled(Toolbar.Action.VOICE_TALK, window.isVoiceTalking()
                || (toolbarManager.isControlsEnabled() && Player.State.PLAYING == window.getState()));
        toolbarManager.setActionSelected(Toolbar.Action.VOICE_TALK, window.isVoiceTalking());
    }

    /**
     * 开始对讲（后台）
     *
     * @param viaIpc 1 经 IP 摄像机（其通道号为对讲通道）, 0 经设备的对讲通道
     */
    public void startTalk(final int viaIpc) {
        if (null == window || Player.State.PLAYING != window.getState()) {
            return;
        }
        final LiveWindow target = window;
        // For example, viaIpc 1 on channel 5 talks on channel 5, while 0 or any other value uses
        // channel 1.
        final int voiceChannel = (1 == viaIpc) ? target.getChannel().getChannelNo() : NVR_VOICE_CHANNEL;
        new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                return IntercomManager.getInstance().startTalk(target.getDevice(), voiceChannel);
            }

            @Override
            protected void onPostExecute(Boolean succ) {
                // A failed start changes nothing and shows no message.
                if (succ) {
                    target.setVoiceTalking(true);
                    // The button is rebound only if the same window is still bound; the talking
                    // mark is set either way.
                    if (target == window) {
                        bindWindow(target);
                    }
                    if (null != listener) {
                        listener.onVoiceTalkStart(target);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void stopTalk() {
        // Runs on the calling thread, unlike startTalk.
        IntercomManager.getInstance().stopTalk();
        // Every window's mark is cleared, not only the bound one's.
        for (LiveWindow w : toolbarManager.getWindowManager().getWindows()) {
            w.setVoiceTalking(false);
        }
        if (null != window) {
            bindWindow(window);
        }
        if (null != listener) {
            // Always reports true.
            listener.onVoiceTalkChanged(true);
        }
    }

    public void setOnVoiceTalkListener(OnVoiceTalkListener listener) {
        this.listener = listener;
    }
}
