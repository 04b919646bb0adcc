/*
 * A FrameLayout whose touch handling depends on whether a touch listener is set. With none, events
 * are dispatched normally to children. With one, every event goes first to an optional gesture
 * detector, then to the listener, and is consumed. The overridden setOnTouchListener records the
 * listener so dispatch can check it.
 */
package com.ixnomex.iVMS.ui.control.liveview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 窗口上的层（云台操作层、画面背景）：控制器设置了触摸监听时才处理触摸（同时交给手势检测器），
 * 否则交给子视图和窗口组
 */
public class GestureFrameLayout extends FrameLayout {
    private GestureDetector gestureDetector;
    private OnTouchListener touchListener;

    public GestureFrameLayout(Context context) {
        super(context);
    }

    public GestureFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureDetector(GestureDetector detector) {
        gestureDetector = detector;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
        // Also handed to super, but dispatchTouchEvent calls the stored copy itself and never
        // reaches the framework's listener call.
        super.setOnTouchListener(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (null == touchListener) {
            return super.dispatchTouchEvent(event);
        }
        if (null != gestureDetector) {
            // The detector sees each event first, so its callbacks run before the listener handles
            // that same event.
            gestureDetector.onTouchEvent(event);
        }
        touchListener.onTouch(this, event);
        // super is skipped, so children never receive the event. It counts as consumed whatever
        // the listener returns.
        return true;
    }
}
