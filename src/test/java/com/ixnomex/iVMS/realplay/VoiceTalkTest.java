/*
 * Exercises two-way audio on the live screen against the simulated device, using Robolectric's
 * audio shadows for the host microphone and speaker. The first test feeds a steady tone into every
 * recorder read, fires the recorder's periodic callbacks by hand and collects the first sample of
 * each buffer the app plays. The other tests break or reconnect the session through the SDK, then
 * check the toolbar button, the toast and the sound port. mMic is set by the source provider when
 * the app creates its recorder; the callback loop and the final state check read it afterwards.
 */
package com.ixnomex.iVMS.realplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.component.Toolbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.MediaPlayer.PlayM4.Player;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(HostRunner.class)
public class VoiceTalkTest {
	/**
	 * The tone is written as 16-bit little-endian PCM: 1000 splits into a low byte of 232 and a
	 * high byte of 1000 >> 8 = 3.
	 */
	private static final short TONE = 1000;
	private AudioRecord mMic;

	@Test
	public void talkSendsTheMicrophoneToTheDeviceAndPlaysWhatItSends() throws Exception {
		LiveScreen s = LiveScreen.open("127.0.0.1", 8000, "12345");
		// the host's microphone hears a steady tone; the simulated device sends back what it gets
		ShadowAudioRecord.setSourceProvider(record -> {
			mMic = record;
			return new ShadowAudioRecord.AudioRecordSource() {
				@Override
				public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
					// Fills size bytes two at a time, low byte first, and reports all of them as
					// read.
					for (int i = 0; i < size; i += 2) {
						data[offset + i] = (byte) TONE;
						data[offset + i + 1] = (byte) (TONE >> 8);
					}
					return size;
				}
			};
		});
		List<Integer> heard = new ArrayList<Integer>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			// The listener may run off the test thread, so the list is guarded by its own lock,
			// which is also taken when reading it.
			synchronized (heard) {
				// Rebuilds the first sample: the low byte is masked to 0..255 and the high byte
				// keeps its sign, so 232 and 3 give back 1000.
				heard.add((data[0] & 0xff) | (data[1] << 8));
			}
		});

		s.tap(Toolbar.ACTION_ENUM.VOICE_TALK);
		LiveScreen.await(() -> s.button(Toolbar.ACTION_ENUM.VOICE_TALK).isSelected());
		for (int i = 0; i < 10; i++) {
			// the host's recorder reports each period of recorded sound (every 20 ms for G.711)
			ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
					ClassParameter.from(Object.class, new WeakReference<AudioRecord>(mMic)), ClassParameter.from(int.class, 3),
					ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
			// Reports are 20 ms apart, ten in all, for 200 ms of talk.
			Host.idle(20);
		}
		assertTrue(s.window().isVoiceTalking());
		synchronized (heard) {
			// One sample within 50 of the tone is enough, which allows for loss in the round trip;
			// the failure message lists every sample heard.
			assertTrue(heard.toString(), heard.stream().anyMatch(sample -> Math.abs(sample - TONE) < 50));
		}

		s.tap(Toolbar.ACTION_ENUM.VOICE_TALK);
		LiveScreen.await(() -> !s.button(Toolbar.ACTION_ENUM.VOICE_TALK).isSelected());
		assertFalse(s.window().isVoiceTalking());
		// Ending the talk also stops the recorder.
		assertEquals(AudioRecord.RECORDSTATE_STOPPED, mMic.getRecordingState());
		// the device's talk channel is free again for another client
		HCNetSDK sdk = HCNetSDK.getInstance();
		// A second login that gets a non-negative handle from starting voice shows the app has
		// given up its session.
		int other = sdk.NET_DVR_Login_V30("127.0.0.1", 8000, "admin", "12345", new NET_DVR_DEVICEINFO_V30());
		assertTrue(sdk.NET_DVR_StartVoiceCom_MR_V30(other, 1, (handle, data, size, flag) -> { }) >= 0);
	}

	@Test
	public void aBrokenTalkClosesWithAToast() throws Exception {
		LiveScreen s = LiveScreen.open("127.0.0.1", 8000, "12345");
		s.tap(Toolbar.ACTION_ENUM.VOICE_TALK);
		LiveScreen.await(() -> s.button(Toolbar.ACTION_ENUM.VOICE_TALK).isSelected());

		// the device drops its sessions: the SDK reports the talk's exception (0x8001)
		HCNetSDK.getInstance().NET_DVR_Logout_V30(s.device.getUserID());
		// The button's selection clears once the app has handled the exception.
		LiveScreen.await(() -> !s.button(Toolbar.ACTION_ENUM.VOICE_TALK).isSelected());

		assertFalse(s.window().isVoiceTalking());
		assertEquals("Two-way audio exception", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReconnectedLiveViewGetsItsSoundBack() throws Exception {
		LiveScreen s = LiveScreen.open("127.0.0.1", 8000, "12345");
		// Sound is stopped first, so the check below can show that the reconnect turned it back
		// on.
		Player.getInstance().stopSound();

		// the SDK reports that the live view reconnected (0x8015)
		ExceptionCallBack sdkCallBack = ReflectionHelpers.getField(HCNetSDK.getInstance(), "mExceptionCallBack");
		// The callback the app registered with the SDK is read by reflection and called directly
		// with the live view's user ID.
		sdkCallBack.fExceptionCallBack(0x8015, s.device.getUserID(), 0);

		// Sound must be reopened on the live view's play port.
		assertEquals(s.window().getRealPlay().getPort(), (int) ReflectionHelpers.getField(Player.getInstance(), "mSoundPort"));
	}
}
