/*
 * Sets the app password from a new entry and its confirmation. The save button rejects the input,
 * each case with its own toast, when either field is empty or when the two differ. Otherwise it
 * writes the value under SysConfigActivity.PREFERENCE_PASSWORD in the system_config preferences
 * and closes. No existing password is checked here; SysConfigActivity opens this screen only while
 * no password is stored.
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

public class PasswordSetActivity extends BaseActivity {

    private static final String TAG = "PasswordSetActivity";

    private EditText mNewPasswordEditText = null;
    private EditText mComfirmPasswordEditText = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_set_activity);
        initViews();
        setListener();
    }
    
    private void initViews() {
        mNewPasswordEditText = (EditText)findViewById(R.id.password_new_edittext);
        mComfirmPasswordEditText = (EditText)findViewById(R.id.password_comfirm_edittext);
        super.setTitle(R.string.sysconfig_set_password);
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
                String password = mNewPasswordEditText.getText().toString();
                String comfirm = mComfirmPasswordEditText.getText().toString();
                
                // Emptiness is checked before equality, so two empty fields report the empty-field
                // error instead of passing as equal.
                if (password.length() == 0 || comfirm.length() == 0) {
                    CustomToast.makeText(PasswordSetActivity.this, R.string.password_error_cannot_null, Toast.LENGTH_SHORT).show();
                } else if (!password.equals(comfirm)) {
                    CustomToast.makeText(PasswordSetActivity.this, R.string.password_error_not_match, Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences preference = getSharedPreferences(SysConfigActivity.PREFERENCE_STRING, Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preference.edit();
                    // Stores the field's current text, which at this point equals both password
                    // and comfirm.
                    editor.putString(SysConfigActivity.PREFERENCE_PASSWORD, mNewPasswordEditText.getText().toString());
                    // commit writes synchronously, so the key is saved before finish returns
                    // control to the settings screen.
                    editor.commit();
                    finish();
                }
            }
        });
    }
}
