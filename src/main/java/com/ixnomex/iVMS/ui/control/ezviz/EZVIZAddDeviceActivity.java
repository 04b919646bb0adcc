/*
 * Looks up an EZVIZ device by its serial number and adds it to the account using the device's
 * verification code. A serial, either typed in or passed in the "EZVIZ" intent extra, must be nine
 * digits; it is first matched against the local device list, and otherwise searched for online on
 * a worker thread, whose result fills the result row and sets deviceFound. The add button opens
 * the verification-code dialog only while deviceFound is true, and confirming that dialog with a
 * non-empty code starts addDevice on another worker thread. Each worker posts its outcome back
 * through uiHandler, and a failed add reopens the code dialog by way of the shared error dialog.
 */
package com.ixnomex.iVMS.ui.control.ezviz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.util.ErrorManager;
import com.ixnomex.iVMS.business.ezviz.EzvizSessionManager;
import com.ixnomex.iVMS.data.ezviz.DeviceStore;
import com.ixnomex.iVMS.entity.Device;
import com.ixnomex.iVMS.ui.component.ClearEditText;
import com.ixnomex.iVMS.ui.component.ConfirmDialog;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.ui.control.common.DialogHelper;
import com.ixnomex.iVMS.ui.control.common.InputRules;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;
import com.hikvision.shipin7sdk.bean.resp.SearchDevice;

public class EZVIZAddDeviceActivity extends BaseActivity implements View.OnClickListener {
    private Button addButton;
    private ImageView deviceIconView;
    private TextView deviceNameView;
    /**
     * Built once and reused; later calls change only its message.
     */
    private ConfirmDialog errorDialog;
    private InputMethodManager inputMethodManager;
    private Button queryButton;
    private LinearLayout queryResultLayout;
    private ClearEditText serialInput;
    /**
     * The serial used by both the search and the add call; searchBySerial overwrites it with the
     * current text of the field.
     */
    private String serialNumber;
    /**
     * Written by the search worker thread; it is null when the online search failed.
     */
    private SearchDevice searchDevice;
    private EditText verifyCodeInput;
    private ConfirmDialog verifyCodeDialog;
    private String verifyCode;
    private Handler uiHandler = new Handler();
    /**
     * True only after an online search finds a device that has not been added; it stays false when
     * the serial matches a local device, so the add button shows a toast instead.
     */
    boolean deviceFound = false;

    /**
     * Returns the dialog without showing it, so callers must call show(); the first call fixes the
     * title and buttons, and later calls only swap the message.
     */
    private Dialog showErrorDialog(String str) {
        if (this.errorDialog == null) {
            this.errorDialog = new ConfirmDialog.PromptDialog(this).setTitle(R.string.kPrompt).setMessage(str).setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // verifyCodeDialog already exists at this point, because showErrorDialog is
                    // called only from that dialog's confirm button and from addDevice, which is
                    // reached only through that button.
                    EZVIZAddDeviceActivity.this.verifyCodeInput.setText("");
                    EZVIZAddDeviceActivity.this.verifyCodeDialog.show();
                }
            }).create();
        } else {
            this.errorDialog.setMessage(str);
        }
        return this.errorDialog;
    }

    private void initViews() {
        this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        this.leftButton.setBackgroundResource(R.drawable.back_selector);
        this.rightButton.setVisibility(View.GONE);
        this.centerTitle.setText(R.string.kAddDevice);
        this.serialInput = (ClearEditText) findViewById(R.id.ce_ezviz_device_serial);
        this.queryResultLayout = (LinearLayout) findViewById(R.id.device_query_result_layout);
        this.deviceNameView = (TextView) findViewById(R.id.ez_device_name);
        this.deviceIconView = (ImageView) findViewById(R.id.ez_device_icon);
        this.addButton = (Button) findViewById(R.id.add_ez_device);
        this.queryButton = (Button) findViewById(R.id.ezviz_device_query_btn);
    }

    private void bindListeners() {
        this.leftButton.setOnClickListener(this);
        this.queryButton.setOnClickListener(this);
        this.addButton.setOnClickListener(this);
        this.serialInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Enables the query button only while the trimmed serial is non-empty.
                EZVIZAddDeviceActivity.this.queryButton.setEnabled(EZVIZAddDeviceActivity.this.isSerialNonEmpty());
                String obj = EZVIZAddDeviceActivity.this.serialInput.getText().toString();
                String filterInput = InputRules.filterInput(obj);
                // Calling setText fires this watcher again with the filtered text, which then
                // matches and ends the loop; the cursor is moved to the end after every change.
                if (!obj.equals(filterInput)) {
                    EZVIZAddDeviceActivity.this.serialInput.setText(filterInput);
                }
                EZVIZAddDeviceActivity.this.serialInput.setSelection(EZVIZAddDeviceActivity.this.serialInput.length());
            }
        });
    }

    /**
     * A serial passed in the extra is put in the field and searched for at once; the last line
     * sets the query button for the case with no extra, when the watcher never fires.
     */
    private void prefillSerial() {
        this.serialNumber = getIntent().getStringExtra("EZVIZ");
        if (this.serialNumber != null && this.serialNumber.length() > 0) {
            this.serialInput.setText(this.serialNumber);
            // searchBySerial reads the field again, and by now the field holds the filtered text,
            // so the text that is searched can differ from the extra as passed in.
            searchBySerial();
        }
        this.queryButton.setEnabled(isSerialNonEmpty());
    }

    private boolean isSerialNonEmpty() {
        return !TextUtils.isEmpty(this.serialInput.getText().toString().trim());
    }

    private void searchBySerial() {
        this.serialNumber = this.serialInput.getText().toString();
        // Only exactly nine digits pass: "123456789" goes on, while "12345678" or "12345678A" fall
        // through to the invalid-serial toast at the end.
        if (this.serialNumber != null && this.serialNumber.length() == 9 && TextUtils.isDigitsOnly(this.serialNumber)) {
            // A device already in the local list is only shown, not offered for adding
            for (Device device : DeviceStore.getInstance().getDevices()) {
                if (this.serialNumber.equals(device.getSerialNumber())) {
                    this.queryResultLayout.setVisibility(View.VISIBLE);
                    // A device with one channel gets the channel icon; any other count gets the
                    // multi-channel device icon.
                    if (device.getChannelCount() == 1) {
                        this.deviceIconView.setImageResource(R.mipmap.list_network_equipment_channel);
                    } else {
                        this.deviceIconView.setImageResource(R.mipmap.list_network_equipment);
                    }
                    this.deviceNameView.setText(device.getName());
                    this.deviceFound = false;
                    return;
                }
            }
            // The online search runs on a worker thread; on failure the error code is read on that
            // thread straight away, so the posted runnable shows the code from this call.
            final AlertDialog loadingDialog = DialogHelper.showLoadingDialog(this, false, false);
            new Thread(new Runnable() {
                private int errorCode = 0;

                @Override
                public void run() {
                    EZVIZAddDeviceActivity.this.searchDevice = EzvizSessionManager.getInstance().searchDevice(EZVIZAddDeviceActivity.this.serialNumber);
                    if (EZVIZAddDeviceActivity.this.searchDevice == null) {
                        this.errorCode = ErrorManager.getInstance().getLastErrorCode();
                    }
                    EZVIZAddDeviceActivity.this.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            if (EZVIZAddDeviceActivity.this.searchDevice == null) {
                                EZVIZAddDeviceActivity.this.queryResultLayout.setVisibility(View.GONE);
                                DialogHelper.showErrorCodeDialog(EZVIZAddDeviceActivity.this, errorCode);
                                return;
                            }
                            String displayName = EZVIZAddDeviceActivity.this.searchDevice.getDisplayName();
                            // An empty display name ends the search here, without showing the row
                            // or changing deviceFound.
                            if (TextUtils.isEmpty(displayName)) {
                                return;
                            }
                            EZVIZAddDeviceActivity.this.queryResultLayout.setVisibility(View.VISIBLE);
                            // Checked against the full serial returned by the search; a device
                            // that is already added hides the row again and shows a toast, and
                            // deviceFound is left unchanged.
                            if (DeviceStore.getInstance().isDeviceAdded(EZVIZAddDeviceActivity.this.searchDevice.getFullSerial())) {
                                EZVIZAddDeviceActivity.this.queryResultLayout.setVisibility(View.GONE);
                                CustomToast.showToast(EZVIZAddDeviceActivity.this, R.string.kCannotAddDevice, Toast.LENGTH_LONG);
                                return;
                            }
                            if (EZVIZAddDeviceActivity.this.searchDevice.getAvailableChannelCount() == 1) {
                                EZVIZAddDeviceActivity.this.deviceIconView.setImageResource(R.mipmap.list_network_equipment_channel);
                            } else {
                                EZVIZAddDeviceActivity.this.deviceIconView.setImageResource(R.mipmap.list_network_equipment);
                            }
                            EZVIZAddDeviceActivity.this.deviceNameView.setText(displayName);
                            // This is the only place that allows adding.
                            EZVIZAddDeviceActivity.this.deviceFound = true;
                        }
                    });
                }
            }).start();
            return;
        }
        CustomToast.makeToast(this, getString(R.string.kSerialNoInvalid), Toast.LENGTH_LONG).show();
    }

    /**
     * Clears any code left from an earlier attempt. The dialog is built on first use, so its title
     * is the display name from the search that ran when it was first opened.
     */
    private void showVerifyCodeDialog() {
        if (this.verifyCodeInput != null) {
            this.verifyCodeInput.setText("");
        }
        String displayName = this.searchDevice.getDisplayName();
        if (this.verifyCodeDialog == null) {
            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.ezviz_device_verifycode_dialog, null);
            this.verifyCodeInput = (EditText) layout.findViewById(R.id.sp7_device_verifycode_et);
            this.verifyCodeDialog = new ConfirmDialog.PromptDialog(this).setTitle(displayName).setContentView(layout).setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The code is trimmed; an empty code shows the error dialog, whose confirm
                    // button reopens this dialog, in place of calling addDevice.
                    EZVIZAddDeviceActivity.this.verifyCode = EZVIZAddDeviceActivity.this.verifyCodeInput.getText().toString().trim();
                    if (TextUtils.isEmpty(EZVIZAddDeviceActivity.this.verifyCode)) {
                        EZVIZAddDeviceActivity.this.showErrorDialog(EZVIZAddDeviceActivity.this.getString(R.string.kVerifyCodeError)).show();
                    } else {
                        EZVIZAddDeviceActivity.this.addDevice();
                    }
                }
            }).setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).create();
        }
        this.verifyCodeDialog.show();
    }

    /**
     * Sends serialNumber and verifyCode, so both must be set before this runs. On success it shows
     * a toast, toggles the soft keyboard and closes the screen; on failure it looks up the message
     * for the last error code and shows it in the error dialog.
     */
    private void addDevice() {
        final AlertDialog loadingDialog = DialogHelper.showLoadingDialog(this, false, false);
        new Thread(new Runnable() {
            int errorCode = 0;

            @Override
            public void run() {
                if (EzvizSessionManager.getInstance().addDevice(EZVIZAddDeviceActivity.this.serialNumber, EZVIZAddDeviceActivity.this.verifyCode)) {
                    EZVIZAddDeviceActivity.this.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            CustomToast.makeToast(EZVIZAddDeviceActivity.this, R.string.kAddSucceed, Toast.LENGTH_SHORT).show();
                            EZVIZAddDeviceActivity.this.inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            EZVIZAddDeviceActivity.this.finish();
                        }
                    });
                    return;
                }
                // Read on the worker right after the failed call, so that a later error cannot
                // replace it before the message is shown.
                this.errorCode = ErrorManager.getInstance().getLastErrorCode();
                EZVIZAddDeviceActivity.this.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        String errorMessage = ErrorManager.getInstance().getErrorMessage(errorCode);
                        EZVIZAddDeviceActivity.this.showErrorDialog(errorMessage).show();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ezviz_device_query_btn:
                searchBySerial();
                return;
            case R.id.add_ez_device:
                // Without a successful search, including when no search has run yet, the add
                // button shows the already-added toast.
                if (this.deviceFound) {
                    showVerifyCodeDialog();
                    return;
                } else {
                    CustomToast.makeToast(this, getString(R.string.kDeviceHasAdded), Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.base_left_button:
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ezviz_add_device_activity);
        initViews();
        bindListeners();
        // prefillSerial runs last because it may search at once, which needs the views and the
        // filtering watcher already in place.
        prefillSerial();
    }
}
