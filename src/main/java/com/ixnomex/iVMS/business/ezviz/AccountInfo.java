/*
 * Immutable snapshot of a logged-in account, built by LoginManager after login from the cloud user
 * info plus the session token; every field is final and only read through getters.
 */
package com.ixnomex.iVMS.business.ezviz;

/**
 * 已登录的萤石账号: 账号名, 手机号, 邮箱, 会话令牌
 */
public class AccountInfo {
	private final String accountName;
	private final String phoneNumber;
	private final String email;
	private final String token;

	public AccountInfo(String accountName, String phoneNumber, String email, String token) {
		this.accountName = accountName;
		this.phoneNumber = phoneNumber;
		this.email = email;
		this.token = token;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getEmail() {
		return email;
	}

	public String getToken() {
		return token;
	}
}
