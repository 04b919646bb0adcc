/*
 * Checks how voice talk fails: on the live screen when the device is busy with another client or
 * has an audio coding that is refused, and in VoiceTalkManager when a second talk starts during
 * the first. Both live-screen cases share one helper, which taps the talk button and expects the
 * error text on the window's overlay with talk left off.
 */
package com.ixnomex.iVMS.voiceTalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.component.Toolbar;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.realplay.LiveScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class VoiceTalkErrorsTest {

	/**
	 * Gets the text for the error through the app's info manager and waits until the overlay shows
	 * it. It then requires the overlay to hold exactly the device and camera name with that text
	 * in brackets, and the window and the button both to show talk off.
	 */
	private static void assertTalkFailsOnTheVideo(LiveScreen s, int error) throws Exception {
		s.tap(Toolbar.ACTION_ENUM.VOICE_TALK);
		String text = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(error);
		LiveScreen.await(() -> s.osd().contains(text));
		assertEquals("dev-Camera 01 [" + text + "]", s.osd());
		assertFalse(s.window().isVoiceTalking());
		assertFalse(s.button(Toolbar.ACTION_ENUM.VOICE_TALK).isSelected());
	}

	@Test
	public void aDeviceTalkingWithAnotherClientIsOccupied() throws Exception {
		LiveScreen s = LiveScreen.open("127.0.0.1", 8000, "12345");
		HCNetSDK sdk = HCNetSDK.getInstance();
		// A second login from the test holds a talk session open on channel 1 of the same device
		// before the screen tries.
		int other = sdk.NET_DVR_Login_V30("127.0.0.1", 8000, "admin", "12345", new NET_DVR_DEVICEINFO_V30());
		assertTrue(sdk.NET_DVR_StartVoiceCom_MR_V30(other, 1, (handle, data, size, flag) -> { }) >= 0);

		assertTalkFailsOnTheVideo(s, 8022);
	}

	@Test
	public void aDeviceAudioCodingTheAppCannotTalkInIsRefused() throws Exception {
		// The device behind this port has the audio coding that is refused.
		assertTalkFailsOnTheVideo(LiveScreen.open("127.0.0.1", 8005, "12345"), 8023);
	}

	@Test
	public void aSecondTalkWhileTalkingFails() throws Exception {
		HCNetSDK sdk = HCNetSDK.getInstance();
		// Initialised and logged in directly: the manager is driven here without any screen.
		sdk.NET_DVR_Init();
		int user = sdk.NET_DVR_Login_V30("localhost", 8001, "admin", "abc12345", new NET_DVR_DEVICEINFO_V30());
		VoiceTalkManager manager = new VoiceTalkManager(RuntimeEnvironment.getApplication());
		assertTrue(manager.startVoiceTalk(user, 1));

		// The second start on the same user and channel is refused and leaves its error code in
		// the manager.
		assertFalse(manager.startVoiceTalk(user, 1));
		assertEquals(8021, manager.getVoiceTalkLastErrorCode());
		// Stops the talk this test opened.
		manager.stopVoiceTalk();
	}
}
