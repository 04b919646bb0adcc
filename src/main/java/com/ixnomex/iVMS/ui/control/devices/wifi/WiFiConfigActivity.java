/*
 * Runs the timed Wi-Fi configuration step for a local device and then shows either a timeout page
 * or the device info page. startConnecting resets the views, hands the stored Wi-Fi name and
 * password to DeviceConfigManager on a background executor, and starts a 60-second CountdownTask.
 * Results arrive through connectListener and are posted to the main thread; when the reported
 * serial matches the one in WifiConfigStore, they fill deviceInfo. The countdown ends after 60
 * seconds or when stopConnecting stops it, whether on a matching result, a failed preparation or
 * the user leaving. Its onPostExecute then runs onCountdownFinished, which reads deviceInfo and
 * exited to choose what to show.
 */
package com.ixnomex.iVMS.ui.control.devices.wifi;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.common.BackgroundExecutor;
import com.ixnomex.iVMS.common.constant.ConnectionType;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.business.device.callback.WifiConfigListener;
import com.ixnomex.iVMS.business.device.callback.WifiConfigResult;
import com.ixnomex.iVMS.business.wifi.DeviceConfigManager;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.ui.control.devices.LocalDeviceInfoActivity;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;

public class WiFiConfigActivity extends BaseActivity
{
    private TextView numberIndicator = null;
    
    private Button tryAgainButton = null;
    
    private ImageView connectingImage = null;
    private ImageView connectFailImage = null;
    
    private LinearLayout connectFrame = null;
    private LinearLayout tryAgainFrame = null;
    
    private View.OnClickListener cancelListener = null;
    private View.OnClickListener retryListener = null;
    
    /**
     * Registered with DeviceConfigManager only after startWifiConfig reports it is prepared, and
     * unregistered again in stopConnecting.
     */
    private WifiConfigListener connectListener = null;
    
    /**
     * Null while connecting or after a timeout; only a matching result sets it, and
     * onCountdownFinished reads it to pick the next page.
     */
    private DeviceInfo deviceInfo = null;
    
    /**
     * Counts seconds on a pool thread and shows the remaining time. It ends after 60 ticks or one
     * tick after stopCountdown, and in both cases onPostExecute runs onCountdownFinished on the
     * main thread.
     */
    private class CountdownTask extends AsyncTask<Void, Integer, Void>
    {
        private boolean cancelled = false;
        
        @Override
        protected Void doInBackground(Void... params)
        {
            // sec counts finished one-second sleeps. cancelled is checked once per loop, so a stop
            // takes effect only after the current sleep and one more progress update.
            int sec = 0;
            
            // count up to 60 seconds, one step per second
            while (false == cancelled && sec < 60)
            {
                try
                {
                    Thread.sleep(1000L);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                
                publishProgress(++sec);
            }
            
            return null;
        }
        
        public void stopCountdown()
        {
            cancelled = true;
        }
        
        @Override
        protected void onPostExecute(Void result)
        {
            onCountdownFinished();
        }
        
        @Override
        protected void onProgressUpdate(Integer... values)
        {
            // Shows the seconds left: after the first tick sec is 1 and the indicator reads 59; at
            // sec 60 it reads 0 and the loop ends.
            int sec = values[0];
            
            numberIndicator.setText(String.valueOf(60 - sec));
        }
    }
    
    private class StopConnectRunnable implements Runnable
    {
        @Override
        public void run()
        {
            DeviceConfigManager.getInstance().stopWifiConfig();
        }
    }
    
    private class ConnectRunnable implements Runnable
    {
        @Override
        public void run()
        {
            final String wifiName = WifiConfigStore.getInstance().getWifiName();
            final String password = WifiConfigStore.getInstance().getWifiPassword();
            // startWifiConfig reports whether sending could begin. On false no listener is set,
            // and stopConnecting ends the countdown early, so onCountdownFinished finds no
            // deviceInfo and shows the timeout page.
            final boolean prepared = DeviceConfigManager.getInstance()
                    .startWifiConfig(wifiName, password);
            
            if (prepared)
            {
                DeviceConfigManager.getInstance().setWifiConfigListener(connectListener);
            }
            else
            {
                // The handler was created on the main thread in onCreate, so stopConnecting and
                // the UI updates that follow it run there.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        stopConnecting();
                    }
                });
            }
        }
    }
    
    /** Handle received result from device */
    private void handleConnectResult(WifiConfigResult result)
    {
        if (null == result)
        {
            return;
        }
        
        // The match is by containment: a stored serial of "ABC123" matches a reported serial
        // "DS-ABC123-X". An empty or non-matching reported serial is ignored, and the countdown
        // keeps running.
        if (!TextUtils.isEmpty(result.serialNo)
                &&
                result.serialNo.contains(WifiConfigStore.getInstance().getSerialNo()))
        {
            // succeed
            deviceInfo = new DeviceInfo();
            deviceInfo.setAddressType(ConnectionType.AddressType.IP_DOMAIN);
            deviceInfo.setId(0);
            deviceInfo.setIpAddress(result.ipAddress);
            deviceInfo.setPort(result.port);
            deviceInfo.setSerialNo(result.serialNo);
            
            // Ending the countdown here leads to onCountdownFinished, which sees the non-null
            // deviceInfo and opens the device info page.
            stopConnecting();
        }
    }
    
    private void bindListeners()
    {
        cancelListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Set before stopConnecting so that, when the stopped countdown reaches
                // onCountdownFinished, no page is shown for a screen that is closing.
                exited = true;
                
                stopConnecting();
                
                finish();
            }
        };
        
        retryListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startConnecting();
            }
        };
        
        connectListener = new WifiConfigListener()
        {
            @Override
            public void onResult(final WifiConfigResult result)
            {
                // Results are posted to the main thread so that handleConnectResult writes
                // deviceInfo on the same thread that reads it in onCountdownFinished.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        handleConnectResult(result);
                    }
                });
            }
        };
        
        leftButton.setOnClickListener(cancelListener);
        tryAgainButton.setOnClickListener(retryListener);
    }
    
    private void initViews()
    {
        centerTitle.setText(R.string.kWifiAddConfig);
        
        rightButton.setVisibility(View.GONE);
        
        numberIndicator = (TextView) findViewById(R.id.number_indicator);
        numberIndicator.setText(String.valueOf(60));
        
        connectingImage = (ImageView) findViewById(R.id.connecting_image);
        connectFailImage = (ImageView) findViewById(R.id.connect_fail_image);
        
        connectFrame = (LinearLayout) findViewById(R.id.connect_frame);
        tryAgainFrame = (LinearLayout) findViewById(R.id.tryagain_frame);
        
        tryAgainButton = (Button) findViewById(R.id.try_again);
    }
    
    private void startConnecting()
    {
        // init state
        connectFailImage.setVisibility(View.INVISIBLE);
        connectingImage.setVisibility(View.VISIBLE);
        
        tryAgainFrame.setVisibility(View.INVISIBLE);
        connectFrame.setVisibility(View.VISIBLE);
        
        numberIndicator.setText(String.valueOf(60));
        
        // The connecting image's background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable drawable = (AnimationDrawable) connectingImage.getBackground();
        drawable.start();
        
        // Stops any earlier countdown and detaches the listener before a retry starts a new
        // attempt, so countdownTask refers only to the new timer.
        stopConnecting();
        
        // Cleared so that a device found by an earlier attempt cannot make this attempt look
        // successful.
        deviceInfo = null;
        
        // start prepare for config
        BackgroundExecutor.getInstance().execute(new ConnectRunnable());
        
        // start timer
        countdownTask = new CountdownTask();
        countdownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    private void stopConnecting()
    {
        DeviceConfigManager.getInstance().setWifiConfigListener(null);
        
        if (null != countdownTask)
        {
            countdownTask.stopCountdown();
            countdownTask = null;
        }
    }
    
    /** Set once the user leaves the page; the countdown result is then not shown. */
    private boolean exited = false; 
    
    private CountdownTask countdownTask = null;
    
    private Handler handler = null;
    
    private void initHandler()
    {
        handler = new Handler();
    }
    
    /**
     * Runs on the main thread whenever a countdown ends, for any reason. Stopping the device
     * configuration is done off the main thread through the background executor.
     */
    private void onCountdownFinished()
    {
        // MUST stop immediately.
        BackgroundExecutor.getInstance().execute(new StopConnectRunnable());
        
        // when the activity stop or destroy in stopConnecting(), the countdown
        // task gotten done, then info MUST not be shown.
        if (!exited)
        {
            // show timeout page
            if (null == deviceInfo)
            {
                // The Try again frame shown here holds the button whose listener calls
                // startConnecting.
                connectFailImage.setVisibility(View.VISIBLE);
                connectingImage.setVisibility(View.INVISIBLE);
                tryAgainFrame.setVisibility(View.VISIBLE);
                connectFrame.setVisibility(View.INVISIBLE);
            }
            
            // show local device info page
            else
            {
                // The device is handed over through a static setter, then the page is opened with
                // action 0 and a flag marking that it came from Wi-Fi configuration.
                LocalDeviceInfoActivity.setDeviceInfo(deviceInfo);
                
                Intent i = new Intent();
                i.putExtra("device_action_key", 0);
                i.putExtra("from_wifi_config_key", true);
                i.setClass(this, LocalDeviceInfoActivity.class);
                startActivity(i);
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.localdevice_wifi_config_activity);
        
        // check support local devices
        if (!CustomApplication.getInstance()
                .getConfigManager().isLocalDeviceSupported())
        {
            // On unsupported configurations the page closes without creating the handler or the
            // views.
            finish();
        }
        
        else
        {
            // The handler must exist before startConnecting, because ConnectRunnable and
            // connectListener both post through it.
            initHandler();
            
            initViews();
           
            // initViews must run first, because bindListeners attaches a listener to
            // tryAgainButton.
            bindListeners();
            
            startConnecting();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        // Skips the stop when the back key or the cancel button has already done it.
        if (false == exited)
        {
            exited = true;
            
            stopConnecting();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            // Back behaves like cancel: exited is set before stopping, and super then handles the
            // key as usual.
            exited = true;
            
            stopConnecting();
        }
        
        return super.onKeyDown(keyCode, event);
    }
}
