/*
 * Builds the shared form that shows one device's settings (name, register type, IP/domain or DDNS
 * address, marker, port, user name, password and channel count) for adding, viewing or editing it.
 * onCreate restores saved state, reads the action type from the launching intent, looks up every
 * view, fills the fields from either generated defaults or the device held in the edit state, and
 * finally lets the subclass attach its listeners. The action type decides both the right toolbar
 * button and which fill path runs. The register mode of the edit device decides which address rows
 * are visible and how the marker row is labelled. Field data is saved again in onPause.
 */
package com.ixnomex.iVMS.devicemanager;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.util.FinalInfo;
import com.ixnomex.iVMS.util.Utility;

/**
 * DeviceInfoActivity: This class is responsible for such as add devices and edit
 * the device
 */
public abstract class DeviceInfoActivity extends DeviceBaseActivity {

    /**
     * Progress overlay, kept protected so subclasses can show it while they work; this class only
     * looks it up.
     */
    protected RelativeLayout mProgressFrame;
    protected EditText mDeviceNameEditText;
    protected ImageView mDeviceNameLine;

    protected LinearLayout mRegTypeLayout;
    protected TextView     mRegTypeEditText;
    protected ImageView    mRegTypeLine;
    protected ImageView    mRegTypeArrow;

    protected TableRow      mIpDomainAddressRow;
    protected TextView      mIpDomainAddressTextView;
    protected EditText      mIpDomainAddressEditText;
    protected ImageView     mIpDomainAddressLine;

    protected TableRow  mDDNSAddressRow;
    protected TextView  mDDNSAddressTextView;
    protected EditText  mDDNSAddressEditText;
    protected ImageView mDDNSAddressLine;

    protected TableRow  mDDNSMarkerRow;
    protected TextView  mDDNSMarkerTextView;
    protected EditText  mDDNSMarkerEditText;
    protected ImageView mDDNSMarkerLine;

    protected TableRow  mIpDomainPortRow;
    protected TextView  mIpDomainTextView;
    protected EditText  mIpDomainPortEditText;
    protected ImageView mIpDomainPortLine;

    protected EditText  mUserNameEditText;
    protected ImageView mUserNameLine;

    protected EditText  mPasswordEditText;
    protected ImageView mPasswordLine;

    protected EditText  mChannelCountEditText;

    protected EditText  mLoginErrorEditText;
    protected ImageView mChannelNumLine;

    protected Button    mStartLiveButton;

    /**
     * Action type used when the launching intent is null; otherwise replaced in onCreate before
     * any view is set up.
     */
    protected int       mActionType = 1;

    protected Button         mLeftButton;
    protected Button         mRightButton;

    protected DeviceManager mDeviceManager;

    /**
     * Static, so it is shared across screens: when DeviceListActivity starts or comes back to the
     * front and finds it true, it finishes with RESULT_OK and resets it to false.
     */
    public static boolean mIsStartLive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setToolbarVisible(false);

        setContentView(R.layout.deviceedit_activity);

        // restore saved data
        getSavedData();

        // The action type must be stored before findViews and initComponentsContent run, because
        // both switch on it; if the extra is missing, DEVICE_ACTION_EDIT is used.
        Intent intent = getIntent();
        if (intent != null) {
            setActionType(intent.getIntExtra("device_action_key",
                            FinalInfo.DEVICE_ACTION_EDIT));
        }

        mDeviceManager = GlobalAppManager.getInstance().getDeviceManager();

        // Views must be looked up before they are filled or given listeners, or the later calls
        // would dereference null fields.
        findViews();

        initComponentsContent(getActionType());

        // set Listener
        setListener();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // save the data (device name, login name, login pwd ...)
        savedData();
    }
    
    //Initialize the controls
    private void findViews() {
        mLeftButton = (Button) findViewById(R.id.base_left_button);
        mRightButton = (Button) findViewById(R.id.base_right_button);
        mLeftButton.setBackgroundResource(R.drawable.navigationbar_back_button_selector);
        mLeftButton.setText(R.string.live_back);
        // Edit mode gets a Save button; view and save modes get an Edit button; any other action
        // type leaves the right button as the layout defines it.
        switch (getActionType()) {
            case FinalInfo.DEVICE_ACTION_EDIT:
                mRightButton.setBackgroundResource(R.drawable.navigationbar_save_button_selector);
                mRightButton.setText(R.string.kSave);
                break;

            case FinalInfo.DEVICE_ACTION_VIEW:
            case FinalInfo.DEVICE_ACTION_SAVE:
                mRightButton.setBackgroundResource(R.drawable.navigationbar_edit_button_selector);
                mRightButton.setText(R.string.edit);
                break;

            default:
                break;
        }

        mDeviceNameEditText = (EditText) findViewById(R.id.deviceedit_devicename_editview);
        mDeviceNameLine = (ImageView) findViewById(R.id.deviceedit_devicename_line);
        mRegTypeLayout = (LinearLayout) findViewById(R.id.deviceedit_deviceregtype_layout);
        mRegTypeEditText = (TextView) findViewById(R.id.deviceedit_deviceregtype_textview);
        mRegTypeLine = (ImageView) findViewById(R.id.deviceedit_deviceregtype_line);
        mRegTypeArrow  = (ImageView) findViewById(R.id.deviceedit_deviceregtype_arrow);

        mIpDomainAddressRow = (TableRow) findViewById(R.id.deviceedit_ipdomain_address_row);
        mIpDomainAddressTextView = (TextView) findViewById(R.id.deviceedit_ipdomain_address_textview);
        mIpDomainAddressEditText = (EditText) findViewById(R.id.deviceedit_ipdomain_address_editview);
        mIpDomainAddressLine = (ImageView) findViewById(R.id.deviceedit_ipdomain_address_line);

        mDDNSAddressRow = (TableRow) findViewById(R.id.deviceedit_ddns_address_row);
        mDDNSAddressTextView = (TextView) findViewById(R.id.deviceedit_ddns_address_textview);
        mDDNSAddressEditText = (EditText) findViewById(R.id.deviceedit_ddns_address_editview);
        mDDNSAddressLine = (ImageView) findViewById(R.id.deviceedit_ddns_address_line);

        mDDNSMarkerRow = (TableRow) findViewById(R.id.deviceedit_ddns_marker_row);
        mDDNSMarkerTextView = (TextView) findViewById(R.id.deviceedit_ddns_marker_textview);
        mDDNSMarkerEditText = (EditText) findViewById(R.id.deviceedit_ddns_marker_editview);
        mDDNSMarkerLine = (ImageView) findViewById(R.id.deviceedit_ddns_marker_line);

        mIpDomainPortRow = (TableRow) findViewById(R.id.deviceedit_ipdomain_port_row);
        mIpDomainTextView = (TextView) findViewById(R.id.deviceedit_ipdomain_port_textview);
        mIpDomainPortEditText = (EditText) findViewById(R.id.deviceedit_ipdomain_port_editview);
        mIpDomainPortLine = (ImageView) findViewById(R.id.deviceedit_ipdomain_port_line);

        mUserNameEditText = (EditText) findViewById(R.id.deviceedit_username_editview);
        mUserNameLine = (ImageView) findViewById(R.id.deviceedit_username_line);
        mPasswordEditText = (EditText) findViewById(R.id.deviceedit_password_editview);
        mPasswordLine = (ImageView) findViewById(R.id.deviceedit_password_line);
        mChannelCountEditText = (EditText) findViewById(R.id.deviceedit_channel_count_editview);
        mLoginErrorEditText = (EditText)findViewById(R.id.deviceedit_channel_error_editview);
        mChannelNumLine = (ImageView) findViewById(R.id.deviceedit_channel_count_line);
        mProgressFrame = (RelativeLayout)findViewById(R.id.deviceedit_progress_frame);
        mStartLiveButton = (Button) findViewById(R.id.deviceedit_startlive_button);

    }

    //Initialize the controls
    private void initComponentsContent(int actionType) {
        // In edit mode the fill path depends on whether the edit state holds a new device; view
        // and save modes always show the stored device; an unknown action type fills nothing but
        // still moves the cursors.
        switch (actionType) {
            case FinalInfo.DEVICE_ACTION_EDIT:
                if (isNewDevice()) {
                    initAddDeviceComponents();
                } else {
                    initEditDeviceComponents();
                }
                break;

            case FinalInfo.DEVICE_ACTION_VIEW:
            case FinalInfo.DEVICE_ACTION_SAVE:
                initEditDeviceComponents();
                break;

            default:
                break;
        }

        initFocusPosition();
    }

    // Initialize the controls when new one device.
    private void initAddDeviceComponents() {
        // Fallback name, kept only if no candidate in the loop below is free.
        String deviceName = "Demo01";
        Resources res = GlobalApplication.getInstance().getResources();
        // With n devices there are n+1 candidate suffixes, pad(1) through pad(n+1), and the first
        // one whose full name no existing device uses is chosen. For example, with three devices
        // where the names ending in pad(1) and pad(2) are taken, the name ending in pad(3) is
        // used. The comparison is exact and case-sensitive.
        int deviceNameNum = GlobalAppManager.getInstance().getDeviceList()
                .size() + 1;
        for (int i = 0; i < deviceNameNum; i++) {
            String tempName = res.getString(R.string.demo) + " "
                    + Utility.pad(i + 1);
            boolean isExists = false;

            for (DeviceInfo deviceInfo : GlobalAppManager.getInstance()
                    .getDeviceList()) {
                if (tempName.equals(deviceInfo.getName())) {
                    isExists = true;
                    break;
                }
            }

            if (!isExists) {
                deviceName = tempName;
                break;
            }
        }

        // These locals only fill the text fields; row visibility is decided later by the edit
        // device's own register mode, which DeviceListActivity sets to REG_MODE_EASY_DDNS before
        // opening the add screen.
        int regType = FinalInfo.REG_MODE_EASY_DDNS;
        String address = "";
        String ddnsAddress = "www.dyndns-provider.example";
        String ddnsMarker = "";
        int port = FinalInfo.DEFAULT_PORT_IP_DOMAIN;
        String userName = res.getString(R.string.default_username);
        String userPassword = res.getString(R.string.default_password);
        int channelCount = 0;

        mDeviceNameEditText.setText(deviceName);
        mRegTypeEditText.setText(getRegisterString(regType));
        mIpDomainAddressEditText.setText(address);
        mDDNSAddressEditText.setText(ddnsAddress);
        mDDNSMarkerEditText.setText(ddnsMarker);
        mIpDomainPortEditText.setText(port + "");

        mUserNameEditText.setText(userName);
        mPasswordEditText.setText(userPassword);
        mChannelCountEditText.setText(channelCount + "");

        // The marker label and visible rows are set after the texts, and both read the mode from
        // the edit device, not from the field just filled.
        refreshTextCompoents();
        showComponents();
    }

    //Position focus of input.
    private void initFocusPosition() {
        // Places the cursor at the end of each field's text so typing appends to the value already
        // shown; the name field also gets the address and port, even when those rows are hidden.
        if(mDeviceNameEditText.getText() != null) {
            String text = mDeviceNameEditText.getText().toString();
            mDeviceNameEditText.setSelection(text.length());
        }

        if(mIpDomainAddressEditText.getText() != null) {
            String text = mIpDomainAddressEditText.getText().toString();
            mIpDomainAddressEditText.setSelection(text.length());
        }

        if(mDDNSAddressEditText.getText() != null) {
            String text = mDDNSAddressEditText.getText().toString();
            mDDNSAddressEditText.setSelection(text.length());
        }

        if(mDDNSMarkerEditText.getText() != null) {
            String text = mDDNSMarkerEditText.getText().toString();
            mDDNSMarkerEditText.setSelection(text.length());
        }

        if(mIpDomainPortEditText.getText() != null) {
            String text = mIpDomainPortEditText.getText().toString();
            mIpDomainPortEditText.setSelection(text.length());
        }

        if(mUserNameEditText.getText() != null) {
            String text = mUserNameEditText.getText().toString();
            mUserNameEditText.setSelection(text.length());
        }

        if(mPasswordEditText.getText() != null) {
            String text = mPasswordEditText.getText().toString();
            mPasswordEditText.setSelection(text.length());
        }
    }

    // Initialize the controls when Initialize device info.
    private void initEditDeviceComponents() {
        // Fills the form from the device held in the edit state, which DeviceListActivity sets to
        // a fresh DeviceInfo passed to cloneDevice of the selected entry, not to the listed object
        // itself.
        DeviceInfo deviceInfo = getEditDevice();

        String deviceName = deviceInfo.getName();
        int regType = deviceInfo.getRegMode();
        String address = deviceInfo.getAddress();
        String ddnsAddress = deviceInfo.getDDNSAddress();
        String ddnsMarker = deviceInfo.getDDNSMarker();
        int port = deviceInfo.getPort();
        String userName = deviceInfo.getUserName();
        String userPassword = deviceInfo.getPassword();
        // The shown count is the sum of analog, IP and zero channel counts, the same total
        // DeviceListAdapter shows, e.g. 4 + 2 + 1 gives 7.
        int channelCount = deviceInfo.getChannelCount() + deviceInfo.getIPChannelCount()+deviceInfo.getZeroChannelCount();

        mDeviceNameEditText.setText(deviceName);
        mRegTypeEditText.setText(getRegisterString(regType));
        mIpDomainAddressEditText.setText(address);
        mDDNSAddressEditText.setText(ddnsAddress);
        mDDNSMarkerEditText.setText(ddnsMarker);
        mIpDomainPortEditText.setText("" + port);

        mUserNameEditText.setText(userName);
        mPasswordEditText.setText(userPassword);

        mChannelCountEditText.setText("" + channelCount);
        refreshTextCompoents();
        showComponents();
    }

    // Get the custom register mode string
    protected String getRegisterString(int regMode) {
        // Maps a register mode to its display label; any other mode returns an empty string, so
        // the register field shows blank.
        Resources res = GlobalApplication.getInstance().getResources();
        String registerContentStr = "";
        switch(regMode) {
            case FinalInfo.REG_MODE_EASY_DDNS:
                registerContentStr = res.getString(R.string.reg_easy_ddns);
                break;

            case FinalInfo.REG_MODE_IPSERVER:
                registerContentStr = res.getString(R.string.reg_ipserver);
                break;

            case FinalInfo.REG_MODE_IP_DOMAIN:
                registerContentStr = res.getString(R.string.reg_ip_domain);
                break;

            default:
                break;
        }

        return registerContentStr;
    }

    // Get the address corresponding to the custom register mode string.
    private String getDDNSAddressString(int regMode) {
        // Chooses the label for the marker row: the domain label for Easy DDNS and the marker
        // label for IP server; any other mode returns an empty string.
        Resources res = GlobalApplication.getInstance().getResources();
        String ddnsAddress = "";
        switch(regMode) {
            case FinalInfo.REG_MODE_EASY_DDNS:
                ddnsAddress = res.getString(R.string.device_domain);
                break;

            case FinalInfo.REG_MODE_IPSERVER:
                ddnsAddress = res.getString(R.string.device_marker);
                break;

            default:
                break;
        }

        return ddnsAddress;
    }

    /**
     * The UI will change when the register type changes
     */
    protected void showComponents() {
        // Easy DDNS and IP server share the DDNS layout; IP domain shows the address and port
        // rows; an unknown mode leaves visibility as it was.
        int regMode = getEditDevice().getRegMode();
        switch (regMode) {
            case FinalInfo.REG_MODE_EASY_DDNS:
            case FinalInfo.REG_MODE_IPSERVER:
                showDDNSMode();
                break;

            case FinalInfo.REG_MODE_IP_DOMAIN:
                showIPDomainMode();
                break;

            default:
                break;
        }
    }

    // Will change the UI according to the register mode
    protected void refreshTextCompoents() {
        // Only the DDNS modes relabel the marker row; in IP domain mode that row is hidden, so its
        // label is left unchanged.
        int regMode = getEditDevice().getRegMode();
        switch (regMode) {
            case FinalInfo.REG_MODE_EASY_DDNS:
            case FinalInfo.REG_MODE_IPSERVER:
                mDDNSMarkerTextView.setText(getDDNSAddressString(regMode));
                break;

            default:
                break;
        }
    }

    // When the registered type is IPDomain Mode, the function can be displayed
    // according to the mode.
    private void showIPDomainMode() {
        // GONE, rather than INVISIBLE, takes the hidden rows and their divider lines out of the
        // layout so no gaps remain; the two show methods set the opposite rows, so calling either
        // one leaves exactly one group visible.
        mIpDomainAddressRow.setVisibility(View.VISIBLE);
        mIpDomainAddressLine.setVisibility(View.VISIBLE);
        mIpDomainPortRow.setVisibility(View.VISIBLE);
        mIpDomainPortLine.setVisibility(View.VISIBLE);

        mDDNSAddressRow.setVisibility(View.GONE);
        mDDNSAddressLine.setVisibility(View.GONE);
        mDDNSMarkerRow.setVisibility(View.GONE);
        mDDNSMarkerLine.setVisibility(View.GONE);
    }

    // When the registered type is IPServer Mode or EasyDDNS Mode, the function
    // can channge the UI according to the mode.
    private void showDDNSMode() {
        // Mirror of showIPDomainMode: shows the DDNS address and marker rows with their lines and
        // removes the IP/domain address and port rows.
        mDDNSAddressRow.setVisibility(View.VISIBLE);
        mDDNSAddressLine.setVisibility(View.VISIBLE);
        mDDNSMarkerRow.setVisibility(View.VISIBLE);
        mDDNSMarkerLine.setVisibility(View.VISIBLE);

        mIpDomainAddressRow.setVisibility(View.GONE);
        mIpDomainAddressLine.setVisibility(View.GONE);
        mIpDomainPortRow.setVisibility(View.GONE);
        mIpDomainPortLine.setVisibility(View.GONE);
    }

    private void setActionType(int actionType) {
        this.mActionType = actionType;
    }

    protected int getActionType() {
        return mActionType;
    }

    /**
     * Each subclass wires the buttons and fields here; it runs after all views are found and
     * filled.
     */
    protected abstract void setListener();
}
