// Stand-in for the HCNetSDK struct NET_DVR_COMPRESSION_INFO_V30: one stream's compression parameters.
package com.hikvision.netsdk;

public class NET_DVR_COMPRESSION_INFO_V30 {
	public byte byResolution; // "index" of a <Resolution> of the ability XML (stubs/resources/hcnetsdk-ability.xml)
	public int dwVideoFrameRate; // fps
	public int dwVideoBitrate; // kbps, or 0x80000000 | kbps for a custom bitrate
}
