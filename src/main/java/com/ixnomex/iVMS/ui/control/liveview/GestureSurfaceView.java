/*
 * A playback surface that ignores touches until a listener is set. With one, each event goes to an
 * optional gesture detector and then to the listener, and is consumed. Unlike the frame-layout
 * variant, with no listener it returns false, so the event falls through to the parent.
 */
package com.ixnomex.iVMS.ui.control.liveview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ixnomex.iVMS.component.CustomSurfaceView;

/**
 * 播放画面：控制器设置了触摸监听时才处理触摸（同时交给手势检测器），否则交给窗口组
 */
public class GestureSurfaceView extends CustomSurfaceView {
    private GestureDetector gestureDetector;
    private OnTouchListener touchListener;

    public GestureSurfaceView(Context context) {
        super(context);
    }

    public GestureSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureDetector(GestureDetector detector) {
        gestureDetector = detector;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
        super.setOnTouchListener(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (null == touchListener) {
            // Returning false on ACTION_DOWN leaves this view out of the gesture, so the parent
            // handles it and the rest of that gesture.
            return false;
        }
        if (null != gestureDetector) {
            gestureDetector.onTouchEvent(event);
        }
        touchListener.onTouch(this, event);
        // Consumed whatever the listener returns.
        return true;
    }
}
