/*
 * Reads and writes the app lock password and the saved cloud account through two SharedPreferences
 * files: one shared with the system settings screen and one of its own. init must run with a
 * Context before any getter or setter, since both preference fields stay null until then. Region
 * answers come from the DDNS country index rather than from stored account data.
 */
package com.ixnomex.iVMS.app.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnomex.iVMS.business.ddns.DdnsManager;
import com.ixnomex.iVMS.sysconfig.SysConfigActivity;

/**
 * 应用密码与萤石账号的保存
 */
public class AccountStore {
	private static final String PREFERENCE_ACCOUNT = "ezviz_account";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_AUTO_LOGIN = "auto_login";
	/** 中国区服务器 */
	private static final int SERVER_TYPE_CHINA = 248;

	private static AccountStore instance = null;
	private SharedPreferences systemPreferences;
	private SharedPreferences accountPreferences;

	public static synchronized AccountStore getInstance() {
		if (null == instance) {
			instance = new AccountStore();
		}
		return instance;
	}

	private AccountStore() {
	}

	/**
	 * Must be called before any other method, because every getter and setter dereferences these
	 * two fields.
	 */
	public void init(Context context) {
		systemPreferences = context.getSharedPreferences(SysConfigActivity.PREFERENCE_STRING, Context.MODE_PRIVATE);
		accountPreferences = context.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
	}

	/** 应用密码，未设置时为"" */
	public String getAppPassword() {
		return systemPreferences.getString(SysConfigActivity.PREFERENCE_PASSWORD, "");
	}

	public void setAppPassword(String password) {
		systemPreferences.edit().putString(SysConfigActivity.PREFERENCE_PASSWORD, password).commit();
	}

	/** 是否保存了萤石账号 */
	public boolean hasAccount() {
		// Both user name and password must be non-empty; the empty default returned for a missing
		// key counts as no account.
		return getUserName().length() > 0 && getPassword().length() > 0;
	}

	public String getUserName() {
		return accountPreferences.getString(KEY_USER_NAME, "");
	}

	public String getAccount() {
		return getUserName();
	}

	public String getPassword() {
		return accountPreferences.getString(KEY_PASSWORD, "");
	}

	/** 保存萤石账号和密码 */
	public void saveCredentials(String userName, String password) {
		// Both values go into one edit and are written synchronously by commit.
		accountPreferences.edit().putString(KEY_USER_NAME, userName).putString(KEY_PASSWORD, password).commit();
	}

	public boolean isAutoLogin() {
		return accountPreferences.getBoolean(KEY_AUTO_LOGIN, false);
	}

	public void setAutoLogin(boolean autoLogin) {
		accountPreferences.edit().putBoolean(KEY_AUTO_LOGIN, autoLogin).commit();
	}

	/** 账号所在的服务器区域：选择的国家 */
	public int getServerType() {
		// Returns the DDNS country index rather than a value stored with the account.
		return DdnsManager.getInstance().getCountryIndex();
	}

	/** 账号为手机号码 */
	public boolean isPhoneLogin() {
		// True only when the whole user name is one or more digits: a name made only of digits
		// passes, one containing '@' does not, and an empty name gives false.
		return getUserName().matches("\\d+");
	}

	/** 手机号码登录的账号用短信验证 */
	public boolean isSmsVerify() {
		return isPhoneLogin();
	}

	/** 中国区用手机号注册，其它区用邮箱 */
	public boolean isPhoneRegister() {
		// Compares the country index with the China server value; any other index, including 0 for
		// none chosen, means email registration.
		return SERVER_TYPE_CHINA == getServerType();
	}
}
