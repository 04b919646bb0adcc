/*
 * Asks for an SMS or e-mail verification code, chosen by AccountStore, for the login name and
 * password passed in the Intent. Opening the screen requests a code on a background thread and
 * starts a 60-second countdown thread that posts a tick to TimerHandler each second; the handler
 * disables the resend label while time remains and enables it again at zero. Confirm runs
 * VerifyCodeTask, which shows a progress dialog, sets result 0 or the task's error code, and
 * finishes. countdown and codeSent are written on worker threads and read on the UI thread.
 */
package com.ixnomex.iVMS.ui.control.ezviz;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.account.AccountStore;
import com.ixnomex.iVMS.business.login.LoginManager;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.ui.control.common.DialogHelper;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;

public class EZVIZVerifySMSActivity extends BaseActivity implements View.OnClickListener {

	private Context context;

	private String loginName;
	private String loginPassword;
	private String inputCode;
	private int countdown; // 验证码倒计时
	private boolean codeSent; // 验证码发送状态

	private TextView timerText;
	private TextView titleText;
	private EditText codeInput;
	private Button confirmButton;

	/**
	 * Built during construction with that thread's looper, so its messages run on the thread that
	 * created the activity.
	 */
	private Handler timerHandler = new TimerHandler();

	/**
	 * 异步线程验证验证码是否正确, 并处理响应结果<br>
	 * 
	 */
	public class VerifyCodeTask extends EzvizLoginTask {

		private AlertDialog progressDialog;
		private Context context;

		public VerifyCodeTask(Context context, String userName,
				String password, String from, String code, boolean isSMS) {
			super(context, userName, password, from, code, isSMS);

			progressDialog = null;
			this.context = context;
		}

		@Override
		protected void onVerifyResult(Boolean success) {

			// progressDialog is set in onPreExecute, which runs before the background work, so it
			// is not null here.
			progressDialog.dismiss();
			if (!success) {
				// On failure the result is the errorCode kept by EzvizLoginTask; the caller treats
				// any nonzero result as an error.
				setResult(errorCode);
			} else {
				setResult(0);
			}

			finish();
		}

		@Override
		protected void onPostExecute(Object result) {
			onVerifyResult((Boolean) result);
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progressDialog = DialogHelper.showProgressDialog(EZVIZVerifySMSActivity.this, false,
					false);
		}
	}

	private void initViews() {
		leftButton.setBackgroundResource(R.drawable.back_selector);
		rightButton.setVisibility(View.GONE);
		centerTitle.setText(R.string.kSMSVerifyCode);
		codeInput = (EditText) findViewById(R.id.devicemanager_sms_verify_edittext);
		timerText = (TextView) findViewById(R.id.sms_verify_timer);
		titleText = (TextView) findViewById(R.id.sms_verify_title_textview);
		confirmButton = (Button) findViewById(R.id.sms_verify_code_confirm_btn);
	}

	private void initData() {
		confirmButton.setText(R.string.kDone);
		// context must be set before requestCode below, because the countdown ticks make
		// TimerHandler read its resources.
		context = this;

		// 根据验证方式设置提示
		if (AccountStore.getInstance().isSmsVerify()) {
			codeInput.setHint(R.string.kSMSVerifyCode);
			titleText.setText(R.string.kInputSMSVerifyCodePrompt);
		} else {
			codeInput.setHint(R.string.kEmailVerifyCode);
			titleText.setText(R.string.kInputEmailVerifyCodePrompt);
		}

		codeInput.setText("");

		// Read before requestCode, whose background thread sends these values.
		loginName = getIntent().getStringExtra("LoginName");
		loginPassword = getIntent().getStringExtra("LoginPassword");
		requestCode();
	}

	private void bindListeners() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		confirmButton.setOnClickListener(this);
		timerText.setOnClickListener(this);
	}

	// 确认验证码
	private void confirmCode() {
		// 确认验证码结果
		if (codeSent) {
			inputCode = codeInput.getText().toString().trim();
			if (TextUtils.isEmpty(inputCode)) {
				CustomToast.makeText(context, R.string.kVerifyCodeNotNull,
						Toast.LENGTH_LONG).show();
			} else {
				// The check runs on the shared thread-pool executor with an empty from value.
				new VerifyCodeTask(context, loginName, loginPassword, "",
						inputCode, AccountStore.getInstance().isSmsVerify()).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
		} else {
			// Shown while the request is still pending as well as after it failed, since codeSent
			// stays false until the background call returns true.
			CustomToast.makeText(context, R.string.kGetVerifyCodeFail,
					Toast.LENGTH_LONG).show();
		}
	}

	// 请求验证码
	private void requestCode() {
		// Reset so that a success from an earlier request cannot unlock confirm while a new one is
		// pending.
		codeSent = false;

		new Thread(new Runnable() {
			@Override
			public void run() {
				codeSent = LoginManager.getInstance().requestVerifyCode(loginName, loginPassword);
			}
		}).start();

		// The countdown starts at once and does not wait for the request result.
		startCountdown();
	}

	// 开启验证码倒计时
	protected void startCountdown() {

		countdown = 60;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Sends ticks for 60, 59 down to 0, which is 61 messages and 60 one-second sleeps;
				// after the 0 tick it skips the sleep, drops to -1 and exits. The message carries
				// no value, so the handler shows countdown as it is when the message is handled.
				while (countdown >= 0) {
					Message msg = new Message();
					msg.what = 1;
					if (timerHandler != null)
						timerHandler.sendMessage(msg);

					if (countdown != 0) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					countdown--;
				}
			}
		}).start();
	}

	// 验证码倒计时显示的Handler
	public class TimerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				String string = context.getResources().getString(
						R.string.kGetVerifyCodeAgain);

				// 倒计时进行中, 禁止重新获取
				if (countdown > 0) {
					timerText.setTextColor(Color.GRAY);
					timerText.setEnabled(false);
					timerText.setText(String.format("%s(%d)", string,
							countdown));
				} else {
					timerText.setTextColor(context.getResources().getColor(
							R.color.free_registration_text_color));
					timerText.setEnabled(true);
					timerText.setText(string);
				}
				break;
			}
		}
	}

	// 处理点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 重新获取验证码
		case R.id.sms_verify_timer:
			requestCode();
			break;

		// 确认验证码
		case R.id.sms_verify_code_confirm_btn:
			confirmCode();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sms_verify_code_layout);
		// Views are looked up before initData writes to them, and listeners are bound last.
		initViews();
		initData();
		bindListeners();
	}
}
