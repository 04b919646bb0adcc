/*
 * An Android test screen for one-step Wi-Fi setup: it reads an SSID, key, packet interval and
 * preamble count from the form and sends them through OneStepWifiConfigurationManager on a worker
 * thread. Devices reported through the DeviceDiscoveryListener callbacks are appended as text, as
 * are the send results. Background code never touches views directly; it posts what==1 messages to
 * mHandler, which appends their text to contentTextView. The start and cancel buttons swap
 * clickability, so only one is active at a time.
 */
package com.hikvision.wifi.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.hikvision.wifi.configuration.BaseUtil;
import com.hikvision.wifi.configuration.DeviceDiscoveryListener;
import com.hikvision.wifi.configuration.DeviceInfo;
import com.hikvision.wifi.configuration.OneStepWifiConfigurationManager;

public class MainActivity extends Activity implements DeviceDiscoveryListener{
	
	private static final String TAG = "MainActivity";
	
	/**
	 * Created once by showToast and reused, so a new message replaces the shown text instead of
	 * stacking toasts.
	 */
	private Toast mToast = null;
	private String maskIpAddress;
	private int maskPort = 15000;
	private Button bn;
	private Button cancelBn;
	private Button refreshBn;
	
	
	
	
	private EditText ssidEdit = null;
	private EditText keyEdit = null;
	private TextView contentTextView = null;

	private EditText waitTime;
	private EditText frontCount;
	
	private static final String DEFAULT_KEY = "1234567890";
	
	private OneStepWifiConfigurationManager oneStepWifiConfigurationManager;
	

    
    private void setUp(){
    	
    	if (oneStepWifiConfigurationManager != null) {
			oneStepWifiConfigurationManager.startBonjour();
			bn.setEnabled(true);
		}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.wifi_test_activity);
     // 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		bn = (Button) this.findViewById(R.id.startBn);
        bn.setOnClickListener(new MyClickListener());
        
        cancelBn = (Button) this.findViewById(R.id.cancelBn);
        cancelBn.setOnClickListener(new CancelClickListener());
        // Cancel stays inert until a send has been started.
        cancelBn.setClickable(false);
        
        refreshBn = (Button) this.findViewById(R.id.refreshBn);
        refreshBn.setOnClickListener(new RefreshClickListener());
        
        ssidEdit = (EditText) findViewById(R.id.ssidEdit);
        keyEdit = (EditText) findViewById(R.id.keyEdit);
        
        waitTime = (EditText) findViewById(R.id.waitTime);
        
        String ssid = BaseUtil.getWifiSSID(getApplicationContext());
		ssidEdit.setText(ssid);
		keyEdit.setText(DEFAULT_KEY);
		waitTime.setText("100");
		
		
		frontCount = (EditText) findViewById(R.id.frontCount);
		frontCount.setText("10");
        
        contentTextView = (TextView) findViewById(R.id.contentText);
        
        // The gateway address is read once here, so it is both passed to the manager and shown in
        // the status text; a network change later does not update it.
        maskIpAddress = BaseUtil.getMaskIpAddress(this.getApplicationContext());        
        
        
        oneStepWifiConfigurationManager = new OneStepWifiConfigurationManager(this, maskIpAddress);
        // Registering the activity routes discovery events to onDeviceFound and onDeviceLost.
        oneStepWifiConfigurationManager.setDeviceDiscoveryListener(this);
        
        mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
			}
		}, 1000);
    }
    
    
    
    
    
    
    
    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Discovery is stopped only if the manager was built, so teardown does not fail when
    	// creation did not get this far.
    	if (oneStepWifiConfigurationManager != null) {
    		oneStepWifiConfigurationManager.stopBonjour();
		}
    	
    }

	/**
	 * Only what==1 is handled: msg.obj is appended after a blank line, so successive entries stay
	 * separate. Any other what value leaves the text unchanged.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 1:
				
				String oldStr = contentTextView.getText().toString();
				String newStr = oldStr + "\n\n" + msg.obj;
				contentTextView.setText(newStr);
				
				break;
			}
			
			super.handleMessage(msg);
		}
	};


    
	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			// Each run starts with an empty log, so only output from this attempt is shown.
			contentTextView.setText("");
			
			
			final String ssid = ssidEdit.getText().toString();
			final String key = keyEdit.getText().toString();
			
			
			final String waitTimeStr = waitTime.getText().toString();
			final String frontCountStr = frontCount.getText().toString();
			
			// An empty SSID stops here, before any button state changes, so the start button stays
			// usable.
			if (ssid == null || ssid.length() == 0) {
				showToast("SSID 不能为空");
				return;
			}
			
			
			// Start stays unclickable after the worker ends; only the cancel listener makes it
			// clickable again.
			bn.setClickable(false);
			cancelBn.setClickable(true);
			Log.d(TAG, ssid + ", " + maskIpAddress);
			// The send runs off the UI thread, and each outcome is reported as a message to
			// mHandler rather than written to views.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
			
					// These defaults survive only the fields that fail to parse, since the two
					// parses run in order. For example, wait "50" and preamble "x" gives sleep 50
					// and count 10.
					int sleep = 100;
					int count = 10;
					try {
						sleep = Integer.parseInt(waitTimeStr);
						count = Integer.parseInt(frontCountStr);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					
					}
					// A result other than 1, 2 or 3 posts no message, but discovery is still
					// restarted below.
					int res = oneStepWifiConfigurationManager.startConfig(ssid, key, count, sleep);
					// 2: 开始发送, 3: 参数异常, 1: 正在发送
					if (res == 2) {
						Message msg = new Message();
						msg.what = 1;
						
						msg.obj = "开始向网关地址: " + maskIpAddress + " 发送数据\n"
								+ "ssid: " + ssid + "\n"
								+ "key:" + key + "\n"
								+"间隔:" + sleep + "ms\n"
								+"前导包：" + count + "个";
						mHandler.sendMessage(msg);
					} else if (res == 3) {
						Message msg = new Message();
						msg.what = 1;
						
						msg.obj = "调用发送接口: 参数异常";
						mHandler.sendMessage(msg);
						
					} else if (res == 1) {
						Message msg = new Message();
						msg.what = 1;
						
						msg.obj = "正在发送，请稍候...";
						mHandler.sendMessage(msg);
						
					} 
					
					//重新启动MulticastDns
					oneStepWifiConfigurationManager.startBonjour();
				}
			}).start();
		}
		
	}

	class RefreshClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			// Refresh reads the current SSID and writes it even when it is empty, so the field
			// clears before the toast warns the user.
			String ssid = BaseUtil.getWifiSSID(getApplicationContext());
			ssidEdit.setText(ssid);
			if (ssid == null || ssid.length() <= 0) {
				showToast("SSID 获取为空，请连接无线WIFI");
				
			}
		}
		
	}
		
	
	


	@Override
	public void onDeviceFound(DeviceInfo deviceInfo) {

		// The found device is described by its toString and posted through mHandler, so the text
		// view is updated from the handler's thread.
		Message msg = new Message();
		msg.what = 1;
		
		msg.obj = "find device:\n" + deviceInfo.toString();
		mHandler.sendMessage(msg);
	}
	
	
	@Override
	public void onDeviceLost(DeviceInfo deviceInfo) {
		
		Message msg = new Message();
		msg.what = 1;
		
		msg.obj = "lost device:\n" + deviceInfo.toString();
		mHandler.sendMessage(msg);
	}

	// Toast
	protected void showToast(String text) {
		// A finishing activity or an empty text shows nothing.
		if (isFinishing()) {
			return;
		}

		if (text == null || text.equals("")) {
			return;
		}

		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_LONG);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(text);
		}

		mToast.show();
	}

	class CancelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Both sending and discovery stop here, and discovery restarts only when the next send
			// finishes.
			oneStepWifiConfigurationManager.stopConfig();
			oneStepWifiConfigurationManager.stopBonjour();
			
			bn.setClickable(true);
			cancelBn.setClickable(false);
		}
	}

	
	
	

}
