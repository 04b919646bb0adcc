/*
 * Passes screen sizing to BaseActivity.initAppInfo and stores the playback area's width and height
 * in the application's StorageManager.
 */
package com.ixnomex.iVMS.ui.control.common;

import android.app.Activity;

import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.component.BaseActivity;

/**
 * 屏幕尺寸的计算与保存（存于StorageManager）
 */
public class ScreenHelper {

	/** 按页面所在的屏幕计算应用使用的尺寸 */
	public static void apply(Activity activity, boolean isLandscape) {
		BaseActivity.initAppInfo(activity, isLandscape);
	}

	/** 保存播放区域的新尺寸 */
	public static void setScreenSize(int width, int height) {
		// Both values are written through the StorageManager of the CustomApplication singleton.
		CustomApplication.getInstance().getStorageManager().setScreenWidth(width);
		CustomApplication.getInstance().getStorageManager().setScreenHeight(height);
	}

	/**
	 * Same as setScreenSize.
	 */
	public static void applyScreenSize(int width, int height) {
		setScreenSize(width, height);
	}
}
