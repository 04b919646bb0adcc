/*
 * Shows the bundled English help page in a WebView and lets the back key walk the page history
 * before the screen closes. A long press on the title turns file logging of the HCNetSDK native
 * library on or off, writing into a netsdklog folder on external storage. The on/off state lives
 * in a static flag, so it persists across instances within the same process. initViews runs before
 * setListener because the listeners are attached to views that initViews looks up.
 */
package com.ixnomex.iVMS.sysconfig;

import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.component.BaseActivity;
import com.hikvision.netsdk.HCNetSDK;

public class HelpActivity extends BaseActivity {

    private static final String TAG = "HelpActivity";

    /**
     * Static, so the logging toggle is shared by every HelpActivity instance and keeps its value
     * when the screen is closed and reopened while the process lives.
     */
    private static boolean mIsLogOpen = false;
    
    private WebView mWebView = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);
        initViews();
        setListener();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start rather than once in onCreate, so the help index is loaded again each
        // time the screen becomes visible.
        mWebView.loadUrl("file:///android_asset/help/index_en.html");
    }
    
    private void initViews() {
        mWebView = (WebView)findViewById(R.id.help_webview);
        
        mWebView.getSettings().setJavaScriptEnabled(true);
        
        super.setTitle(R.string.help);
        
        super.setToolbarVisible(false);
        super.setUnderBarVisible(false);
        super.getLeftButton().setBackgroundResource(R.drawable.navigationbar_back_button_selector);
        super.getLeftButton().setText(R.string.live_back);
        super.setRightButtonVisibility(View.INVISIBLE);
    }
    
    private void setListener() {
        super.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        super.getTitleView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String path = Environment.getExternalStorageDirectory().getPath();
                
                // Flips the flag first and then acts on the new value: the first long press passes
                // level 3 and turns logging on, the next passes 0. Returning true consumes the
                // long press.
                mIsLogOpen = !mIsLogOpen;
                
                if (mIsLogOpen) {
                    HCNetSDK.getInstance().NET_DVR_SetLogToFile(3, path + "/netsdklog/", true);
                } else {
                    HCNetSDK.getInstance().NET_DVR_SetLogToFile(0, path + "/netsdklog/", true);
                }
                
                return true;
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        
        // Back first steps through pages the user followed inside the help. Only when there is no
        // history does the key fall through to default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                mWebView.goBack(); 
                ret = true;
        }else{
            ret = super.onKeyDown(keyCode, event);
        }
        
        return ret;
    }
}
