// Stand-in for the HCNetSDK callback VoiceDataCallBack: audio from the device during voice talk.
package com.hikvision.netsdk;

public interface VoiceDataCallBack {
	void fVoiceDataCallBack(int lVoiceComHandle, byte[] pDataBuffer, int iDataSize, int iAudioFlag);
}
