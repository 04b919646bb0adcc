/*
 * Keeps one device being added or edited, plus a new-device flag, in static fields, so every
 * screen that subclasses this activity sees the same DeviceInfo. getSavedData rebuilds that device
 * from the "devicemanager" private preferences, but only when no device is held yet. savedData
 * writes the held device and the flag back under the same keys, so the two methods form a round
 * trip that survives the activity going away. savedData needs a device to be set first, either
 * through setEditDevice or through getSavedData.
 */
package com.ixnomex.iVMS.devicemanager;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.ixnomex.iVMS.component.BaseActivity;

public class DeviceBaseActivity extends BaseActivity {

	/**
	 * These are the preference file and keys shared by getSavedData and savedData. Each DeviceInfo
	 * field is written and read under the same key, so changing a key on only one side would make
	 * that value fall back to its default on the next reload.
	 */
	public static String PREFERENCE_FILE_DEVICEMANAGER = "devicemanager";
	public static String PREFERENCE_KEY_IS_ADDDEVICE = "adddevice";
	public static String PREFERENCE_KEY_DEVICE_SERIALNO = "device_serialno";
	public static String PREFERENCE_KEY_DEVICE_ID = "device_id";
	public static String PREFERENCE_KEY_DEVICE_NAME = "device_name";
	public static String PREFERENCE_KEY_DEVICE_REGMODE = "device_regmode";
	public static String PREFERENCE_KEY_DEVICE_IP = "device_ip";
	public static String PREFERENCE_KEY_DEVICE_DDNSADDRESS = "device_ddnsaddress";
	public static String PREFERENCE_KEY_DEVICE_DDNSMARKER = "device_ddnsmarker";
	public static String PREFERENCE_KEY_DEVICE_PORT = "device_port";
	public static String PREFERENCE_KEY_DEVICE_DDNSPORT = "device_ddnsport";
	public static String PREFERENCE_KEY_DEVICE_SUERNAME = "device_username";
	public static String PREFERENCE_KEY_DEVICE_PASSWORD = "device_password";
	public static String PREFERENCE_KEY_DEVICE_CHANNELCOUNT = "device_channelcount";
	public static String PREFERENCE_KEY_DEVICE_IPCHANNELCOUNT = "device_ipchannelcount";
	public static String PREFERENCE_KEY_DEVICE_ZEROCHANNELCOUNT = "device_zerochannelcount";
	
	
	/**
	 * Both fields are static, so they outlive a single activity instance and are shared by every
	 * subclass. mIsNewDevice starts true until the preferences or a caller change it.
	 */
	private static DeviceInfo mEditDevice;
	private static boolean mIsNewDevice = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Restores the edited device only when none is held, so a device already in memory is never
	 * overwritten by older saved values. Missing keys give defaults: ID -1, empty strings, zero
	 * for numbers and the add-device flag false. On a first run this yields an empty device that
	 * is flagged as not new.
	 */
	protected void getSavedData() {
		if (getEditDevice() == null) {
			SharedPreferences p = getSharedPreferences(PREFERENCE_FILE_DEVICEMANAGER, MODE_PRIVATE);
			boolean isNew = p.getBoolean(PREFERENCE_KEY_IS_ADDDEVICE, false);
			setIsNewDevice(isNew);

			DeviceInfo d = new DeviceInfo();
			String serial = p.getString(PREFERENCE_KEY_DEVICE_SERIALNO, "");
			long id = p.getLong(PREFERENCE_KEY_DEVICE_ID, -1);
			String name = p.getString(PREFERENCE_KEY_DEVICE_NAME, "");
			int regmode = p.getInt(PREFERENCE_KEY_DEVICE_REGMODE, 0);
			String ip = p.getString(PREFERENCE_KEY_DEVICE_IP, "");
			String ddnsAddress = p.getString(PREFERENCE_KEY_DEVICE_DDNSADDRESS, "");
			String ddnsMarker = p.getString(PREFERENCE_KEY_DEVICE_DDNSMARKER, "");
			int port = p.getInt(PREFERENCE_KEY_DEVICE_PORT, 0);
			int ddnsport = p.getInt(PREFERENCE_KEY_DEVICE_DDNSPORT, 0);
			String username = p.getString(PREFERENCE_KEY_DEVICE_SUERNAME, "");
			String password = p.getString(PREFERENCE_KEY_DEVICE_PASSWORD, "");
			int channelCount = p.getInt(PREFERENCE_KEY_DEVICE_CHANNELCOUNT, 0);
			int ipChannelCount = p.getInt(PREFERENCE_KEY_DEVICE_IPCHANNELCOUNT,0);
			int zeroChannelCount = p.getInt(PREFERENCE_KEY_DEVICE_ZEROCHANNELCOUNT, 0);
			
			d.setSerialNo(serial);
			d.setID(id);
			d.setName(name);
			d.setRegMode(regmode);
			d.setAddress(ip);
			d.setDDNSAddress(ddnsAddress);
			d.setDDNSMarker(ddnsMarker);
			d.setPort(port);
			d.setDDNSPort(ddnsport);
			d.setUserName(username);
			d.setPassword(password);
			d.setChannelCount(channelCount);
			d.setIPChannelCount(ipChannelCount);
			d.setZeroChannelCount(zeroChannelCount);
			setEditDevice(d);
		}
	}
	
	/**
	 * Stores the new-device flag and every field of the held device. getEditDevice() must not be
	 * null here. commit() writes synchronously, so the values are stored before this method
	 * returns.
	 */
	protected void savedData() {
		SharedPreferences p = getSharedPreferences(PREFERENCE_FILE_DEVICEMANAGER, MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit();
		e.putBoolean(PREFERENCE_KEY_IS_ADDDEVICE, isNewDevice());
		e.putString(PREFERENCE_KEY_DEVICE_SERIALNO, getEditDevice().getSerialNo());
		e.putLong(PREFERENCE_KEY_DEVICE_ID, getEditDevice().getID());
		e.putString(PREFERENCE_KEY_DEVICE_NAME, getEditDevice().getName());
		e.putInt(PREFERENCE_KEY_DEVICE_REGMODE, getEditDevice().getRegMode());
		e.putString(PREFERENCE_KEY_DEVICE_IP, getEditDevice().getAddress());
		e.putString(PREFERENCE_KEY_DEVICE_DDNSADDRESS, getEditDevice().getDDNSAddress());
		e.putString(PREFERENCE_KEY_DEVICE_DDNSMARKER, getEditDevice().getDDNSMarker());
		e.putInt(PREFERENCE_KEY_DEVICE_PORT, getEditDevice().getPort());
		e.putInt(PREFERENCE_KEY_DEVICE_DDNSPORT, getEditDevice().getDDNSPort());
		e.putString(PREFERENCE_KEY_DEVICE_SUERNAME, getEditDevice().getUserName());
		e.putString(PREFERENCE_KEY_DEVICE_PASSWORD, getEditDevice().getPassword());
		e.putInt(PREFERENCE_KEY_DEVICE_CHANNELCOUNT, getEditDevice().getChannelCount());
		e.putInt(PREFERENCE_KEY_DEVICE_IPCHANNELCOUNT, getEditDevice().getIPChannelCount());
		e.putInt(PREFERENCE_KEY_DEVICE_ZEROCHANNELCOUNT, getEditDevice().getZeroChannelCount());
		e.commit();
	}

	public DeviceInfo getEditDevice() {
		return mEditDevice;
	}

	public void setEditDevice(DeviceInfo device) {
		mEditDevice = device;
	}
	
	public void setIsNewDevice(boolean isNew) {
		mIsNewDevice = isNew;
	}

	public boolean isNewDevice() {
		return mIsNewDevice;
	}
}
