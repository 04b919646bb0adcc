/*
 * Stores each alarm received in the background in AlarmManager, then posts a system notification
 * for it through one lazily created shared instance. A tap on the notification opens RootActivity
 * on the alarm fragment and passes the alarm id. The alarm id is used as both the PendingIntent
 * request code and the notification id, so each distinct alarm gets its own notification.
 */
package com.ixnomex.iVMS.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.cloudmessage.CloudMessageHelper;
import com.ixnomex.iVMS.data.alarm.AlarmManager;
import com.ixnomex.iVMS.entity.AlarmInfo;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.ui.control.main.BaseFragment;
import com.ixnomex.iVMS.ui.control.main.RootActivity;

/**
 * 应用在后台时收到的报警：存入报警仓库并发出通知，点击通知打开主页面的报警页
 */
public class BackgroundMessageHandler {
	private static final String CHANNEL_ID = "alarm";

	private static BackgroundMessageHandler instance = null;

	/**
	 * Synchronized so that threads racing on the first call cannot create two instances.
	 */
	public static synchronized BackgroundMessageHandler getInstance() {
		if (null == instance) {
			instance = new BackgroundMessageHandler();
		}
		return instance;
	}

	private BackgroundMessageHandler() {
	}

	public void push(AlarmInfo alarm) {
		AlarmManager.getInstance().push(alarm);

		Context context = GlobalApplication.getInstance();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel must exist before a notification is posted to it on Android 8.0 and later;
		// creating an already existing channel again does not duplicate it.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
				NotificationManager.IMPORTANCE_DEFAULT));

		Intent intent = new Intent(context, RootActivity.class);
		intent.putExtra("switch_to_fragment", BaseFragment.FRAGMENT_ALARM);
		intent.putExtra("is_from_notification", true);
		intent.putExtra(CloudMessageHelper.EXTRA_ALARM_ID, alarm.getId());
		// Using the alarm id as the request code gives each alarm its own PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes the extras if an id repeats; Android 12 and later require
		// the mutability flag.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, alarm.getId(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_notify_error)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(alarm.getContent())
				.setWhen(alarm.getTime())
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		// A later alarm with the same id replaces this notification instead of adding a second
		// one.
		manager.notify(alarm.getId(), notification);
	}
}
