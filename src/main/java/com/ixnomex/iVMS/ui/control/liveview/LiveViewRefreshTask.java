/*
 * Runs a background loop that checks every 200 ms whether 5 s have passed since the latest pause
 * call. When they have, it clears the pause and publishes progress, which calls the listener on
 * the UI thread unless the task was cancelled. Each pause restarts the timer. The loop ends on
 * cancellation or interruption.
 */
package com.ixnomex.iVMS.ui.control.liveview;

import android.os.AsyncTask;

/**
 * 全屏时的刷新控制：暂停后若一段时间没有新的暂停，通知恢复刷新；取消后结束
 */
public class LiveViewRefreshTask extends AsyncTask<Object, Object, Object> {
	/** 暂停后恢复的等待时间（毫秒） */
	private static final long RESUME_DELAY = 5000;
	private static final long CHECK_INTERVAL = 200;

	private final RefreshListener listener;
	/**
	 * Zero means not paused. pause writes it from the caller's thread while the loop reads it on
	 * the worker, hence volatile.
	 */
	private volatile long pauseTime = 0;

	public interface RefreshListener {
		void onRefreshResumed();
	}

	public LiveViewRefreshTask(RefreshListener listener) {
		this.listener = listener;
	}

	/** 暂停刷新，重新开始计时 */
	public void pause() {
		pauseTime = System.currentTimeMillis();
	}

	@Override
	protected Object doInBackground(Object... params) {
		while (!isCancelled()) {
			// Read once, so the zero check and the elapsed time both use the same value.
			long paused = pauseTime;
			if (0 != paused && System.currentTimeMillis() - paused >= RESUME_DELAY) {
				pauseTime = 0;
				publishProgress();
			}
			try {
				Thread.sleep(CHECK_INTERVAL);
			} catch (InterruptedException e) {
				break;
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (!isCancelled()) {
			listener.onRefreshResumed();
		}
	}
}
