/*
 * Walks the cloud account's register and forgot-password flows. Each flow starts from a link on
 * the cloud tab and goes through the address entry, the verification-code step and the password
 * step. It then finishes and hands each result back up the chain to the tab. toPasswordStep must
 * run before finish in the same test, because finish reads the steps and intents arrays that
 * toPasswordStep fills. After the toast, the tests log in directly against the cloud singleton to
 * prove the new account or password works, and a third test drives the password screen alone
 * through its rules.
 */
package com.ixnomex.iVMS.ui.control.ezviz.register;

import static com.ixnomex.iVMS.ui.control.ezviz.Cloud.click;
import static com.ixnomex.iVMS.ui.control.ezviz.Cloud.open;
import static com.ixnomex.iVMS.ui.control.ezviz.Cloud.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.hikvision.shipin7sdk.EzvizCloud;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.ddns.DdnsManager;
import com.ixnomex.iVMS.ui.control.ezviz.Cloud;
import com.ixnomex.iVMS.ui.control.main.RootActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(com.ixnomex.iVMS.HostRunner.class)
public class RegisterTest {
	private RootActivity root;
	/**
	 * The four screens of one flow, in order: cloud tab, address entry, code entry, password step.
	 */
	private Activity[] steps;
	/**
	 * intents[i] is the intent with which steps[i] started steps[i + 1]; finish needs each of them
	 * to return results.
	 */
	private Intent[] intents;

	@Before
	public void setUp() throws Exception {
		// Reset so accounts registered here and the demo password changed by the reset test do not
		// leak into other tests.
		Cloud.reset();
	}

	/** From the cloud tab's link to the password step, with the code the address received. */
	private Activity toPasswordStep(int link, String address) throws Exception {
		root = Cloud.cloudTab();
		click(root, link);
		Activity phone = open(root);
		Intent rootToPhone = Cloud.started;
		// Both links lead to this address screen, and the phone field must be shown for the typing
		// below to reach it.
		assertTrue(((EZVIZInputPhone) phone).getPhoneView().isShown());
		type(phone, R.id.ce_ezviz_input_phone, address);
		click(phone, R.id.btn_ezviz_input_phone_next);
		Activity code = open(phone);
		Intent phoneToCode = Cloud.started;
		// The code is read back from the cloud as received for this address, standing in for the
		// message sent to it.
		type(code, R.id.ce_ezviz_input_verification_code, EzvizCloud.getInstance().getReceivedCode(address));
		click(code, R.id.btn_ezviz_input_verification_next);
		Activity confirm = open(code);
		steps = new Activity[] {root, phone, code, confirm};
		// Cloud.started now holds the intent from the code screen to the password step.
		intents = new Intent[] {rootToPhone, phoneToCode, Cloud.started};
		return confirm;
	}

	/** Taps Finish on the password step and hands each result back to the cloud tab. */
	private void finish(String password) throws Exception {
		type(steps[3], R.id.ce_ezviz_confirmpwd_pwd1, password);
		type(steps[3], R.id.ce_ezviz_confirmpwd_pwd2, password);
		click(steps[3], R.id.ezviz_confirmpwd_finish);
		// Results go back nearest first: i = 2 returns the password step to the code screen, and i
		// = 0 returns the address screen to the tab.
		for (int i = 2; i >= 0; i--) {
			Cloud.back(steps[i], intents[i], steps[i + 1]);
		}
	}

	@Test
	public void registerByEmailThenByPhone() throws Exception {
		String[][] cases = {{"new@example.com", "newmail"}, {"13900000002", "newphone"}};
		for (String[] c : cases) {
			// The kind of address accepted depends on the country, so each case sets the country
			// before its flow opens; both cases share one reset cloud.
			DdnsManager.getInstance().setCountryIndex(c[0].startsWith("1") ? 248 : 1); // China registers by phone
			Activity confirm = toPasswordStep(R.id.tv_ezviz_login_register, c[0]);
			// Registering asks for a user name on the password step; the reset flow hides that
			// row, as checked in the next test.
			assertEquals(View.VISIBLE, confirm.findViewById(R.id.rl_ezviz_confirmpwd_user).getVisibility());
			type(confirm, R.id.ce_ezviz_confirmpwd_user, c[1]);
			finish("pass1234");
			assertEquals(root.getString(R.string.kRegistSucceed), ShadowToast.getTextOfLatestToast());
			// The new password works with both the address and the chosen user name.
			assertNotNull(EzvizCloud.getInstance().login(c[0], "pass1234", ""));
			assertNotNull(EzvizCloud.getInstance().login(c[1], "pass1234", ""));
		}
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		Activity confirm = toPasswordStep(R.id.tv_ezviz_login_forget, "demo@example.com");
		assertEquals(View.GONE, confirm.findViewById(R.id.rl_ezviz_confirmpwd_user).getVisibility());
		finish("fresh789");
		assertEquals(root.getString(R.string.kResetPasswordSucceed), ShadowToast.getTextOfLatestToast());
		assertNotNull(EzvizCloud.getInstance().login("ezviz_demo", "fresh789", ""));
		// The old password is refused, so the reset replaced the password rather than adding a
		// second one.
		assertNull(EzvizCloud.getInstance().login("ezviz_demo", "abc12345", ""));
	}

	@Test
	public void userNameAndPasswordRules() throws Exception {
		// The password step is opened directly with register-type extras, so only its own rules
		// are exercised.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EZVIZConfirmPWD.class)
				.putExtra("VERIFY_ACCOUNT", "x@example.com").putExtra("VerifyCode", "000000").putExtra("TYPE", "EZVIZ_REGISTER");
		Activity confirm = Robolectric.buildActivity(EZVIZConfirmPWD.class, intent).setup().get();
		// Finish starts disabled while every field is still empty.
		assertFalse(confirm.findViewById(R.id.ezviz_confirmpwd_finish).isEnabled());
		type(confirm, R.id.ce_ezviz_confirmpwd_user, "a b-c!");
		// The name field drops spaces and punctuation such as - and !, so a b-c! becomes abc.
		assertEquals("abc", Cloud.text(confirm, R.id.ce_ezviz_confirmpwd_user));
		// {user name, password, confirmation, the prompt}
		Object[][] cases = {
				{"abc", "pass1234", "pass1234", R.string.kSP7UserNameLengthLimit},
				{"12345", "pass1234", "pass1234", R.string.kUsernameCannotDigitalOnly},
				{"____", "pass1234", "pass1234", R.string.kUsernameCannotUnderlineOnly},
				{"user_1", "pa12", "pa12", R.string.kSP7PasswordLengthLimit},
				{"user_1", "pass12345678901234", "pass12345678901234", R.string.kSP7PasswordLengthLimit},
				{"user_1", "aaaaaaaa", "aaaaaaaa", R.string.kPasswordCannotSameChar},
				{"user_1", "12345678", "12345678", R.string.kPasswordCannotDigitalOnly},
				{"user_1", "abcdefgh", "abcdefgh", R.string.kPasswordCannotCharOnly},
				{"user_1", "pass1234", "pass4321", R.string.kErrorApplicationPasswordNotMatch}};
		// Each case overwrites all three fields on the same screen, and each refused finish must
		// show that case's toast.
		for (Object[] c : cases) {
			type(confirm, R.id.ce_ezviz_confirmpwd_user, (String) c[0]);
			type(confirm, R.id.ce_ezviz_confirmpwd_pwd1, (String) c[1]);
			type(confirm, R.id.ce_ezviz_confirmpwd_pwd2, (String) c[2]);
			click(confirm, R.id.ezviz_confirmpwd_finish);
			assertEquals(confirm.getString((Integer) c[3]), ShadowToast.getTextOfLatestToast());
		}
		// a taken user name is refused by the cloud
		type(confirm, R.id.ce_ezviz_confirmpwd_user, "EZVIZ_demo");
		// Only the confirmation is retyped: pwd1 still holds pass1234 from the last case, so the
		// passwords match and only the name can fail.
		type(confirm, R.id.ce_ezviz_confirmpwd_pwd2, "pass1234");
		click(confirm, R.id.ezviz_confirmpwd_finish);
		assertEquals("The account is already registered", Cloud.dialogMessage());
		// The screen stays open after the refusal, so the user can try another name.
		assertFalse(confirm.isFinishing());
	}
}
