package com.ixnomex.iVMS.util;

import android.app.Activity;

/**
 * This class holds only an empty hook. The activity and duration arguments are ignored.
 */
public class VibrateUtil {
	/** Vibration is disabled; this does nothing. */
	public static void Vibrate(Activity activity, long milliseconds) {
	}
}
