/*
 * Base of the account input step: the constructor reads the page type from the intent and sets the
 * title, label, hint and keyboard from the subclass hooks. onClick validates the account, asks the
 * login manager for a register or reset code on a new thread, and posts the outcome back to the UI
 * thread. Subclasses supply the label, input type, check, prompt and next page.
 */
package com.ixnomex.iVMS.ui.control.ezviz.register;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.login.LoginManager;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.ui.component.ClearEditText;
import com.ixnomex.iVMS.ui.control.common.DialogHelper;
import com.ixnomex.iVMS.util.ErrorManager;

/**
 * 注册或找回密码的第一步: 输入手机号或邮箱, 请求验证码后进入输入验证码页面。
 * 页面的TYPE为 EZVIZ_REGISTER (注册, 请求码11) 或 EZVIZ_FORFET_PWD (找回密码, 请求码12)。
 */
abstract class RegisterView implements View.OnClickListener {
	static final String TYPE_REGISTER = "EZVIZ_REGISTER";

	protected EZVIZInputPhone activity;
	protected String type;
	private ClearEditText accountInput;
	/**
	 * Created together with the object, so it posts to the looper of the thread that builds the
	 * view; the worker thread uses it to dismiss the dialog and start pages.
	 */
	private Handler uiHandler = new Handler();

	RegisterView(EZVIZInputPhone activity) {
		this.activity = activity;
		type = activity.getIntent().getStringExtra("TYPE");
		activity.getTitleView().setText(isRegister() ? R.string.kRegister : R.string.kForgetPassword);
		((TextView) activity.findViewById(R.id.tv_ezviz_input_phone_label)).setText(getLabel());
		accountInput = (ClearEditText) activity.findViewById(R.id.ce_ezviz_input_phone);
		accountInput.setHint(getLabel());
		accountInput.setInputType(getInputType());
		activity.findViewById(R.id.btn_ezviz_input_phone_next).setOnClickListener(this);
	}

	/** 输入框的名称 */
	protected abstract int getLabel();

	protected abstract int getInputType();

	/** 输入是否为有效的手机号或邮箱 */
	protected abstract boolean isValid(String account);

	/** 输入无效时的提示 */
	protected abstract int getInvalidPrompt();

	/** 进入输入验证码页面 */
	protected abstract void startInputCode(String account);

	protected boolean isRegister() {
		// Any type other than the register value, including a missing extra, is treated as
		// password reset.
		return TYPE_REGISTER.equals(type);
	}

	protected int getRequestCode() {
		return isRegister() ? 11 : 12;
	}

	@Override
	public void onClick(View v) {
		final String account = accountInput.getText().toString().trim();
		if (!isValid(account)) {
			CustomToast.makeText(activity, getInvalidPrompt(), Toast.LENGTH_LONG).show();
			return;
		}
		final AlertDialog dialog = DialogHelper.showWaitingDialog(activity, false, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean sent = isRegister() ? LoginManager.getInstance().requestRegisterCode(account)
						: LoginManager.getInstance().requestResetCode(account);
				// The error code is read on the worker thread right after the failed request so
				// that it belongs to this call.
				final int errorCode = sent ? 0 : ErrorManager.getInstance().getLastErrorCode();
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (sent) {
							startInputCode(account);
						} else {
							DialogHelper.showError(activity, errorCode);
						}
					}
				});
			}
		}).start();
	}
}
