/*
 * Settings hub that routes to the password, help and about screens and shows which password
 * actions are available. Each onStart, and each update-check callback, reloads mIsSetPassword from
 * whether a non-empty password is stored in the system_config preferences, then refreshes the
 * views. This way, changes made by the child screens appear on return. The first row acts as a
 * toggle: it opens PasswordSetActivity when no password exists and PasswordCleanActivity when one
 * does. The modify row is enabled only while a password is set. The PREFERENCE_ constants are the
 * shared names the password screens use to read and write the same file.
 */
package com.ixnomex.iVMS.sysconfig;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.component.BaseActivity;

public class SysConfigActivity extends BaseActivity implements CheckUpdates.ICheckUpdateCallback {

    private static final String TAG = "SysConfigActivity";
    
    /**
     * Name of the preference file; the other constants are keys inside it. Of these keys, this
     * class reads only PREFERENCE_PASSWORD.
     */
    public static final String PREFERENCE_STRING                      = "system_config";
    public static final String PREFERENCE_GUIDE_MENU_FIRST           = "guide_menu";
    public static final String PREFERENCE_GUIDE_START_LIVE_FIRST     = "start_live";
    public static final String PREFERENCE_GUIDE_REALPLAY_FIRST       = "real_play";
    public static final String PREFERENCE_GUIDE_CHECK_CHANNEL_FIRST  = "check_channel";
    public static final String PREFERENCE_UPDATE_VERSION             = "update_version";
    public static final String PREFERENCE_UPDATE_RECENT_CHANGES      = "update_recent_changes";
    public static final String PREFERENCE_UPDATE_CANCEL              = "update_set_cancel";
    public static final String PREFERENCE_UPDATE_VERSION_CODE        = "update_version_code";
    public static final String PREFERENCE_CURRENT_VERSION_CODE       = "current_version_code";
    public static final String PREFERENCE_PASSWORD                   = "password";

    private LinearLayout mPasswordSetLayout = null;
    private LinearLayout mPasswordModifyLayout = null;
    private LinearLayout mHelpLayout = null;
    private LinearLayout mAboutLayout;
    private TextView mPasswordSetTextView = null;
    private TextView mPasswordModifyTextView = null;
    
    /**
     * Cached from preferences by loadSysConfiguration and false until the first onStart. It drives
     * both the first row's label and which activity that row opens.
     */
    private boolean mIsSetPassword = false;
    
    public interface QueryVerionInfoCallback {
        void OnQueryVerionInfoCallback(boolean bSucc, int iErrMsgId);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sysconfig_activity);
        initViews();
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loads before refreshing, because UpdateViewsStatus only reads the cached flag. Running
        // in onStart rather than onCreate picks up changes made while a password screen was open.
        loadSysConfiguration();
        UpdateViewsStatus();
    }

    /**
     * Relabels the first row as clear or set and enables or disables the modify row. Example:
     * after PasswordCleanActivity removes the key, the next onStart yields false, so the label
     * becomes set-password and the modify row is disabled.
     */
    private void UpdateViewsStatus() {
        if( mIsSetPassword )
        {
            mPasswordSetTextView.setText( R.string.sysconfig_clean_password );
            mPasswordModifyLayout.setEnabled(true);
            mPasswordModifyTextView.setEnabled(true);
        }
        else
        {
            mPasswordSetTextView.setText( R.string.sysconfig_set_password );
            mPasswordModifyLayout.setEnabled(false);
            mPasswordModifyTextView.setEnabled(false);
        }
    }
    
    private void initViews() {
        super.setTitle(R.string.configure);
        mPasswordSetLayout    = (LinearLayout)findViewById(R.id.sysconfig_password_set_layout);
        mPasswordModifyLayout = (LinearLayout)findViewById(R.id.sysconfig_password_cancel_layout);
        mHelpLayout           = (LinearLayout)findViewById(R.id.sysconfig_help_layout);
        mAboutLayout          = (LinearLayout)findViewById(R.id.sysconfig_about_layout);
        mPasswordSetTextView    = (TextView)findViewById(R.id.sysconfig_password_set_textview);
        mPasswordModifyTextView = (TextView)findViewById(R.id.sysconfig_password_modify_textview);
            
        super.setToolbarVisible(false);
        super.setUnderBarVisible(false);
        super.setRightButtonVisibility(View.INVISIBLE);
    }
    
    private void setListener() {
        mPasswordSetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches on the flag cached at the last onStart, so the screen opened matches
                // the label UpdateViewsStatus last displayed.
                if( !mIsSetPassword )
                {
                	    Intent intent = new Intent();
                	    intent.setClass(SysConfigActivity.this, PasswordSetActivity.class);
                	    startActivity(intent);
                }
                else
                {
                	    Intent intent = new Intent();
                	    intent.setClass(SysConfigActivity.this, PasswordCleanActivity.class);
                	    startActivity(intent);
                }
            }
        });
        // A disabled view does not deliver clicks, so this opens the modify screen only while a
        // password is set.
        mPasswordModifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
            	    intent.setClass(SysConfigActivity.this, PasswordModifyActivity.class);
            	    startActivity(intent);
            }
        });
        mHelpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
            	    intent.setClass(SysConfigActivity.this, HelpActivity.class);
            	    startActivity(intent);
            }
        });
        mAboutLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(SysConfigActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
    }
    
    /**
     * The arguments are ignored; the callback only re-reads the password state and refreshes the
     * rows.
     */
    @Override
    public void onCheckUpdateCallback(int iResult, boolean bNewVersionFind,
            int iNewVerCode) {
        loadSysConfiguration();
        UpdateViewsStatus();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Derives mIsSetPassword: a missing key and an empty string both count as no password, so only
     * a non-empty stored value sets it true.
     */
    private void loadSysConfiguration() {
        SharedPreferences preference = getSharedPreferences(PREFERENCE_STRING, Activity.MODE_PRIVATE);
        if (preference != null) {
            String password = preference.getString(PREFERENCE_PASSWORD, "");
            
            if (password.length() == 0) {
                mIsSetPassword = false;
            } else {
                mIsSetPassword = true;
            }
        } else {
            mIsSetPassword = false;
        }
    }

}
