package com.ixnomex.iVMS.ui.control.liveview;

import android.graphics.Rect;
import android.view.View;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.display.surface.SurfaceManager;
import com.ixnomex.iVMS.business.player.display.PreviewManager;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.ui.component.Toolbar;

/**
 * 鱼眼展开：原始画面，或放大显示画面的一个象限（位置 0 左上, 1 右上, 2 左下, 3 右下）
 */
public class FisheyeController {

    public interface OnFisheyeListener {
        void onFisheyeOpened();

        void onFisheyeClosed();
    }

    public static final int LAYOUT_ORIGINAL = 0;
    public static final int LAYOUT_EXPAND = 1;

    private final ToolbarManager toolbarManager;
    private final View panel;

    private LiveWindow window;
    private boolean showing = false;
    private ViewState viewState;
    private OnFisheyeListener listener;

    private int layoutMode = LAYOUT_ORIGINAL;
    private int position = 0;
    private float scale = 2f;

    public FisheyeController(ToolbarManager manager) {
        toolbarManager = manager;
        View root = manager.getFragment().getView();
        panel = root.findViewById(R.id.live_fisheye_panel);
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
                    setPosition((position + 1) % 4);
                } else {
                    setLayoutMode(LAYOUT_EXPAND);
                }
            }
        });
        root.findViewById(R.id.live_fisheye_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        manager.addItemClickListener(new Toolbar.ItemClickListener() {
            @Override
            public void onItemClick(Toolbar.ActionButton button) {
                if (Toolbar.Action.FISHEYE == button.getItemData().getAction()) {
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
        if (null == window || Player.State.PLAYING != window.getState()) {
            return;
        }
        if (SurfaceManager.getInstance().isCaptureUnsupported(window.getWindowView().getSurfaceView())) {
            CustomToast.makeText(toolbarManager.getContext(), R.string.kNotSupportCaptureAndEnlargeAndFisheye,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        viewState = toolbarManager.getWindowManager().enlargeWindow(window);
        showing = true;
        setPanelShown(true);
        toolbarManager.setActionSelected(Toolbar.Action.FISHEYE, true);
        applyExpansion();
        if (null != listener) {
            listener.onFisheyeOpened();
        }
    }

    public void close() {
        if (!showing) {
            return;
        }
        showing = false;
        setPanelShown(false);
        toolbarManager.setActionSelected(Toolbar.Action.FISHEYE, false);
        PreviewManager.getInstance().setDisplayRegion(window.getWindowView().getSurfaceView(), false, null, null);
        toolbarManager.getWindowManager().restoreView(viewState);
        viewState = null;
        if (null != listener) {
            listener.onFisheyeClosed();
        }
    }

    public void bindWindow(LiveWindow window) {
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

    /** 展开前的显示状态 */
    public ViewState getExpandState() {
        return viewState;
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState viewState) {
        this.viewState = viewState;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
        applyExpansion();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
        applyExpansion();
    }

    public float getScale() {
        return scale;
    }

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
        int w = (int) (view.getWidth() / scale);
        int h = (int) (view.getHeight() / scale);
        int left = (position % 2) * (view.getWidth() - w);
        int top = (position / 2) * (view.getHeight() - h);
        PreviewManager.getInstance().setDisplayRegion(view, LAYOUT_EXPAND == layoutMode,
                new Rect(left, top, left + w, top + h), null);
    }
}
