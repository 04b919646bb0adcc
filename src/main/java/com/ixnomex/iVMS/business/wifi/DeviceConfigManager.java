/*
 * Wraps the one-step Wi-Fi configuration SDK with one shared instance. startWifiConfig creates the
 * SDK manager on first use with the app context and mask IP and registers this object for
 * discovery. It then starts sending the SSID and password, followed by Bonjour discovery. Each
 * device found is passed to the current WifiConfigListener as a WifiConfigResult. stopWifiConfig
 * stops sending and discovery. The listener is set and read under the same lock as start and stop.
 */
package com.ixnomex.iVMS.business.wifi;

import android.content.Context;

import com.hikvision.wifi.configuration.BaseUtil;
import com.hikvision.wifi.configuration.DeviceDiscoveryListener;
import com.hikvision.wifi.configuration.DeviceInfo;
import com.hikvision.wifi.configuration.OneStepWifiConfigurationManager;
import com.ixnomex.iVMS.business.device.callback.WifiConfigListener;
import com.ixnomex.iVMS.business.device.callback.WifiConfigResult;
import com.ixnomex.iVMS.global.GlobalApplication;

/**
 * 设备一键配置Wi-Fi：向网关发送Wi-Fi名称和密码，并用Bonjour发现连上Wi-Fi的设备
 */
public class DeviceConfigManager implements DeviceDiscoveryListener {
	/** 前导包个数和发包间隔（毫秒） */
	private static final int PREAMBLE_COUNT = 10;
	private static final int SEND_INTERVAL = 100;

	private static DeviceConfigManager instance = null;

	/**
	 * Created on the first start and reused by later starts; while it is still null,
	 * stopWifiConfig does nothing.
	 */
	private OneStepWifiConfigurationManager configManager = null;
	private WifiConfigListener listener = null;

	public static synchronized DeviceConfigManager getInstance() {
		if (null == instance) {
			instance = new DeviceConfigManager();
		}
		return instance;
	}

	private DeviceConfigManager() {
	}

	/**
	 * 序列号为设备完整序列号末尾的9位数字
	 */
	public boolean isSerialNoValid(String serialNo) {
		// Exactly nine digits: "123456789" passes, while null, "12345678" and "12345678A" fail.
		return null != serialNo && serialNo.matches("\\d{9}");
	}

	/**
	 * 开始发送Wi-Fi配置并发现设备
	 * @return 参数不对时为false
	 */
	public synchronized boolean startWifiConfig(String ssid, String password) {
		if (null == configManager) {
			Context context = GlobalApplication.getInstance();
			configManager = new OneStepWifiConfigurationManager(context, BaseUtil.getMaskIpAddress(context));
			configManager.setDeviceDiscoveryListener(this);
		}
		// 1: 正在发送, 2: 开始发送, 3: 参数异常
		if (3 == configManager.startConfig(ssid, password, PREAMBLE_COUNT, SEND_INTERVAL)) {
			return false;
		}
		configManager.startBonjour();
		return true;
	}

	public synchronized void stopWifiConfig() {
		if (null != configManager) {
			configManager.stopConfig();
			configManager.stopBonjour();
		}
	}

	public synchronized void setWifiConfigListener(WifiConfigListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDeviceFound(DeviceInfo deviceInfo) {
		WifiConfigListener l;
		// The listener is copied under the lock and called outside it, so the callback does not
		// run while holding the lock and setWifiConfigListener is not blocked by it.
		synchronized (this) {
			l = listener;
		}
		if (null != l) {
			l.onResult(new WifiConfigResult(deviceInfo.getSerialNo(), deviceInfo.getIpAddress(), deviceInfo.getPort()));
		}
	}

	@Override
	public void onDeviceLost(DeviceInfo deviceInfo) {
		// 配置时只关心新连上Wi-Fi的设备
	}
}
