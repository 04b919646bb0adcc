// Stand-in for the inactivity timer of the embedded zxing scanner demo (com.zijunlin.Zxing.Demo.b.f): finishes
// the scanner screen after 5 minutes without activity. a() marks activity (restarts the timer), b() stops it.
package com.zijunlin.Zxing.Demo.b;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class f {
	private static final long INACTIVITY_DELAY = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finisher;

	public f(final Activity activity) {
		finisher = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		a();
	}

	public void a() {
		handler.removeCallbacks(finisher);
		handler.postDelayed(finisher, INACTIVITY_DELAY);
	}

	public void b() {
		handler.removeCallbacks(finisher);
	}
}
