// Stand-in for the inactivity timer of the embedded zxing scanner demo: finishes
// the scanner screen after 5 minutes without activity. onActivity() marks activity (restarts the timer), shutdown() stops it.
package com.zijunlin.Zxing.Demo.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class InactivityTimer {
	private static final long INACTIVITY_DELAY = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finisher;

	public InactivityTimer(final Activity activity) {
		finisher = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	public void onActivity() {
		handler.removeCallbacks(finisher);
		handler.postDelayed(finisher, INACTIVITY_DELAY);
	}

	public void shutdown() {
		handler.removeCallbacks(finisher);
	}
}
