/*
 * Records the wall-clock time, in milliseconds, at which this object is created.
 */
package com.ixnomex.iVMS.app.manager.state;

/**
 * 应用运行状态：本次启动的时间
 */
public class AppState {
	private final long startTime;

	public AppState() {
		startTime = System.currentTimeMillis();
	}
}
