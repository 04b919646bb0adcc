/*
 * Final step of the register and forgotten-password flows: it reads the account, verify code and
 * TYPE from the launching intent, shows the username row only for EZVIZ_REGISTER, and enables the
 * finish button only while the needed fields are non-blank. On finish, submitRegister or
 * submitReset checks the input locally and then starts a background task. For registration,
 * CheckUsernameTask runs first and, on success, chains into RegisterTask. Each task shows a
 * waiting dialog and calls LoginManager off the UI thread. On success it sets result code 2 and
 * closes; otherwise it shows the error code last recorded by ErrorManager.
 */
package com.ixnomex.iVMS.ui.control.ezviz.register;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.util.ErrorManager;
import com.ixnomex.iVMS.app.account.AccountStore;
import com.ixnomex.iVMS.business.login.LoginManager;
import com.ixnomex.iVMS.ui.component.ClearEditText;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.ui.control.common.InputRules;
import com.ixnomex.iVMS.ui.control.common.DialogHelper;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;
import com.hikvision.shipin7sdk.bean.resp.RegisterRespInfo;

/**
 * Title: EZVIZConfirmPWD.java</br> Description: 密码确认页 </br>
 */
public class EZVIZConfirmPWD extends BaseActivity implements View.OnClickListener {
    private ClearEditText usernameEdit;
    private ClearEditText passwordEdit;
    private ClearEditText confirmPasswordEdit;
    private Button finishButton;

    private RelativeLayout usernameLayout;

    /**
     * Flow selector from the TYPE extra; isInputValid, onClick and the title setup all branch on
     * it, so it must be set before any text watcher can fire.
     */
    private String type;
    /**
     * Account and code verified on the previous screen, passed on unchanged to the register or
     * reset call.
     */
    private String account;
    private String verifyCode;
    private InputMethodManager inputMethodManager;

    /**
     * Set by submitRegister or submitReset just before a task starts; CheckUsernameTask later
     * reads these fields, not the edit boxes, when it builds RegisterTask.
     */
    private String password;
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ezviz_confirm_password);
        // Order matters: initFromIntent writes into the views found by initViews, and the watchers
        // added by bindListeners call isInputValid, which reads type, so type is set before any
        // watcher exists.
        this.initViews();
        this.initFromIntent();
        this.bindListeners();
    }

    private void initFromIntent() {
        account = getIntent().getStringExtra("VERIFY_ACCOUNT");
        verifyCode = getIntent().getStringExtra("VerifyCode");
        type = getIntent().getStringExtra("TYPE");

        // Any other TYPE value leaves the title and username row as the layout sets them, but
        // onClick and isInputValid still handle it as a reset.
        if (type.equals("EZVIZ_REGISTER")) {
            centerTitle.setText(R.string.kSetAccountInfo);
            usernameLayout.setVisibility(View.VISIBLE);
        } else if (type.equals("EZVIZ_FORFET_PWD")) {
            centerTitle.setText(R.string.kModifyPassword);
            usernameLayout.setVisibility(View.GONE);
        }

        // Sets the initial button state, since the watchers only react to later edits.
        finishButton.setEnabled(isInputValid());
    }

    private void bindListeners() {
        finishButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        usernameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // modify enable finish button with valid account and password
                finishButton.setEnabled(isInputValid());

                // filter username input
                String input_username = usernameEdit.getText().toString();
                String filtered_username = InputRules.filterUsername(input_username);
                // setText on the same box fires this watcher again; the equality check means the
                // text is rewritten only when the filter actually altered it.
                if (!input_username.equals(filtered_username)) {
                    usernameEdit.setText(filtered_username);
                }
                // Moves the cursor to the end after every change, including after a filtered
                // rewrite.
                usernameEdit.setSelection(usernameEdit.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 密码
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                finishButton.setEnabled(isInputValid());

                // The password box is filtered and re-enabled the same way as the username box,
                // with the password rule instead.
                String input_password = passwordEdit.getText().toString();
                String filtered_password = InputRules.filterPassword(input_password);
                if (!input_password.equals(filtered_password)) {
                    passwordEdit.setText(filtered_password);
                }
                passwordEdit.setSelection(passwordEdit.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 确认密码
        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                finishButton.setEnabled(isInputValid());

                String input_confpwd = confirmPasswordEdit.getText().toString();
                // The confirm box uses the password filter too, so both entries obey the same
                // character rules before the submit methods compare them.
                String filterd_confpwd = InputRules.filterPassword(input_confpwd);
                if (!input_confpwd.equals(filterd_confpwd)) {
                    confirmPasswordEdit.setText(filterd_confpwd);
                }
                confirmPasswordEdit.setSelection(confirmPasswordEdit.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initViews() {
        // Kept for onClick, which hides the soft keyboard before submitting.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        leftButton.setBackgroundResource(R.drawable.back_selector);
        rightButton.setVisibility(View.GONE);

        usernameEdit = (ClearEditText) findViewById(R.id.ce_ezviz_confirmpwd_user);
        passwordEdit = (ClearEditText) findViewById(R.id.ce_ezviz_confirmpwd_pwd1);
        confirmPasswordEdit = (ClearEditText) findViewById(R.id.ce_ezviz_confirmpwd_pwd2);
        finishButton = (Button) findViewById(R.id.ezviz_confirmpwd_finish);

        usernameLayout = (RelativeLayout) findViewById(R.id.rl_ezviz_confirmpwd_user);
    }

    /**
     * Only checks that the required boxes are not blank after trimming; length and content rules
     * are enforced later by the submit methods and checkPassword. In the register flow all three
     * boxes are required, otherwise only the two password boxes. For example, a password of three
     * spaces keeps the button disabled.
     */
    private boolean isInputValid() {
        boolean valid = true;

        if (type.equals("EZVIZ_REGISTER")) {
            if (TextUtils.isEmpty(usernameEdit.getText().toString().trim())
                    || TextUtils.isEmpty(passwordEdit.getText().toString().trim())
                    || TextUtils.isEmpty(confirmPasswordEdit.getText().toString().trim())) {
                valid = false;
            }
        } else {
            if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())
                    || TextUtils.isEmpty(confirmPasswordEdit.getText().toString().trim())) {
                valid = false;
            }
        }

        return valid;
    }

    private void submitRegister() {
        // The username is trimmed but the passwords are taken as typed, so surrounding spaces
        // count toward the password length and must match exactly.
        username = usernameEdit.getText().toString().trim();
        password = passwordEdit.getText().toString();
        String confpwd = confirmPasswordEdit.getText().toString();

        // validate user name
        if (username.length() < 4) {
            // Length is measured after trimming: " abc " becomes "abc", 3 characters, and is
            // rejected.
            CustomToast.makeText(this, R.string.kSP7UserNameLengthLimit, Toast.LENGTH_LONG).show();
            return;
        }
        if (InputRules.isDigitsOnly(username)) {
            CustomToast.makeText(this, R.string.kUsernameCannotDigitalOnly, Toast.LENGTH_LONG).show();
            return;
        }
        if (InputRules.isUnderlineOnly(username)) {
            CustomToast.makeText(this, R.string.kUsernameCannotUnderlineOnly, Toast.LENGTH_LONG).show();
            return;
        }

        // validate password
        if (!checkPassword(this.password)) {
            return;
        }

        // The mismatch is checked only after the password itself passes checkPassword, so a rule
        // error is shown before a mismatch error.
        if (!confpwd.equals(password)) {
            CustomToast.makeText(this, R.string.kErrorApplicationPasswordNotMatch, Toast.LENGTH_LONG).show();
        } else {
            // The username is checked on the server first; the register call itself is started
            // from CheckUsernameTask.onPostExecute, using the fields saved above.
            new CheckUsernameTask(username).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void submitReset() {
        password = passwordEdit.getText().toString();
        String confpwd = confirmPasswordEdit.getText().toString();

        // validate password
        if (!checkPassword(this.password)) {
            return;
        }

        if (!confpwd.equals(password)) {
            CustomToast.makeText(this, R.string.kErrorApplicationPasswordNotMatch, Toast.LENGTH_LONG).show();
        } else {
            // Reset needs no username; the account and verify code from the intent go straight to
            // ResetPasswordTask.
            new ResetPasswordTask(account, verifyCode, password).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Applies the rules in order and stops at the first that fails, showing that rule's toast and
     * returning false. Length must be 6 to 16 inclusive: 5 characters fails, 16 passes, 17 fails.
     */
    protected boolean checkPassword(String pwd) {
        if (pwd.length() < 6 || pwd.length() > 16) {
            CustomToast.makeText(this, R.string.kSP7PasswordLengthLimit, Toast.LENGTH_LONG).show();
            return false;
        }
        if (InputRules.isAllSameChar(pwd)) {
            CustomToast.makeText(this, R.string.kPasswordCannotSameChar, Toast.LENGTH_LONG).show();
            return false;
        }
        if (InputRules.isDigitsOnly(pwd)) {
            CustomToast.makeText(this, R.string.kPasswordCannotDigitalOnly, Toast.LENGTH_LONG).show();
            return false;
        }
        if (InputRules.isLettersOnly(pwd)) {
            CustomToast.makeText(this, R.string.kPasswordCannotCharOnly, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_left_button:
                finish();
                break;
            case R.id.ezviz_confirmpwd_finish:
                /* 隐藏软键盘 */
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Any TYPE other than EZVIZ_REGISTER takes the reset path, including one not
                // matched in initFromIntent.
                if (type.equals("EZVIZ_REGISTER")) {
                    submitRegister();
                } else {
                    submitReset();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Performs the registration itself. isSmsRegister decides which pair of register arguments
     * receives the account and verify code: the first pair when true, the second pair otherwise,
     * with empty strings in the unused pair.
     */
    protected class RegisterTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Field initializer, so the waiting dialog is shown when the task is constructed on the UI
         * thread, before executeOnExecutor, and is dismissed in onPostExecute.
         */
        final AlertDialog dialog = DialogHelper.showWaitingDialog(EZVIZConfirmPWD.this, false, false);
        private Boolean isSmsRegister;
        private String username;
        private String password;
        private String account;
        private String verifyCode;
        private int errorCode;

        protected RegisterTask(Boolean isSmsRegister, String username, String password, String account, String verifyCode) {
            this.errorCode = 0;

            this.isSmsRegister = isSmsRegister;
            this.username = username;
            this.password = password;
            this.account = account;
            this.verifyCode = verifyCode;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            RegisterRespInfo info;
            if (this.isSmsRegister) {
                info = LoginManager.getInstance().register(this.isSmsRegister, username, password, account, verifyCode, "", "");
            } else {
                info = LoginManager.getInstance().register(this.isSmsRegister, username, password, "", "", account, verifyCode);
            }
            // A null response means failure; the error code is read right away on the worker
            // thread so onPostExecute can report it.
            if (info == null) {
                errorCode = ErrorManager.getInstance().getLastErrorCode();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dialog.dismiss();
            if (result) {
                // Result code 2 is what EZVIZInputCode waits for before closing itself and passing
                // the same code up.
                setResult(2);
                finish();
            } else {
                DialogHelper.showError(EZVIZConfirmPWD.this, errorCode);
            }
        }
    }

    /**
     * Asks LoginManager whether the username may be used; only a passing check starts
     * RegisterTask, so a failed check never reaches registration.
     */
    protected class CheckUsernameTask extends AsyncTask<Void, Void, Boolean> {
        final AlertDialog dialog = DialogHelper.showWaitingDialog(EZVIZConfirmPWD.this, false, false);
        private String username;
        private int errorCode;

        protected CheckUsernameTask(String username) {
            this.errorCode = 0;
            this.username = username;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = LoginManager.getInstance().checkUsername(username);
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
                // The two branches differ only in the isSmsRegister flag, taken from AccountStore;
                // the password, account and verify code here are the outer activity's fields.
                if (AccountStore.getInstance().isPhoneRegister()) {
                    new RegisterTask(true, EZVIZConfirmPWD.this.username, password, account, verifyCode)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new RegisterTask(false, EZVIZConfirmPWD.this.username, password, account, verifyCode)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                DialogHelper.showError(EZVIZConfirmPWD.this, errorCode);
            }
        }
    }

    /**
     * Resets the password for the verified account; success closes this screen with result code 2,
     * just as a successful registration does.
     */
    protected class ResetPasswordTask extends AsyncTask<Void, Void, Boolean> {
        final AlertDialog dialog = DialogHelper.showWaitingDialog(EZVIZConfirmPWD.this, false, false);
        private String password;
        private String account;
        private String verifyCode;
        private int errorCode = 0;

        protected ResetPasswordTask(String account, String verifyCode, String password) {
            this.account = account;
            this.verifyCode = verifyCode;
            this.password = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = LoginManager.getInstance().resetPassword(account, verifyCode, password);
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
                setResult(2);
                finish();
            } else {
                DialogHelper.showError(EZVIZConfirmPWD.this, errorCode);
            }
        }
    }
}
