/*
 * Singleton whose init calls the device manager's getDeviceList once, relying on that call to read
 * the devices in; the returned list is not kept here.
 */
package com.ixnomex.iVMS.business.init;

import android.content.Context;

import com.ixnomex.iVMS.global.GlobalAppManager;

/**
 * 业务数据的初始化：从数据库读入本地设备
 */
public class BusinessInitializer {
	private static BusinessInitializer instance = null;

	public static synchronized BusinessInitializer getInstance() {
		if (null == instance) {
			instance = new BusinessInitializer();
		}
		return instance;
	}

	private BusinessInitializer() {
	}

	/** 读入设备列表（数据库须已打开） */
	public void init(Context context) {
		GlobalAppManager.getInstance().getDeviceManager().getDeviceList();
	}
}
