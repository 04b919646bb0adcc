/*
 * Connects push delivery with the alarm list. It builds the broadcast sent when push registration
 * fails, and turns an incoming push intent into an AlarmInfo. When the app is opened from a
 * notification, it marks the matching alarm read and removes that notification. The alarm id
 * carried in the intent is also used as the notification id.
 */
package com.ixnomex.iVMS.business.cloudmessage;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixnomex.iVMS.data.alarm.AlarmManager;
import com.ixnomex.iVMS.entity.AlarmInfo;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.util.constants.IntentExtras;

/**
 * 推送消息的解析与转发
 */
public class CloudMessageHelper {
	/** 推送注册出错的广播 */
	public static final String ACTION_ERROR_INFO = "com.ixnomex.iVMS.cloudmessage.ERROR_INFO";
	/** 出错广播中的错误码 */
	public static final String EXTRA_ERROR = "get_registerid_error";
	/** 通知中报警信息的编号 */
	public static final String EXTRA_ALARM_ID = "alarm_id";

	private static CloudMessageHelper instance = null;

	public static synchronized CloudMessageHelper getInstance() {
		if (null == instance) {
			instance = new CloudMessageHelper();
		}
		return instance;
	}

	private CloudMessageHelper() {
	}

	/**
	 * 推送注册出错时发给CloudMessageReceiver的广播
	 */
	public Intent createErrorIntent(String errorId) {
		Intent intent = new Intent(ACTION_ERROR_INFO);
		// Restricting the broadcast to this app's package limits delivery to receivers inside the
		// app.
		intent.setPackage(GlobalApplication.getInstance().getPackageName());
		intent.putExtra(EXTRA_ERROR, errorId);
		return intent;
	}

	/**
	 * 把推送消息解析成报警信息，没有内容的消息返回null
	 */
	public AlarmInfo parseMessage(Context context, Intent intent) {
		String content = intent.getStringExtra(IntentExtras.EXT);
		// Null or empty content yields null, so callers must check the result before storing it.
		if (null == content || 0 == content.length()) {
			return null;
		}
		// The timestamp is the receive time on this device, not a time taken from the message.
		return new AlarmInfo(intent.getStringExtra(IntentExtras.MESSAGE_TYPE), content, System.currentTimeMillis());
	}

	/**
	 * 从通知启动时：对应的报警信息标为已读，收起通知
	 */
	public void handleIntent(Intent intent) {
		// A missing extra gives 0, which then looks up alarm 0 and cancels notification 0.
		int alarmId = intent.getIntExtra(EXTRA_ALARM_ID, 0);
		AlarmInfo alarm = AlarmManager.getInstance().getAlarm(alarmId);
		if (null != alarm) {
			alarm.setRead(true);
		}
		NotificationManager manager = (NotificationManager) GlobalApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancel runs even when no alarm was found, so the notification is removed either way.
		manager.cancel(alarmId);
	}
}
