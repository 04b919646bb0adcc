/*
 * Ties one live window to the toolbar's play/pause and sound buttons. The constructor registers a
 * click handler that stops the window, reopens its channel, or toggles its sound according to the
 * listener's rules, then rebinds to refresh the buttons. bindWindow derives the enabled and
 * selected state of both buttons from the listener and the window. Clicks do nothing until both a
 * window and a listener are set.
 */
package com.ixnomex.iVMS.ui.control.liveview;

import com.ixnomex.iVMS.ui.component.Toolbar;

/**
 * 选中窗口的播放/停止和声音
 */
public class PlaybackController {

    public interface OnPlaybackListener {
        void onReset();

        boolean isPlayable(LiveWindow window);

        boolean isPausable(LiveWindow window);
    }

    private final ToolbarManager toolbarManager;

    private LiveWindow window;

    private OnPlaybackListener listener;

    public PlaybackController(ToolbarManager manager) {
        toolbarManager = manager;
        toolbarManager.addItemClickListener(new Toolbar.ItemClickListener() {
            @Override
            public void onItemClick(Toolbar.ActionButton button) {
                if (null == window || null == listener) {
                    return;
                }
                if (Toolbar.Action.PLAY_PAUSE == button.getItemData().getAction()) {
                    // Pausable wins: a window that is both pausable and playable is stopped.
                    if (listener.isPausable(window)) {
                        window.stop();
                    } else if (listener.isPlayable(window)) {
                        toolbarManager.getWindowManager().openChannel(window, null, true);
                    }
                    // Rebinding refreshes both buttons from the window's state after the action.
                    bindWindow(window);
                } else if (Toolbar.Action.SOUND == button.getItemData().getAction()) {
                    // 同时只有一个窗口出声
                    boolean soundOn = !window.isAudioEnabled();
                    // The wanted state is read before onReset, which may change this window's
                    // sound as well. Sound is then turned on only when it was off.
                    listener.onReset();
                    if (soundOn) {
                        window.setAudioEnabled(true);
                    }
                    bindWindow(window);
                }
            }
        });
    }

    public void bindWindow(LiveWindow window) {
        this.window = window;
        // With no listener the window is still stored, but the buttons are left unchanged.
        if (null == listener) {
            return;
        }
        boolean pausable = listener.isPausable(window);
        toolbarManager.setActionEnabled(Toolbar.Action.PLAY_PAUSE,
                toolbarManager.isControlsEnabled() && (pausable || listener.isPlayable(window)));
        toolbarManager.setActionSelected(Toolbar.Action.PLAY_PAUSE, pausable);
        // Sound can be toggled only while the window is playing and not in a voice talk.
        toolbarManager.setActionEnabled(Toolbar.Action.SOUND, toolbarManager.isControlsEnabled()
                && Player.State.PLAYING == window.getState() && !window.isVoiceTalking());
        toolbarManager.setActionSelected(Toolbar.Action.SOUND, window.isAudioEnabled());
    }

    public void setOnPlaybackListener(OnPlaybackListener listener) {
        this.listener = listener;
    }
}
