package com.ixnomex.iVMS.business.cloudmessage.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ixnomex.iVMS.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

@RunWith(HostRunner.class)
public class XMPPIntentServiceTest {

	@Test
	public void serviceRunsInTheForegroundUntilDestroyed() {
		ServiceController<XMPPIntentService> c = Robolectric.buildService(XMPPIntentService.class, XMPPIntentService.createIntent()).create();
		assertEquals(1, shadowOf(c.get()).getLastForegroundNotificationId());
		assertEquals("push", shadowOf(c.get()).getLastForegroundNotification().getChannelId()); // Android 8+ needs a channel
		c.destroy();
		assertTrue(shadowOf(c.get()).isForegroundStopped());
	}
}
