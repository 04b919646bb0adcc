package com.ixnomex.iVMS.business.display.surface;

import android.view.Surface;
import android.view.SurfaceView;

/**
 * 播放窗口的绘制面
 */
public class SurfaceManager {
    private static SurfaceManager instance = null;

    public static synchronized SurfaceManager getInstance() {
        if (null == instance) {
            instance = new SurfaceManager();
        }
        return instance;
    }

    private SurfaceManager() {
    }

    /** 绘制面无效（没有可抓拍、放大的画面）时不支持抓拍和电子放大 */
    public boolean isCaptureUnsupported(SurfaceView surfaceView) {
        Surface surface = surfaceView.getHolder().getSurface();
        return null == surface || !surface.isValid();
    }
}
