// Stand-in for the HCNetSDK callback RealPlayCallBack: live stream data (header, then data blocks).
package com.hikvision.netsdk;

public interface RealPlayCallBack {
	void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
