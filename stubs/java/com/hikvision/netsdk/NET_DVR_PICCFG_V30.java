// Stand-in for the HCNetSDK struct NET_DVR_PICCFG_V30 (NET_DVR_GET_PICCFG_V30, 1002): a channel's picture config.
package com.hikvision.netsdk;

public class NET_DVR_PICCFG_V30 extends NET_DVR_CONFIG {
	public static final int NAME_LEN = 32;

	public byte[] sChanName = new byte[NAME_LEN]; // channel name, GB2312, 0-terminated
}
