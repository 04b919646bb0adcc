/*
 * Bridges calls from the page's JavaScript to a Java callback. Each method marked
 * @JavascriptInterface forwards to the matching JsCallback method, and does nothing if the
 * callback is null. The WebView runs these methods on its own background thread, not the UI
 * thread, so the callback must not touch views directly.
 */
package com.ixnomex.iVMS.ui.control.devices.config;

import android.webkit.JavascriptInterface;

//JavaScript与java之间做接口的类
public class JavaScriptinterface {

    private JsCallback mCallBack = null;

    public interface JsCallback{
        public void setExitOnBack(boolean finishIt);
        public void onPageFinished();
        public void forwardRequest(String reqJson);
        public void loadDeviceInfo();
        public void savePassword(String password);
    };   

    public JavaScriptinterface(JsCallback callBack){
        mCallBack = callBack;
    }

    @JavascriptInterface
    public void setPassword(String password){
        if(mCallBack != null){
            mCallBack.savePassword(password);
        }
    }

    @JavascriptInterface
    public void goBack(boolean isLogin){
        if(mCallBack != null){
            mCallBack.setExitOnBack(isLogin);
        }
    }

    @JavascriptInterface
    public void onFinish(){
        if(mCallBack != null){
            mCallBack.onPageFinished();
        }
    }
    
    @JavascriptInterface
    public void sendRequest(String reqJson){
        if(mCallBack != null){
            mCallBack.forwardRequest(reqJson);
        }
    }

    @JavascriptInterface
    public void getInfo(){
        if(mCallBack != null){
            mCallBack.loadDeviceInfo();
        }
    }
}
