// Stand-in for the HCNetSDK struct NET_DVR_DEVICEINFO_V30: what NET_DVR_Login_V30 reports of the device.
package com.hikvision.netsdk;

public class NET_DVR_DEVICEINFO_V30 {
	public byte[] sSerialNumber = new byte[48]; // serial number, ASCII, zero-padded
	public byte byStartChan; // first analog channel number
	public byte byChanNum; // analog channels
	public byte byZeroChanNum; // zero channels
	public byte byAlarmOutPortNum; // alarm outputs
}
