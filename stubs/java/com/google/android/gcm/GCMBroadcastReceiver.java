// Stand-in for the GCM client library's com.google.android.gcm.GCMBroadcastReceiver: the receiver the
// manifest declares for the push intents (com.google.android.c2dm.intent.RECEIVE / REGISTRATION). It
// passes each one on to the app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(intent);
		serviceIntent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		context.startService(serviceIntent);
	}
}
