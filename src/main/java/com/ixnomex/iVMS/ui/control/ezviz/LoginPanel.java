/*
 * Drives the login form of the page: the constructor wires the button and two links and prefills
 * the last saved account, and login() validates the input and starts a LoginTask. The task's
 * result then refreshes the fragment, opens the verification page or shows the error dialog. The
 * fragment shows and hides the form with onLoggedIn and onLoggedOut, and must call release when it
 * is destroyed so that a pending task is cancelled. The loginTask field holds the task only while
 * it runs.
 */
package com.ixnomex.iVMS.ui.control.ezviz;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.hikvision.shipin7sdk.EzvizCloud;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.account.AccountStore;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.ui.component.ClearEditText;
import com.ixnomex.iVMS.ui.control.common.DialogHelper;
import com.ixnomex.iVMS.ui.control.ezviz.register.EZVIZInputPhone;

/**
 * 萤石页面的登录面板: 账号密码登录, 注册, 找回密码; 未登录时显示
 */
public class LoginPanel implements View.OnClickListener {

	private EZVIZFragment fragment;
	private View loginLayout;
	private ClearEditText userInput;
	private ClearEditText passwordInput;
	private TextView promptView;
	private LoginTask loginTask = null;

	/**
	 * 登录任务: 成功后刷新页面; 账号需要验证时转到验证码页面 (请求码13)
	 */
	private class LoginTask extends EzvizLoginTask {
		private AlertDialog progressDialog;

		LoginTask(String userName, String password) {
			// Starts with an empty from value and an empty verify code, so the first attempt is a
			// plain account and password login; the SMS flag comes from the stored account
			// settings.
			super(fragment.getActivity(), userName, password, "", "", AccountStore.getInstance().isSmsVerify());
		}

		@Override
		protected void onPreExecute() {
			progressDialog = DialogHelper.showProgressDialog(context, false, false);
		}

		@Override
		protected void onVerifyResult(Boolean success) {
			progressDialog.dismiss();
			// Cleared before branching so that release() does not cancel a task that has already
			// finished.
			loginTask = null;
			if (success) {
				fragment.refreshLoginType();
			} else if (EzvizCloud.ERROR_NEED_VERIFY_CODE == errorCode) {
				// 记下账号, 验证页按账号类型提示短信或邮件验证码
				AccountStore.getInstance().saveCredentials(userName, "");
				fragment.startPageWithExtras(context, EZVIZVerifySMSActivity.class, "LoginName", userName,
						"LoginPassword", password, 13);
			} else {
				showLoginError(errorCode);
			}
		}
	}

	public LoginPanel(EZVIZFragment fragment) {
		this.fragment = fragment;
		View rootView = fragment.getRootView();
		loginLayout = rootView.findViewById(R.id.ezviz_login_layout);
		userInput = (ClearEditText) rootView.findViewById(R.id.ce_ezviz_login_user);
		passwordInput = (ClearEditText) rootView.findViewById(R.id.ce_ezviz_login_pwd);
		promptView = (TextView) rootView.findViewById(R.id.tv_ezviz_login_prompt);
		Button loginButton = (Button) rootView.findViewById(R.id.btn_ezviz_login);
		loginButton.setOnClickListener(this);
		rootView.findViewById(R.id.tv_ezviz_login_register).setOnClickListener(this);
		rootView.findViewById(R.id.tv_ezviz_login_forget).setOnClickListener(this);
		userInput.setText(AccountStore.getInstance().getUserName());
	}

	public void onLoggedIn() {
		loginLayout.setVisibility(View.GONE);
	}

	public void onLoggedOut() {
		// Refills the account only when the form was hidden, so text the user is typing into a
		// visible form is kept.
		if (!isActive()) {
			userInput.setText(AccountStore.getInstance().getUserName());
			loginLayout.setVisibility(View.VISIBLE);
		}
	}

	/** 登录面板是否正在显示 */
	public boolean isActive() {
		return View.VISIBLE == loginLayout.getVisibility();
	}

	/** 密码输入框 */
	public TextView getInputView() {
		return passwordInput;
	}

	/** 已注销的提示 */
	public View getPromptView() {
		return promptView;
	}

	public void showLoginError(int errorCode) {
		DialogHelper.showErrorCodeDialog(fragment.getActivity(), errorCode);
	}

	/** 页面销毁时取消未完成的登录 */
	public void release() {
		if (null != loginTask) {
			loginTask.cancel(true);
			loginTask = null;
		}
	}

	private void login() {
		// The account is trimmed but the password is taken as typed, so spaces inside or around a
		// password still count.
		String userName = userInput.getText().toString().trim();
		String password = passwordInput.getText().toString();
		if (userName.length() == 0 || password.length() == 0) {
			CustomToast.makeText(fragment.getActivity(), R.string.kInputAccountAndPassword, Toast.LENGTH_SHORT).show();
			return;
		}
		promptView.setVisibility(View.GONE);
		loginTask = new LoginTask(userName, password);
		// Runs on the shared thread pool rather than AsyncTask's default serial queue, so it is
		// not held behind other queued tasks.
		loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ezviz_login:
			login();
			break;
		case R.id.tv_ezviz_login_register:
			// Both links open the same input page; only the TYPE extra and the request code
			// differ.
			fragment.startPageWithExtra(fragment.getActivity(), EZVIZInputPhone.class, "TYPE", "EZVIZ_REGISTER", 11);
			break;
		case R.id.tv_ezviz_login_forget:
			fragment.startPageWithExtra(fragment.getActivity(), EZVIZInputPhone.class, "TYPE", "EZVIZ_FORFET_PWD", 12);
			break;
		default:
			break;
		}
	}
}
