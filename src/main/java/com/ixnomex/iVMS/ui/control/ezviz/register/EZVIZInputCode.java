/*
 * Verify-code screen shared by the register and password-reset flows: it shows where the code was
 * sent and enables the next button only while the code box is non-blank. On next, VerifyCodeTask
 * checks the code through LoginManager off the UI thread. On success it opens EZVIZConfirmPWD with
 * the account, code and TYPE, using request code 11 for registration and 12 otherwise. When that
 * screen returns result 2, this one sets result 2 and finishes, so success unwinds the whole
 * chain.
 */
package com.ixnomex.iVMS.ui.control.ezviz.register;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.account.AccountStore;
import com.ixnomex.iVMS.util.ErrorManager;
import com.ixnomex.iVMS.business.login.LoginManager;
import com.ixnomex.iVMS.ui.component.ClearEditText;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.ui.control.common.DialogHelper;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;

/**
 * Description: 输入验证码页面 </br>
 */

public class EZVIZInputCode extends BaseActivity implements View.OnClickListener{

    private ClearEditText codeInput;
    private TextView phoneNumberText;
    private TextView promptText;
    private Button nextButton;

    private String code;
    private String account;
    /**
     * TYPE extra, forwarded unchanged to EZVIZConfirmPWD and used to pick the request code.
     */
    private String type;
    private String phoneNumber;

    private void initFromIntent() {
        account = getIntent().getStringExtra("VERIFY_ACCOUNT");
        type = getIntent().getStringExtra("TYPE");
        phoneNumber = getIntent().getStringExtra("PHONE_NUMBER");

        // Falls back to the account when PHONE_NUMBER is missing or empty.
        if (phoneNumber != null && !phoneNumber.equals("")) {
            phoneNumberText.setText(phoneNumber);
        } else {
            phoneNumberText.setText(account);
        }
        // The prompt follows the register mode stored in AccountStore, not the TYPE extra.
        if (AccountStore.getInstance().isPhoneRegister()) {
            promptText.setText(getResources().getString(R.string.kInputSMSVerifyCodePrompt));
        } else {
            promptText.setText(getResources().getString(R.string.kInputEmailVerifyCodePrompt));
        }

        // Sets the initial button state; the watcher below only reacts to later edits.
        if (codeInput.getText().toString().trim().equals("")) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
        
        // Replaces the title set in initViews, so this screen always ends up showing the
        // verify-code title.
        centerTitle.setText(R.string.kInputVerifyCode);
    }

    private void bindListeners() {
        nextButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        codeInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (codeInput.getText().toString().trim().equals("")) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initViews() {
        leftButton.setBackgroundResource(R.drawable.back_selector);
        rightButton.setVisibility(View.GONE);
        
        centerTitle.setText(R.string.kModifyPassword);

        codeInput = (ClearEditText) findViewById(R.id.ce_ezviz_input_verification_code);
        phoneNumberText = (TextView) findViewById(R.id.tv_ezviz_input_verification_number);
        promptText = (TextView) findViewById(R.id.iv_ezviz_input_verification_input);
        nextButton = (Button) findViewById(R.id.btn_ezviz_input_verification_next);
    }

    /**
     * Builds an explicit intent, adds each extra whose key is non-null, and starts it for a result
     * from this activity; context is used only to set the target class. Any exception is printed
     * and swallowed, so a failed launch leaves the user on this screen.
     */
    public void startActivityWithExtras(Context context, Class<?> cls, String extraKey1, String extra1, String extraKey2,
            String extra2, String extraKey3, String extra3, int requestCode) {
        try {
            Intent intent = new Intent();
            if (extraKey1 != null) {
                intent.putExtra(extraKey1, extra1);
            }
            if (extraKey2 != null) {
                intent.putExtra(extraKey2, extra2);
            }
            if (extraKey3 != null) {
                intent.putExtra(extraKey3, extra3);
            }
            intent.setClass(context, cls);
            startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ezviz_input_verification);
        this.initViews();
        this.initFromIntent();
        this.bindListeners();
    }

    /**
     * 校验验证码异步任务
     */
    protected class VerifyCodeTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Created in a field initializer, so the waiting dialog appears as soon as the task is
         * constructed in onClick.
         */
        final AlertDialog dialog = DialogHelper.showWaitingDialog(EZVIZInputCode.this, false, false);
        private int errorCode;
        private String account;
        private String code;

        public VerifyCodeTask(Context context, String account, String code) {
            errorCode = 0;
            this.account = account;
            this.code = code;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Runs on a worker thread; the last error code is captured right after a failed check
            // so onPostExecute can show it.
            boolean result = LoginManager.getInstance().checkVerifyCode(account, code);
            if (!result) {
                errorCode = ErrorManager.getInstance().getLastErrorCode();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dialog.dismiss();

            if (result) {
                // The two calls differ only in the request code, 11 for EZVIZ_REGISTER and 12
                // otherwise, which onActivityResult matches.
                if (type.equals("EZVIZ_REGISTER")) {
                    startActivityWithExtras(EZVIZInputCode.this, EZVIZConfirmPWD.class, "VERIFY_ACCOUNT",
                            EZVIZInputCode.this.account, "VerifyCode", EZVIZInputCode.this.code, "TYPE", type, 11);
                } else {
                    startActivityWithExtras(EZVIZInputCode.this, EZVIZConfirmPWD.class, "VERIFY_ACCOUNT",
                            EZVIZInputCode.this.account, "VerifyCode", EZVIZInputCode.this.code, "TYPE", type, 12);
                }
            } else {
                DialogHelper.showError(EZVIZInputCode.this, errorCode);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes are handled alike; any other result, such as a cancelled
        // EZVIZConfirmPWD, keeps this screen open.
        if (requestCode == 11 && resultCode == 2) {
            setResult(2);
            finish();
        } else if (requestCode == 12 && resultCode == 2) {
            setResult(2);
            finish();
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_left_button:
			finish();
			break;
		case R.id.btn_ezviz_input_verification_next:
			// The trimmed code is stored in the field that the task's onPostExecute forwards; an
			// empty code shows a toast instead of starting the task.
			code = codeInput.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				CustomToast.makeText(this, R.string.kVerifyCodeNotNull, Toast.LENGTH_LONG).show();
				return;
			}

			new VerifyCodeTask(this, account, code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		default:
			break;
		}
	}
}
