package com.ixnomex.iVMS.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.global.GlobalApplication;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the device and channel tests share: a clean start, the simulated devices stored, the next screen. */
public final class Screens {

	private Screens() {
	}

	/** Empties the app's lists (they outlive a test) and opens this test's database. */
	public static GlobalAppManager reset() {
		GlobalAppManager m = GlobalAppManager.getInstance();
		// Each test's database belongs to its own application instance.
		m.initDB(RuntimeEnvironment.getApplication());
		m.getDeviceList().clear();
		m.getSelectedList().clear();
		// A new empty list, since favourites from an earlier test stay in the manager.
		m.getFavoriteManager().setFavoriteList(new ArrayList<>());
		m.getDeviceManager().setLastDeviceActionTime(); // no idle log-out during the test
		// The static start-live flag would otherwise carry over from a test that pressed start
		// live.
		DeviceInfoActivity.mIsStartLive = false;
		return m;
	}

	/** Stores a simulated device of 127.0.0.1 (IP/domain mode) with the channels of its login. */
	public static DeviceInfo store(String name, int port) {
		return store(name, "127.0.0.1", port, "12345");
	}

	/** Stores a simulated device (user admin) with the channels its login gives; a failed login leaves channel 01. */
	public static DeviceInfo store(String name, String address, int port, String password) {
		DeviceInfo d = new DeviceInfo(name, "", 1, address, port, "admin", password);
		// Login comes first so that addDevice stores the channels it built. The device is logged
		// out again before it is returned.
		d.login();
		GlobalAppManager.getInstance().getDeviceManager().addDevice(d);
		d.logout();
		return d;
	}

	/** The devices as the database holds them. */
	public static ArrayList<DeviceInfo> stored() {
		ArrayList<DeviceInfo> list = new ArrayList<>();
		GlobalAppManager.getInstance().getDbEngine().getDeviceList(list);
		return list;
	}

	/** Starts the screen that was started last, checking its class. */
	public static <T extends Activity> T next(Class<T> cls) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A wrong screen fails here by name, not later in findViewById.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// Built from the started intent so the screen gets its extras.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String error(int code) {
		// The same text the screens show for this code, so toasts and dialogs compare equal.
		return GlobalApplication.getInstance().getInfoManager().getErrorStringByID(code);
	}
}
