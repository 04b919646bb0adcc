// Stand-in for the HCNetSDK struct NET_DVR_RESOLVE_DEVICEINFO: a device address from the DDNS server.
package com.hikvision.netsdk;

public class NET_DVR_RESOLVE_DEVICEINFO {
	public byte[] sGetIP = new byte[16]; // ASCII, 0-terminated
	public int dwPort;
}
