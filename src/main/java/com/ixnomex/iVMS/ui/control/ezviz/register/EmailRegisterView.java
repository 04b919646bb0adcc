/*
 * Email variant of RegisterView: the shared click handler checks the field against the platform
 * email pattern and, once the code is sent, opens the code input page with the account and the
 * page type.
 */
package com.ixnomex.iVMS.ui.control.ezviz.register;

import android.text.InputType;
import android.util.Patterns;

import com.ixnomex.iVMS.R;

/**
 * 用邮箱注册或找回密码: 验证码以邮件发到该邮箱
 */
public class EmailRegisterView extends RegisterView {

	public EmailRegisterView(EZVIZInputPhone activity) {
		super(activity);
	}

	@Override
	protected int getLabel() {
		return R.string.kEmail;
	}

	@Override
	protected int getInputType() {
		return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
	}

	@Override
	protected boolean isValid(String account) {
		// matches() requires the whole string to fit the pattern, not just part of it.
		return Patterns.EMAIL_ADDRESS.matcher(account).matches();
	}

	@Override
	protected int getInvalidPrompt() {
		return R.string.kEmailInvalid;
	}

	@Override
	protected void startInputCode(String account) {
		activity.startActivityWithExtras(activity, EZVIZInputCode.class, "VERIFY_ACCOUNT", account, "TYPE", type,
				getRequestCode());
	}
}
