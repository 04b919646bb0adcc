/*
 * Runs background tasks on one cached thread pool held by a single shared instance.
 */
package com.ixnomex.iVMS.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public class BackgroundExecutor {
	private static BackgroundExecutor instance = null;
	/**
	 * A cached pool reuses idle threads and creates new ones as needed, so a submitted task never
	 * waits for earlier tasks to finish.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static synchronized BackgroundExecutor getInstance() {
		if (null == instance) {
			instance = new BackgroundExecutor();
		}
		return instance;
	}

	private BackgroundExecutor() {
	}

	/** 在后台线程执行任务 */
	public void execute(Runnable task) {
		executor.execute(task);
	}
}
