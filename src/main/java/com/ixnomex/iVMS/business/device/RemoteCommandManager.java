/*
 * Sends one remote-control key press to a logged-in device through the network SDK singleton,
 * using device.getUserID() as the session handle.
 */
package com.ixnomex.iVMS.business.device;

import com.hikvision.netsdk.HCNetSDK;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.util.ErrorManager;

/**
 * 设备遥控：向已登录的设备发送遥控按键。
 * 按键码为网络SDK的按键码：12菜单, 13确定, 14取消, 15上, 16下, 17左, 18右
 */
public class RemoteCommandManager {
	private static RemoteCommandManager instance = null;

	public static synchronized RemoteCommandManager getInstance() {
		if (null == instance) {
			instance = new RemoteCommandManager();
		}
		return instance;
	}

	private RemoteCommandManager() {
	}

	/**
	 * 发送按键；失败时记下错误码
	 */
	public boolean sendCommand(DeviceInfo device, int keyCode) {
		if (!HCNetSDK.getInstance().NET_DVR_ClickKey(device.getUserID(), keyCode)) {
			// The SDK error code is copied to ErrorManager so a caller can find out why after a
			// false return.
			ErrorManager.getInstace().setLastError(HCNetSDK.getInstance().NET_DVR_GetLastError());
			return false;
		}
		return true;
	}
}
