/*
 * Fans out the network SDK's exception callbacks to any number of app listeners. The single
 * instance is created on the first getInstance call, and its constructor registers one SDK
 * callback. That callback logs the first argument and then passes all three values to each
 * listener, in the order the listeners were added.
 */
package com.ixnomex.iVMS.exception;

import android.util.Log;

import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;

import java.util.ArrayList;

public class SDKExceptionCallBackManager {
	
	private ArrayList<SDKExceptionCallBackListener> mListenerList;
	private static SDKExceptionCallBackManager mInstance;
	public static String TAG = SDKExceptionCallBackManager.class.getSimpleName();
	
	private SDKExceptionCallBackManager() {
		mListenerList = new ArrayList<SDKExceptionCallBackManager.SDKExceptionCallBackListener>();
		mListenerList.clear();
		
		// Runs only inside the private constructor, so the SDK callback is registered once per
		// process, at the first getInstance call.
		HCNetSDK.getInstance().NET_DVR_SetExceptionCallBack(new ExceptionCallBack() {
			
			@Override
			public void fExceptionCallBack(int arg0, int arg1, int arg2) {
				Log.i(TAG, "arg0: " + arg0);
				for (SDKExceptionCallBackListener l : mListenerList) {
					l.onException(arg0,arg1,arg2);
				}
			}
		});
	}
	
	public static SDKExceptionCallBackManager getInstance(){
		if (mInstance == null) {
			mInstance = new SDKExceptionCallBackManager();
		}
		return mInstance;
	}
	
	public void setCallBackListener(SDKExceptionCallBackListener listener) {
		// Listeners are only appended and kept, so adding the same one twice makes it fire twice,
		// and a null entry throws NullPointerException in the callback loop.
		mListenerList.add(listener);
	}


	public interface SDKExceptionCallBackListener{
		public void onException(int ExceptionState, int UserID, int Handle);
	}

}
