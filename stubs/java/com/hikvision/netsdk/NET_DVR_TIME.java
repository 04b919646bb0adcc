// Stand-in for the HCNetSDK struct NET_DVR_TIME: a local date and time (month 1-12).
package com.hikvision.netsdk;

public class NET_DVR_TIME {
	public int dwYear;
	public int dwMonth;
	public int dwDay;
	public int dwHour;
	public int dwMinute;
	public int dwSecond;
}
