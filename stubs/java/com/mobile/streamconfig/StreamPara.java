// Stand-in for the stream-config library's stream parameters (com.mobile.streamconfig): resolution index,
// frame rate and bitrate of the main (0) and sub (1) stream. A bitrate is either one of the resolution's
// listed bitrates (its index, kbps) or a custom value (index -1).
package com.mobile.streamconfig;

public class StreamPara {
	private final int[] mResolution = new int[2];
	private final int[] mFrameRate = new int[2];
	private final int[] mBitrate = new int[2];
	private final int[] mBitrateValue = new int[2];

	public void SetResolution(int stream, int index) {
		mResolution[stream] = index;
	}

	public int GetResolution(int stream) {
		return mResolution[stream];
	}

	public void SetFrameRate(int stream, int index) {
		mFrameRate[stream] = index;
	}

	public int GetFrameRate(int stream) {
		return mFrameRate[stream];
	}

	public void SetBitrate(int stream, int index) {
		mBitrate[stream] = index;
		mBitrateValue[stream] = index; // the index is the kbps value
	}

	public int GetBitrate(int stream) {
		return mBitrate[stream];
	}

	// custom bitrate in kbps
	public void SetBitrateValue(int stream, int kbps) {
		mBitrate[stream] = -1;
		mBitrateValue[stream] = kbps;
	}

	public int GetBitrateValue(int stream) {
		return mBitrateValue[stream];
	}
}
