/*
 * First step of local-device Wi-Fi setup: collects a device serial number, either typed or
 * returned by the QR scanner. It validates the serial through DeviceConfigManager and saves it in
 * the shared WifiConfigStore before opening WiFiInfoActivity. The Next button is enabled only
 * while the field has text, and WiFiConfigActivity later compares configuration results against
 * this stored serial.
 */
package com.ixnomex.iVMS.ui.control.devices.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.business.wifi.DeviceConfigManager;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.ui.control.devices.qrcode.CaptureActivity;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;

public class WiFiDeviceSerialActivity extends BaseActivity
{
    private EditText serialEditText = null;
    private Button nextButton = null;
    
    /**
     * Holds the text last submitted, including text that failed validation.
     */
    private String serialNumber = null;
    
    private Button gotoScanButton = null;
    
    private void initTitle()
    {
        centerTitle.setText(R.string.kSerialNumber);
        
        rightButton.setVisibility(View.GONE);
    }
    
    private void initViews()
    {
        serialEditText = (EditText) findViewById(R.id.device_serail_edittext);
        
        nextButton = (Button) findViewById(R.id.next_button);
        // Starts disabled; the text watcher is the only code here that enables it.
        nextButton.setEnabled(false);
        
        gotoScanButton = (Button) findViewById(R.id.goto_scan_button);
    }
    
    private void bindListeners()
    {
        leftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        serialEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                // Every change, including setText from a scan result, re-evaluates the button:
                // empty text disables it and any non-empty text enables it.
                if (TextUtils.isEmpty(s))
                {
                    nextButton.setEnabled(false);
                }
                else
                {
                    nextButton.setEnabled(true);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                submitSerial();
            }
        });
        
        gotoScanButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openScanner();
            }
        });
    }
    
    private void openScanner()
    {
        Intent i = new Intent(this, CaptureActivity.class);
        
        // Request code 1 and the local_device type go to CaptureActivity, and its reply comes back
        // in onActivityResult.
        i.putExtra("scan_device_qrcode_type", "local_device");
        
        startActivityForResult(i, 1);
    }
    
    private void submitSerial()
    {
        serialNumber = serialEditText.getText().toString();
        
        boolean valid = DeviceConfigManager.getInstance()
                .isSerialNoValid(serialNumber);
        
        // An invalid serial shows a toast and leaves the user on this page with nothing stored.
        if (false == valid)
        {
            CustomToast.showToast(this, R.string.kSerialNoInvalid, Toast.LENGTH_SHORT);
            
            return;
        }
        
        // Put device serial into store.
        WifiConfigStore.getInstance().setSerialNo(serialNumber);
        
        // The serial is stored before the next page opens, because later steps read it from
        // WifiConfigStore rather than from an intent.
        showNextPage();
    }
    
    private void showNextPage()
    {
        Intent i = new Intent(this, WiFiInfoActivity.class);
        startActivity(i);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The string the returned intent carries under the scan key replaces the field text, which
        // also enables Next through the watcher when it is non-empty.
        if (null != data)
        {
            serialEditText.setText(data.
                    getStringExtra("two_dimension_code_key"));
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.localdevice_wifi_deviceserial_activity);
        
        // check support local devices
        if (!CustomApplication.getInstance()
                .getConfigManager().isLocalDeviceSupported())
        {
            // Unsupported configurations close the page before any views or listeners are set up.
            finish();
        }
        else
        {
            initTitle();
            
            initViews();
            
            bindListeners();
        }
    }
}
