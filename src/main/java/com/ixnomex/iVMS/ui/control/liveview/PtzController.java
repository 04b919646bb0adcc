/*
 * Pan-tilt-zoom panel controller for one live window. Zoom and focus buttons send start when
 * pressed and stop on release or cancel, and the auto button toggles. A drag on the window's
 * overlay frame picks one of eight directions once it passes a 20-pixel slop, and sends start
 * until the finger lifts. Every command goes through send, which queues it on a serial executor
 * against the window bound at that moment. Pressed flags record what was started, so resetControl,
 * which close also runs, can stop whatever is still running.
 */
package com.ixnomex.iVMS.ui.control.liveview;

import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.realplay.PTZManager;
import com.ixnomex.iVMS.ui.component.Toolbar;

/**
 * 云台控制：在窗口上滑动转向，面板上变倍、聚焦、自动
 */
public class PtzController extends WindowPanelController {

    public interface OnPtzListener {
        void onPtzOpened(LiveWindow window);

        void onPtzClosed(LiveWindow window);
    }

    /**
     * The second argument to PTZControl: PTZ_START starts an action, PTZ_STOP ends it.
     */
    private static final int PTZ_START = 0;
    private static final int PTZ_STOP = 1;
    /**
     * Command codes passed as the first argument to PTZControl.
     */
    private static final int PTZ_AUTO = 29;
    private static final int PTZ_ZOOM_IN = 11;
    private static final int PTZ_ZOOM_OUT = 12;
    private static final int PTZ_FOCUS_IN = 13;
    private static final int PTZ_FOCUS_OUT = 14;
    /**
     * Minimum drag distance in pixels before a direction is chosen.
     */
    private static final int DIRECTION_SLOP = 20;

    private final HorizontalScrollView scrollView;
    private final View zoomInButton;
    private final View zoomOutButton;
    private final View focusInButton;
    private final View focusOutButton;
    private final View autoButton;

    private OnPtzListener listener;

    private boolean zoomInPressed, zoomOutPressed, focusInPressed, focusOutPressed, autoOn;
    /**
     * -1 means no direction is active; otherwise it holds the command the current drag started.
     */
    private int directionCommand = -1;

    public PtzController(ToolbarManager manager) {
        super(manager, R.id.live_ptz_panel, R.id.live_ptz_back, Toolbar.Action.PTZ);
        View root = manager.getFragment().getView();
        scrollView = (HorizontalScrollView) root.findViewById(R.id.live_ptz_scroll);
        zoomInButton = root.findViewById(R.id.ptz_pop_focal_length_add);
        zoomOutButton = root.findViewById(R.id.ptz_pop_focal_length_subtract);
        focusInButton = root.findViewById(R.id.ptz_pop_focus_add);
        focusOutButton = root.findViewById(R.id.ptz_pop_focus_subtract);
        autoButton = root.findViewById(R.id.ptz_auto);

        View.OnTouchListener holdListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean down = MotionEvent.ACTION_DOWN == event.getActionMasked();
                // Only down, up and cancel count. Moves and other actions are consumed without
                // effect.
                if (!down && MotionEvent.ACTION_UP != event.getActionMasked()
                        && MotionEvent.ACTION_CANCEL != event.getActionMasked()) {
                    return true;
                }
                if (v == zoomInButton) {
                    setZoomInPressed(down);
                    // Cancel is treated like up, so a press that the system interrupts still sends
                    // stop.
                    send(PTZ_ZOOM_IN, down ? PTZ_START : PTZ_STOP);
                } else if (v == zoomOutButton) {
                    setZoomOutPressed(down);
                    send(PTZ_ZOOM_OUT, down ? PTZ_START : PTZ_STOP);
                } else if (v == focusInButton) {
                    setFocusInPressed(down);
                    send(PTZ_FOCUS_IN, down ? PTZ_START : PTZ_STOP);
                } else if (v == focusOutButton) {
                    setFocusOutPressed(down);
                    send(PTZ_FOCUS_OUT, down ? PTZ_START : PTZ_STOP);
                }
                return true;
            }
        };
        zoomInButton.setOnTouchListener(holdListener);
        zoomOutButton.setOnTouchListener(holdListener);
        focusInButton.setOnTouchListener(holdListener);
        focusOutButton.setOnTouchListener(holdListener);
        autoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Auto toggles on each click, unlike the hold buttons, and resetControl turns it
                // off.
                autoOn = !autoOn;
                autoButton.setSelected(autoOn);
                send(PTZ_AUTO, autoOn ? PTZ_START : PTZ_STOP);
            }
        });
    }

    // 在云台层上滑动：按方向转动，抬起停止
    private final View.OnTouchListener directionListener = new View.OnTouchListener() {
        private float downX, downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    // Only the first move past the slop sends a command. The direction then stays
                    // fixed until up or cancel, even if the finger turns.
                    if (directionCommand < 0 && Math.hypot(dx, dy) > DIRECTION_SLOP) {
                        // 0 右, 1 右下, 2 下, 3 左下, 4 左, 5 左上, 6 上, 7 右上
                        int position = ((int) Math.round(Math.toDegrees(Math.atan2(dy, dx)) / 45) + 8) % 8;
                        // position comes from atan2 in screen coordinates, where y grows downward.
                        // Degrees divided by 45 and rounded give the nearest octant, and +8 %8
                        // folds negatives. For dx=30, dy=-30: -45°, then -1, then 7, which is
                        // up-right. Mapping that to a command is left to PTZManager.
                        directionCommand = PTZManager.getActionIdByPosition(position);
                        send(directionCommand, PTZ_START);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    stopDirection();
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    @Override
    protected void open() {
        // If enlarge fails, no direction listener is attached and the listener is not notified.
        if (!enlarge(false)) {
            return;
        }
        window.getWindowView().getPTZPopFrame().setOnTouchListener(directionListener);
        if (null != listener) {
            listener.onPtzOpened(window);
        }
    }

    @Override
    public void close() {
        if (!showing) {
            return;
        }
        // Runs first, so stop commands target the current window before the overlay loses its
        // listener and restore runs.
        resetControl();
        window.getWindowView().getPTZPopFrame().setOnTouchListener(null);
        restore();
        if (null != listener) {
            listener.onPtzClosed(window);
        }
    }

    public int getPanelPosition() {
        // Horizontal scroll offset of the panel; setPanelPosition takes the same value.
        return scrollView.getScrollX();
    }

    public void setPanelPosition(final int position) {
        // Posted to the view's queue, so the scroll runs after the layout work already queued.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(position, 0);
            }
        });
    }

    /** 停止所有进行中的云台动作 */
    public void resetControl() {
        // Stops are sent only for actions flagged active. All press flags are cleared afterwards.
        if (zoomInPressed) {
            send(PTZ_ZOOM_IN, PTZ_STOP);
        }
        if (zoomOutPressed) {
            send(PTZ_ZOOM_OUT, PTZ_STOP);
        }
        if (focusInPressed) {
            send(PTZ_FOCUS_IN, PTZ_STOP);
        }
        if (focusOutPressed) {
            send(PTZ_FOCUS_OUT, PTZ_STOP);
        }
        // Auto is turned off here, together with the button's selected look.
        if (autoOn) {
            autoOn = false;
            autoButton.setSelected(false);
            send(PTZ_AUTO, PTZ_STOP);
        }
        stopDirection();
        setZoomInPressed(false);
        setZoomOutPressed(false);
        setFocusInPressed(false);
        setFocusOutPressed(false);
    }

    public void updateLayout() {
        // Applies the panel's visibility again from the showing flag.
        setPanelShown(showing);
    }

    public boolean isZoomInPressed() {
        return zoomInPressed;
    }

    /**
     * The flag and the button's pressed look change together. resetControl reads the flag to
     * decide which stops to send.
     */
    public void setZoomInPressed(boolean pressed) {
        zoomInPressed = pressed;
        zoomInButton.setPressed(pressed);
    }

    public boolean isZoomOutPressed() {
        return zoomOutPressed;
    }

    public void setZoomOutPressed(boolean pressed) {
        zoomOutPressed = pressed;
        zoomOutButton.setPressed(pressed);
    }

    public boolean isFocusInPressed() {
        return focusInPressed;
    }

    public void setFocusInPressed(boolean pressed) {
        focusInPressed = pressed;
        focusInButton.setPressed(pressed);
    }

    public boolean isFocusOutPressed() {
        return focusOutPressed;
    }

    public void setFocusOutPressed(boolean pressed) {
        focusOutPressed = pressed;
        focusOutButton.setPressed(pressed);
    }

    public void setOnPtzListener(OnPtzListener listener) {
        this.listener = listener;
    }

    private void stopDirection() {
        if (directionCommand >= 0) {
            send(directionCommand, PTZ_STOP);
            directionCommand = -1;
        }
    }

    // 云台命令在后台按顺序发送
    private void send(final int command, final int stop) {
        // The window is captured now, so a queued command still reaches the window that was bound
        // when it was sent. With no window the command is dropped.
        final LiveWindow target = window;
        if (null == target) {
            return;
        }
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so a stop cannot overtake
        // its start. The queue is shared with other serial AsyncTask work, including preset
        // commands.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The speed is always DEFAULT_PTZ_SPEED, and any result of PTZControl is ignored.
                target.getRealPlay().PTZControl(command, stop, PTZManager.DEFAULT_PTZ_SPEED);
            }
        });
    }
}
