/*
 * Tests the EZVIZ account screens through the Cloud helper, against the simulated EzvizCloud. The
 * tests cover login from the cloud tab, the SMS verification path, account management with auto
 * login and logout, password change and its rules, auto login at start-up, logout on exiting the
 * app, and the verification code countdown. setUp resets the cloud and logs out before each test.
 * Child screens are built from the intent their parent started, using Cloud.open, and their
 * results are handed back with Cloud.back.
 */
package com.ixnomex.iVMS.ui.control.ezviz;

import static com.ixnomex.iVMS.ui.control.ezviz.Cloud.click;
import static com.ixnomex.iVMS.ui.control.ezviz.Cloud.text;
import static com.ixnomex.iVMS.ui.control.ezviz.Cloud.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;
import android.view.View;
import android.widget.ListView;

import com.hikvision.shipin7sdk.EzvizCloud;
import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.account.AccountStore;
import com.ixnomex.iVMS.business.login.LoginManager;
import com.ixnomex.iVMS.business.login.LoginTypes.LoginState;
import com.ixnomex.iVMS.ui.control.main.RootActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class EzvizAccountTest {

	@Before
	public void setUp() throws Exception {
		Cloud.reset();
	}

	@Test
	public void logInFromTheCloudTab() throws Exception {
		RootActivity root = Cloud.cloudTab();
		// Before any login, the tab shows the login layout. A wrong password brings up the cloud's
		// error dialog and leaves the state logged out.
		assertEquals(View.VISIBLE, root.findViewById(R.id.ezviz_login_layout).getVisibility());

		Cloud.login(root, "ezviz_demo", "wrong123");
		assertEquals("Wrong account password", Cloud.dialogMessage());
		assertEquals(LoginState.EZVIZ_LOGOUT, LoginManager.getInstance().getLoginState());

		// A correct login swaps the login layout for the cloud layout and lists the account's
		// single device. It also saves the password in AccountStore.
		Cloud.login(root, "ezviz_demo", "abc12345");
		assertEquals(View.GONE, root.findViewById(R.id.ezviz_login_layout).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.ezviz_cloud_layout).getVisibility());
		assertEquals("ezviz_demo", text(root, R.id.tv_ezviz_cloud_account));
		ListView devices = (ListView) root.findViewById(R.id.lv_ezviz_cloud_devices);
		assertEquals(1, devices.getAdapter().getCount());
		assertEquals("abc12345", AccountStore.getInstance().getPassword());
	}

	@Test
	public void anAccountThatNeedsVerificationLogsInThroughTheVerifyCodeScreen() throws Exception {
		RootActivity root = Cloud.cloudTab();
		// This account does not log in directly: the tab starts the SMS verification screen
		// instead. The code the simulated cloud sent is read back with getReceivedCode and typed
		// in.
		Cloud.login(root, "13800000001", "cam12345");
		Activity verify = Cloud.open(root);
		assertTrue(verify instanceof EZVIZVerifySMSActivity);
		Intent started = Cloud.started;
		assertEquals(verify.getString(R.string.kInputSMSVerifyCodePrompt),
				text(verify, R.id.sms_verify_title_textview));

		String code = EzvizCloud.getInstance().getReceivedCode("13800000001");
		assertNotNull(code);
		type(verify, R.id.devicemanager_sms_verify_edittext, code);
		click(verify, R.id.sms_verify_code_confirm_btn);
		assertTrue(verify.isFinishing());
		// Handing the finished verify screen's result to the tab completes the login. The account
		// shown is then camuser, not the phone number that was typed.
		Cloud.back(root, started, verify);
		assertEquals(LoginState.EZVIZ_LOGIN, LoginManager.getInstance().getLoginState());
		assertEquals("camuser", text(root, R.id.tv_ezviz_cloud_account));
	}

	@Test
	public void accountManagementShowsTheAccountSwitchesAutoLogInAndLogsOut() throws Exception {
		RootActivity root = Cloud.cloudTab();
		Cloud.login(root, "ezviz_demo", "abc12345");
		// Clicking the account name opens account management, which shows the account name and its
		// bound contact.
		click(root, R.id.tv_ezviz_cloud_account);
		Activity mgr = Cloud.open(root);
		Intent started = Cloud.started;
		assertEquals("ezviz_demo", text(mgr, R.id.tv_ezviz_login_account));
		assertEquals("demo@example.com", text(mgr, R.id.tv_ezviz_accmgr_phonenumber));

		// The auto-login icon toggles the stored flag on each click: the first click turns it on,
		// the second turns it off.
		click(mgr, R.id.iv_ezviz_accmgr_autologin);
		assertTrue(AccountStore.getInstance().isAutoLogin());
		click(mgr, R.id.iv_ezviz_accmgr_autologin);
		assertFalse(AccountStore.getInstance().isAutoLogin());

		// Confirming logout finishes the screen, sets the state to logged out and clears the saved
		// password to an empty string. Back on the tab, the login prompt and layout show again.
		click(mgr, R.id.ll_ezviz_accmgr_logout);
		Cloud.confirmDialog();
		assertTrue(mgr.isFinishing());
		assertEquals(LoginState.EZVIZ_LOGOUT, LoginManager.getInstance().getLoginState());
		assertEquals("", AccountStore.getInstance().getPassword());
		Cloud.back(root, started, mgr);
		assertEquals(View.VISIBLE, root.findViewById(R.id.tv_ezviz_login_prompt).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.ezviz_login_layout).getVisibility());
	}

	@Test
	public void changePasswordFromAccountManagement() throws Exception {
		RootActivity root = Cloud.cloudTab();
		Cloud.login(root, "ezviz_demo", "abc12345");
		click(root, R.id.tv_ezviz_cloud_account);
		Activity mgr = Cloud.open(root);
		click(mgr, R.id.rl_ezviz_accmgr_change_click);
		Activity change = Cloud.open(mgr);
		// The old password must match, and the new one is entered twice. On success a toast shows,
		// the screen closes, the stored password changes and the cloud accepts the new password.
		type(change, R.id.ce_ezviz_chgpwd_oldpwd, "abc12345");
		type(change, R.id.ce_ezviz_chgpwd_newpwd, "xyz98765");
		type(change, R.id.ce_ezviz_chgpwd_confirmpwd, "xyz98765");
		click(change, R.id.btn_ezviz_chgpwd_save);
		assertEquals(change.getString(R.string.kModifyPasswordOk), ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());
		assertEquals("xyz98765", AccountStore.getInstance().getPassword());
		assertNotNull(EzvizCloud.getInstance().login("ezviz_demo", "xyz98765", ""));
	}

	@Test
	public void startUpLogsInTheSavedAccountWhenAutoLogInIsOn() throws Exception {
		// Saved credentials alone do not log in when the application's onCreate runs again. Only
		// after setAutoLogin(true) does start-up log in, and the cloud tab then opens on the
		// account.
		AccountStore.getInstance().saveCredentials("ezviz_demo", "abc12345");
		RuntimeEnvironment.getApplication().onCreate();
		Host.idle(300);
		assertEquals(LoginState.EZVIZ_LOGOUT, LoginManager.getInstance().getLoginState());

		AccountStore.getInstance().setAutoLogin(true);
		RuntimeEnvironment.getApplication().onCreate();
		Host.idle(300);
		assertEquals(LoginState.EZVIZ_LOGIN, LoginManager.getInstance().getLoginState());
		RootActivity root = Cloud.cloudTab();
		assertEquals(View.VISIBLE, root.findViewById(R.id.ezviz_cloud_layout).getVisibility());
		assertEquals("ezviz_demo", text(root, R.id.tv_ezviz_cloud_account));
	}

	@Test
	public void exitingTheAppLogsOutOfTheCloud() throws Exception {
		RootActivity root = Cloud.cloudTab();
		Cloud.login(root, "ezviz_demo", "abc12345");
		// The token is kept before exiting so the cloud can be asked about it afterwards. Once the
		// exit dialog is confirmed, the state is logged out and getUserInfo returns null for that
		// token.
		String token = LoginManager.getInstance().getAccountInfo().getToken();
		root.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Cloud.confirmDialog();
		assertEquals(LoginState.EZVIZ_LOGOUT, LoginManager.getInstance().getLoginState());
		assertNull(EzvizCloud.getInstance().getUserInfo(token));
	}

	@Test
	public void changePasswordRules() throws Exception {
		// The user logs in directly through LoginManager, so the change screen can be built on its
		// own without the tab.
		LoginManager.getInstance().login("ezviz_demo", "abc12345", "");
		Activity change = Robolectric.buildActivity(EZVIZChangePWDActivity.class).setup().get();
		// {old, new, confirmation, the prompt}
		Object[][] cases = {
				{"abc12", "xyz98765", "xyz98765", R.string.kSP7PasswordLengthLimit},
				{"abc12345", "xyz98", "xyz98", R.string.kSP7PasswordLengthLimit},
				{"abc12345", "xyz98765432109876", "xyz98765432109876", R.string.kSP7PasswordLengthLimit},
				{"abc12345", "zzzzzzzz", "zzzzzzzz", R.string.kPasswordCannotSameChar},
				{"abc12345", "98765432", "98765432", R.string.kPasswordCannotDigitalOnly},
				{"abc12345", "xyzxyzxy", "xyzxyzxy", R.string.kPasswordCannotCharOnly},
				{"abc12345", "xyz98765", "xyz98766", R.string.kErrorApplicationPasswordNotMatch}};
		// Each case expects the prompt of the rule it breaks. Old or new passwords of 5 or 17
		// characters fail the length rule, while 8 characters pass it. A new password made of one
		// repeated character, only digits or only letters is refused. A confirmation that differs
		// by one character gets the mismatch prompt.
		for (Object[] c : cases) {
			type(change, R.id.ce_ezviz_chgpwd_oldpwd, (String) c[0]);
			type(change, R.id.ce_ezviz_chgpwd_newpwd, (String) c[1]);
			type(change, R.id.ce_ezviz_chgpwd_confirmpwd, (String) c[2]);
			click(change, R.id.btn_ezviz_chgpwd_save);
			assertEquals(change.getString((Integer) c[3]), ShadowToast.getTextOfLatestToast());
		}
		// a wrong old password is refused by the cloud
		type(change, R.id.ce_ezviz_chgpwd_oldpwd, "abc99999");
		// The new password field still holds xyz98765 from the last case, so only the old password
		// is wrong. The cloud refuses it with its error dialog, and the screen stays open.
		type(change, R.id.ce_ezviz_chgpwd_confirmpwd, "xyz98765");
		click(change, R.id.btn_ezviz_chgpwd_save);
		assertEquals("Wrong account password", Cloud.dialogMessage());
		assertFalse(change.isFinishing());
	}

	@Test
	public void verifyCodeCountdownAndResend() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EZVIZVerifySMSActivity.class)
				.putExtra("LoginName", "13800000001").putExtra("LoginPassword", "cam12345");
		EZVIZVerifySMSActivity verify = Robolectric.buildActivity(EZVIZVerifySMSActivity.class, intent).setup().get();
		// Opening the screen has already asked the cloud for a code. After 1.3 seconds, the timer
		// shows the resend text with a count from 10 to 59 and is disabled.
		Host.idle(1300);
		TextView timer = (TextView) verify.findViewById(R.id.sms_verify_timer);
		String again = verify.getString(R.string.kGetVerifyCodeAgain);
		assertTrue(timer.getText().toString(), timer.getText().toString().matches(again + "\\([1-5][0-9]\\)"));
		assertFalse(timer.isEnabled());
		String first = EzvizCloud.getInstance().getReceivedCode("13800000001");
		assertNotNull(first);

		// an empty code is not sent; a wrong one ends the screen with the cloud's error code
		click(verify, R.id.sms_verify_code_confirm_btn);
		assertEquals(verify.getString(R.string.kVerifyCodeNotNull), ShadowToast.getTextOfLatestToast());

		// at the end of the countdown the code can be asked for again
		Field countdown = EZVIZVerifySMSActivity.class.getDeclaredField("countdown");
		countdown.setAccessible(true);
		// Setting the private countdown field to 1 by reflection skips the wait. 2.2 seconds
		// later, the timer shows the plain resend text and is enabled, and clicking it disables it
		// again for a new countdown.
		countdown.setInt(verify, 1);
		Host.idle(2200);
		assertEquals(again, timer.getText().toString());
		assertTrue(timer.isEnabled());
		click(timer);
		assertFalse(timer.isEnabled());

		type(verify, R.id.devicemanager_sms_verify_edittext, "wrong!");
		click(verify, R.id.sms_verify_code_confirm_btn);
		assertEquals(EzvizCloud.ERROR_VERIFY_CODE, shadowOf(verify).getResultCode());
		assertTrue(verify.isFinishing());
	}
}
