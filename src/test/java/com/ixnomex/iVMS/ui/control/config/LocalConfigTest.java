/*
 * Tests the settings tab: the app password, traffic statistics, help and about, the Wi-Fi QR code,
 * the service country and the hardware decoding switch. Most tests open RootActivity on tab 6
 * through settings(), click a row, and take the screen that opened from Screens.next. Shadows
 * stand in for the platform: UidTraffic feeds the app's received-byte counter, and the Wi-Fi and
 * connectivity shadows set the network the phone appears to be on. The password is read back from
 * the "system_config" shared preferences, which the first test clears before it starts.
 */
package com.ixnomex.iVMS.ui.control.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.ddns.DdnsManager;
import com.ixnomex.iVMS.business.decode.HardDecodeManager;
import com.ixnomex.iVMS.business.traffic.TrafficManager;
import com.ixnomex.iVMS.common.config.WifiEncryptionTypes.PasswordMode;
import com.ixnomex.iVMS.devicemanager.Screens;
import com.ixnomex.iVMS.sysconfig.AboutActivity;
import com.ixnomex.iVMS.sysconfig.HelpActivity;
import com.ixnomex.iVMS.ui.control.loading.country.model.CountryManager;
import com.ixnomex.iVMS.ui.control.main.RootActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(HostRunner.class)
public class LocalConfigTest {

	/** The host's byte counter of this app (the host itself reports none). */
	@Implements(TrafficStats.class)
	public static class UidTraffic {
		/**
		 * Static, so it is shared by every test that installs this shadow; each of those tests
		 * sets it before the traffic manager reads it.
		 */
		static long bytes;

		@Implementation
		protected static long getUidRxBytes(int uid) {
			return bytes;
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return 0;
		}
	}

	private final Context app = RuntimeEnvironment.getApplication();

	private RootActivity settings() throws Exception {
		RootActivity root = Robolectric.buildActivity(RootActivity.class,
				new Intent(app, RootActivity.class).putExtra("switch_to_fragment", 6)).setup().get();
		// Lets the tab's posted start-up work run before the caller clicks anything.
		Host.idle(100);
		return root;
	}

	private String password() {
		// Yields "" when no password has been saved, which is also what clearing the password
		// leaves behind.
		return app.getSharedPreferences("system_config", Context.MODE_PRIVATE).getString("password", "");
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void confirmLatestDialog() {
		// Confirms the latest alert and drains the main looper so that any work the confirm posts
		// has run before the caller checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The Wi-Fi the phone is on (none: no scan results). */
	private void wifi(String ssid, String capabilities) {
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		ArrayList<ScanResult> results = new ArrayList<>();
		// With a null SSID, no connection info is set and the scan list stays empty, so the QR
		// screen has no network to fill in.
		if (null != ssid) {
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setSSID(ssid);
			shadowOf(wm).setConnectionInfo(info);
			// The capability string of this one scan result sets the encryption the QR screen
			// shows; "[WPA2-PSK-CCMP][ESS]" appears as WPA/WPA2.
			ScanResult r = new ScanResult();
			r.SSID = ssid;
			r.capabilities = capabilities;
			results.add(r);
		}
		// Scan results are always replaced, so nothing carries over from an earlier call.
		shadowOf(wm).setScanResults(results);
	}

	@Test
	public void passwordTurnedOnInSettingsIsTheOneTheProgramAsksForAtStart() throws Exception {
		// With no stored password, the modify row starts disabled.
		app.getSharedPreferences("system_config", Context.MODE_PRIVATE).edit().clear().commit();
		settings().findViewById(R.id.password_config_layout).performClick();
		PasswordConfigActivity config = Screens.next(PasswordConfigActivity.class);
		assertEquals(config.getString(R.string.kPasswordProtection), Screens.text(config, R.id.base_center_title));
		assertFalse(config.findViewById(R.id.password_modify_layout).isEnabled());
		config.findViewById(R.id.password_switch_imageview).performClick();
		PasswordEditActivity edit = Screens.next(PasswordEditActivity.class);
		type(edit, R.id.password_edittext, "4711");
		type(edit, R.id.confirm_password_edittext, "4711");
		edit.findViewById(R.id.base_right_button).performClick();
		assertTrue(edit.isFinishing());
		assertEquals("4711", password());
		// onRestart is called by reflection to act like a return to the config screen; it re-reads
		// the setting and enables the modify row.
		ReflectionHelpers.callInstanceMethod(config, "onRestart");
		assertTrue(config.findViewById(R.id.password_modify_layout).isEnabled());
		config.findViewById(R.id.base_left_button).performClick();
		assertTrue(config.isFinishing());

		// With a password stored, starting the loading screen shows a dialog at once.
		Robolectric.buildActivity(com.ixnomex.iVMS.login.LoadingActivity.class).setup();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Saves on the edit screen of the mode; returns the error toast, or the stored password. */
	private String submit(PasswordMode mode, String pwd, String old, String newPwd, String confirm) {
		PasswordEditActivity edit = Robolectric.buildActivity(PasswordEditActivity.class,
				new Intent(app, PasswordEditActivity.class).putExtra("password_mode", mode)).setup().get();
		type(edit, R.id.password_edittext, pwd);
		type(edit, R.id.old_password_edittext, old);
		type(edit, R.id.new_password_edittext, newPwd);
		type(edit, R.id.confirm_password_edittext, confirm);
		// The toast is reset so that an earlier toast cannot pass for this save's result.
		ShadowToast.reset();
		edit.findViewById(R.id.base_right_button).performClick();
		// A save that works finishes the screen. The "stored:" prefix keeps the saved password
		// apart from any toast text.
		return edit.isFinishing() ? "stored:" + password() : ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void passwordRulesOfCreateModifyAndClear() {
		String empty = app.getString(R.string.kErrorApplicationPasswordNull);
		String notMatch = app.getString(R.string.kErrorApplicationPasswordNotMatch);
		String wrong = app.getString(R.string.kErrorApplicationPasswordWrong);
		// Each call builds on the state the one before left: CREATE stores a1, MODIFY must name a1
		// as the old password to store b1, and CLEAR must then give b1.
		assertEquals(empty, submit(PasswordMode.CREATE, "", "", "", ""));
		assertEquals(notMatch, submit(PasswordMode.CREATE, "a1", "", "", "a2"));
		assertEquals("stored:a1", submit(PasswordMode.CREATE, "a1", "", "", "a1"));
		// The old password "zz" does not match the stored a1, so the wrong-password message comes
		// back even though the new entries match.
		assertEquals(wrong, submit(PasswordMode.MODIFY, "", "zz", "b1", "b1"));
		assertEquals(empty, submit(PasswordMode.MODIFY, "", "a1", "", "b1"));
		assertEquals(notMatch, submit(PasswordMode.MODIFY, "", "a1", "b1", "b2"));
		assertEquals("stored:b1", submit(PasswordMode.MODIFY, "", "a1", "b1", "b1"));
		// In CLEAR mode the password field is checked against the stored b1; "a1" is refused.
		assertEquals(wrong, submit(PasswordMode.CLEAR, "a1", "", "", ""));
		assertEquals("stored:", submit(PasswordMode.CLEAR, "b1", "", "", ""));
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the active network a connected one of the given type, which decides whether
		// traffic counts as Wi-Fi or mobile.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	@Test
	@Config(shadows = UidTraffic.class)
	public void trafficScreenShowsTheAppsBytesAndClearsThem() throws Exception {
		// The counter stands at 1000 when the data is cleared, and later readings are measured
		// from there.
		UidTraffic.bytes = 1000;
		TrafficManager.getInstance().clearTrafficData();
		network(ConnectivityManager.TYPE_WIFI);
		// 3072 more bytes arrive on Wi-Fi: 3072 / 1024 gives "3.00KB" today and in the history,
		// while mobile stays at "0B".
		UidTraffic.bytes = 1000 + 3072;
		settings().findViewById(R.id.data_statistics_layout).performClick();
		DataStatisticsActivity stats = Screens.next(DataStatisticsActivity.class);
		assertEquals("3.00KB", Screens.text(stats, R.id.wifi_today_flow_textview));
		assertEquals("3.00KB", Screens.text(stats, R.id.wifi_history_flow_textview));
		assertEquals("0B", Screens.text(stats, R.id.network_today_flow_textview));
		stats.findViewById(R.id.clear_data_textview).performClick();
		confirmLatestDialog();
		// Once the clear is confirmed, Wi-Fi today drops to "0B" and the clear button is disabled.
		assertEquals("0B", Screens.text(stats, R.id.wifi_today_flow_textview));
		assertFalse(stats.findViewById(R.id.clear_data_textview).isEnabled());
	}

	@Test
	@Config(shadows = UidTraffic.class)
	public void trafficCountsOnTheActiveNetworkAndFromZeroAfterACounterRestart() {
		TrafficManager t = TrafficManager.getInstance();
		// Baseline 5000. A refresh at 5500 on mobile adds 500 to mobile, and a refresh at 5700 on
		// Wi-Fi adds 200 to Wi-Fi.
		UidTraffic.bytes = 5000;
		t.clearTrafficData();
		network(ConnectivityManager.TYPE_MOBILE);
		UidTraffic.bytes = 5500;
		t.refreshTrafficData();
		network(ConnectivityManager.TYPE_WIFI);
		UidTraffic.bytes = 5700;
		t.refreshTrafficData();
		// The counter falls to 50, lower than the last reading, so it is taken as a restart and
		// counted from zero: 200 + 50 = 250 on Wi-Fi.
		UidTraffic.bytes = 50;
		t.refreshTrafficData();
		assertEquals(500, t.getNetworkTodayTraffic());
		assertEquals(500, t.getNetworkMonthTraffic());
		assertEquals(250, t.getWifiTodayTraffic());
		assertEquals(250, t.getWifiHistoryTraffic());
		// 1023 stays in bytes, 1572864 is 1.5 × 1048576 and prints "1.50MB", and 2 << 30 is two
		// gibibytes and prints "2.00GB".
		assertEquals("1023B", t.formatTraffic(1023));
		assertEquals("1.50MB", t.formatTraffic(1572864));
		assertEquals("2.00GB", t.formatTraffic(2L << 30));
	}

	@Test
	public void helpAndAboutOpenTheProgramsScreens() throws Exception {
		RootActivity root = settings();
		root.findViewById(R.id.help_layout).performClick();
		Screens.next(HelpActivity.class);
		root.findViewById(R.id.about_layout).performClick();
		Screens.next(AboutActivity.class);
	}

	private static String decode(ImageView image) throws Exception {
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// getPixels fills one ARGB int per pixel, row by row, which is the layout
		// RGBLuminanceSource expects.
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)));
		// PURE_BARCODE tells the reader the image holds only the code. An unreadable image throws,
		// which fails the test.
		return new QRCodeReader().decode(bits, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	@Test
	public void wifiQrScreenShowsTheCodeOfTheNetwork() throws Exception {
		wifi("home", "[WPA2-PSK-CCMP][ESS]");
		settings().findViewById(R.id.wifi_qr_generate_layout).performClick();
		WiFiQRGenrateActivity qr = Screens.next(WiFiQRGenrateActivity.class);
		assertEquals("home", Screens.text(qr, R.id.wifi_name_edittext));
		assertEquals("WPA/WPA2", Screens.text(qr, R.id.encryption_type_textview));
		// In WPA mode, generation stays disabled until a password is typed.
		assertFalse(qr.findViewById(R.id.wifi_generate_textview).isEnabled());
		type(qr, R.id.wifi_password_edittext, "secret");
		qr.findViewById(R.id.wifi_generate_textview).performClick();
		assertEquals("WIFI:T:WPA;S:home;P:secret;;", decode((ImageView) qr.findViewById(R.id.qr_image)));
	}

	@Test
	public void wifiQrContentForEachEncryption() throws Exception {
		wifi(null, null);
		WiFiQRGenrateActivity qr = Robolectric.buildActivity(WiFiQRGenrateActivity.class).setup().get();
		// The ';' in the name and the ':' in the password must come out escaped with a backslash
		// in the content; in the Java strings that is written "\\;" and "\\:".
		type(qr, R.id.wifi_name_edittext, "my;net");
		type(qr, R.id.wifi_password_edittext, "p:w");
		String[] expected = {"WIFI:T:WEP;S:my\\;net;P:p\\:w;;", "WIFI:T:WPA;S:my\\;net;P:p\\:w;;", "WIFI:T:nopass;S:my\\;net;P:;;"};
		// The option views are private fields of the activity, so they are fetched by name through
		// reflection.
		String[] layouts = {"wepLayout", "wpaLayout", "noneLayout"};
		for (int i = 0; i < layouts.length; i++) {
			// The table row opens the encryption chooser, and the option is clicked inside it.
			// With no encryption, the content has "nopass" and an empty P field.
			qr.findViewById(R.id.encryption_type_tablerow).performClick();
			((android.view.View) ReflectionHelpers.getField(qr, layouts[i])).performClick();
			assertTrue(qr.findViewById(R.id.wifi_generate_textview).isEnabled());
			qr.findViewById(R.id.wifi_generate_textview).performClick();
			assertEquals(expected[i], decode((ImageView) qr.findViewById(R.id.qr_image)));
		}
		// After no encryption is chosen last, the password field is disabled.
		assertFalse(qr.findViewById(R.id.wifi_password_edittext).isEnabled());
	}

	@Test
	public void serviceCountryIsChangedFromTheSettingsTab() throws Exception {
		// Starting from index 1 makes the later choice of index 5 an actual change.
		DdnsManager.getInstance().setCountryIndex(1);
		RootActivity root = settings();
		root.findViewById(R.id.hik_online_country).performClick();
		ViewGroup pane = (ViewGroup) root.findViewById(R.id.sliding_Pane_right_content);
		// The country list is taken to be the last child added to the right sliding pane.
		ListView list = (ListView) pane.getChildAt(pane.getChildCount() - 1);
		list.performItemClick(null, 4, 0);
		// Picking list position 4 stores index 5, so the stored index is the position plus one.
		assertEquals(5, DdnsManager.getInstance().getCountryIndex());
		CountryManager m = CountryManager.getInstance();
		// The label shows the region name, then a comma, then the country name.
		assertEquals(m.getRegion(m.getCountry(5), 5).getName() + "," + m.getCountry(5).getName(root),
				Screens.text(root, R.id.country_textview));
	}

	@Test
	public void hardDecodeSwitchIsStoredAndWarnsWhenTurnedOn() throws Exception {
		// Starting with the switch off makes the first click turn it on, which is the click that
		// shows the warning toast.
		HardDecodeManager.getInstance().setHardDecodeEnabled(false);
		RootActivity root = settings();
		root.findViewById(R.id.hard_decode_switch_imageview).performClick();
		assertTrue(HardDecodeManager.getInstance().isHardDecodeEnabled());
		assertEquals(root.getString(R.string.kNotSupportCaptureAndEnlargeAndFisheye), ShadowToast.getTextOfLatestToast());
		root.findViewById(R.id.hard_decode_switch_imageview).performClick();
		assertFalse(HardDecodeManager.getInstance().isHardDecodeEnabled());
	}
}
