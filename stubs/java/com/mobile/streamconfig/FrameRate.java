// Stand-in for the stream-config library's frame rate entry (com.mobile.streamconfig): the index is the
// frame rate in fps, as the device's compression config holds it.
package com.mobile.streamconfig;

public class FrameRate {
	private final int mIndex;

	FrameRate(int fps) {
		mIndex = fps;
	}

	public int getIndex() {
		return mIndex;
	}

	public String getName() {
		return mIndex + "fps";
	}
}
