/*
 * Persists DeviceInfo objects as rows of the deviceinfo SQLite table, using a database handle
 * supplied by the caller. addDevice and updateDevice both build their column values with
 * getDeviceDbValues, and removeDevice deletes by nDeviceID. getDeviceList reads every row back by
 * position, in the order of mTableHeader. Database errors are caught and logged, so callers see
 * them only as a -1 ID or a false result.
 */
package com.ixnomex.iVMS.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ixnomex.iVMS.devicemanager.DeviceInfo;

import java.util.ArrayList;

public class DeviceInfoAdapter
{
	private static final String TAG = "DeviceInfoAdapter";
    public static final String ID = "nDeviceID";
    public static final String DEVICENAME = "chDeviceName";
    public static final String DEVICESERIALNO = "chDeviceSerialNo";
    public static final String DEVICETYPE = "nDeviceType";
    public static final String REGMODE = "nRegMode";
    public static final String DEVICEADDR = "chDeviceAddr";
    public static final String DEVICEPORT = "nDevicePort";
    public static final String DEVICELOGNAME = "chDeviceLoginName";
    public static final String DEVICELOGPWD = "chDeviceLoginPwd";
    public static final String CHANNELCOUNT = "nChannelNum";
    public static final String STARTCHANNELNO = "nStartChan";
    public static final String IPCHANNELCOUNT = "nIPChannelNum";
    public static final String STARTIPCHANNELNO = "nStartIPChan";
    public static final String ZEROCHANNELCOUNT = "nZeroChannelNum";
    public static final String STARTZEORCHANNELNO = "nStartZeroChannelNo";
    public static final String DDNSADDRESS = "chDDNSAddress";
    public static final String DDNS_MARKER = "chDDNSMarker";
    public static final String DDNSPORT = "nDDNSPort";
    public static final String ALARMRCVFLAG = "nAlarmRcvFlag";
    public static final String MSGPUSHFLAG = "nMsgPushFlag";
    public static final String DOMAINID = "nDomainID";
    public static final String RESERVE1 = "nReserve1";
    public static final String RESERVE2 = "nReserve2";
    public static final String RESERVE3 = "nReserve3";
    public static final String RESERVECHAR1 = "chReserve1";
    public static final String RESERVECHAR2 = "chReserve2";
    public static final String RESERVECHAR3 = "chReserve3";
    public static final String TABLE_NAME = "deviceinfo";
    /**
     * The order of these names fixes the cursor indices used in getDeviceList: index 0 is
     * nDeviceID, 17 is nDDNSPort and 20 is nDomainID. Inserting or reordering a name here shifts
     * every later index there.
     */
    private final String[] mTableHeader =
		{
			ID, 
			DEVICENAME,
			DEVICESERIALNO,
			DEVICETYPE,
			REGMODE, 
			DEVICEADDR,
			DEVICEPORT,
			DEVICELOGNAME,
			DEVICELOGPWD,
			CHANNELCOUNT,
			STARTCHANNELNO,
			IPCHANNELCOUNT,
			STARTIPCHANNELNO,
			ZEROCHANNELCOUNT,
			STARTZEORCHANNELNO,
			DDNSADDRESS,
			DDNS_MARKER,
			DDNSPORT,
			ALARMRCVFLAG,
			MSGPUSHFLAG,
			DOMAINID,
			RESERVE1,
			RESERVE2,
			RESERVE3,
			RESERVECHAR1,
			RESERVECHAR2,
			RESERVECHAR3
		};
    
    /**
     * Every method shares this handle, but it is neither opened nor closed here, so its lifetime
     * belongs to the caller.
     */
    private SQLiteDatabase mDb = null;
    
    public DeviceInfoAdapter(SQLiteDatabase db) {
    	mDb = db;
    }
    
    /**
     * add a device info
     * 
     * @param dev 
     * @return the new row ID, or -1 on failure
     */
    public long addDevice(DeviceInfo dev){
    	// The values are built outside the try, so a null dev raises NullPointerException to the
    	// caller instead of returning -1.
    	ContentValues initialValues = getDeviceDbValues(dev);
    	long deviceID = -1;
        try{
        	// insert returns the new row ID, or -1 when the row cannot be inserted. A thrown
        	// exception also leaves deviceID at -1.
        	deviceID = mDb.insert(TABLE_NAME, null, initialValues);
        }catch (Exception ex){
            Log.e(TAG, "addDevice():  " + ex.toString());
        }
        
        return deviceID;
    }    
        
    /**
     * remove the select device info
     * 
     * @param ID
     * @return succeed
     */
    public boolean removeDevice(long ID){
    	int row = -1;
    	try{
    		// ID is a long, so concatenating it gives a plain numeric where clause such as
    		// nDeviceID=5.
    		row = mDb.delete(TABLE_NAME, "nDeviceID=" + ID, null);
    	} catch (Exception ex){
    		Log.e(TAG, "removeDevice(): " + ex.toString());
    	}
    	
    	// delete returns the number of rows removed, so 0 rows (no matching ID) still counts as
    	// success. Only an exception, which leaves row at -1, gives false.
    	return row > -1? true:false;
    }   
        
    /**
     * update the device info
     * 
     * @param dev
     * @return succeed
     */
    public boolean updateDevice(DeviceInfo dev)
    {
    	ContentValues initialValues = getDeviceDbValues(dev);
        int iCount = -1;
        try{
        	// The row is matched on dev.getID(). The values map has no nDeviceID entry, so the
        	// row's ID never changes. An ID with no row updates nothing but still returns true.
        	iCount = mDb.update(TABLE_NAME, initialValues, 
	            ID + "=" + dev.getID(), 
	            null);
        }catch (Exception ex){
        	Log.e(TAG, "updateDevice(): " + ex.toString());
        }

        return iCount > -1? true:false;
    }
    
    /**
     * get all the devices info
     * 
     * @param deviceList
     * @return succeed
     */
    public boolean getDeviceList(ArrayList<DeviceInfo> deviceList)
    {
    	// The list is cleared first, so after any failure the caller's list is empty rather than
    	// holding earlier entries.
    	deviceList.clear();
    	Cursor dbCursor = null;
    	try{
    		// Selects all columns in mTableHeader with no filter or ordering, so rows come back in
    		// whatever order SQLite scans them.
    		dbCursor = mDb.query(TABLE_NAME, 
        			mTableHeader, 
        			null, 
        			null, 
        			null, 
        			null,
        			null);

    	}catch(SQLiteException ex){
    		Log.e(TAG, "Query device info failed: " + ex.toString());
    		return false;
    	}
        
        if (dbCursor == null){
        	Log.e(TAG, "Query device info failed");
        	return false;
        }

		// moveToFirst is false for an empty table. The loop is then skipped and true is returned
		// with an empty list.
		if (dbCursor.moveToFirst()) {
			do {
				DeviceInfo deviceInfo = new DeviceInfo();

				// Columns are read by position, not by name. Columns 21 to 26, the reserve
				// columns, are selected but never copied into DeviceInfo.
				Long deviceID = dbCursor.getLong(0);
				String deviceName = dbCursor.getString(1);
				String deviceSerialNo = dbCursor.getString(2);
				int deviceType = dbCursor.getInt(3);
				int regMode = dbCursor.getInt(4);
				String deviceAddr = dbCursor.getString(5);
				int devicePort = dbCursor.getInt(6);
				String deviceLoginName = dbCursor.getString(7);
				String deviceLoginPwd = dbCursor.getString(8);
				int channelCount = dbCursor.getInt(9);
				int startChannelNo = dbCursor.getInt(10);
				int IPChannelCount = dbCursor.getInt(11);
				int startIPChannelNo = dbCursor.getInt(12);
				int zeroChannelCount = dbCursor.getInt(13);
				int startZeroChannelNo = dbCursor.getInt(14);
				String DDNSAddr = dbCursor.getString(15);
				String DDNSMarker = dbCursor.getString(16);
				int DDNSPort = dbCursor.getInt(17);
				int alarmFlag = dbCursor.getInt(18);
				int msgPushFlag = dbCursor.getInt(19);
				int domainID = dbCursor.getInt(20);

				deviceInfo.setID(deviceID);
				deviceInfo.setName(deviceName);
				deviceInfo.setSerialNo(deviceSerialNo);
				deviceInfo.setType(deviceType);
				deviceInfo.setRegMode(regMode);
				deviceInfo.setAddress(deviceAddr);
				deviceInfo.setPort(devicePort);
				deviceInfo.setUserName(deviceLoginName);
				deviceInfo.setPassword(deviceLoginPwd);
				deviceInfo.setChannelCount(channelCount);
				deviceInfo.setStartChannelNo(startChannelNo);
				deviceInfo.setIPChannelCount(IPChannelCount);
				deviceInfo.setStartIPChannelNo(startIPChannelNo);
				deviceInfo.setZeroChannelCount(zeroChannelCount);
				deviceInfo.setStartZeroChannelNo(startZeroChannelNo);
				deviceInfo.setDDNSAddress(DDNSAddr);
				deviceInfo.setDDNSMarker(DDNSMarker);
				deviceInfo.setDDNSPort(DDNSPort);
				deviceInfo.setAlarmExportFlag(alarmFlag);
				deviceInfo.setMsgPushRcvFlag(msgPushFlag);
				deviceInfo.setDomainID(domainID);
				deviceList.add(deviceInfo);
			} while (dbCursor.moveToNext());
		}
		// The cursor is closed on the normal path once every row has been copied into its own
		// DeviceInfo.
		dbCursor.close();

    	return true;
    }
    
    /**
     * create device db values
     *
     * @param dev 
     * @return the column values of the device
     */
    private ContentValues getDeviceDbValues(DeviceInfo dev) {
    	// No nDeviceID is put. On insert the ID comes from the table definition, and on update the
    	// existing ID is kept.
    	ContentValues initialValues = new ContentValues();
        initialValues.put(DEVICENAME, dev.getName());
        initialValues.put(DEVICESERIALNO, dev.getSerialNo());
        initialValues.put(DEVICETYPE, dev.getType());
        initialValues.put(REGMODE, dev.getRegMode());
        initialValues.put(DEVICEADDR, dev.getAddress());
        initialValues.put(DEVICEPORT, dev.getPort());
        initialValues.put(DEVICELOGNAME, dev.getUserName());
        initialValues.put(DEVICELOGPWD, dev.getPassword());
        initialValues.put(CHANNELCOUNT, dev.getChannelCount());
        initialValues.put(STARTCHANNELNO, dev.getStartChan());
        initialValues.put(IPCHANNELCOUNT, dev.getIPChannelCount());
        initialValues.put(STARTIPCHANNELNO, dev.getStartIPChan());
        initialValues.put(ZEROCHANNELCOUNT, dev.getZeroChannelCount());
        initialValues.put(STARTZEORCHANNELNO, dev.getStartZeroChannelNo());
        initialValues.put(DDNSADDRESS, dev.getDDNSAddress());
        initialValues.put(DDNS_MARKER, dev.getDDNSMarker());
        initialValues.put(DDNSPORT, dev.getDDNSPort());
        initialValues.put(ALARMRCVFLAG, dev.getAlarmExportFlag());
        initialValues.put(MSGPUSHFLAG, dev.getMsgPushRcvFlag());
        // The domain and reserve columns get fixed values rather than anything from dev, so rows
        // written here read back with nDomainID 0.
        initialValues.put(DOMAINID, 0);
        initialValues.put(RESERVE1, 0);
        initialValues.put(RESERVE2, 0);
        initialValues.put(RESERVE3, 0);
        initialValues.put(RESERVECHAR1, "");
        initialValues.put(RESERVECHAR2, "");
        initialValues.put(RESERVECHAR2, "");
        return initialValues;
    }

}
