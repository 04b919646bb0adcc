/*
 * Follows the app from its launcher screen to the live view and checks that a stored device plays
 * on its own. The test stores the current version code, resets the global manager through
 * Screens.reset and logs into a device at the loopback address. It adds the device, marks each of
 * its channels as selected, and has the selected channel manager re-create the selection. It then
 * clears the raw list and logs out. After that it launches LoadingActivity and, through Host.run
 * with 6000, expects to end on RealPlayActivity with the first window in PLAYING state.
 */
package com.ixnomex.iVMS.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.channelmanager.SelectedItemInfo;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.Screens;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.realplay.LiveManager;
import com.ixnomex.iVMS.realplay.RealPlayActivity;
import com.ixnomex.iVMS.realplay.WindowStruct;
import com.ixnomex.iVMS.sysconfig.CheckUpdates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(HostRunner.class)
public class StartTest {

	@Test
	public void launcherReachesLiveViewAndPlaysTheStoredDevice() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("system_config", Context.MODE_PRIVATE).edit()
				.putInt("current_version_code", CheckUpdates.getCurVersionCode(context)).commit();
		GlobalAppManager manager = Screens.reset();
		DeviceInfo dvr = new DeviceInfo("dvr", "", 1, "127.0.0.1", 8000, "admin", "12345");
		// A login is needed here so getChannelList below holds the device's channels.
		dvr.login();
		manager.getDeviceManager().addDevice(dvr);
		for (ChannelInfo c : dvr.getChannelList()) {
			manager.getSelectedList().add(new SelectedItemInfo(c.getDeviceID(), c.getChannelType(), c.getChannelNo()));
		}
		manager.getSelectedChannelManager().reCreateAllSelected(true);
		// The raw selected list is cleared only after reCreateAllSelected has used it.
		manager.getSelectedList().clear();
		// Logged out again, so the live view must log the device in itself to reach PLAYING.
		dvr.logout();

		Activity screen = Host.run(Robolectric.buildActivity(LoadingActivity.class).setup().get(), 6000);

		assertTrue(screen instanceof RealPlayActivity);
		// mLiveManager is private, so it is read by reflection.
		LiveManager live = ReflectionHelpers.getField(screen, "mLiveManager");
		WindowStruct first = live.getWindowStructList().get(0);
		assertEquals(WindowStruct.WindowStatusEnum.PLAYING, first.getWindowStatus());
	}
}
