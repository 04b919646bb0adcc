// Stand-in for the HCNetSDK struct NET_DVR_FILECOND: what NET_DVR_FindFile_V30 searches.
package com.hikvision.netsdk;

public class NET_DVR_FILECOND {
	public int lChannel;
	public int dwFileType = 0xff; // 0xff: all record types
	public NET_DVR_TIME struStartTime = new NET_DVR_TIME();
	public NET_DVR_TIME struStopTime = new NET_DVR_TIME();
}
