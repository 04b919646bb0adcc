// Stand-in for the HCNetSDK struct NET_DVR_CLIENTINFO: what NET_DVR_RealPlay_V30/NET_DVR_ZeroStartPlay play.
package com.hikvision.netsdk;

public class NET_DVR_CLIENTINFO {
	public int lChannel;
	public int lLinkMode; // 0: main stream, 0x80000000: sub stream
	public String sMultiCastIP;
}
