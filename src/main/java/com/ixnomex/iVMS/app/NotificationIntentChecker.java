package com.ixnomex.iVMS.app;

import android.content.Intent;

/**
 * 检查启动Intent是否为重复投递的通知Intent
 */
public class NotificationIntentChecker {
	private static NotificationIntentChecker instance = null;

	public static synchronized NotificationIntentChecker getInstance() {
		if (null == instance) {
			instance = new NotificationIntentChecker();
		}
		return instance;
	}

	private NotificationIntentChecker() {
	}

	/**
	 * 从最近任务重新打开时，系统会再次投递原来的通知Intent，此时返回true（不算从通知启动）
	 */
	public boolean checkIntent(Intent intent) {
		return null != intent && 0 != (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
	}
}
