/*
 * Keeps the capture and record buttons on both toolbars in line with whichever window is bound,
 * writing all button state through ToolbarManager.
 */
package com.ixnomex.iVMS.ui.control.liveview;

import com.ixnomex.iVMS.ui.component.Toolbar;

/**
 * 选中窗口的抓图、录像按钮状态
 */
public class SelectionController {
    private final ToolbarManager toolbarManager;

    public SelectionController(ToolbarManager toolbarManager) {
        this.toolbarManager = toolbarManager;
    }

    public void bindWindow(LiveWindow window) {
        // Capture and record are usable only while the window plays and no open panel has disabled
        // the controls; a null channel info counts as not recording.
        boolean playing = Player.State.PLAYING == window.getState();
        boolean enabled = playing && toolbarManager.isControlsEnabled();
        toolbarManager.setActionEnabled(Toolbar.Action.CAPTURE_PIC, enabled);
        toolbarManager.setActionEnabled(Toolbar.Action.RECORD, enabled);
        toolbarManager.setActionSelected(Toolbar.Action.RECORD,
                playing && null != window.getChannelInfo() && window.getChannelInfo().isRecording());
    }
}
