/*
 * Single-method callback type; implementations receive one WifiConfigResult per call.
 */
package com.ixnomex.iVMS.business.device.callback;

/**
 * 一键配置Wi-Fi的结果监听：每发现一台连上Wi-Fi的设备回调一次（非UI线程）
 */
public interface WifiConfigListener {
	void onResult(WifiConfigResult result);
}
