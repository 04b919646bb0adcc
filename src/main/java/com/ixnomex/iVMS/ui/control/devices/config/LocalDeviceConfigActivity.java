/*
 * Hosts a local web page that configures the device currently selected in LocalDeviceInfoActivity.
 * onCreate sets up the WebView and the JavaScript bridge, then starts DeviceCheckTask, which
 * prepares the device and logs in to it on a worker thread. If login succeeds, the task attaches
 * the device, exposes the bridge to the page as "App" and loads the asset page; if it fails, it
 * shows an error dialog and finishes. The page then drives the activity through the bridge:
 * onFinish hands the back key to the page, and getInfo and sendRequest pass through
 * DeviceConfigService, with results returned by calling the page functions webSetInfo and
 * webRequest.
 */
package com.ixnomex.iVMS.ui.control.devices.config;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.device.BusinessInitializer;
import com.ixnomex.iVMS.business.device.DeviceConfigService;
import com.ixnomex.iVMS.util.ErrorManager;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.ui.control.common.DialogHelper;
import com.ixnomex.iVMS.ui.control.devices.LocalDeviceInfoActivity;

public class LocalDeviceConfigActivity extends Activity {

    private WebView webView;
    private JavaScriptinterface jsInterface;
    /**
     * Written by the page through setExitOnBack and read by the key listener installed in
     * onPageFinished.
     */
    private boolean backFinishes = false;
    private LinearLayout loadingBar;
    private RelativeLayout titleBar;

    /**
     * JavaScript must be enabled before the page loads. Universal access from file URLs is only
     * turned on from API 16, because that setter does not exist on older releases.
     */
    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            UniversalAccessHelper.enableUniversalAccess(settings);
        }
    }

    /**
     * Bridge callbacks arrive off the UI thread, so loadUrl is posted to the WebView. The
     * parameter goes into the script as raw JavaScript source: method "webSetInfo" with parameter
     * "{a:1}" becomes "javascript:webSetInfo({a:1})", so the argument must already be a valid
     * expression.
     */
    private void callJavascript(final String method, final String parameter) {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + method + "(" + parameter + ")");
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_device_config);
        webView = (WebView) findViewById(R.id.local_device_config_webview);
        loadingBar = (LinearLayout) findViewById(R.id.device_config_wait_progress_bar);
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);

        this.configureWebView();
        // Every method of this callback runs on the WebView's bridge thread.
        jsInterface = new JavaScriptinterface(new JavaScriptinterface.JsCallback() {
            @Override
            public void onPageFinished() {
                 // Replaces the listener from onPreExecute, which swallowed the back key while the
                 // device check ran.
                 webView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        boolean consum = false;
                        // A back-key press is consumed and handed to the page's webViewGoBack.
                        // Once backFinishes is true, any other key event, such as the release of
                        // the back key, finishes the activity.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                            webView.loadUrl("javascript:webViewGoBack()");
                            consum = true;
                        } else if (backFinishes) {
                            finish();
                        }
                        return consum;
                    }
                });
                // Posted because view visibility may only change on the UI thread.
                loadingBar.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingBar.setVisibility(View.GONE);
                        titleBar.setVisibility(View.INVISIBLE);
                    }
                });
            }

            @Override
            public void savePassword(String password) {
                DeviceConfigService.getInstance().setPassword(password);
            }

            @Override
            public void setExitOnBack(boolean finishIt) {
                backFinishes = finishIt;
                if (!finishIt) {
                    finish();
                }
            }

            @Override
            public void loadDeviceInfo() {
                // The string from getInfo is spliced verbatim into the webSetInfo call.
                String args = DeviceConfigService.getInstance().getInfo();
                callJavascript("webSetInfo", args);
            }

            @Override
            public void forwardRequest(String reqJson) {
                String args = DeviceConfigService.getInstance().sendRequest(reqJson);
                callJavascript("webRequest", args);
            }
        });

        new DeviceCheckTask().execute();
    }
    
    @Override
    public void onDestroy(){
         // The null assignment is posted, so runnables already queued on the WebView, such as
         // pending callJavascript calls, run before the field is cleared. After that,
         // callJavascript posts nothing.
         setResult(Activity.RESULT_OK);
         backFinishes = false;
         webView.post(new Runnable() {
            @Override
            public void run() {
                webView = null;
            }
        });
        super.onDestroy();
    }

    /**
     * Runs the device login off the UI thread. errorCode and deviceInfo carry state from
     * doInBackground to onPostExecute.
     */
    private class DeviceCheckTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set only when loginDevice fails, and shown in the error dialog.
         */
        protected int errorCode = 0;
        DeviceInfo deviceInfo = null;

        /**
         * prepareDevice runs before loginDevice. The last error is read right after a failed
         * login, before anything else can overwrite it.
         */
        protected Boolean verifyDevice(Void... params) {
            deviceInfo = LocalDeviceInfoActivity.getCurrentDevice();
            BusinessInitializer.getInstance().prepareDevice(deviceInfo);
            boolean bRet = BusinessInitializer.getInstance().loginDevice(deviceInfo);
            if (!bRet) {
                errorCode = ErrorManager.getInstance().getLastError();
            }
            return bRet;
        }

        /**
         * The bridge is registered before loadUrl because added interfaces only become visible to
         * pages loaded after the call.
         */
        protected void onVerified(Boolean verified) {
            if (verified) {
            	BusinessInitializer.getInstance().attachDevice(deviceInfo);
                webView.addJavascriptInterface(jsInterface, "App");
                webView.loadUrl("file:///android_asset/webs/index.html");
            } else {
                loadingBar.setVisibility(View.GONE);
                DialogHelper.showErrorDialog(LocalDeviceConfigActivity.this, errorCode);
                LocalDeviceConfigActivity.this.finish();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return verifyDevice(params);
        }

        @Override
        protected void onPostExecute(Boolean bRet) {
            onVerified(bRet);
        }

        @Override
        protected void onPreExecute() {
            // Shows the loading bar and consumes back-key presses until the page reports it has
            // finished loading.
            loadingBar.setVisibility(View.VISIBLE);
            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean consum = false;
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        consum = true;
                    }
                    return consum;
                }
            });
        }
    }

    /**
     * Lets pages loaded from file URLs make requests to any origin. The TargetApi annotation keeps
     * the JELLY_BEAN-only setter inside this class, which is only reached behind the SDK check.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static final class UniversalAccessHelper {
        static void enableUniversalAccess(WebSettings settings) {
            settings.setAllowUniversalAccessFromFileURLs(true);
        }
    }
}
