/*
 * Holds app-level flags and the list of background services to launch. The started, opened and
 * foreground flags live only in memory on this instance. The first-launch and new-feature flags
 * are written to the app_config preferences. The constructor seeds the service list with the XMPP
 * push service intent, which ServiceStarter later starts and stops.
 */
package com.ixnomex.iVMS.app.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixnomex.iVMS.business.cloudmessage.xmpp.XMPPIntentService;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用配置与运行标志
 */
public class ConfigManager {
	private static final String PREFERENCE = "app_config";
	private static final String KEY_FIRST_LAUNCH = "first_launch";
	private static final String KEY_SHOW_NEW_FEATURE = "show_new_feature";

	/** 启动时要运行的后台服务 */
	public static class ServiceConfig {
		/**
		 * The mutable list is returned directly, so callers can add intents to it; ServiceStarter
		 * walks it in insertion order.
		 */
		private final List<Intent> services = new ArrayList<Intent>();

		public List<Intent> getServices() {
			return services;
		}
	}

	private final SharedPreferences preferences;
	private final ServiceConfig serviceConfig = new ServiceConfig();
	/**
	 * These three flags start false and are not persisted, so they reset whenever a new
	 * ConfigManager is built.
	 */
	private boolean appStarted = false;
	private boolean appOpened = false;
	private boolean foreground = false;

	public ConfigManager(Context context) {
		preferences = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		serviceConfig.getServices().add(XMPPIntentService.createIntent());
	}

	/** 启动时运行的服务：XMPP推送 */
	public ServiceConfig getServiceConfig() {
		return serviceConfig;
	}

	/** 启动流程是否已开始 */
	public void setAppStarted(boolean started) {
		appStarted = started;
	}

	/** 主页面是否已打开 */
	public void setAppOpened(boolean opened) {
		appOpened = opened;
	}

	/** 应用是否在前台 */
	public boolean isForeground() {
		return foreground;
	}

	public void setForeground(boolean foreground) {
		this.foreground = foreground;
	}

	public void setFirstLaunch(boolean firstLaunch) {
		// commit writes synchronously, so the value is on disk once this returns.
		preferences.edit().putBoolean(KEY_FIRST_LAUNCH, firstLaunch).commit();
	}

	public void setShowNewFeature(boolean show) {
		preferences.edit().putBoolean(KEY_SHOW_NEW_FEATURE, show).commit();
	}

	/** 本版本支持本地设备 */
	public boolean isLocalDeviceSupported() {
		return true;
	}
}
