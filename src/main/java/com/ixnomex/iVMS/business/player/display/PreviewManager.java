/*
 * Runs the blocking steps of live view on a worker thread, through one lazily created shared
 * instance. login makes sure the device has a session and a rebuilt channel list. startPreview
 * then starts the SDK real play on the window's surface and polls until the stream header arrives
 * or the wait runs out. stopPreview clears the channel's playing flag and stops play.
 * setDisplayRegion does digital zoom only with view scale and translation. The int methods return
 * 0 on success, otherwise the device's code, the SDK's last error or one of the two local codes.
 */
package com.ixnomex.iVMS.business.player.display;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.Surface;
import android.view.View;

import com.ixnomex.iVMS.component.CustomSurfaceView;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.realplay.RealPlay;
import com.hikvision.netsdk.HCNetSDK;

/**
 * 实时预览：登录设备，在窗口中实时播放通道（RealPlay），预览画面的显示区域（数码放大）
 */
public class PreviewManager {
    private static PreviewManager instance = null;

    /**
     * Synchronized so that two threads calling this first at the same moment still create only one
     * instance.
     */
    public static synchronized PreviewManager getInstance() {
        if (null == instance) {
            instance = new PreviewManager();
        }
        return instance;
    }

    /**
     * Local results of startPreview: the first when play never reached the playing state within
     * the wait, the second when the surface stayed invalid.
     */
    private static final int ERROR_PLAY_TIMEOUT = 8000;
    private static final int ERROR_SURFACE_INVALID = 8002;

    private PreviewManager() {
    }

    /** 未登录时登录设备（阻塞，工作线程）；返回 0 成功, 否则错误码。登录会重建设备的通道列表 */
    public int login(DeviceInfo device) {
        // The timestamp is updated before taking the device lock, so it is set even while this
        // thread waits for another login of the same device.
        GlobalAppManager.getInstance().getDeviceManager().setLastDeviceActionTime(); // 空闲注销线程不注销要用的设备
        // Locking on the device serializes logins of the same device, so only the first caller
        // logs in; a later caller sees a user ID of 0 or more and returns 0 without logging in
        // again.
        synchronized (device) {
            if (device.getUserID() < 0) {
                if (DeviceInfo.DEVICE_STATUS_ENUM.SUCC != device.login()) {
                    return device.getLastErrorCode();
                }
                // The device record is saved first and its channels rebuilt afterwards; when login
                // fails, neither step runs and the device's own error code is returned.
                GlobalAppManager.getInstance().getDeviceManager().modifyDevice(device);
                GlobalAppManager.getInstance().getDeviceManager().reCreateDeviceChannels(device);
            }
        }
        return 0;
    }

    /** 在窗口上开始实时播放（阻塞，工作线程），等到收到码流头；返回 0 成功, 否则错误码 */
    public int startPreview(RealPlay realPlay, CustomSurfaceView surfaceView, DeviceInfo device, ChannelInfo channel) {
        Surface surface = surfaceView.getHolder().getSurface();
        // A surface created moments ago may not be ready yet, so there is one retry after 800 ms
        // before giving up.
        if (!surface.isValid()) {
            SystemClock.sleep(800);
            if (!surface.isValid()) {
                return ERROR_SURFACE_INVALID;
            }
        }
        // Rereads the channel's ability and stream parameters from the device before its stream
        // type is passed to startPlay.
        channel.getAbility();
        if (!realPlay.startPlay(device.getUserID(), channel.getChannelType(), channel.getChannelNo(),
                channel.getStreamType(), surfaceView)) {
            return HCNetSDK.getInstance().NET_DVR_GetLastError();
        }
        // 等待码流头（在 SDK 的线程上到达）
        for (int i = 0; i < 200 && !realPlay.isRealPlayActionFinish(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (!realPlay.isPlaying()) {
            // Stopping here releases the half-started play before the timeout code is returned.
            realPlay.stopPlay();
            return ERROR_PLAY_TIMEOUT;
        }
        channel.setPlaying(true);
        return 0;
    }

    /** 停止实时播放（工作线程） */
    public void stopPreview(RealPlay realPlay, ChannelInfo channel) {
        // channel may be null; the player is stopped either way.
        if (null != channel) {
            channel.setPlaying(false);
        }
        realPlay.stopPlay();
    }

    /**
     * 设置显示区域
     *
     * @param view    播放窗口
     * @param enable  true 只显示 srcRect 区域, false 恢复整幅画面
     * @param srcRect 要显示的区域（窗口坐标）
     * @param dstRect 显示到的区域（窗口坐标），null 为整个窗口
     */
    public void setDisplayRegion(View view, boolean enable, Rect srcRect, Rect dstRect) {
        // Disabled, null or empty source restores the identity transform and leaves the pivot as
        // it is.
        if (!enable || null == srcRect || srcRect.isEmpty()) {
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.setTranslationX(0f);
            view.setTranslationY(0f);
            return;
        }
        // Example: 400x300 view, dstRect null gives dst (0,0,400,300); srcRect (100,75,300,225) is
        // 200x150, so scale is 2 on both axes and translation is -200, -150, which puts the
        // source's top-left at the window origin. The formula relies on the pivot being (0,0).
        Rect dst = (null == dstRect) ? new Rect(0, 0, view.getWidth(), view.getHeight()) : dstRect;
        float scaleX = (float) dst.width() / srcRect.width();
        float scaleY = (float) dst.height() / srcRect.height();
        view.setPivotX(0f);
        view.setPivotY(0f);
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
        view.setTranslationX(dst.left - srcRect.left * scaleX);
        view.setTranslationY(dst.top - srcRect.top * scaleY);
    }
}
