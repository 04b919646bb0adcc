/*
 * Checks CustomApplication start-up and shutdown in one test. The Robolectric application must be
 * the singleton, have storage and have started the XMPP service. Shutdown must then log out a
 * logged-in device from the global device list, leave the SDK cleaned up and stop that service.
 */
package com.ixnomex.iVMS.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.hikvision.netsdk.HCNetSDK;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.business.cloudmessage.xmpp.XMPPIntentService;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.Screens;
import com.ixnomex.iVMS.global.GlobalAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class CustomApplicationTest {

	@Test
	public void startUpStartsThePushServiceAndShutdownLogsOutAndStopsIt() {
		CustomApplication app = CustomApplication.getInstance();
		assertTrue(RuntimeEnvironment.getApplication() == app);
		assertNotNull(app.getStorageManager());
		// The started service is matched by its action, which is the service's class name, not by
		// its component.
		assertEquals(XMPPIntentService.class.getName(), shadowOf(app).getNextStartedService().getAction());

		Screens.reset();
		DeviceInfo dvr = new DeviceInfo("dvr", "", 1, "127.0.0.1", 8000, "admin", "12345");
		dvr.login();
		GlobalAppManager.getInstance().getDeviceList().add(dvr);
		app.shutdown();
		assertFalse(dvr.isOnLine());
		assertEquals(-1, dvr.getUserID());
		// A cleanup after shutdown must fail, showing that shutdown already cleaned the SDK up.
		assertFalse(HCNetSDK.getInstance().NET_DVR_Cleanup());
		assertEquals(XMPPIntentService.class.getName(), shadowOf(app).getNextStoppedService().getAction());
	}
}
