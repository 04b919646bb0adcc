/*
 * Drives digital zoom on a live window's surface. Once the panel opens, pinches change a scale
 * clamped between 1 and the application maximum, and one-finger drags move the viewed center. Both
 * paths end in applyRegion, which keeps the region inside the frame and hands its pixel rectangle
 * to the preview manager. open resets to the full frame and attaches the touch listener. close
 * detaches it, clears the display region and restores the window before notifying the listener.
 */
package com.ixnomex.iVMS.ui.control.liveview;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.player.display.PreviewManager;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.ui.component.Toolbar;

/**
 * 数码放大：在画面上双指缩放、单指拖动
 */
public class DigitalZoomController extends WindowPanelController {

    public interface OnDigitalZoomListener {
        void onZoomOpened();

        void onZoomClosed();
    }

    private OnDigitalZoomListener listener;

    // 放大倍数和显示区域中心（相对窗口 0..1）
    private float scale = 1f;
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    /**
     * Rebuilt on each open. The touch listener passes every event to it, so it must exist before
     * that listener is attached.
     */
    private ScaleGestureDetector scaleDetector;

    public DigitalZoomController(ToolbarManager manager) {
        super(manager, R.id.live_zoom_panel, R.id.live_zoom_back, Toolbar.Action.ENLARGE);
    }

    private final View.OnTouchListener zoomListener = new View.OnTouchListener() {
        private float lastX, lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            // Every down records the anchor point. A move pans only when there is one pointer, no
            // pinch is in progress and the view has a size, which avoids dividing by zero.
            if (MotionEvent.ACTION_DOWN == event.getActionMasked()) {
                lastX = event.getX();
                lastY = event.getY();
            } else if (MotionEvent.ACTION_MOVE == event.getActionMasked() && 1 == event.getPointerCount()
                    && !scaleDetector.isInProgress() && v.getWidth() > 0 && v.getHeight() > 0) {
                // 画面随手指移动，显示区域反向移动
                centerX -= (event.getX() - lastX) / v.getWidth() / scale;
                // Dividing by scale turns finger distance into content distance. At scale 2 on a
                // 1000-pixel-wide view, a 100-pixel drag to the right moves centerX left by
                // 100/1000/2 = 0.05.
                centerY -= (event.getY() - lastY) / v.getHeight() / scale;
                // The anchor moves to the current point, so each move is measured from the
                // previous event, not from the down.
                lastX = event.getX();
                lastY = event.getY();
                applyRegion();
            }
            return true;
        }
    };

    @Override
    protected void open() {
        // If enlarge fails, the zoom state is left alone, no touch listener is attached and the
        // listener is not notified.
        if (!enlarge(true)) {
            return;
        }
        scale = 1f;
        centerX = 0.5f;
        centerY = 0.5f;
        scaleDetector = new ScaleGestureDetector(toolbarManager.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Multiplies by the gesture's per-event factor, then clamps. For example,
                        // scale 1.5 with factor 1.2 gives 1.8, and any result below 1 becomes 1.
                        scale = Math.max(1f, Math.min(GlobalApplication.MAX_ZOOM_IN_SCALE, scale * detector.getScaleFactor()));
                        applyRegion();
                        return true;
                    }
                });
        window.getWindowView().getSurfaceView().setOnTouchListener(zoomListener);
        if (null != listener) {
            listener.onZoomOpened();
        }
    }

    @Override
    public void close() {
        // Makes close a no-op while the panel is hidden, so repeated calls never notify
        // onZoomClosed twice.
        if (!showing) {
            return;
        }
        window.getWindowView().getSurfaceView().setOnTouchListener(null);
        // Zoom is disabled and both rectangles are null, so the full frame is shown again before
        // restore runs.
        PreviewManager.getInstance().setDisplayRegion(window.getWindowView().getSurfaceView(), false, null, null);
        restore();
        if (null != listener) {
            listener.onZoomClosed();
        }
    }

    public void setOnDigitalZoomListener(OnDigitalZoomListener listener) {
        this.listener = listener;
    }

    private void applyRegion() {
        View view = window.getWindowView().getSurfaceView();
        // half is half the visible width in 0..1 units. Clamping the center to [half, 1-half]
        // keeps the region inside the frame. At scale 2, half is 0.25 and a center of 0.9 clamps
        // to 0.75. On a 1000x600 view with centerY 0.5, this gives Rect(500,150,1000,450).
        float half = 0.5f / scale;
        centerX = Math.max(half, Math.min(1f - half, centerX));
        centerY = Math.max(half, Math.min(1f - half, centerY));
        Rect region = new Rect((int) ((centerX - half) * view.getWidth()), (int) ((centerY - half) * view.getHeight()),
                (int) ((centerX + half) * view.getWidth()), (int) ((centerY + half) * view.getHeight()));
        // The rectangle is always passed, but zoom is flagged on only above scale 1. At scale 1
        // the region is the whole frame and marked off.
        PreviewManager.getInstance().setDisplayRegion(view, scale > 1f, region, null);
    }
}
