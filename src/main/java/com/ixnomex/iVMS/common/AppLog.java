/*
 * Static wrappers over android.util.Log: log and info both write at INFO level, d at DEBUG.
 */
package com.ixnomex.iVMS.common;

import android.util.Log;

/**
 * 应用日志
 */
public class AppLog {

	/** 一般日志 */
	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	/** 信息日志 */
	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	/** 调试日志 */
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
