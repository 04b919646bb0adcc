/*
 * Changes the signed-in account's password using three fields: the old password, the new one and a
 * confirmation. Each field's watcher filters its text and keeps the save button enabled only while
 * all three fields hold non-blank text. Saving hides the keyboard, copies the fields into
 * oldPassword, newPassword and confirmPassword, and runs validateInput; only if that passes does a
 * worker thread call the login manager and post the outcome back through uiHandler. After a
 * successful change, the new password is stored in the account store with the account name.
 */
package com.ixnomex.iVMS.ui.control.ezviz;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.util.ErrorManager;
import com.ixnomex.iVMS.app.account.AccountStore;
import com.ixnomex.iVMS.business.login.LoginManager;
import com.ixnomex.iVMS.ui.component.ClearEditText;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.ui.control.common.DialogHelper;
import com.ixnomex.iVMS.ui.control.common.InputRules;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;

public class EZVIZChangePWDActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText confirmPwdInput;
    private ClearEditText newPwdInput;
    private ClearEditText oldPwdInput;
    private Button saveButton;
    private InputMethodManager inputMethodManager;
    /**
     * Copies of the fields taken by submitChange; validateInput and the worker thread read these
     * values, not the views.
     */
    String oldPassword;
    String confirmPassword;
    String newPassword;
    Handler uiHandler = new Handler();

    /**
     * Called once in onCreate while the fields are still empty, which normally leaves the button
     * disabled until the watchers enable it.
     */
    private void updateSaveButton() {
        this.saveButton.setEnabled(isInputFilled());
    }

    /**
     * Each watcher works out the button state from all three fields, so an edit in any one of them
     * can enable or disable saving.
     */
    private void bindWatchers() {
        this.saveButton.setOnClickListener(this);
        this.leftButton.setOnClickListener(this);
        this.oldPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                EZVIZChangePWDActivity.this.saveButton.setEnabled(EZVIZChangePWDActivity.this.isInputFilled());
                String input = EZVIZChangePWDActivity.this.oldPwdInput.getText().toString();
                String filterInput = InputRules.filterInput(input);
                // Calling setText fires this watcher again with the filtered text, which then
                // passes unchanged, and the cursor is moved to the end.
                if (!input.equals(filterInput)) {
                    EZVIZChangePWDActivity.this.oldPwdInput.setText(filterInput);
                }
                EZVIZChangePWDActivity.this.oldPwdInput.setSelection(EZVIZChangePWDActivity.this.oldPwdInput.length());
            }
        });
        this.newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                EZVIZChangePWDActivity.this.saveButton.setEnabled(EZVIZChangePWDActivity.this.isInputFilled());
                String input = EZVIZChangePWDActivity.this.newPwdInput.getText().toString();
                String filterInput = InputRules.filterInput(input);
                if (!input.equals(filterInput)) {
                    EZVIZChangePWDActivity.this.newPwdInput.setText(filterInput);
                }
                EZVIZChangePWDActivity.this.newPwdInput.setSelection(EZVIZChangePWDActivity.this.newPwdInput.length());
            }
        });
        this.confirmPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                EZVIZChangePWDActivity.this.saveButton.setEnabled(EZVIZChangePWDActivity.this.isInputFilled());
                String input = EZVIZChangePWDActivity.this.confirmPwdInput.getText().toString();
                String filterInput = InputRules.filterInput(input);
                if (!input.equals(filterInput)) {
                    EZVIZChangePWDActivity.this.confirmPwdInput.setText(filterInput);
                }
                EZVIZChangePWDActivity.this.confirmPwdInput.setSelection(EZVIZChangePWDActivity.this.confirmPwdInput.length());
            }
        });
    }

    private void initViews() {
        this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        this.leftButton.setBackgroundResource(R.drawable.back_selector);
        this.rightButton.setVisibility(View.GONE);
        this.centerTitle.setText(R.string.kModifyPassword);
        this.oldPwdInput = (ClearEditText) findViewById(R.id.ce_ezviz_chgpwd_oldpwd);
        this.newPwdInput = (ClearEditText) findViewById(R.id.ce_ezviz_chgpwd_newpwd);
        this.confirmPwdInput = (ClearEditText) findViewById(R.id.ce_ezviz_chgpwd_confirmpwd);
        this.saveButton = (Button) findViewById(R.id.btn_ezviz_chgpwd_save);
    }

    /**
     * The text is trimmed before the check, so a field that holds only spaces counts as empty.
     */
    private boolean isInputFilled() {
        return (TextUtils.isEmpty(this.oldPwdInput.getText().toString().trim()) || TextUtils.isEmpty(this.newPwdInput.getText().toString().trim()) || TextUtils.isEmpty(this.confirmPwdInput.getText().toString().trim())) ? false : true;
    }

    private void submitChange() {
        // The values are taken untrimmed, unlike in isInputFilled, so any spaces left in the text
        // count toward the length checks and the match.
        this.oldPassword = this.oldPwdInput.getText().toString();
        this.newPassword = this.newPwdInput.getText().toString();
        this.confirmPassword = this.confirmPwdInput.getText().toString();
        if (validateInput()) {
            final AlertDialog loadingDialog = DialogHelper.showLoadingDialog(this, false, false);
            new Thread(new Runnable() {
                private int errorCode = 0;

                @Override
                public void run() {
                    // On failure the error code is read on this worker thread right away, and the
                    // posted runnable shows it.
                    final boolean changePassword = LoginManager.getInstance().changePassword(EZVIZChangePWDActivity.this.oldPassword, EZVIZChangePWDActivity.this.newPassword);
                    if (!changePassword) {
                        this.errorCode = ErrorManager.getInstance().getLastErrorCode();
                    }
                    EZVIZChangePWDActivity.this.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            if (changePassword) {
                                CustomToast.makeToast(EZVIZChangePWDActivity.this, EZVIZChangePWDActivity.this.getString(R.string.kModifyPasswordOk), Toast.LENGTH_LONG).show();
                                EZVIZChangePWDActivity.this.finish();
                                // validateInput required confirmPassword to equal newPassword, so
                                // this stores the new password.
                                AccountStore.getInstance().saveCredentials(LoginManager.getInstance().getAccountInfo().getAccountName(), EZVIZChangePWDActivity.this.confirmPassword);
                                return;
                            }
                            DialogHelper.showErrorCodeDialog(EZVIZChangePWDActivity.this, errorCode);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * The checks run in order and stop at the first failure, with one toast each: the old password
     * needs at least 6 characters, and the new one needs 6 to 16, must not be a single repeated
     * character, digits only or letters only, and must match the confirmation; for example, a
     * 5-character old password fails at the first check even when the new one is valid.
     */
    private boolean validateInput() {
        boolean valid = false;
        if (this.oldPassword.length() < 6) {
            CustomToast.makeToast(this, getString(R.string.kSP7PasswordLengthLimit), Toast.LENGTH_LONG).show();
        } else if (this.newPassword.length() < 6 || this.newPassword.length() > 16) {
            CustomToast.makeToast(this, getString(R.string.kSP7PasswordLengthLimit), Toast.LENGTH_LONG).show();
        } else if (InputRules.hasAllSameChars(this.newPassword)) {
            CustomToast.makeToast(this, getString(R.string.kPasswordCannotSameChar), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isDigitsOnly(this.newPassword)) {
            CustomToast.makeToast(this, getString(R.string.kPasswordCannotDigitalOnly), Toast.LENGTH_LONG).show();
        } else if (InputRules.isLettersOnly(this.newPassword)) {
            CustomToast.makeToast(this, getString(R.string.kPasswordCannotCharOnly), Toast.LENGTH_LONG).show();
        } else if (!this.newPassword.equals(this.confirmPassword)) {
            CustomToast.makeToast(this, getString(R.string.kErrorApplicationPasswordNotMatch), Toast.LENGTH_LONG).show();
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.base_left_button:
                finish();
                return;
            case R.id.btn_ezviz_chgpwd_save:
                // The keyboard is hidden before any validation toast or loading dialog appears.
                this.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                submitChange();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ezviz_change_password);
        initViews();
        // Sets the starting state of the button; the watchers update it only on later edits.
        updateSaveButton();
        bindWatchers();
    }
}
