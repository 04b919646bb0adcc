// Stand-in for the vendor's SADP library: one device found on the LAN (serial number, type, address, port,
// activation state).
package com.hikvision.sadp;

import java.io.Serializable;

public class SadpDevice implements Serializable {
	private final String serialNo;
	private final String deviceType;
	private final String ipAddress;
	private final int port;
	private final boolean activated;

	SadpDevice(String serialNo, String deviceType, String ipAddress, int port, boolean activated) {
		this.serialNo = serialNo;
		this.deviceType = deviceType;
		this.ipAddress = ipAddress;
		this.port = port;
		this.activated = activated;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public int getPort() {
		return port;
	}

	public boolean isActivated() {
		return activated;
	}
}
