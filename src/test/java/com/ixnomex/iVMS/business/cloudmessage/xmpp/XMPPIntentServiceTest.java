/*
 * Robolectric tests of XMPPIntentService against a local PushServer that is started before and
 * stopped after each test, with its port passed in the ivms.push.server system property. One test
 * checks the foreground notification's id and channel and that destroy stops the foreground state.
 * The other waits for the service to connect, sends two lines and waits until both arrive as
 * alarms. It then stops the server and checks that another start adds nothing and logs no
 * UnknownHost.
 */
package com.ixnomex.iVMS.business.cloudmessage.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.data.alarm.AlarmManager;
import com.ixnomex.iVMS.entity.AlarmInfo;

import example.vendor.push.PushServer;

import java.util.LinkedList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(HostRunner.class)
public class XMPPIntentServiceTest {

	private PushServer server;

	/** The service dials the push server's stand-in on this machine. */
	@Before
	public void startPushServer() throws Exception {
		server = new PushServer();
		// Set before each test builds the service.
		System.setProperty("ivms.push.server", "127.0.0.1:" + server.getPort());
	}

	@After
	public void stopPushServer() throws Exception {
		// Runs even when a test fails, so no server outlives its test.
		server.stop();
	}

	@Test
	public void serviceRunsInTheForegroundUntilDestroyed() {
		ServiceController<XMPPIntentService> c = Robolectric.buildService(XMPPIntentService.class, XMPPIntentService.createIntent()).create();
		assertEquals(1, shadowOf(c.get()).getLastForegroundNotificationId());
		assertEquals("push", shadowOf(c.get()).getLastForegroundNotification().getChannelId()); // Android 8+ needs a channel
		c.destroy();
		assertTrue(shadowOf(c.get()).isForegroundStopped());
	}

	@Test
	public void alarmLinesOfThePushServerArriveInOrderAndAStoppedServerIsGivenUp() throws Exception {
		AlarmManager.getInstance().clearAlarms();
		ServiceController<XMPPIntentService> c = Robolectric.buildService(XMPPIntentService.class, XMPPIntentService.createIntent()).create();
		// One 15 s deadline covers both waits: the connection and the arrival of both alarms.
		long end = System.currentTimeMillis() + 15000;
		while (0 == server.getClientCount() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		server.send("motion on camera 1");
		server.send("video loss");
		// Host.idle both sleeps and runs the main looper, so work the service posts there can add
		// the alarms.
		while (AlarmManager.getInstance().getAlarms().size() < 2 && System.currentTimeMillis() < end) {
			Host.idle(50);
		}
		LinkedList<AlarmInfo> alarms = AlarmManager.getInstance().getAlarms(); // newest first
		// The list is newest first, so the second line sent is at index 0.
		assertEquals("video loss", alarms.get(0).getContent());
		assertEquals("motion on camera 1", alarms.get(1).getContent());
		c.destroy();
		server.stop();
		// Called directly after destroy with the server stopped; the count staying at 2 shows that
		// the failed attempt made no alarm.
		c.get().startXmpp(); // nothing listens on this machine's port any more: the service gives up
		assertEquals(2, AlarmManager.getInstance().getAlarms().size());
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("XmppConnectionManager")) {
			assertFalse(log.msg, log.msg.contains("UnknownHost")); // no outside host was looked up
		}
	}
}
