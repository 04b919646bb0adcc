/*
 * Gives typed access to the child views of one play window by id lookup, and sizes the picture
 * frame together with the info text below it.
 */
package com.ixnomex.iVMS.ui.control.liveview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.ui.component.PlayItemContainer;

/**
 * 一个播放窗口的视图（live_window_item）：画面、信息文字、云台层
 */
public class WindowView extends PlayItemContainer {

    public WindowView(Context context) {
        super(context);
    }

    public WindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each getter runs findViewById on every call and casts the result, so the layout must hold a
     * view of that type under that id.
     */
    public GestureFrameLayout getPTZPopFrame() {
        return (GestureFrameLayout) findViewById(R.id.liveview_ptz_control_frame);
    }

    public GestureSurfaceView getSurfaceView() {
        return (GestureSurfaceView) findViewById(R.id.liveview_surfaceview);
    }

    public GestureFrameLayout getWindowSurfaceViewBG() {
        return (GestureFrameLayout) findViewById(R.id.liveview_playwindow_frame);
    }

    public RelativeLayout getAllArrowFrame() {
        return (RelativeLayout) findViewById(R.id.liveview_arrow_all_container);
    }

    public TextView getWindowInfoText() {
        return (TextView) findViewById(R.id.liveview_liveinfo_textview);
    }

    public ProgressBar getProgressBar() {
        return (ProgressBar) findViewById(R.id.liveview_progressbar);
    }

    /** 设置窗口大小：画面区域加下方的信息文字 */
    public void setWindowSize(int width, int height) {
        // The text keeps the height its layout params already have, and the frame gets what is
        // left. For example, height 300 with a text height of 40 gives a frame of 260. Math.max
        // clamps the frame at 0 when the height is below the text height.
        TextView infoText = getWindowInfoText();
        int textHeight = infoText.getLayoutParams().height;
        infoText.setLayoutParams(new LinearLayout.LayoutParams(width, textHeight));
        getWindowSurfaceViewBG().setLayoutParams(new LinearLayout.LayoutParams(width, Math.max(0, height - textHeight)));
    }
}
