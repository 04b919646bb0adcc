/*
 * Removes the stored app password after the user re-enters it correctly. The save button compares
 * the typed text with the value stored under SysConfigActivity.PREFERENCE_PASSWORD in the
 * system_config preferences. A match deletes that key and closes the screen; a mismatch shows a
 * toast and keeps the screen open. SysConfigActivity re-reads the same key in its onStart, so its
 * password rows update once this screen closes.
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

public class PasswordCleanActivity extends BaseActivity {

    private static final String TAG = "PasswordCleanActivity";
    private EditText mPasswordEditText = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_clean_activity);
        initViews();
        setListener();
    }
    
    private void initViews() {
        mPasswordEditText = (EditText)findViewById(R.id.password_old_edittext);
        super.getLeftButton().setBackgroundResource(R.drawable.navigationbar_back_button_selector);
        super.getLeftButton().setText(R.string.live_back);
        super.getRightButton().setBackgroundResource(R.drawable.navigationbar_save_button_selector);
        super.getRightButton().setText(R.string.kSave);
        super.setToolbarVisible(false);
        super.setUnderBarVisible(false);
        super.setTitle(R.string.local_configure_please_input_password);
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
                String passwordInput = mPasswordEditText.getText().toString();
                
                SharedPreferences preference = getSharedPreferences(SysConfigActivity.PREFERENCE_STRING, Activity.MODE_PRIVATE);
                // A missing key reads as an empty string, so when no password is stored, an empty
                // input counts as a match and the removal changes nothing.
                String password = preference.getString(SysConfigActivity.PREFERENCE_PASSWORD, "");
                
                if (!passwordInput.equals(password)) {
                    // On a wrong entry, nothing is written and the screen stays open so the user
                    // can try again.
                    CustomToast.makeText(PasswordCleanActivity.this, R.string.password_error_wrong_password, Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences.Editor editor = preference.edit();
                    editor.remove(SysConfigActivity.PREFERENCE_PASSWORD);
                    // commit writes synchronously before finish, so the key is already gone when
                    // the settings screen reloads in its onStart.
                    editor.commit();
                    finish();
                }
            }
        });
    }
}
