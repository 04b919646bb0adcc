/*
 * Singleton that holds the app_settings preferences; init must receive a Context before the
 * preferences field is set. The connection mode returns a fixed value and reads no preference.
 */
package com.ixnomex.iVMS.app.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnomex.iVMS.util.FinalInfo;

/**
 * 应用设置
 */
public class AppSettings {
	private static final String PREFERENCE = "app_settings";

	private static AppSettings instance = null;
	private SharedPreferences preferences;

	public static synchronized AppSettings getInstance() {
		if (null == instance) {
			instance = new AppSettings();
		}
		return instance;
	}

	private AppSettings() {
	}

	public void init(Context context) {
		preferences = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
	}

	/** 新增设备的缺省注册方式（FinalInfo.REG_MODE_*），缺省为IP/域名 */
	public int getConnectionMode() {
		// Fixed value: callers always get IP/domain registration, whatever is stored in
		// preferences.
		return FinalInfo.REG_MODE_IP_DOMAIN;
	}
}
