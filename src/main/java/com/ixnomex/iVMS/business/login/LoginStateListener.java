package com.ixnomex.iVMS.business.login;

/**
 * 萤石账号登录状态变化的监听
 */
public interface LoginStateListener {

	/** 登录或注销后, 在执行登录或注销的线程上调用 */
	void onLoginStateChanged(LoginTypes.LoginState state);
}
