package com.ixnomex.iVMS.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hikvision.shipin7sdk.EzvizCloud;
import com.ixnomex.iVMS.business.login.LoginTypes.LoginState;
import com.ixnomex.iVMS.data.ezviz.DeviceStore;
import com.ixnomex.iVMS.util.ErrorManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(com.ixnomex.iVMS.HostRunner.class)
public class LoginManagerTest {

	@Test
	public void loginStates() {
		LoginManager manager = LoginManager.getInstance();
		final List<LoginState> heard = new ArrayList<LoginState>();
		LoginStateListener listener = new LoginStateListener() {
			@Override
			public void onLoginStateChanged(LoginState state) {
				heard.add(state);
			}
		};
		manager.addListener(listener);

		assertFalse(manager.login("nobody", "abc12345", ""));
		assertEquals(EzvizCloud.ERROR_ACCOUNT_NOT_EXIST, ErrorManager.getInstance().getLastErrorCode());
		assertFalse(manager.login("ezviz_demo", "abc99999", ""));
		assertEquals(EzvizCloud.ERROR_PASSWORD, ErrorManager.getInstance().getLastErrorCode());
		assertFalse(manager.login("camuser", "cam12345", ""));
		assertEquals(EzvizCloud.ERROR_NEED_VERIFY_CODE, ErrorManager.getInstance().getLastErrorCode());
		assertEquals(LoginState.EZVIZ_LOGOUT, manager.getLoginState());
		assertNull(manager.getAccountInfo());
		assertTrue(heard.isEmpty());

		assertTrue(manager.login("demo@example.com", "abc12345", ""));
		assertEquals(LoginState.EZVIZ_LOGIN, manager.getLoginState());
		assertEquals("ezviz_demo", manager.getAccountInfo().getAccountName());
		assertEquals("Front door", DeviceStore.getInstance().getDevice("123456789").getName());

		manager.logout(true);
		assertEquals(LoginState.EZVIZ_LOGOUT, manager.getLoginState());
		assertTrue(DeviceStore.getInstance().getDevices().isEmpty());
		assertEquals("[EZVIZ_LOGIN, EZVIZ_LOGOUT]", heard.toString());

		// leaving the app logs out without telling the screens
		assertTrue(manager.login("ezviz_demo", "abc12345", ""));
		manager.logout(false);
		assertEquals(LoginState.EZVIZ_LOGOUT, manager.getLoginState());
		assertEquals("[EZVIZ_LOGIN, EZVIZ_LOGOUT, EZVIZ_LOGIN]", heard.toString());
		manager.removeListener(listener);
	}
}
