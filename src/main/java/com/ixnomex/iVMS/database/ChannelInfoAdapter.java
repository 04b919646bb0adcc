/*
 * Reads and writes the per-device channel rows of the channelinfo table through one SQLiteDatabase
 * handed in by the constructor. Writes go through getDeviceDbValues, which turns a ChannelInfo
 * into a full row, so inserts and updates set every column. Reads rebuild ChannelInfo objects by
 * column position, in the order of mTableHeader. Rows have no key of their own and are matched by
 * device ID, channel number and channel type.
 */
package com.ixnomex.iVMS.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelInfoAdapter {

	private static final String TAG="ChannelInfoAdapter";
	public static final String TABLE_NAME="channelinfo";
	/**
	 * Column order for queries. getChannelList reads the cursor by these index positions, so
	 * reordering this array changes which value each getInt or getString returns.
	 */
	private final String mTableHeader[]={
			DEVICEID,				//0
			CHANNELNO,			//1
			CHANNELNAME,		//2
			CHANNELTYPE,		//3
			ENABLE,					//4
			UPDATENAME,			//5
			RESERVE1,				//6
			RESERVE2,				//7
			RESERVECHAR1,		//8
			RESERVECHAR2		//9
	};
	public static final String DEVICEID = "nDeviceID";
	public static final String CHANNELNO = "nChannelNo";
	public static final String CHANNELNAME = "chChannelName";
	public static final String CHANNELTYPE = "nChannelType";
	public static final String ENABLE = "nEnable";
	public static final String UPDATENAME = "nUpdateName";
	public static final String RESERVE1 = "nReserve1";
	public static final String RESERVE2 = "nReserve2";
	public static final String RESERVECHAR1 = "chReserve1";
	public static final String RESERVECHAR2 = "chReserve2";

	/**
	 * Supplied by the caller; this class never opens or closes it.
	 */
	private SQLiteDatabase mDb = null;

	public ChannelInfoAdapter(SQLiteDatabase db) {
		mDb = db;
	}

	/**
	 * add device channels
	 * @param device
	 * @return true=success, false=fail
	 */
	public boolean addChannels(DeviceInfo device)
	{
		// A null device returns false. Otherwise the result is true even when some addChannel
		// calls fail, because their return values are not checked. An empty channel list inserts
		// nothing.
		if(null!=device)
		{
			List<ChannelInfo> channelList= device.getChannelList();
			Iterator iter=channelList.iterator();
			while(iter.hasNext())
			{
				addChannel(device.getID(),(ChannelInfo)iter.next());
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean addChannel(long id, ChannelInfo channel) {
		boolean isSuccess=false;
		if(null==channel)
		{
			return false;
		}
		try {
			// insert reports a failed row as -1 rather than throwing. Any exception that does
			// escape is logged and leaves isSuccess false.
			if(-1==(mDb.insert(TABLE_NAME,null,getDeviceDbValues(id, channel)))) {
				isSuccess= false;
			}
			else
			{
				isSuccess= true;
			}
		} catch (Exception e) {
			Log.e(TAG,"addChannel():  "+e.toString());
		}
		return isSuccess;
	}

	public boolean updateChannel(ChannelInfo channel) {
		int count=-1;
		ContentValues value=getDeviceDbValues(channel.getDeviceID(), channel);
		try
		{
			// The device ID, channel number and channel type together pick the row, and every
			// column, the reserve ones included, is replaced with values from the channel. The
			// result counts as success whenever update returns without an exception, even when it
			// matched no row.
			count= mDb.update(TABLE_NAME,value,DEVICEID+"="+channel.getDeviceID()+" and "+ CHANNELNO +"="+channel.getChannelNo()+" and "+ CHANNELTYPE +"="+channel.getChannelType(),null);
		}
		catch (Exception e)
		{
			Log.e(TAG,"updateChannel(): "+e.toString());
		}
		return count > -1;
	}

	public boolean removeChannels(long devID) {
		boolean bFlg=false;
		try
		{
			// If delete throws, setTransactionSuccessful is skipped, so endTransaction in the
			// finally block rolls the delete back and false is returned. Deleting zero rows still
			// returns true.
			mDb.beginTransaction();
			mDb.delete(TABLE_NAME, DEVICEID + "=?", new String[]{String.valueOf(devID)});
			mDb.setTransactionSuccessful();
			bFlg=true;
		}
		catch (Exception e)
		{
			Log.e(TAG,"removeChannels(): "+e.toString());
		}
		finally {
			mDb.endTransaction();
		}
		return bFlg;
	}

	public ArrayList<ChannelInfo> getChannelList(DeviceInfo device) {
		long deviceID= device.getID();
		ArrayList<ChannelInfo> channelList=new ArrayList<ChannelInfo>();
		Cursor dbCursor;
		try {
			// A query error yields an empty list; otherwise each row for this device becomes one
			// ChannelInfo.
			dbCursor= mDb.query(TABLE_NAME, mTableHeader, DEVICEID + "=" + deviceID, null, null, null, null);
		} catch (SQLiteException e) {
			Log.e(TAG,"getChannelList(): "+e.toString());
			return channelList;
		}
		if (dbCursor.moveToFirst()) {
			do {
				int channelNo,channelType;
				String channelName;
				boolean enable,isUpdateName;
				long device_id = dbCursor.getLong(0);
				channelNo= dbCursor.getInt(1);
				channelName =dbCursor.getString(2);
				channelType= dbCursor.getInt(3);
				// Flags are stored as integers, and any nonzero value reads as true, matching the
				// 1 or 0 that getDeviceDbValues writes.
				if(dbCursor.getInt(4)!=0)
				{
					enable=true;
				}
				else
				{
					enable=false;
				}
				if(dbCursor.getInt(5)!=0)
				{
					 isUpdateName=true;
				}
				else
				{
					isUpdateName=false;
				}
				ChannelInfo channel=new ChannelInfo(device_id, channelName, channelType, channelNo, enable);
				// Each channel keeps a reference to the DeviceInfo passed in, not to a new object
				// built from the row.
				channel.setDevice(device);
				channel.setChannelNo(channelNo);
				channel.setChannelType(channelType);
				channel.setIsNameUpdated(isUpdateName);
				channelList.add(channel);
			} while (dbCursor.moveToNext());
		}
		dbCursor.close();
		return channelList;
	}

	private ContentValues getDeviceDbValues(long deviceID, ChannelInfo channel) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(DEVICEID, deviceID);
		initialValues.put(CHANNELNO, channel.getChannelNo());
		initialValues.put(CHANNELNAME, channel.getName());
		initialValues.put(CHANNELTYPE, channel.getChannelType());
		if(channel.isEnable())
		{
			initialValues.put(ENABLE, 1);
		}
		else
		{
			initialValues.put(ENABLE, 0);
		}
		if(channel.isNameUpdated())
		{
			initialValues.put(UPDATENAME, 1);
		}
		else
		{
			initialValues.put(UPDATENAME, 0);
		}
		// The reserve columns are always written as 0 and an empty string, so an update clears
		// whatever they held before.
		initialValues.put(RESERVE1, 0);
		initialValues.put(RESERVE2, 0);
		initialValues.put(RESERVECHAR1, "");
		initialValues.put(RESERVECHAR2, "");
		return initialValues;
	}
}
