/*
 * Plain value holder with public mutable fields, filled once by the constructor in argument order
 * serial, IP, port.
 */
package com.ixnomex.iVMS.business.device.callback;

/**
 * 一键配置Wi-Fi后发现的设备
 */
public class WifiConfigResult {
	/** 设备序列号 */
	public String serialNo;
	/** 设备IP地址 */
	public String ipAddress;
	/** 设备端口 */
	public int port;

	public WifiConfigResult(String serialNo, String ipAddress, int port) {
		this.serialNo = serialNo;
		this.ipAddress = ipAddress;
		this.port = port;
	}
}
