// Stand-in for the vendor's one-step Wi-Fi configuration library: the listener of the devices that Bonjour
// (mDNS) discovery finds on the Wi-Fi or loses.
package com.hikvision.wifi.configuration;

public interface DeviceDiscoveryListener {
	void onDeviceFound(DeviceInfo deviceInfo);

	void onDeviceLost(DeviceInfo deviceInfo);
}
