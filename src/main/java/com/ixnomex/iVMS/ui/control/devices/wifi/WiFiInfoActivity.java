/*
 * Second step of local-device Wi-Fi setup: collects the Wi-Fi network name and password and stores
 * both in WifiConfigStore before opening WiFiPrepareActivity. On each resume the name field is
 * cleared. When the phone is on a Wi-Fi network with a BSSID and an IP address, the field is
 * refilled with the current SSID; otherwise a disconnected toast appears. Only the name gates the
 * Next button, so an empty password is accepted.
 */
package com.ixnomex.iVMS.ui.control.devices.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.common.AppLog;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;
import com.hikvision.wifi.configuration.BaseUtil;

public class WiFiInfoActivity extends BaseActivity
{
    private Button nextButton = null;
    
    private EditText wifiNameEdit = null;
    private EditText wifiPasswordEdit = null;
    
    private void initTitle()
    {
        rightButton.setVisibility(View.GONE);
        
        centerTitle.setText(R.string.kWiFiInfo);
    }
    
    private void showCurrentSsid(WifiInfo wifiInfo)
    {
        // Builds one log line with the SSID, the raw integer IP address, the BSSID and the SSID as
        // reported by BaseUtil.
        StringBuilder log = new StringBuilder("CustomLog");
        
        log.append(" SSID: ").append(wifiInfo.getSSID());
        log.append(" addr: ").append(wifiInfo.getIpAddress());
        log.append(" BSSID: ").append(wifiInfo.getBSSID());
        
        log.append(" SSID 2: ").append(
                BaseUtil.getWifiSSID(this));
        
        AppLog.info("CustomLog", log.toString());
        
        String ssid = wifiInfo.getSSID();
        
        // Android reports a readable SSID wrapped in double quotes, and replace strips every quote
        // character, so "\"HomeNet\"" becomes HomeNet.
        ssid = ssid.replace("\"", "");
        
        // Setting the name fires the text watcher, which enables Next.
        wifiNameEdit.setText(ssid);
    }
    
    private void initViews()
    {
        nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setEnabled(false);
        
        wifiNameEdit = (EditText) findViewById(R.id.wifi_name_edittext);
        
        wifiPasswordEdit = (EditText) findViewById(R.id.wifi_password_edittext);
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
        
        /**
         * Only the wifi name is required; the password may be left empty.
         * */
        wifiNameEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                // An empty name disables Next and any text enables it; the password field has no
                // watcher.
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
                submitWifiInfo();
            }
        });
    }
    
    private void showWifiDisconnected()
    {
        CustomToast.showToast(this, R.string.kWiFiDisconnect, Toast.LENGTH_SHORT);
    }
    
    private void submitWifiInfo()
    {
        String wifiName = wifiNameEdit.getText().toString();
        String wifiPassword = wifiPasswordEdit.getText().toString();
        
        // Check wifi name, it can not be empty.
        if (TextUtils.isEmpty(wifiName))
        {
            // An empty name is rejected with the same disconnected toast used in onResume, and
            // nothing is stored.
            CustomToast.showToast(this, R.string.kWiFiDisconnect, Toast.LENGTH_SHORT);
            
            return;
        }
        
        // WiFiConfigActivity's ConnectRunnable reads both values later; the password is stored
        // even when it is empty.
        WifiConfigStore.getInstance().setWifiName(wifiName);
        WifiConfigStore.getInstance().setWifiPassword(wifiPassword);
        
        showNextPage();
    }
    
    private void showNextPage()
    {
        Intent i = new Intent(this, WiFiPrepareActivity.class);
        startActivity(i);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.localdevice_wifi_wifiinfo_activity);
        
        // check support local devices
        if (!CustomApplication.getInstance()
                .getConfigManager().isLocalDeviceSupported())
        {
            finish();
        }
        else
        {
            initTitle();
            
            initViews();
            
            bindListeners();
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Clearing first also disables Next through the watcher, so a name from an earlier visit
        // is not kept when the phone is no longer on Wi-Fi.
        wifiNameEdit.setText("");
        
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        
        // Show alert toast if wifi not connectd.
        if (!wm.isWifiEnabled())
        {
            showWifiDisconnected();
        }
        else
        {
            WifiInfo wifiInfo = wm.getConnectionInfo();
            
            if (null == wifiInfo)
            {
                showWifiDisconnected();
            }
            // Address 0 indicate has no network.
            else if (TextUtils.isEmpty(wifiInfo.getBSSID())
                    ||
                    0 == wifiInfo.getIpAddress())
            {
                // getIpAddress returns the IPv4 address as an int, and 0 means none was assigned.
                // Together with an empty BSSID, this counts as not connected, so the field stays
                // empty.
                showWifiDisconnected();
            }
            else
            {
                showCurrentSsid(wifiInfo);
            }
        }
    }
}
