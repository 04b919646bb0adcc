/*
 * Holds the cloud login state and current account, and routes every account call through the
 * EzvizCloud singleton. login gets a token, then user info, stores an AccountInfo, refreshes the
 * device list through EzvizSessionManager and only then tells listeners; logout clears state and
 * devices before ending the cloud session. State and account are volatile for reads from other
 * threads, and listeners sit in a copy-on-write list so they can be added or removed while a
 * notification is running. Each cloud call that returns boolean gives false on failure after
 * recording the cloud error.
 */
package com.ixnomex.iVMS.business.login;

import com.hikvision.shipin7sdk.EzvizCloud;
import com.hikvision.shipin7sdk.bean.resp.RegisterRespInfo;
import com.ixnomex.iVMS.business.ezviz.AccountInfo;
import com.ixnomex.iVMS.business.ezviz.EzvizSessionManager;
import com.ixnomex.iVMS.business.login.LoginTypes.LoginState;
import com.ixnomex.iVMS.util.ErrorManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 萤石账号: 登录, 注销, 验证码, 注册, 找回和修改密码。
 * 调用在工作线程上进行; 失败时 ErrorManager 的最后错误为云端的错误码。
 */
public class LoginManager {
	private static LoginManager instance = null;

	/**
	 * Starts logged out; written by changeState and logout.
	 */
	private volatile LoginState loginState = LoginState.EZVIZ_LOGOUT;
	private volatile AccountInfo accountInfo = null;
	private final List<LoginStateListener> listeners = new CopyOnWriteArrayList<LoginStateListener>();

	public static synchronized LoginManager getInstance() {
		if (null == instance) {
			instance = new LoginManager();
		}
		return instance;
	}

	private LoginManager() {
	}

	public LoginState getLoginState() {
		return loginState;
	}

	/** 已登录账号的信息, 未登录时为null */
	public AccountInfo getAccountInfo() {
		return accountInfo;
	}

	/**
	 * Same field as getAccountInfo; EzvizSessionManager reads the token through this one.
	 */
	public AccountInfo getLoginInfo() {
		return accountInfo;
	}

	public void addListener(LoginStateListener listener) {
		listeners.add(listener);
	}

	public void removeListener(LoginStateListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 登录, 并取回账号下的设备
	 * @param verifyCode 需要验证的账号填收到的验证码, 否则为""
	 */
	public boolean login(String userName, String password, String verifyCode) {
		EzvizCloud cloud = EzvizCloud.getInstance();
		String token = cloud.login(userName, password, verifyCode);
		if (null == token) {
			return fail();
		}
		// A token without user info counts as failure, and accountInfo stays unchanged.
		EzvizCloud.Account account = cloud.getUserInfo(token);
		if (null == account) {
			return fail();
		}
		accountInfo = new AccountInfo(account.getUserName(), account.getPhone(), account.getEmail(), token);
		// The refresh result is not checked, so login succeeds even if the device fetch fails,
		// with that error left in ErrorManager.
		EzvizSessionManager.getInstance().update(true, token);
		changeState(LoginState.EZVIZ_LOGIN);
		return true;
	}

	/**
	 * 注销
	 * @param notify 是否通知监听者 (退出应用时不通知)
	 */
	public void logout(boolean notify) {
		// Local copy keeps the token usable after the field is cleared.
		AccountInfo info = accountInfo;
		// Set directly so the state reads as logged out even when notify is false.
		loginState = LoginState.EZVIZ_LOGOUT;
		accountInfo = null;
		EzvizSessionManager.getInstance().clear();
		if (null != info) {
			EzvizCloud.getInstance().logout(info.getToken());
		}
		if (notify) {
			changeState(LoginState.EZVIZ_LOGOUT);
		}
	}

	/** 请求登录验证码 (发到账号的手机, 否则邮箱) */
	public boolean requestVerifyCode(String userName, String password) {
		// Short-circuit: fail() runs only when the cloud call returns false, and it returns false
		// itself.
		return EzvizCloud.getInstance().getLoginVerifyCode(userName, password) || fail();
	}

	/** 请求注册验证码 (发到尚未注册的手机号或邮箱) */
	public boolean requestRegisterCode(String account) {
		return EzvizCloud.getInstance().getRegisterVerifyCode(account) || fail();
	}

	/** 请求找回密码的验证码 (发到账号的手机号或邮箱) */
	public boolean requestResetCode(String account) {
		return EzvizCloud.getInstance().getResetVerifyCode(account) || fail();
	}

	public boolean checkVerifyCode(String account, String verifyCode) {
		return EzvizCloud.getInstance().checkVerifyCode(account, verifyCode) || fail();
	}

	/** 用户名可用时返回true */
	public boolean checkUsername(String userName) {
		return EzvizCloud.getInstance().checkUserName(userName) || fail();
	}

	/** 注册: 短信注册用手机号和短信验证码, 否则用邮箱和邮件验证码 */
	public RegisterRespInfo register(boolean isSms, String userName, String password, String phone, String phoneCode,
			String email, String emailCode) {
		RegisterRespInfo info;
		if (isSms) {
			// The channel not used is passed as an empty string.
			info = EzvizCloud.getInstance().register(userName, password, phone, "", phoneCode);
		} else {
			info = EzvizCloud.getInstance().register(userName, password, "", email, emailCode);
		}
		// A null result still goes back to the caller, after the error is recorded.
		if (null == info) {
			fail();
		}
		return info;
	}

	public boolean resetPassword(String account, String verifyCode, String newPassword) {
		return EzvizCloud.getInstance().resetPassword(account, verifyCode, newPassword) || fail();
	}

	public boolean changePassword(String oldPassword, String newPassword) {
		AccountInfo info = accountInfo;
		// Without a login the cloud call receives a null token.
		String token = (null == info) ? null : info.getToken();
		return EzvizCloud.getInstance().changePassword(token, oldPassword, newPassword) || fail();
	}

	private void changeState(LoginState state) {
		loginState = state;
		for (LoginStateListener listener : listeners) {
			listener.onLoginStateChanged(state);
		}
	}

	// 记下云端的错误码
	private boolean fail() {
		ErrorManager.getInstance().setLastError(EzvizCloud.getInstance().getLastError());
		return false;
	}
}
