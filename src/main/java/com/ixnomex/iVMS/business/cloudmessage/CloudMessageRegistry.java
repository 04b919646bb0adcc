/*
 * Stores the current push registration id in the cloud_message preferences. A new id overwrites
 * the old one. unregister removes the stored id only when it matches the given one, so a late
 * unregister for an old id leaves a newer id in place.
 */
package com.ixnomex.iVMS.business.cloudmessage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnomex.iVMS.global.GlobalApplication;

/**
 * 推送注册号的登记（供推送服务器向本机发送消息）
 */
public class CloudMessageRegistry {
	private static final String PREFERENCE = "cloud_message";
	private static final String KEY_REGISTER_ID = "register_id";

	private static CloudMessageRegistry instance = null;

	public static synchronized CloudMessageRegistry getInstance() {
		if (null == instance) {
			instance = new CloudMessageRegistry();
		}
		return instance;
	}

	private CloudMessageRegistry() {
	}

	private SharedPreferences getPreferences() {
		return GlobalApplication.getInstance().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
	}

	/** 登记新的注册号 */
	public void register(String regId) {
		getPreferences().edit().putString(KEY_REGISTER_ID, regId).commit();
	}

	/** 注销注册号 */
	public void unregister(String regId) {
		// equals is called on regId, so a null argument throws; an id that does not match leaves
		// the preferences unchanged.
		if (regId.equals(getPreferences().getString(KEY_REGISTER_ID, ""))) {
			getPreferences().edit().remove(KEY_REGISTER_ID).commit();
		}
	}
}
