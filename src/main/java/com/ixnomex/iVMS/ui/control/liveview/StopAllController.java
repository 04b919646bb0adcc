/*
 * Turns clicks on the stop-all toolbar button into stop-all or resume-all callbacks, choosing
 * between them by a flag that only the owner updates through setStopped.
 */
package com.ixnomex.iVMS.ui.control.liveview;

import com.ixnomex.iVMS.ui.component.Toolbar;

/**
 * 全部停止/全部恢复按钮
 */
public class StopAllController {

    public interface OnStopAllListener {
        void onStopAll();

        void onResumeAll();
    }

    /**
     * Clicks never change this flag; unless the owner calls setStopped after handling a callback,
     * every later click fires that same callback again.
     */
    private boolean stopped = false;

    private OnStopAllListener listener;

    public StopAllController(ToolbarManager toolbarManager) {
        toolbarManager.addItemClickListener(new Toolbar.ItemClickListener() {
            @Override
            public void onItemClick(Toolbar.ActionButton button) {
                if (Toolbar.Action.STOP_ALL == button.getItemData().getAction() && null != listener) {
                    if (stopped) {
                        listener.onResumeAll();
                    } else {
                        listener.onStopAll();
                    }
                }
            }
        });
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public void setOnStopAllListener(OnStopAllListener listener) {
        this.listener = listener;
    }
}
