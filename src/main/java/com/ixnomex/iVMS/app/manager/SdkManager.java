/*
 * Ties the device SDK to the app lifecycle. The constructor applies SDK configuration through
 * GlobalAppManager, screen on/off receivers are handed to ReceiverCleaner, and release resets
 * every known device after the SDK has been cleaned up. registerListener and unregisterListener
 * are aliases for the screen-receiver methods.
 */
package com.ixnomex.iVMS.app.manager;

import android.content.Context;

import com.ixnomex.iVMS.business.message.receiver.ReceiverCleaner;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.ui.control.liveview.ScreenReceiver;

/**
 * 设备SDK的生命周期：启动时配置SDK，播放页面的亮屏/灭屏监听，SDK清理后释放设备的登录状态
 */
public class SdkManager {
	/** 配置设备SDK（GlobalAppManager创建时已初始化SDK） */
	public SdkManager(Context context) {
		GlobalAppManager.getInstance().configNetSDK(context);
	}

	/** 注册亮屏/灭屏监听 */
	public void registerScreenReceiver(ScreenReceiver receiver) {
		ReceiverCleaner.getInstance().register(receiver);
	}

	/** 注销亮屏/灭屏监听 */
	public void unregisterScreenReceiver(ScreenReceiver receiver) {
		ReceiverCleaner.getInstance().unregister(receiver);
	}

	public void registerListener(ScreenReceiver receiver) {
		registerScreenReceiver(receiver);
	}

	public void unregisterListener(ScreenReceiver receiver) {
		unregisterScreenReceiver(receiver);
	}

	/** SDK清理后：设备的登录句柄失效，全部置为未登录 */
	public void release() {
		// Each device's login id is reset and its online flag cleared, so a later login starts
		// fresh instead of reusing a handle from the cleaned SDK.
		for (DeviceInfo device : GlobalAppManager.getInstance().getDeviceList()) {
			device.initUserId();
			device.setOnline(false);
		}
	}
}
