// Stand-in for the vendor's one-step Wi-Fi configuration library (com.hikvision.wifi.configuration.BaseUtil):
// the phone's Wi-Fi name and the gateway address, read from Android's WifiManager.
package com.hikvision.wifi.configuration;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class BaseUtil {

	/** SSID of the connected Wi-Fi without quotes, "" when not connected. */
	public static String getWifiSSID(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (null == wm) ? null : wm.getConnectionInfo();
		if (null == info || null == info.getSSID() || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
			return "";
		}
		return info.getSSID().replace("\"", "");
	}

	/** Gateway address of the Wi-Fi (the address the configuration is sent to), dotted. */
	public static String getMaskIpAddress(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		int gateway = (null == wm || null == wm.getDhcpInfo()) ? 0 : wm.getDhcpInfo().gateway;
		return (gateway & 0xff) + "." + ((gateway >> 8) & 0xff) + "." + ((gateway >> 16) & 0xff) + "." + ((gateway >> 24) & 0xff);
	}
}
