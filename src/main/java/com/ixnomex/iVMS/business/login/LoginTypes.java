/*
 * Holds LoginState, the two states passed to LoginStateListener.
 */
package com.ixnomex.iVMS.business.login;

/**
 * 萤石账号登录相关类型
 */
public class LoginTypes {

	/** 萤石账号登录状态 */
	public enum LoginState {
		EZVIZ_LOGIN, EZVIZ_LOGOUT
	}
}
