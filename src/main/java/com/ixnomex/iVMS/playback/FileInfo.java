/*
 * Holds the start and stop Calendars by reference, so changing a returned Calendar changes this
 * record.
 */
package com.ixnomex.iVMS.playback;

import java.util.Calendar;

/**
 * 一个录像文件：开始和结束时间
 */
public class FileInfo {
	private final Calendar mStartTime;
	private final Calendar mStopTime;

	public FileInfo(Calendar startTime, Calendar stopTime) {
		mStartTime = startTime;
		mStopTime = stopTime;
	}

	public Calendar getStartTime() {
		return mStartTime;
	}

	public Calendar getStopTime() {
		return mStopTime;
	}
}
