/*
 * Phone number variant of RegisterView: it accepts only non-empty digit strings and passes the
 * number to the code input page both as the account and as the phone number extra.
 */
package com.ixnomex.iVMS.ui.control.ezviz.register;

import android.text.InputType;
import android.text.TextUtils;

import com.ixnomex.iVMS.R;

/**
 * 用手机号注册或找回密码: 验证码以短信发到该手机
 */
public class SmsRegisterView extends RegisterView {

	public SmsRegisterView(EZVIZInputPhone activity) {
		super(activity);
	}

	@Override
	protected int getLabel() {
		return R.string.kPhoneNum;
	}

	@Override
	protected int getInputType() {
		return InputType.TYPE_CLASS_PHONE;
	}

	@Override
	protected boolean isValid(String account) {
		// The length check is needed because isDigitsOnly returns true for an empty string.
		return account.length() > 0 && TextUtils.isDigitsOnly(account);
	}

	@Override
	protected int getInvalidPrompt() {
		return R.string.kPhoneNumInvalid;
	}

	@Override
	protected void startInputCode(String account) {
		activity.startActivityWithExtras(activity, EZVIZInputCode.class, "VERIFY_ACCOUNT", account, "TYPE", type,
				"PHONE_NUMBER", account, getRequestCode());
	}
}
