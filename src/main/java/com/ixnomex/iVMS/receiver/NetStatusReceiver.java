package com.ixnomex.iVMS.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ixnomex.iVMS.global.GlobalApplication;

/**
 * To receiver Net work status
 * 
 * @ClassName: NetStatusReceiver
 * @Description: To receiver Net work status
 * 
 */
public class NetStatusReceiver extends BroadcastReceiver {
	private String TAG = "NetStatusReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		// Only logs the current state; nothing else reacts to the broadcast.
		Log.i(TAG, "isNetWork() : " + isNetWork());
	}

	/**
	 * To confirm have been net or not
	 * 
	 * @return is have net connet
	 */
	public boolean isNetWork() {
		ConnectivityManager conn = GlobalApplication.getInstance()
				.getConnectivityManager();
		NetworkInfo wifiNetworkInfo = conn
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileNetworkInfo = conn
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if ((wifiNetworkInfo != null && wifiNetworkInfo.isConnected())
				|| (mobileNetworkInfo != null && mobileNetworkInfo
						.isConnected())) {
			return true;
		}

		return false;
	}
}
