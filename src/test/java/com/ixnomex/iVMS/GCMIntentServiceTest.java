/*
 * Robolectric tests of push message handling. deliver broadcasts an intent limited to the app's
 * package and category, then builds and runs each started GCMIntentService in turn, with short
 * idles around it. The tests cover the registration id kept in the cloud_message preferences and
 * alarms going to the list or to a notification, depending on whether RootActivity is in the
 * foreground. They also cover a notification tap opening the alarm tab and which registration
 * error shows a toast. AlarmManager is a singleton, so the alarm tests clear it first.
 */
package com.ixnomex.iVMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.ixnomex.iVMS.data.alarm.AlarmManager;
import com.ixnomex.iVMS.entity.AlarmInfo;
import com.ixnomex.iVMS.ui.control.alarm.AlarmFragment;
import com.ixnomex.iVMS.ui.control.main.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class GCMIntentServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The push service's broadcast arrives; the GCM receiver's service handles it. */
	private void deliver(Intent push) throws Exception {
		// setPackage and addCategory limit the broadcast to this app's receivers that declare the
		// package name as category.
		app.sendBroadcast(push.setPackage(app.getPackageName()).addCategory(app.getPackageName()));
		Host.idle(50);
		Intent service;
		// Robolectric only records started services, so the queue is drained one by one and only
		// GCMIntentService intents are run, each through handleIntent.
		while (null != (service = shadowOf(app).getNextStartedService())) {
			if (null != service.getComponent() && GCMIntentService.class.getName().equals(service.getComponent().getClassName())) {
				Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
			}
		}
		// The second idle lets work that handleIntent posted to the main looper, such as list
		// updates, run before the asserts.
		Host.idle(50);
	}

	private static Intent message(String type, String ext) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg_type", type).putExtra("ext", ext);
	}

	@Test
	public void startUpRegistersWithThePushService() throws Exception {
		// Delivered only for its idles and service draining; no message is sent.
		deliver(new Intent("com.ixnomex.iVMS.nothing"));
		String regId = app.getSharedPreferences("cloud_message", Context.MODE_PRIVATE).getString("register_id", "");
		assertTrue(regId, regId.startsWith("APA91"));
		// Sending the stored id back as unregistered must reset the stored value to empty.
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", regId));
		assertEquals("", app.getSharedPreferences("cloud_message", Context.MODE_PRIVATE).getString("register_id", ""));
	}

	@Test
	public void pushedAlarmIsShownInTheAlarmTab() throws Exception {
		AlarmManager.getInstance().clearAlarms();
		RootActivity root = Robolectric.buildActivity(RootActivity.class,
				new Intent(app, RootActivity.class).putExtra("switch_to_fragment", 3)).setup().get();
		deliver(message("alarm", "motion detected on dvr"));
		ListView list = (ListView) root.findViewById(R.id.alarm_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("motion detected on dvr", ((AlarmInfo) list.getAdapter().getItem(0)).getContent());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// While the root activity is resumed, the alarm goes to the list and no notification is
		// posted.
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void alarmsRouteByForegroundAndEmptyMessagesAreIgnored() throws Exception {
		AlarmManager.getInstance().clearAlarms();
		ActivityController<RootActivity> c = Robolectric.buildActivity(RootActivity.class,
				new Intent(app, RootActivity.class).putExtra("switch_to_fragment", 3)).setup();
		// An empty ext adds no alarm.
		deliver(message("alarm", ""));
		assertEquals(0, AlarmManager.getInstance().getAlarms().size());
		// Pausing and stopping takes the activity out of the foreground, so the next alarm must
		// post a notification whose android.text extra is the content.
		c.pause().stop();
		deliver(message("alarm", "video loss"));
		assertEquals("video loss", AlarmManager.getInstance().getAlarms().getFirst().getContent());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("video loss", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
	}

	@Test
	public void tappingTheAlarmNotificationOpensTheAlarmTabAndReadsTheAlarm() throws Exception {
		AlarmManager.getInstance().clearAlarms();
		deliver(message("alarm", "video loss"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Sending the PendingIntent only records the activity start under Robolectric, so the
		// intent is taken from the queue and built by hand.
		shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(RootActivity.class.getName(), tap.getComponent().getClassName());
		RootActivity root = Robolectric.buildActivity(RootActivity.class, tap).setup().get();
		// The idle lets the fragment switch and the marking of the alarm as read run.
		Host.idle(100);
		assertEquals(AlarmFragment.class, root.getSupportFragmentManager().findFragmentById(R.id.main_fragment_content).getClass());
		assertTrue(AlarmManager.getInstance().getAlarms().getFirst().isRead());
		// Opening the alarm tab this way also clears the notification.
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void registrationErrorAsksForAGoogleAccountOnlyWhenItIsMissing() throws Exception {
		// Reset so that a null latest toast proves the first error showed none.
		ShadowToast.reset();
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "INVALID_SENDER"));
		assertNull(ShadowToast.getTextOfLatestToast());
		// Only account_missing shows the kNeedGMailAccount string.
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "account_missing"));
		assertEquals(app.getString(R.string.kNeedGMailAccount), ShadowToast.getTextOfLatestToast());
	}
}
