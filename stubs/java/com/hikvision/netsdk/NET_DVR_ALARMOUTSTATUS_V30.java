// Stand-in for the HCNetSDK struct NET_DVR_ALARMOUTSTATUS_V30: the alarm outputs' states.
package com.hikvision.netsdk;

public class NET_DVR_ALARMOUTSTATUS_V30 {
	public static final int MAX_ALARMOUT_V30 = 96;

	public byte[] Output = new byte[MAX_ALARMOUT_V30]; // 1: output on
}
