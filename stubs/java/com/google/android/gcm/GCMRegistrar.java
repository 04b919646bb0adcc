// Stand-in for the GCM client library's com.google.android.gcm.GCMRegistrar together with the Google
// push service it talks to: register() asks the service for a registration id for the senders, and the
// service answers with a com.google.android.c2dm.intent.REGISTRATION broadcast to the app (received by
// GCMBroadcastReceiver, which hands it to <package>.GCMIntentService.onRegistered).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	public static void register(Context context, String... senderIds) {
		Intent answer = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		answer.setPackage(context.getPackageName());
		answer.addCategory(context.getPackageName());
		answer.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "APA91" + UUID.randomUUID().toString().replace("-", ""));
		context.sendBroadcast(answer);
	}
}
