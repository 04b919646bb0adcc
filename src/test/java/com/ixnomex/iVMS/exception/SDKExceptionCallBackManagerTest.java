/*
 * Checks that the exception callback manager passes one SDK exception to every listener set on it,
 * not only to the last one. Each of two listeners copies the type, user ID and handle it receives
 * into its own array. The test logs into a device at the loopback address, starts a voice talk,
 * and logs out while the talk still runs. It then expects both arrays to hold the same type, that
 * user ID and the talk handle.
 */
package com.ixnomex.iVMS.exception;

import static org.junit.Assert.assertArrayEquals;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.VoiceDataCallBack;
import com.ixnomex.iVMS.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class SDKExceptionCallBackManagerTest {

	@Test
	public void everyListenerGetsTheSdkException() {
		// Three slots per listener, filled by onException in the order type, user ID, handle, so
		// they can be compared with one assertArrayEquals.
		final int[] first = new int[3];
		final int[] second = new int[3];
		SDKExceptionCallBackManager manager = SDKExceptionCallBackManager.getInstance();
		manager.setCallBackListener(new SDKExceptionCallBackManager.SDKExceptionCallBackListener() {
			@Override
			public void onException(int type, int userID, int handle) {
				first[0] = type;
				first[1] = userID;
				first[2] = handle;
			}
		});
		// A second registration: the asserts need setCallBackListener to add this listener
		// alongside the first, because a replaced listener would leave its array all zero.
		manager.setCallBackListener(new SDKExceptionCallBackManager.SDKExceptionCallBackListener() {
			@Override
			public void onException(int type, int userID, int handle) {
				second[0] = type;
				second[1] = userID;
				second[2] = handle;
			}
		});

		// the device goes away while a talk of it runs: the SDK reports 0x8001 for the talk
		HCNetSDK sdk = HCNetSDK.getInstance();
		sdk.NET_DVR_Init();
		int user = sdk.NET_DVR_Login_V30("127.0.0.1", 8000, "admin", "12345", new NET_DVR_DEVICEINFO_V30());
		int talk = sdk.NET_DVR_StartVoiceCom_MR_V30(user, 1, new VoiceDataCallBack() {
			@Override
			public void fVoiceDataCallBack(int handle, byte[] data, int size, int flag) {
			}
		});
		// Logging out while the talk handle is still open is what raises the exception. The
		// asserts follow at once, with no wait, so both listeners must have been called by then.
		sdk.NET_DVR_Logout_V30(user);

		assertArrayEquals(new int[] { 0x8001, user, talk }, first);
		assertArrayEquals(new int[] { 0x8001, user, talk }, second);
	}
}
