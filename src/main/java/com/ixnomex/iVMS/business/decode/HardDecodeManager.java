/*
 * Singleton around one boolean in the decode_config preferences that turns hardware decoding on or
 * off; it is off until set. Each call fetches the preferences again from GlobalApplication, so the
 * application instance must exist before use.
 */
package com.ixnomex.iVMS.business.decode;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnomex.iVMS.global.GlobalApplication;

/**
 * 硬件解码开关（保存在设置中，播放时读取）
 */
public class HardDecodeManager {
	private static final String PREFERENCE = "decode_config";
	private static final String KEY_HARD_DECODE = "hard_decode";

	private static HardDecodeManager instance = null;

	public static synchronized HardDecodeManager getInstance() {
		if (null == instance) {
			instance = new HardDecodeManager();
		}
		return instance;
	}

	private HardDecodeManager() {
	}

	private SharedPreferences getPreferences() {
		return GlobalApplication.getInstance().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
	}

	public boolean isHardDecodeEnabled() {
		return getPreferences().getBoolean(KEY_HARD_DECODE, false);
	}

	public void setHardDecodeEnabled(boolean enabled) {
		// commit writes synchronously, so a read right after this sees the new value.
		getPreferences().edit().putBoolean(KEY_HARD_DECODE, enabled).commit();
	}
}
