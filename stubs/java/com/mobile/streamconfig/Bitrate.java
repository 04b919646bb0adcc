// Stand-in for the stream-config library's bitrate entry (com.mobile.streamconfig): the index is the
// bitrate in kbps, as the device's compression config holds it.
package com.mobile.streamconfig;

public class Bitrate {
	private final int mIndex;

	Bitrate(int kbps) {
		mIndex = kbps;
	}

	public int getIndex() {
		return mIndex;
	}

	public String getName() {
		return mIndex + "Kbps";
	}
}
