// Stand-in for the HCNetSDK struct NET_DVR_COMPRESSION_AUDIO: the device's voice talk audio coding.
package com.hikvision.netsdk;

public class NET_DVR_COMPRESSION_AUDIO {
	public byte byAudioEncType; // 0: G.722, 1: G.711 mu-law, 2: G.711 A-law, 6: G.726
}
