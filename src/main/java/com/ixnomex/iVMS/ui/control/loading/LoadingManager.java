/*
 * Lazily created singleton that leaves the start-up screen for the main screen; getInstance is
 * synchronized, so callers on different threads share one instance.
 */
package com.ixnomex.iVMS.ui.control.loading;

import android.app.Activity;
import android.content.Intent;

import com.ixnomex.iVMS.ui.control.main.BaseFragment;
import com.ixnomex.iVMS.ui.control.main.RootActivity;

/**
 * 启动流程结束后进入主页面
 */
public class LoadingManager {
	private static LoadingManager instance = null;

	public static synchronized LoadingManager getInstance() {
		if (null == instance) {
			instance = new LoadingManager();
		}
		return instance;
	}

	private LoadingManager() {
	}

	/**
	 * 打开主页面并关闭当前页面；从报警通知启动时显示报警页
	 */
	public void enterApp(Activity activity, boolean fromNotification) {
		Intent intent = new Intent(activity, RootActivity.class);
		// Opens the alarm page when started from a notification and live view otherwise; finish
		// removes the start-up page, so Back doesn't return to it.
		intent.putExtra("switch_to_fragment", fromNotification ? BaseFragment.FRAGMENT_ALARM : BaseFragment.FRAGMENT_LIVE_VIEW);
		activity.startActivity(intent);
		activity.finish();
	}
}
