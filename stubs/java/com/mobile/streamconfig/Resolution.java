// Stand-in for the stream-config library's resolution entry (com.mobile.streamconfig): one resolution of a
// stream from the encode ability XML, with the frame rates and bitrates it allows (largest first).
package com.mobile.streamconfig;

public class Resolution {
	private final int mIndex;
	private final String mName;
	private final FrameRate[] mFrameRates;
	private final Bitrate[] mBitrates;

	Resolution(int index, String name, FrameRate[] frameRates, Bitrate[] bitrates) {
		mIndex = index;
		mName = name;
		mFrameRates = frameRates;
		mBitrates = bitrates;
	}

	public int getIndex() {
		return mIndex;
	}

	public String getName() {
		return mName;
	}

	public FrameRate[] getFrameRates() {
		return mFrameRates;
	}

	public Bitrate[] getBitrates() {
		return mBitrates;
	}
}
