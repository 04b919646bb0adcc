// Stand-in for the HCNetSDK struct NET_DVR_IPCHANINFO: one IP channel of NET_DVR_IPPARACFG_V40.
package com.hikvision.netsdk;

public class NET_DVR_IPCHANINFO {
	public byte byEnable; // 1: the IP camera of the channel is online
}
