/*
 * Base class for a panel that a toolbar button toggles over one live window. The constructor wires
 * the panel's back button to close and registers a toolbar listener that calls the subclass's open
 * or close, depending on showing. enlarge and restore keep four pieces of state in step: showing,
 * the panel's visibility, the button's selected mark, and viewState. viewState is the layout saved
 * by the window manager before it enlarges the window, so that restore can put it back. bindWindow
 * closes a showing panel when a different window is bound.
 */
package com.ixnomex.iVMS.ui.control.liveview;

import android.view.View;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.display.surface.SurfaceManager;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.ui.component.Toolbar;

/**
 * 工具栏按钮开关的窗口面板（云台、鱼眼、数码放大）：打开时选中的窗口放大为单窗口，关闭或换窗口时恢复
 */
public abstract class WindowPanelController {

    protected final ToolbarManager toolbarManager;
    protected final View panel;
    /**
     * The toolbar action this panel answers to. Every controller listens on the same toolbar, so
     * clicks for other actions must be ignored.
     */
    private final Toolbar.Action action;

    protected LiveWindow window;
    protected boolean showing = false;
    /**
     * Holds the layout returned by enlargeWindow until restore hands it to restoreView. It is null
     * before the first enlarge and after each restore.
     */
    protected ViewState viewState;

    protected WindowPanelController(ToolbarManager manager, int panelId, int backId, Toolbar.Action action) {
        toolbarManager = manager;
        this.action = action;
        View root = manager.getFragment().getView();
        panel = root.findViewById(panelId);
        root.findViewById(backId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        manager.addItemClickListener(new Toolbar.ItemClickListener() {
            @Override
            public void onItemClick(Toolbar.ActionButton button) {
                // The button toggles the panel, so the open or close choice rests on showing being
                // accurate.
                if (WindowPanelController.this.action == button.getItemData().getAction()) {
                    if (showing) {
                        close();
                    } else {
                        open();
                    }
                }
            }
        });
    }

    protected abstract void open();

    public abstract void close();

    /**
     * 打开：窗口放大为单窗口，显示面板，按钮选中；窗口未在播放时不打开
     *
     * @param needsCapture 画面要能抓图（放大、鱼眼展开）
     */
    protected boolean enlarge(boolean needsCapture) {
        // Refuses to open without a bound window or while it is not PLAYING. State is left
        // untouched, so showing stays false and the button stays unselected.
        if (null == window || Player.State.PLAYING != window.getState()) {
            return false;
        }
        // Only checked when the caller needs frames to be captured. On an unsupported surface the
        // user gets a toast, and nothing is enlarged or saved.
        if (needsCapture && SurfaceManager.getInstance().isCaptureUnsupported(window.getWindowView().getSurfaceView())) {
            CustomToast.makeText(toolbarManager.getContext(), R.string.kNotSupportCaptureAndEnlargeAndFisheye,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        // Saved before showing is set, so a panel never counts as showing without a layout to
        // restore.
        viewState = toolbarManager.getWindowManager().enlargeWindow(window);
        showing = true;
        setPanelShown(true);
        toolbarManager.setActionSelected(action, true);
        return true;
    }

    /** 关闭：隐藏面板，按钮取消选中，窗口恢复；未打开时返回false */
    protected boolean restore() {
        // Returns early when not showing, so a second call never passes a null viewState to
        // restoreView.
        if (!showing) {
            return false;
        }
        showing = false;
        setPanelShown(false);
        toolbarManager.setActionSelected(action, false);
        // restoreView must run before viewState is cleared on the next line.
        toolbarManager.getWindowManager().restoreView(viewState);
        viewState = null;
        return true;
    }

    /** 换了窗口时关闭 */
    public void bindWindow(LiveWindow window) {
        // Rebinding the same window keeps the panel open. close runs before the field changes, so
        // the subclass still sees the old window while it closes.
        if (showing && window != this.window) {
            close();
        }
        this.window = window;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setPanelShown(boolean shown) {
        panel.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState viewState) {
        this.viewState = viewState;
    }
}
