/*
 * Wraps screen state that older screens keep in GlobalApplication: orientation, the tablet flag,
 * widths, heights and bar sizes are all read and written through app(). Only the time bar height
 * and the navigation-bar flag are captured locally, once, at construction. Several methods are
 * other names for the same value, such as isFullScreen for isLandscape or setDeviceHeight for
 * setScreenHeight, so changing one accessor changes what its aliases report.
 */
package com.ixnomex.iVMS.app.manager;

import android.content.Context;
import android.view.ViewConfiguration;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.global.GlobalApplication;

/**
 * 屏幕状态与尺寸（存放在GlobalApplication中，与老页面共用）
 */
public class StorageManager {
	/** 图片轮播的缺省间隔（毫秒） */
	private static final int DEFAULT_INTERVAL = 3000;

	private final int timeBarHeight;
	private final boolean navigationBar;

	public StorageManager(Context context) {
		// Converted to pixels once; a later configuration change does not update it.
		timeBarHeight = (int) context.getResources().getDimension(R.dimen.playback_timebar_height);
		// 没有实体菜单键的设备使用虚拟导航键
		navigationBar = !ViewConfiguration.get(context).hasPermanentMenuKey();
	}

	/**
	 * Looked up on every call rather than cached, so it reads whatever GlobalApplication instance
	 * is current.
	 */
	private GlobalApplication app() {
		return GlobalApplication.getInstance();
	}

	/** 是否横屏（全屏播放） */
	public boolean isLandscape() {
		return app().isLandScape();
	}

	public boolean isFullScreen() {
		return isLandscape();
	}

	public void setFullScreen(boolean fullScreen) {
		// Full screen and landscape share one flag, so setting full screen to true makes
		// isLandscape true and isPortrait false.
		app().setIsLandScape(fullScreen);
	}

	public boolean isPortrait() {
		return !isLandscape();
	}

	/** 是否平板 */
	public boolean isTabletMode() {
		return app().isTablet();
	}

	public boolean isLargeScreen() {
		return isTabletMode();
	}

	public int getScreenWidth() {
		return app().getScreenWidth();
	}

	public void setScreenWidth(int width) {
		app().setScreenWidth(width);
	}

	public void setDeviceWidth(int width) {
		setScreenWidth(width);
	}

	/** 应用可用的高度 */
	public int getScreenHeight() {
		// Returns the app height stored in GlobalApplication, not the raw display height.
		return app().getAppHeight();
	}

	public void setScreenHeight(int height) {
		app().setAppHeight(height);
	}

	public void setDeviceHeight(int height) {
		setScreenHeight(height);
	}

	/** 播放窗口区域的高度 */
	public void setContentHeight(int height) {
		// Stores the height of the area that holds all play windows.
		app().setAllWindowContainerHeight(height);
	}

	public void setPreviewHeight(int height) {
		setContentHeight(height);
	}

	public int getTitleBarHeight() {
		return app().getTitlebarHeight();
	}

	public int getToolBarHeight() {
		return app().getToolbarHeight();
	}

	public int getTimeBarHeight() {
		return timeBarHeight;
	}

	/** 上方占用：标题栏 */
	public int getTopInset() {
		return getTitleBarHeight();
	}

	/** 工具栏占用 */
	public int getLeftInset() {
		// Uses the toolbar height as the left inset.
		return getToolBarHeight();
	}

	/** 下方占用：底部导航栏 */
	public int getBottomInset() {
		return app().getControlbarHeight();
	}

	/** 是否有虚拟导航键 */
	public boolean hasNavigationBar() {
		return navigationBar;
	}

	/** 图片轮播间隔（毫秒） */
	public int getDefaultInterval() {
		return DEFAULT_INTERVAL;
	}

	/** 图片轮播是否循环 */
	public boolean isLoopEnabled() {
		return true;
	}
}
