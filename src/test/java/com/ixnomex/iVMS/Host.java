package com.ixnomex.iVMS;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;

/** Drives the host: runs the main looper and the background threads, and starts the activities that the screens start. */
public final class Host {

	private Host() {
	}

	/** Runs for ms milliseconds, starting each activity that is started meanwhile; returns the last one. */
	public static Activity run(Activity current, long ms) throws Exception {
		// Runs to a wall-clock deadline, 100 ms per pass. For example, 2000 ms gives about 20
		// passes.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle(100);
			// At most one started activity is taken per pass. The earlier activity is not paused
			// or destroyed here.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				// Throws if the class is missing, or ClassCastException if it is not an Activity.
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				current = Robolectric.buildActivity(cls, next).setup().get();
			}
		}
		return current;
	}

	/** Lets ms milliseconds pass on the main looper and, in real time, on the background threads. */
	public static void idle(long ms) throws InterruptedException {
		// Advances the main looper's clock so delayed posts fall due, then sleeps so background
		// threads get real time. The last idle runs what they posted in the meantime, without
		// moving the clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the lock screen is on: Robolectric keeps one state for every keyguard lock. */
	public static boolean keyguardEnabled() {
		KeyguardManager manager = RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class);
		// Any lock answers for all of them, so the tag does not matter.
		return ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(manager.newKeyguardLock("test"))).isEnabled();
	}
}
