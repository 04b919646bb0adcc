package com.ixnomex.iVMS.realplay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;
import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.channelmanager.SelectedItemInfo;
import com.ixnomex.iVMS.component.Toolbar;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.exception.SDKExceptionCallBackManager;
import com.ixnomex.iVMS.global.GlobalAppManager;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.MediaPlayer.PlayM4.Player;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The live view as its user finds it: one stored simulated device, some of its channels selected, playing. */
public final class LiveScreen {
	public final RealPlayActivity activity;
	public final LiveManager live;
	public final DeviceInfo device;

	private LiveScreen(RealPlayActivity activity) {
		this.activity = activity;
		this.live = ReflectionHelpers.getField(activity, "mLiveManager");
		// The first stored device; open() stores exactly one.
		this.device = GlobalAppManager.getInstance().getDeviceList().get(0);
	}

	/**
	 * A new process (fresh simulated devices, player and app state) that starts at the live view: stores the
	 * device (address, port and password of hcnetsdk-devices.properties) with its channels at the given
	 * positions (all if none) selected, and opens the live view until its current window plays.
	 */
	public static LiveScreen open(String address, int port, String password, int... positions) throws Exception {
		// Stopped before the manager it belongs to is dropped.
		GlobalAppManager.getInstance().getDeviceManager().stopWatchDeviceThread();
		// Ends the old SDK's sessions; nulling the singletons below stands for a new process.
		HCNetSDK.getInstance().NET_DVR_Cleanup();
		ReflectionHelpers.setStaticField(HCNetSDK.class, "sInstance", null);
		ReflectionHelpers.setStaticField(Player.class, "sInstance", null);
		ReflectionHelpers.setStaticField(GlobalAppManager.class, "singleton", null);
		ReflectionHelpers.setStaticField(SDKExceptionCallBackManager.class, "mInstance", null);
		Context context = RuntimeEnvironment.getApplication();
		GlobalAppManager manager = GlobalAppManager.getInstance();
		manager.initDB(context);
		// User admin; the name "dev" is the prefix of every window's text, as in "dev-Camera 01".
		DeviceInfo device = new DeviceInfo("dev", "", 1, address, port, "admin", password);
		// Logged in only to learn its channels, and logged out once the selection is saved.
		device.login();
		manager.getDeviceManager().addDevice(device);
		for (int i = 0; i < device.getChannelList().size(); i++) {
			// No positions picks every channel; a position past the list is ignored and a repeated
			// one picks once.
			boolean pick = positions.length == 0;
			for (int p : positions) {
				pick |= p == i;
			}
			if (pick) {
				ChannelInfo c = device.getChannelList().get(i);
				manager.getSelectedList().add(new SelectedItemInfo(c.getDeviceID(), c.getChannelType(), c.getChannelNo()));
			}
		}
		// Saves the selection, which the live view's start reads back.
		manager.getSelectedChannelManager().reCreateAllSelected(true);
		device.logout();
		// the live view's start loads them from the database
		manager.getDeviceList().clear();
		manager.getSelectedList().clear();
		LiveScreen screen = new LiveScreen(Robolectric.buildActivity(RealPlayActivity.class).setup().get());
		// Returns after 10 s even if nothing plays; the tests' assertions then fail.
		await(screen::started);
		return screen;
	}

	// every window of the page has finished starting (or failed), and the current one plays
	private boolean started() {
		for (WindowStruct w : live.getWindowStructList()) {
			WindowStruct.WindowStatusEnum status = w.getWindowStatus();
			// A PLAYING window whose first action has not finished starting still counts as
			// starting; other windows may have failed.
			if (WindowStruct.WindowStatusEnum.LOGINING == status || WindowStruct.WindowStatusEnum.REQUEST_PLAYING == status
					|| (WindowStruct.WindowStatusEnum.PLAYING == status && !((LiveAction) w.getLiveActionVector().get(0)).isFinishedStart())) {
				return false;
			}
		}
		// Only the current window must actually play.
		return window().getRealPlay().isPlaying();
	}

	/**
	 * Runs the background threads and the main looper's due tasks until the condition holds, at most 10 s;
	 * the main looper's clock stands still (what is posted for later waits for Host.idle).
	 */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 50 ms make 10 s; the real sleep lets background threads run, idle() runs
		// only the tasks due now.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	public WindowStruct window() {
		return live.getCurrentWindow();
	}

	public ChannelInfo channel() {
		return window().getLivePlayingChannelInfo();
	}

	/** The text on the current window's video. */
	public String osd() {
		return window().getPlayViewItemContainer().getWindowInfoText().getText().toString();
	}

	public View button(Toolbar.ACTION_ENUM action) {
		return activity.getToolbar().getActionButton(action);
	}

	public void tap(Toolbar.ACTION_ENUM action) throws InterruptedException {
		button(action).performClick();
		// 300 ms of host time for what the click posted for later.
		Host.idle(300);
	}

	public void tap(int viewId) throws InterruptedException {
		activity.findViewById(viewId).performClick();
		Host.idle(300);
	}

	/** The current window's picture, as the player decodes it: "WIDTHxHEIGHT". */
	public String picture() {
		Player.MPInteger w = new Player.MPInteger();
		Player.MPInteger h = new Player.MPInteger();
		// Asks the decoder for the picture on the current window's port.
		Player.getInstance().getPictureSize(window().getRealPlay().getPort(), w, h);
		return w.value + "x" + h.value;
	}

	/** The device's compression config of the current window's channel (asked as any SDK client does). */
	public NET_DVR_COMPRESSIONCFG_V30 compression() {
		NET_DVR_COMPRESSIONCFG_V30 cfg = new NET_DVR_COMPRESSIONCFG_V30();
		HCNetSDK.getInstance().NET_DVR_GetDVRConfig(device.getUserID(), 1040, channel().getChannelNo(), cfg);
		return cfg;
	}

	/** The simulated device's state of the current window's channel: "ptzMoving" (command to speed) or "presets". */
	public <T> T deviceChannel(String state) {
		// Reaches into the simulated SDK by field names, per user ID and then per channel number;
		// they must match its fields.
		Map<Integer, Object> users = ReflectionHelpers.getField(HCNetSDK.getInstance(), "mUsers");
		Map<Integer, Object> channels = ReflectionHelpers.getField(users.get(device.getUserID()), "channels");
		return ReflectionHelpers.getField(channels.get(channel().getChannelNo()), state);
	}
}
