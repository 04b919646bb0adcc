// Stand-in for the HCNetSDK struct NET_DVR_IPPARACFG_V40 (NET_DVR_GET_IPPARACFG_V40, 1062): analog and IP channels.
package com.hikvision.netsdk;

public class NET_DVR_IPPARACFG_V40 extends NET_DVR_CONFIG {
	public static final int MAX_ANALOG_CHANNUM = 32;
	public static final int MAX_IP_CHANNEL = 64;

	public byte[] byAnalogChanEnable = new byte[MAX_ANALOG_CHANNUM];
	public int dwDChanNum; // IP channels
	public int dwStartDChan; // first IP channel number
	public NET_DVR_IPCHANINFO[] struIPChanInfo = new NET_DVR_IPCHANINFO[MAX_IP_CHANNEL];

	public NET_DVR_IPPARACFG_V40() {
		for (int i = 0; i < MAX_IP_CHANNEL; i++) {
			struIPChanInfo[i] = new NET_DVR_IPCHANINFO();
		}
	}
}
