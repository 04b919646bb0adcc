/*
 * Updates the info text and progress bar of a player window and reopens a live window. Both
 * showPlayError overloads and showPlayMessage end in the string overload of showPlayError, which
 * formats the name, channel number and text. showPlayerInfo instead shows quality text and hides
 * the progress bar, while resetPlayerView blanks the text and shows the progress bar.
 */
package com.ixnomex.iVMS.ui.control.common;

import android.app.Activity;
import android.view.View;

import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.ui.control.liveview.LiveWindow;
import com.ixnomex.iVMS.ui.control.liveview.Player;
import com.ixnomex.iVMS.util.Utility;

/**
 * 播放窗口的显示：可用高度，窗口上的播放信息和错误提示
 */
public class ViewHelper {

    /** 应用可用的显示高度（手机竖屏时减去状态栏）；第二个参数是调用者自己的标志（竖屏或有虚拟导航键），不是"平板" */
    public static int getDisplayHeight(Activity activity, boolean callerFlag, boolean isLandscape) {
        // The tablet flag is read from GlobalApplication and passed to Utility together with
        // isLandscape.
        return Utility.getApplicationDisplayHeight(activity, GlobalApplication.getInstance().isTablet(), isLandscape);
    }

    /** 清除窗口上的提示，显示等待 */
    public static void resetPlayerView(Player player) {
        // The old text is blanked before the progress bar is shown, so an earlier error does not
        // stay next to the waiting indicator.
        player.getWindowView().getWindowInfoText().setText(" ");
        player.getWindowView().getProgressBar().setVisibility(View.VISIBLE);
    }

    /** 以新的码流参数重新打开窗口的通道 */
    public static void reopenWindow(LiveWindow window, DeviceInfo device, ChannelInfo channel) {
        // The window is stopped first, then play opens the channel again with whatever values
        // device and channel now hold.
        window.stop();
        window.play(device, channel);
    }

    /** 窗口上显示 "设备名-通道号 [错误]" */
    public static void showPlayError(Player player, String deviceName, int channelNo, String error, boolean stopWaiting) {
        // For example, device "NVR", channel 3 and error "timeout" give "NVR-3 [timeout]".
        player.getWindowView().getWindowInfoText().setText(deviceName + "-" + channelNo + " [" + error + "]");
        // When stopWaiting is false, the progress bar is left as it is.
        if (stopWaiting) {
            player.getWindowView().getProgressBar().setVisibility(View.INVISIBLE);
        }
    }

    public static void showPlayError(Player player, String deviceName, int channelNo, int errorCode, boolean stopWaiting) {
        // The error code is turned into text by the InfoManager of GlobalApplication.
        showPlayError(player, deviceName, channelNo,
                GlobalApplication.getInstance().getInfoManager().getErrorStringByID(errorCode), stopWaiting);
    }

    public static void showPlayMessage(Player player, String deviceName, int channelNo, int resId, boolean stopWaiting) {
        // Plain messages use the same bracket format as errors. The text is read from a string
        // resource through the window's context.
        showPlayError(player, deviceName, channelNo, player.getWindowView().getContext().getString(resId), stopWaiting);
    }

    /** 窗口上显示 "设备名-通道名 (画质)" */
    public static void showPlayerInfo(Player player, DeviceInfo device, ChannelInfo channel) {
        player.getWindowView().getWindowInfoText().setText(Utility.updateQualityText(device, channel));
        player.getWindowView().getProgressBar().setVisibility(View.INVISIBLE);
    }
}
