/*
 * Callback with a single method that receives a device ID.
 */
package com.ixnomex.iVMS.devicemanager;

public interface OnDeleteDeviceListener {
	public void onDevice(long deviceID);
}
