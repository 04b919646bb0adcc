/*
 * FrameLayout around the play window that handles pinch and single-finger drag itself while zoom
 * is on, and ignores touches otherwise. A pinch resizes the child through its layout params
 * instead of scaling it. The container then scrolls so the point under the fingers stays put. A
 * drag scrolls within the child's bounds. Children are measured UNSPECIFIED so an enlarged child
 * can exceed the container. Turning zoom off restores the child to container size and the scroll
 * to the origin.
 */
package com.ixnomex.iVMS.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnomex.iVMS.R;

/**
 * 单个窗口的放大容器：放大模式下可双指缩放播放窗口（liveview_surfaceview）并单指拖动查看，
 * 缩放不超过最大倍数及最大宽高（EGL 最大 pbuffer 尺寸）。
 * 播放窗口放大前与本容器同样大小；子控件按内容测量，可以大于本容器。
 */
public class CustomScrollView extends FrameLayout {
    /**
     * Zero means no pixel limit on that axis.
     */
    private int mMaxWidth = 0;
    private int mMaxHeight = 0;
    /**
     * With the default 1, no zoom beyond container size is possible until setMaxScale is called.
     */
    private float mMaxScale = 1.0F;
    private boolean mIsZoom = false;
    /**
     * Last pointer position, used as the origin for the next drag delta.
     */
    private float mLastX, mLastY;
    private ScaleGestureDetector mScaleDetector;

    public CustomScrollView(Context context) {
        super(context);
        init();
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }

    public void setMaxScale(float maxScale) {
        mMaxScale = maxScale;
    }

    public boolean isZoom() {
        return mIsZoom;
    }

    /** 打开/关闭放大；关闭时子视图恢复到容器大小 */
    public void setZoom(boolean zoom) {
        mIsZoom = zoom;
        if (!zoom) {
            // Before layout the container size is 0, so the resize is skipped, but the scroll is
            // still reset.
            if (getWidth() > 0 && getHeight() > 0) {
                View child = getZoomView();
                ViewGroup.LayoutParams p = child.getLayoutParams();
                p.width = getWidth();
                p.height = getHeight();
                child.setLayoutParams(p);
            }
            scrollTo(0, 0);
        }
    }

    // 子控件不受本容器大小限制
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unhandled by this view when zoom is off.
        if (!mIsZoom) {
            return false;
        }
        // The detector sees every event first, so it can follow a pinch even though the switch
        // below also handles the same events.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 抬起一指后以剩下的手指为拖动起点
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                // Drag scrolls only with one pointer and no pinch in progress; the last position
                // is still updated so the end of a pinch does not cause a jump.
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    int childWidth = getChildSize(true);
                    int childHeight = getChildSize(false);
                    scrollInside(getScrollX() + (int) (mLastX - event.getX()),
                            getScrollY() + (int) (mLastY - event.getY()), childWidth, childHeight);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
        }
        return true;
    }

    // 以 (focusX, focusY) 为中心缩放子视图
    private void zoomBy(float factor, float focusX, float focusY) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        int oldWidth = getChildSize(true);
        int oldHeight = getChildSize(false);

        // Example: a 1000x500 view with mMaxScale 4 and both limits 2048 gives min(4, 2.048,
        // 4.096) = 2.048.
        float maxScale = mMaxScale;
        if (mMaxWidth > 0) {
            maxScale = Math.min(maxScale, (float) mMaxWidth / viewWidth);
        }
        if (mMaxHeight > 0) {
            maxScale = Math.min(maxScale, (float) mMaxHeight / viewHeight);
        }
        // Scale is measured against the container width, and height uses the same scale, so the
        // child keeps the container's aspect. Example: old child 1500 wide, factor 1.2, view 1000
        // gives 1.8, clamped to [1, maxScale].
        float scale = Math.max(1.0F, Math.min(oldWidth * factor / viewWidth, maxScale));
        int newWidth = (int) (viewWidth * scale);
        int newHeight = (int) (viewHeight * scale);

        View child = getZoomView();
        ViewGroup.LayoutParams p = child.getLayoutParams();
        p.width = newWidth;
        p.height = newHeight;
        child.setLayoutParams(p);

        // 缩放中心下的画面位置保持不变
        int x = (int) ((getScrollX() + focusX) * newWidth / oldWidth - focusX);
        int y = (int) ((getScrollY() + focusY) * newHeight / oldHeight - focusY);
        scrollInside(x, y, newWidth, newHeight);
    }

    private View getZoomView() {
        return findViewById(R.id.liveview_surfaceview);
    }

    private int getChildSize(boolean isWidth) {
        View child = getZoomView();
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (isWidth) {
            // A positive layout width is an explicit size set by zoom; MATCH_PARENT and
            // WRAP_CONTENT are negative, so the laid-out width is used instead.
            return p.width > 0 ? p.width : child.getWidth();
        }
        return p.height > 0 ? p.height : child.getHeight();
    }

    // 拖动不超出子视图范围
    private void scrollInside(int x, int y, int childWidth, int childHeight) {
        // min is applied before max, so a child no wider than the container gives 0. Example:
        // child 1800, container 1000 and x 900 gives 800.
        x = Math.max(0, Math.min(x, childWidth - getWidth()));
        y = Math.max(0, Math.min(y, childHeight - getHeight()));
        scrollTo(x, y);
    }
}
