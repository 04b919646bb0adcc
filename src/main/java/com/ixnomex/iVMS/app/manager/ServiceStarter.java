package com.ixnomex.iVMS.app.manager;

import android.content.Context;
import android.content.Intent;

/**
 * 按配置启动后台服务
 */
public class ServiceStarter {

	public void start(Context context, ConfigManager.ServiceConfig config) {
		for (Intent service : config.getServices()) {
			context.startService(service);
		}
	}
}
