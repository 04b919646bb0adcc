/*
 * Runs one account login off the UI thread: doInBackground calls the login manager, then either
 * stores the credentials on success or records the last error code on failure. onPostExecute then
 * hands the Boolean result to onVerifyResult on the UI thread, and subclasses override that method
 * to react.
 */
package com.ixnomex.iVMS.ui.control.ezviz;

import android.content.Context;
import android.os.AsyncTask;

import com.ixnomex.iVMS.app.account.AccountStore;
import com.ixnomex.iVMS.business.login.LoginManager;
import com.ixnomex.iVMS.common.AppLog;
import com.ixnomex.iVMS.util.ErrorManager;

/**
 * 异步登录萤石账号 (需要验证的账号带上收到的验证码), 登录成功后保存账号和密码。
 * 结果为Boolean, 失败时 errorCode 为错误码; 子类在 onVerifyResult 中处理结果。
 */
public class EzvizLoginTask extends AsyncTask<Void, Void, Object> {
	private static final String TAG = "EzvizLoginTask";

	protected Context context;
	protected String userName;
	protected String password;
	protected String from; // 发起登录的页面
	protected String verifyCode;
	protected boolean isSms; // 验证码是否为短信验证码
	/**
	 * Stays 0 unless the login fails; it is written on the worker thread and read in
	 * onVerifyResult after AsyncTask publishes the result.
	 */
	protected int errorCode = 0;

	public EzvizLoginTask(Context context, String userName, String password, String from, String verifyCode,
			boolean isSms) {
		this.context = context;
		this.userName = userName;
		this.password = password;
		this.from = from;
		this.verifyCode = verifyCode;
		this.isSms = isSms;
	}

	@Override
	protected Object doInBackground(Void... params) {
		boolean success = LoginManager.getInstance().login(userName, password, verifyCode);
		if (success) {
			AccountStore.getInstance().saveCredentials(userName, password);
		} else {
			// Read right after the failed call so that the code belongs to this login.
			errorCode = ErrorManager.getInstance().getLastErrorCode();
		}
		return success;
	}

	@Override
	protected void onPostExecute(Object result) {
		onVerifyResult((Boolean) result);
	}

	/** 登录结果 */
	protected void onVerifyResult(Boolean success) {
		AppLog.info(TAG, "login " + userName + (success ? " ok" : " failed: " + errorCode));
	}
}
