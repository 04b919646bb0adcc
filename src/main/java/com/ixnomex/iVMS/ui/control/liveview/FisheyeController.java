/*
 * Controls a fisheye expansion panel on a live window. A layout mode chooses between the original
 * frame and one magnified quadrant. position 0..3 picks the quadrant and scale sets the
 * magnification. open and every setter lead to applyExpansion, which builds the quadrant rectangle
 * in view pixels and hands it to the preview manager, and does nothing while the panel is hidden.
 * The expand button cycles quadrants once expanded. close clears the region, restores the window
 * and notifies the listener.
 */
package com.ixnomex.iVMS.ui.control.liveview;

import android.graphics.Rect;
import android.view.View;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.player.display.PreviewManager;
import com.ixnomex.iVMS.ui.component.Toolbar;

/**
 * 鱼眼展开：原始画面，或放大显示画面的一个象限（位置 0 左上, 1 右上, 2 左下, 3 右下）
 */
public class FisheyeController extends WindowPanelController {

    public interface OnFisheyeListener {
        void onFisheyeOpened();

        void onFisheyeClosed();
    }

    public static final int LAYOUT_ORIGINAL = 0;
    public static final int LAYOUT_EXPAND = 1;

    private OnFisheyeListener listener;

    /**
     * Mode, position and scale are not reset by open, so they carry over from one opening to the
     * next.
     */
    private int layoutMode = LAYOUT_ORIGINAL;
    private int position = 0;
    private float scale = 2f;

    public FisheyeController(ToolbarManager manager) {
        super(manager, R.id.live_fisheye_panel, R.id.live_fisheye_back, Toolbar.Action.FISHEYE);
        View root = manager.getFragment().getView();
        root.findViewById(R.id.live_fisheye_original).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLayoutMode(LAYOUT_ORIGINAL);
            }
        });
        root.findViewById(R.id.live_fisheye_expand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 已展开时换到下一个象限
                if (LAYOUT_EXPAND == layoutMode) {
                    // Cycles 0→1→2→3→0.
                    setPosition((position + 1) % 4);
                } else {
                    setLayoutMode(LAYOUT_EXPAND);
                }
            }
        });
    }

    @Override
    protected void open() {
        // If enlarge fails, nothing is applied and the listener is not notified.
        if (!enlarge(true)) {
            return;
        }
        applyExpansion();
        if (null != listener) {
            listener.onFisheyeOpened();
        }
    }

    @Override
    public void close() {
        if (!showing) {
            return;
        }
        PreviewManager.getInstance().setDisplayRegion(window.getWindowView().getSurfaceView(), false, null, null);
        restore();
        if (null != listener) {
            listener.onFisheyeClosed();
        }
    }

    /** 展开前的显示状态 */
    public ViewState getExpandState() {
        return viewState;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    /**
     * Any value other than LAYOUT_EXPAND behaves as the original layout, because applyExpansion
     * enables zoom only for LAYOUT_EXPAND.
     */
    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
        applyExpansion();
    }

    public int getPosition() {
        return position;
    }

    /**
     * applyExpansion reads the column as position % 2 and the row as position / 2, so the value is
     * expected to be 0..3.
     */
    public void setPosition(int position) {
        this.position = position;
        applyExpansion();
    }

    public float getScale() {
        return scale;
    }

    /**
     * The rectangle math assumes a scale of at least 1. At exactly 1 the region is the whole view.
     */
    public void setScale(float scale) {
        this.scale = scale;
        applyExpansion();
    }

    public void setOnFisheyeListener(OnFisheyeListener listener) {
        this.listener = listener;
    }

    private void applyExpansion() {
        if (!showing) {
            return;
        }
        View view = window.getWindowView().getSurfaceView();
        // The region is the view size divided by scale. For example, 1280x720 at scale 2 gives
        // 640x360.
        int w = (int) (view.getWidth() / scale);
        int h = (int) (view.getHeight() / scale);
        // Column 1 or row 1 pushes the region to the far edge. Position 3 on 1280x720 at scale 2
        // gives left 640 and top 360, so Rect(640,360,1280,720).
        int left = (position % 2) * (view.getWidth() - w);
        int top = (position / 2) * (view.getHeight() - h);
        // The rectangle is always sent, but zoom is enabled only in expand mode, so the original
        // mode shows the full frame.
        PreviewManager.getInstance().setDisplayRegion(view, LAYOUT_EXPAND == layoutMode,
                new Rect(left, top, left + w, top + h), null);
    }
}
