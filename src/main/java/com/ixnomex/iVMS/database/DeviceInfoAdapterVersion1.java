/*
 * Reads device rows stored in an older layout of the deviceinfo table and converts them into
 * current DeviceInfo objects. In that layout the reserve columns carry other data: chReserve1
 * holds the DDNS address and nReserve1 is listed as an alarm flag. Only reading is offered, and
 * getDeviceList maps the old registration mode onto the new one while copying each row.
 */
package com.ixnomex.iVMS.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ixnomex.iVMS.devicemanager.DeviceInfo;

import java.util.ArrayList;

public class DeviceInfoAdapterVersion1 {
	public static final String TAG = "DeviceInfoAdapterVersion1";
	
	public static final String ID = "nDeviceID";
	public static final String DEVICENAME = "chDeviceName";
	public static final String DEVICESERIALNO = "chDeviceSerialNo";
	public static final String REGMODE = "nRegMode";
	public static final String DEVICEADD = "chDeviceAddr";
	public static final String DEVICEPORT = "nDevicePort";
	public static final String DEVICELOGNAME = "chDeviceLoginName";
	public static final String DEVICELOGPWD = "chDeviceLoginPwd";
	public static final String CHANNELNUM = "nChannelNum";
	public static final String DOMAINID = "nDomainID";
	public static final String ISALARMOPEN = "nReserve1";
	public static final String RESERVE2 = "nReserve2";
	public static final String RESERVECHAR2 = "chReserve2";
	public static final String DDNSADDRESS = "chReserve1";
	
	public static final String TABLE_NAME = "deviceinfo";
	
	private final String[] mTableHeader =
		{
			ID, 
			DEVICENAME,
			DEVICESERIALNO,
			REGMODE,
			DEVICEADD, 
			DEVICEPORT,
			DEVICELOGNAME,
			DEVICELOGPWD,
			CHANNELNUM,
			DOMAINID,
			ISALARMOPEN,
			RESERVE2,
			DDNSADDRESS,
			RESERVECHAR2
		};
	
	private SQLiteDatabase mDb = null;
	
	public DeviceInfoAdapterVersion1 (SQLiteDatabase db){
		mDb = db;
	}
	
	/**
	 * get all the devices info
	 * 
	 * @param deviceList
	 * @return succeed
	 */
	public boolean getDeviceList(ArrayList<DeviceInfo> deviceList){
		// Unlike DeviceInfoAdapter.getDeviceList, this does not clear the list first, so converted
		// devices are appended to whatever it already holds.
		Cursor dbCursor = null;
		try{
			dbCursor = mDb.query(TABLE_NAME, 
					mTableHeader, 
					null, 
					null, 
					null, 
					null,
					null);
		}catch(SQLiteException ex){
			ex.printStackTrace();
			return false;
		}
		
		if (dbCursor == null){
        	Log.e(TAG, "Query version1 device info failed!");
        	return false;
        }
		
		if (dbCursor.moveToFirst()) {
			do {
				DeviceInfo deviceInfo = new DeviceInfo();
				
				Long version1DeviceID = dbCursor.getLong(0);
				String version1DeviceName = dbCursor.getString(1);
				String version1DeviceSerialNo = dbCursor.getString(2);
				int version1RegMode = dbCursor.getInt(3);
				String version1DeviceAddr = dbCursor.getString(4);
				int version1Port = dbCursor.getInt(5);
				String version1DeviceLoginName = dbCursor.getString(6);
				String version1DeviceLoginPwd = dbCursor.getString(7);
				int version1ChannelCount = dbCursor.getInt(8);
				// Index 12 is chReserve1 (DDNSADDRESS) by mTableHeader's order. Indices 9 to 11
				// and 13 are selected but unused.
				String version1DNSAddress = dbCursor.getString(12);

				deviceInfo.setID(version1DeviceID);
				deviceInfo.setName(version1DeviceName);
				deviceInfo.setSerialNo(version1DeviceSerialNo);
				
				// Old modes 0 and 1 both become mode 1, keeping the stored address and port. Any
				// value other than 0, 1 or 2 leaves the mode, address and DDNS fields at
				// DeviceInfo's defaults.
				switch (version1RegMode) 
				{
				case 0:
				case 1:
					deviceInfo.setRegMode(1);
					deviceInfo.setAddress(version1DeviceAddr);
					deviceInfo.setPort(version1Port);
					break;
					
				case 2:
				{
					/*DDNS*/
					if ("www.hiddns.com".equals(version1DNSAddress)){
						deviceInfo.setRegMode(0);
					}else{
						deviceInfo.setRegMode(2);
					}
					deviceInfo.setDDNSAddress(version1DNSAddress);
					deviceInfo.setDDNSMarker(version1DeviceName);
					deviceInfo.setDDNSPort(version1Port);
				}
					break;
					
				default:
					break;
				}
				
				deviceInfo.setUserName(version1DeviceLoginName);
				deviceInfo.setPassword(version1DeviceLoginPwd);
				deviceInfo.setChannelCount(version1ChannelCount);
				deviceList.add(deviceInfo);
			} while (dbCursor.moveToNext());
		}
		dbCursor.close();
		
		return true;
	}
}
