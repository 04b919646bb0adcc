/*
 * Reports whether the active network is a connected Wi-Fi or Ethernet link.
 */
package com.ixnomex.iVMS.common;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixnomex.iVMS.global.GlobalApplication;

/**
 * 网络状态
 */
public class NetworkUtil {

	/**
	 * 是否连接在局域网（Wi-Fi或以太网）上
	 */
	public static boolean isLan() {
		ConnectivityManager manager = GlobalApplication.getInstance().getConnectivityManager();
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network, a network that is not yet connected, or mobile data, the result
		// is false.
		return null != info && info.isConnected()
				&& (ConnectivityManager.TYPE_WIFI == info.getType() || ConnectivityManager.TYPE_ETHERNET == info.getType());
	}
}
