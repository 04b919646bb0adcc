// Stand-in for the stream-config library's callback (com.mobile.streamconfig): writes the channel's
// compression config to the device; returns 0 or the device error code.
package com.mobile.streamconfig;

import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;

public interface ISetCompressInfo {
	int SetCompressInfoImpl(int index, NET_DVR_COMPRESSIONCFG_V30 compressInfo);
}
