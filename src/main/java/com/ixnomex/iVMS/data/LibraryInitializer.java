/*
 * Lazily created singleton that opens the app database through GlobalAppManager, and does so only
 * while no database engine exists yet.
 */
package com.ixnomex.iVMS.data;

import android.content.Context;

import com.ixnomex.iVMS.global.GlobalAppManager;

/**
 * 数据库的初始化
 */
public class LibraryInitializer {
	private static LibraryInitializer instance = null;

	public static synchronized LibraryInitializer getInstance() {
		if (null == instance) {
			instance = new LibraryInitializer();
		}
		return instance;
	}

	private LibraryInitializer() {
	}

	/** 打开应用数据库（已打开时不再重复） */
	public void init(Context context) {
		// Only a null engine triggers initDB, so every init call after the database has been
		// opened does nothing.
		if (null == GlobalAppManager.getInstance().getDbEngine()) {
			GlobalAppManager.getInstance().initDB(context);
		}
	}
}
