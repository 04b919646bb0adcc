/*
 * Third step of local-device Wi-Fi setup: shows a title and a Next button that opens
 * WiFiConfigActivity, which starts the timed configuration with the values stored by the earlier
 * pages. The back button closes the page.
 */
package com.ixnomex.iVMS.ui.control.devices.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;

public class WiFiPrepareActivity extends BaseActivity
{
    private Button nextButton = null;
    
    private void initTitle()
    {
        centerTitle.setText(R.string.kPrepare);
        
        rightButton.setVisibility(View.GONE);
    }
    
    private void initViews()
    {
        nextButton = (Button) findViewById(R.id.next_button);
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
        
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                openConfigPage();
            }
        });
    }
    
    /**
     * Each press starts a new WiFiConfigActivity, which begins connecting as soon as it is
     * created.
     */
    private void openConfigPage()
    {
        Intent i = new Intent(this, WiFiConfigActivity.class);
        startActivity(i);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.localdevice_wifi_prepare_activity);
        
        // check support local devices
        if (!CustomApplication.getInstance()
                .getConfigManager().isLocalDeviceSupported())
        {
            // When local devices are not supported, the page closes without wiring the Next
            // button.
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
