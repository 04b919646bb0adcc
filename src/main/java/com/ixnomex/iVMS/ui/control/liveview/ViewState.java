/*
 * Immutable snapshot of a grid layout mode and page index, taken by WindowManager before enlarging
 * a window and used later to restore the view.
 */
package com.ixnomex.iVMS.ui.control.liveview;

/**
 * 窗口组的显示状态（布局模式和页），面板关闭时恢复
 */
public class ViewState {
    private final int layoutMode;
    private final int page;

    public ViewState(int layoutMode, int page) {
        this.layoutMode = layoutMode;
        this.page = page;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public int getPage() {
        return page;
    }
}
