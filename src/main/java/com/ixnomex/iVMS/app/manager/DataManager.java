/*
 * Decides once, at construction, whether GCM push can work by checking that the Google Services
 * Framework package is installed, and caches the answer for isGcmSupported.
 */
package com.ixnomex.iVMS.app.manager;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 运行环境的数据：是否支持GCM推送
 */
public class DataManager {
	/** GCM需要的Google服务框架 */
	private static final String GSF_PACKAGE = "com.google.android.gsf";

	private final boolean gcmSupported;

	public DataManager(Context context) {
		boolean installed;
		try {
			// Only whether the lookup succeeds matters; the returned PackageInfo is discarded, and
			// NameNotFoundException means the package is absent.
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		gcmSupported = installed;
	}

	/** 本机是否装有GCM需要的Google服务框架 */
	public boolean isGcmSupported() {
		return gcmSupported;
	}
}
