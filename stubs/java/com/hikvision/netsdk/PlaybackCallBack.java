// Stand-in for the HCNetSDK callback PlaybackCallBack: playback stream data (header, then data blocks).
package com.hikvision.netsdk;

public interface PlaybackCallBack {
	void fPlayDataCallBack(int iPlaybackHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
