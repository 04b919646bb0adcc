/*
 * Lets the user set a password for the fixed user admin and then activates a device with it. The
 * password field's watcher keeps a cached password and a strength display current. The confirm
 * button rechecks the strength, compares the password with the confirmation box and, if both pass,
 * runs ActivateTask. The task uses the SADP path or the local-device path according to the
 * from_sadp_key intent extra. On its outcome the screen finishes with an activate_status extra, or
 * shows the error text and stays open.
 */
package com.ixnomex.iVMS.ui.control.devices;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.util.ErrorManager;
import com.ixnomex.iVMS.business.device.BusinessInitializer;
import com.ixnomex.iVMS.business.sadp.SadpActivateService;
import com.ixnomex.iVMS.devicemanager.DeviceManager;
import com.ixnomex.iVMS.ui.component.PasswordLevelView;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.ui.control.common.DialogHelper;
import com.ixnomex.iVMS.ui.control.devices.sadp.SADPDeviceInfoActivity;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;
import com.hik.mobileutility.MobileUtility;

/**
 * 设备激活界面，用于为设备创建密码并激活设备。
 */
public class ActivateDeviceActivity extends BaseActivity {

    /**
     * 用户名标签
     */
    private TextView usernameTextView = null;

    /**
     * 输入密码输入框
     */
    private EditText passwordEditText = null;

    /**
     * 是否触摸过密码输入框
     */
    private boolean passwordTouched = false;

    /**
     * 确认密码输入框
     */
    private EditText confirmPasswordEditText = null;

    /**
     * 密码强度布局
     */
    private View passwordLevelLayout = null;

    /**
     * 密码不规范提示
     */
    private TextView passwordInvalidTextView = null;

    /**
     * 密码强度的显示View
     */
    private PasswordLevelView passwordLevelView = null;

    /**
     * 密码强度文字
     */
    private TextView passwordLevelTextView = null;

    /**
     * 设备密码和确认密码不一致时的提示
     */
    private TextView comparePasswordTextView = null;

    /**
     * 确认按钮
     */
    private Button confirmButton = null;

    /**
     * 激活设备中对话框
     */
    private Dialog progressDialog = null;

    /**
     * 密码
     */
    private String password = null;

    /**
     * 本地设备列表的激活 设备(false)/SADP设备 (true)
     */
    private boolean fromSadp = false;

    /**
     * 设置头部
     */
    private void initTitle() {
        rightButton.setVisibility(View.INVISIBLE);
        centerTitle.setText(R.string.kCreatePassword);
    }

    /**
     * 显示密码强度
     * 
     * @param level 密码强度，小于等于0表示密码不规范
     */
    private void showPasswordLevel(int level) {
        // Levels at or below 0 mean the password does not conform; the invalid hint appears only
        // once passwordTouched is set, so a fresh screen shows neither the hint nor the bar.
        if (level <= 0) { // 密码不规范
            if (passwordTouched) {
                passwordInvalidTextView.setVisibility(View.VISIBLE);
                passwordLevelLayout.setVisibility(View.GONE);
            } else {
                passwordInvalidTextView.setVisibility(View.GONE);
                passwordLevelLayout.setVisibility(View.GONE);
            }
        } else {
            passwordInvalidTextView.setVisibility(View.GONE);
            passwordLevelLayout.setVisibility(View.VISIBLE);

            // Levels 1 to 3 set the bar and a colour-coded label; a level above 3 leaves the
            // layout visible with whatever bar and text it last had.
            switch (level) {
            case 1: // 弱
                passwordLevelView.setPasswordLevel(1);
                passwordLevelTextView.setText(R.string.kWeak);
                passwordLevelTextView.setTextColor(0xFFFD0500);
                break;
            case 2: // 中
                passwordLevelView.setPasswordLevel(2);
                passwordLevelTextView.setText(R.string.kNormal);
                passwordLevelTextView.setTextColor(0xFFFE9D03);
                break;
            case 3: // 强
                passwordLevelView.setPasswordLevel(3);
                passwordLevelTextView.setText(R.string.kStrong);
                passwordLevelTextView.setTextColor(0xFF5CDF02);
                break;
            }
        }
    }

    /**
     * 隐藏键盘
     * 
     * @param v 触发隐藏键盘的控件
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void bindViews() {
        usernameTextView = (TextView) findViewById(R.id.username_value);
        // The user name is fixed; the same literal is passed to checkPasswordLevel and stored on
        // the local device after activation.
        usernameTextView.setText("admin");
        passwordEditText = (EditText) findViewById(R.id.password_edittext);
        confirmPasswordEditText = (EditText) findViewById(R.id.confirm_password_edittext);
        passwordInvalidTextView = (TextView) findViewById(R.id.password_invalid_textview);
        passwordLevelLayout = (LinearLayout) findViewById(R.id.password_level_layout);
        passwordLevelView = (PasswordLevelView) findViewById(R.id.password_level_view);
        passwordLevelTextView = (TextView) findViewById(R.id.password_level_textview);
        comparePasswordTextView = (TextView) findViewById(R.id.compare_password_textview);
        confirmButton = (Button) findViewById(R.id.confirm_button);
    }

    private void bindListeners() {
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                // Back reports RESULT_CANCELED with no extras.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the flag first lets a non-conforming password show the invalid hint even
                // if the field was never left.
                passwordTouched = true;
                // 先判断密码强度，再判断两次输入的密码是否一致
                int levelOfThePassword = MobileUtility.getInstance().checkPasswordLevel(password, "admin");
                if (levelOfThePassword <= 0) { // 密码不规范
                    showPasswordLevel(levelOfThePassword);
                } else {
                    // Exact comparison without trimming, so a trailing space in one box is a
                    // mismatch; the mismatch hint stays until a later click finds a match.
                    if (!password.equals(confirmPasswordEditText.getText().toString())) {
                        comparePasswordTextView.setVisibility(View.VISIBLE);
                    } else {
                        // 激活设备
                        hideKeyboard(v);
                        comparePasswordTextView.setVisibility(View.INVISIBLE);
                        // Runs on the shared thread pool instead of AsyncTask's default serial
                        // executor.
                        new ActivateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit refreshes the cached password and the strength display, so the display
                // follows typing.
                password = s.toString();
                int levelOfThePassword = MobileUtility.getInstance().checkPasswordLevel(password, "admin");
                showPasswordLevel(levelOfThePassword);
            }
        });

        passwordEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus marks the field as touched, after which a non-conforming password
                // shows the invalid hint; any focus change rechecks the level.
                if (!hasFocus) {
                    if (!passwordTouched) {
                        passwordTouched = true;
                    }
                }
                int levelOfThePassword = MobileUtility.getInstance().checkPasswordLevel(password, "admin");
                showPasswordLevel(levelOfThePassword);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.localdevice_activate_device_activity);

        Intent intent = getIntent();
        if (intent != null) {
            // from_sadp_key defaults to false, which selects the local-device path.
            fromSadp = intent.getBooleanExtra("from_sadp_key", false);
        }

        initTitle();
        bindViews();
        bindListeners();
    }

    private class ActivateTask extends AsyncTask<Object, Integer, Boolean> {

        /**
         * Stays -1 on success; on failure it holds ErrorManager's last error code, read right
         * after the failing call on the background thread.
         */
        int errorCode = -1;

        @Override
        protected Boolean doInBackground(Object... params) {

            // The device comes either from SADPDeviceInfoActivity or from LocalDeviceInfoActivity;
            // the two activate calls take the password and the device in opposite order.
            if (fromSadp) {
                if (!SadpActivateService.getInstance().activateDevice(password, SADPDeviceInfoActivity.getSadpDevice())) {
                    errorCode = ErrorManager.getInstance().getLastErrorCode();
                    return false;
                }
            } else {
                if (!BusinessInitializer.getInstance().activateDevice(LocalDeviceInfoActivity.getLocalDevice(), password)) {
                    errorCode = ErrorManager.getInstance().getLastErrorCode();
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            // Kept in the activity field so onPostExecute can cancel it.
            progressDialog = DialogHelper.showProgressDialog(ActivateDeviceActivity.this, false, false);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Cancelled before either branch, so the dialog closes on success and on failure
            // alike.
            progressDialog.cancel();
            if (result) {
                // Only a local device records the new credentials, admin and the password, and is
                // saved through DeviceManager; a SADP device is not updated here.
                if (!fromSadp) {
                    LocalDeviceInfoActivity.getLocalDevice().setUserName("admin");
                    LocalDeviceInfoActivity.getLocalDevice().setPassword(password);
                    DeviceManager.getInstance().updateDevice(LocalDeviceInfoActivity.getLocalDevice(), false);
                }
                Intent intent = new Intent();
                // activate_status 0 marks success in the result returned to the caller.
                intent.putExtra("activate_status", 0);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // Error code 252 shows no toast; the screen finishes with RESULT_OK and
                // activate_status 1.
                if (252 == errorCode) {
                    Intent intent = new Intent();
                    intent.putExtra("activate_status", 1);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Any other failure keeps the screen open with a short toast of the error
                    // description, so the user can try again.
                    CustomToast.showToast(ActivateDeviceActivity.this, ErrorManager.getInstance().getErrorDescription(errorCode), Toast.LENGTH_SHORT);
                }
            }
        }
    }
}
