/*
 * Persists the chosen service country index in ddns_config and decides whether DDNS can be used.
 * The readiness check combines that index with the global ServerConfig.ddnsMode, so its answer
 * changes when either one changes.
 */
package com.ixnomex.iVMS.business.ddns;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnomex.iVMS.config.server.DdnsConfig.DdnsMode;
import com.ixnomex.iVMS.config.server.ServerConfig;
import com.ixnomex.iVMS.global.GlobalApplication;

/**
 * 应用的DDNS服务：在线DDNS按所选的服务国家使用
 */
public class DdnsManager {
	private static final String PREFERENCE = "ddns_config";
	private static final String KEY_COUNTRY_INDEX = "country_index";

	private static DdnsManager instance = null;

	public static synchronized DdnsManager getInstance() {
		if (null == instance) {
			instance = new DdnsManager();
		}
		return instance;
	}

	private DdnsManager() {
	}

	private SharedPreferences getPreferences() {
		return GlobalApplication.getInstance().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
	}

	/** 所选服务国家的序号，0表示未选 */
	public int getCountryIndex() {
		// 0 is both the default for a missing key and the meaning of no country chosen.
		return getPreferences().getInt(KEY_COUNTRY_INDEX, 0);
	}

	public void setCountryIndex(int countryIndex) {
		getPreferences().edit().putInt(KEY_COUNTRY_INDEX, countryIndex).commit();
	}

	/** DDNS是否可用：自定义DDNS总是可用，在线DDNS须已选服务国家 */
	public boolean isReady() {
		// Custom DDNS needs no country, so it is ready whatever the index is.
		if (DdnsMode.CUSTOM_DDNS == ServerConfig.ddnsMode) {
			return true;
		}
		// A mode other than the two handled here is never ready. Online DDNS with index 0 is not
		// ready; with index 3 it is.
		return DdnsMode.HIK_ONLINE_DDNS == ServerConfig.ddnsMode && getCountryIndex() > 0;
	}
}
