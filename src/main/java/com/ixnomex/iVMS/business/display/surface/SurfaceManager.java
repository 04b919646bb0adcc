/*
 * Tells a caller whether frames can be grabbed from a playback window, combining the global
 * hardware-decode switch with the state of the view's Surface.
 */
package com.ixnomex.iVMS.business.display.surface;

import android.view.Surface;
import android.view.SurfaceView;

import com.ixnomex.iVMS.business.decode.HardDecodeManager;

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

    /** 开启硬件解码或绘制面无效（没有可抓拍、放大的画面）时不支持抓拍、电子放大和鱼眼展开 */
    public boolean isCaptureUnsupported(SurfaceView surfaceView) {
        Surface surface = surfaceView.getHolder().getSurface();
        // The decode flag is tested first and the null test comes before isValid, so a null
        // surface is never dereferenced.
        return HardDecodeManager.getInstance().isHardDecodeEnabled() || null == surface || !surface.isValid();
    }
}
