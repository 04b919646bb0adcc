/*
 * SurfaceView that only stores two values set by callers, a playing flag and a play-library port;
 * all drawing and surface handling is SurfaceView's own.
 */
package com.ixnomex.iVMS.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 视频播放窗口：记录关联的播放库端口和播放状态
 */
public class CustomSurfaceView extends SurfaceView {
    private boolean mIsPlaying = false;
    // 播放库端口，-1 表示没有
    private int mPlayPort = -1;

    public CustomSurfaceView(Context context) {
        super(context);
    }

    public CustomSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIsPlaying(boolean isPlaying) {
        mIsPlaying = isPlaying;
    }

    /**
     * The port is stored as given; -1 stays the value until a caller sets one.
     */
    public void setPort(int playM4Port) {
        mPlayPort = playM4Port;
    }
}
