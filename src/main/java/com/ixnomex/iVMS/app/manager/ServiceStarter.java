/*
 * Starts and stops every service intent in a ConfigManager.ServiceConfig; start also registers
 * with GCM.
 */
package com.ixnomex.iVMS.app.manager;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.ixnomex.iVMS.GCMIntentService;

/**
 * 按配置启动后台服务
 */
public class ServiceStarter {

	public void start(Context context, ConfigManager.ServiceConfig config) {
		for (Intent service : config.getServices()) {
			// startService on a service that is already running delivers the intent again instead
			// of starting a second copy.
			context.startService(service);
		}
		// 向GCM登记，注册号由GCMIntentService.onRegistered上报
		GCMRegistrar.register(context, GCMIntentService.SENDER_ID);
	}

	/** 退出时停止后台服务 */
	public void stop(Context context, ConfigManager.ServiceConfig config) {
		for (Intent service : config.getServices()) {
			// Stops the same intents that start launched; the GCM registration made in start is
			// not touched here.
			context.stopService(service);
		}
	}
}
