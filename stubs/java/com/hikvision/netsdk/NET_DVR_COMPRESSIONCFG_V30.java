// Stand-in for the HCNetSDK struct NET_DVR_COMPRESSIONCFG_V30: a channel's compression config
// (NET_DVR_GET_COMPRESSCFG_V30 1040 / NET_DVR_SET_COMPRESSCFG_V30 1041), main and sub stream.
package com.hikvision.netsdk;

public class NET_DVR_COMPRESSIONCFG_V30 extends NET_DVR_CONFIG {
	public NET_DVR_COMPRESSION_INFO_V30 struNormHighRecordPara = new NET_DVR_COMPRESSION_INFO_V30(); // main stream
	public NET_DVR_COMPRESSION_INFO_V30 struNetPara = new NET_DVR_COMPRESSION_INFO_V30(); // sub stream
}
