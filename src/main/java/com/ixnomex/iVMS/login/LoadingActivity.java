/*
 * Splash screen that optionally asks for an app password and then loads app data before moving on.
 * onCreate reads "password" from the "system_config" preferences. If one is set, a password dialog
 * must be answered before LoadingTask runs; otherwise the task starts at once. The task
 * initializes app info, the database and the network SDK, and preloads the device, favorite and
 * selected-channel lists. It pads the work to at least LOAD_MIN_TIME, then opens GuideActivity
 * when the stored version code is older than the current one, or RealPlayActivity otherwise. The
 * two dialogs form a retry loop: a wrong entry shows the error dialog, whose OK button reopens the
 * password dialog.
 */
package com.ixnomex.iVMS.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.component.BaseActivity;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.guide.GuideActivity;
import com.ixnomex.iVMS.playback.TimeBarShowInfo;
import com.ixnomex.iVMS.realplay.RealPlayActivity;
import com.ixnomex.iVMS.sysconfig.CheckUpdates;

public class LoadingActivity extends Activity {
    
    /**
     * Minimum time in milliseconds that the splash stays visible, even when loading finishes
     * sooner.
     */
    private static final long LOAD_MIN_TIME = 1800;
    public String TAG = "LoadingActivity";
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes values written in the
     * background step visible to onPostExecute on the UI thread.
     */
    private boolean mIsFirstRunningApp = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // The no-title request has to come before setContentView for it to take effect.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        // Both dialogs are built before the preference check, because the password dialog may be
        // shown right away and its handlers use the error dialog.
        createCheckPasswordDialog();
        createErrorDialog();
        
        boolean isSetPassword = false;
        SharedPreferences preference = this.getSharedPreferences("system_config", MODE_PRIVATE);
        if (null != preference) {
            // A missing key reads as an empty string, which counts as "no password set".
            mPassword = preference.getString("password", "");
            isSetPassword = mPassword.length() == 0 ? false : true;
        }
        
        if (isSetPassword) {
            mPasswordDialog.show();
        } else {
            // The task ignores its parameters, so the nulls carry nothing.
            new LoadingTask().execute(null, null, null);
        }
    }
    
    private void startMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, RealPlayActivity.class);
        // Finishing right after the start removes the splash from the back stack, so Back from the
        // main screen does not return to it.
        startActivityForResult(intent, 0);
        this.finish();
    }
    
    private void startGuideActivity() {
        Intent intent = new Intent();
        intent.setClass(this, GuideActivity.class);
        startActivity(intent);
        this.finish();
    }
    
    /**
     * Password stored in preferences; the entry in the dialog must match it exactly after
     * trimming.
     */
    private String mPassword;
    private EditText mPasswordEditText;
    private AlertDialog mPasswordDialog;
    private AlertDialog mErrorDialog;
    
    /**
     * Builds the password prompt. OK either starts loading or shows the error dialog; Cancel
     * closes the activity without loading anything.
     */
    private void createCheckPasswordDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
        mPasswordEditText = (EditText)textEntryView.findViewById(R.id.password_edit);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setTitle(R.string.local_configure_please_input_password);
        builder.setView(textEntryView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the entry is trimmed, so " 1234 " matches a stored "1234", but a stored
                // value with surrounding spaces can never match.
                String tempPassword = mPasswordEditText.getText().toString().trim();
                if ((null != tempPassword) && !tempPassword.equals("") && tempPassword.equals(mPassword)) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    // Toggles the soft keyboard that was opened for the password field before
                    // loading starts.
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                    new LoadingTask().execute(null, null, null);
                } else {
                    // The field is cleared on every failure. The message then tells an empty entry
                    // ("password is empty") apart from a wrong one.
                    mPasswordEditText.setText("");
                    String message;
                    if ((null != tempPassword) && !tempPassword.equals("")) {
                        message = GlobalApplication.getInstance().getResources()
                            .getString(R.string.password_error_wrong_password);
                    } else {
                        message = GlobalApplication.getInstance().getResources()
                            .getString(R.string.device_password_null);
                    }
                    mErrorDialog.setMessage(message);
                    mErrorDialog.show();
                }
            }
        });
        
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling skips LoadingTask completely, so none of the app data is loaded.
                LoadingActivity.this.finish();
            }
        });
        mPasswordDialog = builder.create();
    }
    
    /**
     * The message set here is only a default; the password dialog's OK handler replaces it before
     * each show.
     */
    private void createErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.password_error_wrong_password);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
                // Reopens the prompt so that the user can try again, which completes the retry
                // loop.
                mPasswordDialog.show();
            }
        });
        mErrorDialog = builder.create();
    }
    
    /**
     * Does the startup loading off the UI thread, then picks the next screen on the UI thread.
     */
    private class LoadingTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            long startRunTime = System.currentTimeMillis();
            
            // App info and the database are set up first, because the version check below reads
            // from the database engine and the later loads use the managers.
            BaseActivity.initAppInfo(LoadingActivity.this, false);
            GlobalAppManager.getInstance().initDB(LoadingActivity.this);
            
            SharedPreferences preference = LoadingActivity.this.getSharedPreferences("system_config",
                MODE_PRIVATE);
            
            // A missing key reads as 0, so a fresh install counts as a first run whenever the
            // current version code is positive; for example, stored 3 and current 4 triggers the
            // block, while 4 and 4 does not.
            int oldVersionCode = preference.getInt("current_version_code", 0);
            int curVersionCode = CheckUpdates.getCurVersionCode(LoadingActivity.this);
            if (oldVersionCode < curVersionCode) {
                mIsFirstRunningApp = true;
                // Records the new version so the guide is shown only once per version, and sets
                // the flags under these keys to true.
                SharedPreferences.Editor editor = preference.edit();
                editor.putInt("current_version_code", curVersionCode);
                editor.putBoolean("real_play", true);
                editor.putBoolean("guide_menu", true);
                editor.putBoolean("check_channel", true);
                editor.putBoolean("start_live", true);
                editor.commit();
                
                // Only on a version change does the device list get reloaded from the database
                // into the global device list.
                GlobalAppManager.getInstance().getDbEngine()
                    .getDeviceList(GlobalAppManager.getInstance().getDeviceList());
            }
            // The network SDK is configured on every start, whether or not this is a first run.
            GlobalAppManager.getInstance().configNetSDK(LoadingActivity.this);
            
            // Preloads the device, favorite and selected-channel data so that the next screen has
            // it ready.
            GlobalAppManager.getInstance().getDeviceManager().getDeviceList();
            GlobalAppManager.getInstance().getFavoriteManager().getAllFavorites();
            GlobalAppManager.getInstance().getSelectedChannelManager().getAllSelected();
            
            // Pads the load to the minimum time; for example, 500 ms of work leads to a 1300 ms
            // sleep, while 2000 ms of work leads to no sleep.
            long spaceTime = System.currentTimeMillis() - startRunTime;
            if (spaceTime < LOAD_MIN_TIME) {
                try {
                    Thread.sleep(LOAD_MIN_TIME - spaceTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            
            TimeBarShowInfo.setDefaultSearchCalendar();
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Object result) {
            // The first-run flag chooses the guide over the main screen; both paths finish this
            // activity.
            if (mIsFirstRunningApp) {
                startGuideActivity();
            } else {
                startMainActivity();
            }
        }
        
    }
    
}
