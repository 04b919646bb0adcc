// Stand-in for the HCNetSDK struct NET_DVR_ZEROCHANCFG (NET_DVR_GET_ZEROCHANCFG, 1102): the zero channel.
package com.hikvision.netsdk;

public class NET_DVR_ZEROCHANCFG extends NET_DVR_CONFIG {
	public byte byEnable; // 1: zero channel on
}
