/*
 * Replaces the stored app password once the old one is confirmed. The save button reads the three
 * fields and runs its checks in a fixed order: the old password against the stored value, then
 * that the new password and its confirmation are both non-empty, then that they are equal. The
 * first failing check shows its toast and nothing is written. Only when all checks pass is the new
 * value stored under SysConfigActivity.PREFERENCE_PASSWORD and the screen closed.
 */
package com.ixnomex.iVMS.sysconfig;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.component.BaseActivity;
import com.ixnomex.iVMS.component.CustomToast;

public class PasswordModifyActivity extends BaseActivity {

    private static final String TAG = "PasswordModifyActivity";
    private EditText mOldPasswordEditText = null;
    private EditText mNewPasswordEditText = null;
    private EditText mComfirmPasswordEditText = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_modify_activity);
        initViews();
        setListener();
    }
    
    private void initViews() {
        mOldPasswordEditText = (EditText)findViewById(R.id.password_old_edittext);
        mNewPasswordEditText = (EditText)findViewById(R.id.password_new_edittext);
        mComfirmPasswordEditText = (EditText)findViewById(R.id.password_comfirm_edittext);
        super.setTitle(R.string.sysconfig_modify_password);
        super.getLeftButton().setBackgroundResource(R.drawable.navigationbar_back_button_selector);
        super.getLeftButton().setText(R.string.live_back);
        super.getRightButton().setBackgroundResource(R.drawable.navigationbar_save_button_selector);
        super.getRightButton().setText(R.string.kSave);
        super.setToolbarVisible(false);
        super.setUnderBarVisible(false);
    }
    
    private void setListener() {
        super.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        super.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = mOldPasswordEditText.getText().toString();
                String newPassword = mNewPasswordEditText.getText().toString();
                String comfirmPassword = mComfirmPasswordEditText.getText().toString();
                
                SharedPreferences preference = getSharedPreferences(SysConfigActivity.PREFERENCE_STRING, Activity.MODE_PRIVATE);
                // The empty default makes a missing key behave like an empty stored password, so
                // in that case an empty old-password field passes the first check.
                String password = preference.getString(SysConfigActivity.PREFERENCE_PASSWORD, "");
                
                // The order decides which message appears: with a wrong old password and empty new
                // fields, only the wrong-old-password toast shows. Example: a correct old
                // password, new "abc" and confirm "abd" pass the first two checks and stop at the
                // mismatch toast.
                if (!oldPassword.equals(password)) {
                    CustomToast.makeText(PasswordModifyActivity.this, R.string.password_error_old_password_wrong, Toast.LENGTH_SHORT).show();
                } else if (newPassword.length() == 0 || comfirmPassword.length() == 0) {
                    CustomToast.makeText(PasswordModifyActivity.this, R.string.password_error_cannot_null, Toast.LENGTH_SHORT).show();
                } else if (!newPassword.equals(comfirmPassword)) {
                    CustomToast.makeText(PasswordModifyActivity.this, R.string.password_error_not_match, Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences.Editor editor = preference.edit();
                    editor.putString(SysConfigActivity.PREFERENCE_PASSWORD, newPassword);
                    // Synchronous commit before finish, so SysConfigActivity reads the new value
                    // when it starts again.
                    editor.commit();
                    finish();
                }
            }
        });
    }
}
