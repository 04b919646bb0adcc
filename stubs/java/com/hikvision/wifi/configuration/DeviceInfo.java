// Stand-in for the vendor's one-step Wi-Fi configuration library: a device found on the Wi-Fi (serial number,
// address, port).
package com.hikvision.wifi.configuration;

public class DeviceInfo {
	private final String serialNo;
	private final String ipAddress;
	private final int port;

	DeviceInfo(String serialNo, String ipAddress, int port) {
		this.serialNo = serialNo;
		this.ipAddress = ipAddress;
		this.port = port;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public int getPort() {
		return port;
	}

	@Override
	public String toString() {
		return "serialNo: " + serialNo + "\nip: " + ipAddress + "\nport: " + port;
	}
}
