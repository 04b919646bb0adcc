/*
 * Tests the system configuration screens against the "system_config" preferences. This covers
 * setting, changing and clearing the start-up password, the help page and its SDK log switch, and
 * the about screen's version, new-feature guide and update check. The password screens share save,
 * which picks fields by how many values it gets, and assertToast, which compares the latest toast
 * with a string resource. The first test goes from the loading screen through live view and
 * configuration to the password screen, taking each next activity from Host.run.
 */
package com.ixnomex.iVMS.sysconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostGservicesProvider;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.component.BaseActivity;
import com.ixnomex.iVMS.guide.GuideActivity;
import com.ixnomex.iVMS.login.LoadingActivity;
import com.ixnomex.iVMS.realplay.RealPlayActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class SysConfigTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The same store the screens write to, so tests can seed it and read the saved password back.
	 */
	private final SharedPreferences prefs = context.getSharedPreferences("system_config", Context.MODE_PRIVATE);

	@Test
	public void passwordSetFromTheMenuIsAskedAtStart() throws Exception {
		// The current version code is stored first, and the loading screen is then expected to
		// reach live view within 2500 ms.
		prefs.edit().putInt("current_version_code", CheckUpdates.getCurVersionCode(context)).commit();
		Activity live = Host.run(Robolectric.buildActivity(LoadingActivity.class).setup().get(), 2500);
		assertTrue(live instanceof RealPlayActivity);
		live.findViewById(R.id.menu_configure).performClick();
		Activity config = Host.run(live, 100);
		assertTrue(config instanceof SysConfigActivity);
		config.findViewById(R.id.sysconfig_password_set_layout).performClick();
		BaseActivity set = (BaseActivity) Host.run(config, 100);

		// Empty fields and mismatched copies each give their own toast; a matching pair closes the
		// screen and stores the password.
		save(set, "", "");
		assertToast(R.string.password_error_cannot_null);
		save(set, "1234", "1243");
		assertToast(R.string.password_error_not_match);
		save(set, "1234", "1234");
		assertTrue(set.isFinishing());
		assertEquals("1234", prefs.getString("password", ""));

		// A newly built configuration screen now offers to clear the password and enables its
		// cancel row.
		Activity again = Robolectric.buildActivity(SysConfigActivity.class).setup().get();
		assertEquals(context.getString(R.string.sysconfig_clean_password),
				((TextView) again.findViewById(R.id.sysconfig_password_set_textview)).getText().toString());
		assertTrue(again.findViewById(R.id.sysconfig_password_cancel_layout).isEnabled());
		// Starting the loading screen again asks for the password in a dialog.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void passwordModifyAndClean() {
		prefs.edit().putString("password", "1234").commit();
		BaseActivity modify = Robolectric.buildActivity(PasswordModifyActivity.class).setup().get();
		// The wrong old password is reported even with a valid matching pair, so it is checked
		// before the new values.
		save(modify, "0000", "5678", "5678");
		assertToast(R.string.password_error_old_password_wrong);
		save(modify, "1234", "", "");
		assertToast(R.string.password_error_cannot_null);
		save(modify, "1234", "5678", "5670");
		assertToast(R.string.password_error_not_match);
		save(modify, "1234", "5678", "5678");
		assertTrue(modify.isFinishing());
		assertEquals("5678", prefs.getString("password", ""));

		BaseActivity clean = Robolectric.buildActivity(PasswordCleanActivity.class).setup().get();
		// Clearing needs the current password: the old 1234 is rejected after the change to 5678.
		// The right password removes the key entirely rather than leaving it empty.
		save(clean, "1234");
		assertToast(R.string.password_error_wrong_password);
		save(clean, "5678");
		assertTrue(clean.isFinishing());
		assertFalse(prefs.contains("password"));
	}

	@Test
	public void helpShowsThePageAndTitleLongPressTogglesTheSdkLog() throws Exception {
		HCNetSDK sdk = HCNetSDK.getInstance();
		sdk.NET_DVR_Init();
		BaseActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// The help page is the English asset, and that asset must exist and be readable.
		assertEquals("file:///android_asset/help/index_en.html",
				shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl());
		assertTrue(help.getAssets().open("help/index_en.html").read() >= 0);

		// The SDK writes its log under external storage; each long press on the title switches
		// logging.
		File log = new File(Environment.getExternalStorageDirectory(), "netsdklog/HCNetSDK.log");
		help.getTitleView().performLongClick();
		login(sdk);
		// After the first long press a login appears in the log. After the second, a further login
		// leaves the size unchanged, showing logging is off.
		long size = log.length();
		assertTrue(Files.readString(log.toPath()).contains("login"));
		help.getTitleView().performLongClick();
		login(sdk);
		assertEquals(size, log.length());
	}

	@Test
	public void aboutShowsVersionNewFeatureAndNoNewVersion() throws Exception {
		HostGservicesProvider.register();
		BaseActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Version 1.0 (Build 1)", ((TextView) about.findViewById(R.id.about_version_text)).getText());

		about.findViewById(R.id.about_newfeature_button).performClick();
		Intent guide = shadowOf(about).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		// The guide is started with the new_feature flag set.
		assertTrue(guide.getBooleanExtra("new_feature", false));

		about.findViewById(R.id.about_update_button).performClick();
		// The update check ends within 300 ms of host time with the no-new-version toast.
		Host.idle(300);
		assertToast(R.string.update_no_new_version);
	}

	@Test
	public void appMissingFromTheStoreMeansNoNewVersion() throws Exception {
		HostGservicesProvider.register();
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Wraps the about screen so it reports another package name, so the check runs for a
		// package this test treats as unpublished.
		Context otherApp = new ContextWrapper(about) {
			@Override
			public String getPackageName() {
				return "com.example.unpublished";
			}
		};
		new CheckUpdates(otherApp).startCheckUpdatesTask(false, null);
		Host.idle(300);
		assertToast(R.string.update_no_new_version);
	}

	private static void login(HCNetSDK sdk) {
		// Logs in and straight out again, so each call adds one login to the SDK log when logging
		// is on.
		sdk.NET_DVR_Logout_V30(sdk.NET_DVR_Login_V30("127.0.0.1", 8000, "admin", "12345", new NET_DVR_DEVICEINFO_V30()));
	}

	// fills the screen's password fields in order and taps save
	private static void save(BaseActivity screen, String... passwords) {
		// One value fills only the old-password field (clean screen). Two fill new and confirm
		// (set screen). Three fill old, new and confirm (modify screen).
		int[] ids = passwords.length == 1 ? new int[] { R.id.password_old_edittext }
				: passwords.length == 2 ? new int[] { R.id.password_new_edittext, R.id.password_comfirm_edittext }
						: new int[] { R.id.password_old_edittext, R.id.password_new_edittext, R.id.password_comfirm_edittext };
		for (int i = 0; i < ids.length; i++) {
			((EditText) screen.findViewById(ids[i])).setText(passwords[i]);
		}
		// Save is the screen's right title button.
		screen.getRightButton().performClick();
	}

	private void assertToast(int text) {
		assertEquals(context.getString(text), ShadowToast.getTextOfLatestToast());
	}
}
