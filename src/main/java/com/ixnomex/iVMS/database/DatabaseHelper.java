/*
 * Creates and upgrades the SQLite schema for the database package, under the name and version held
 * in FinalInfo. On a fresh install, onCreate builds five tables: deviceinfo, channelinfo,
 * favoriteinfo, favoriteiteminfo and selectedchannel. On a version change, onUpgrade saves the
 * device rows, drops a fixed set of old and current tables, rebuilds the schema through onCreate
 * and writes the devices back, so channel, favorite and selection rows are not carried over. Each
 * create method logs an error and returns false, and onCreate ignores those results.
 */
package com.ixnomex.iVMS.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.util.FinalInfo;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
	public final String TAG="DatabaseHelper";

	public DatabaseHelper(Context context) {
		super(context,FinalInfo.DATABASE_NAME,null,FinalInfo.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG,"openDb onCreate");
		createDeviceTable(db);
		createChannelTable(db);
		createFavoriteTable(db);
		createFavoriteItemTable(db);
		createSelectedTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG,"onUpgrade oldVersion: "+oldVersion+" newVersion: "+newVersion);
		// The devices must be read before any DROP runs, because after that their table is gone.
		DeviceInfoAdapterVersion1 deviceAdapter=new DeviceInfoAdapterVersion1(
					db);
			ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
			deviceAdapter.getDeviceList(list);

			// IF EXISTS lets each drop succeed whether or not that table existed under the old
			// version.
			db.execSQL("DROP TABLE IF EXISTS userinfo;");
			db.execSQL("DROP TABLE IF EXISTS domainfo;");
			db.execSQL("DROP TABLE IF EXISTS deviceinfo;");
			db.execSQL("DROP TABLE IF EXISTS channelinfo;");
			db.execSQL("DROP TABLE IF EXISTS groupinfo;");
			db.execSQL("DROP TABLE IF EXISTS groupiteminfo;");
			db.execSQL("DROP TABLE IF EXISTS bookmarkinfo;");
			db.execSQL("DROP TABLE IF EXISTS bookmarkiteminfo;");
			db.execSQL("DROP TABLE IF EXISTS localcfginfo;");
			db.execSQL("DROP TABLE IF EXISTS favoriteinfo;");
			db.execSQL("DROP TABLE IF EXISTS favoriteiteminfo;");
			db.execSQL("DROP TABLE IF EXISTS selectedchannel;");
			onCreate(db);
			DeviceInfoAdapter deviceInfoAdapter=new DeviceInfoAdapter(db);
			for (DeviceInfo device:list)
			{
				deviceInfoAdapter.addDevice(device);
			}
	}

	private boolean createDeviceTable(SQLiteDatabase db) {
		boolean bFlg;
		// The trailing numbers are zero-based column positions. nDeviceID is the autoincrement key
		// that the other tables copy by value with no foreign key constraint, so their rows stay
		// when a device row is deleted. Only chDeviceName and chDDNSMarker are declared not null.
		String deviceinfo_sql =
				"CREATE TABLE deviceinfo ("
						+"nDeviceID INTEGER primary key autoincrement, "//0
						+"chDeviceName text not null, "					//1
						+"chDeviceSerialNo text ,"							//2
						+"nDeviceType INTEGER, "							//3
						+"nRegMode INTEGER, "								//4
						+"chDeviceAddr text, "								//5
						+"nDevicePort INTEGER, "								//6
						+"chDeviceLoginName text, "						//7
						+"chDeviceLoginPwd text, "						//8
						+"nChannelNum INTEGER, "							//9
						+"nStartChan INTEGER, "								//10
						+"nIPChannelNum INTEGER, "						//11
						+"nStartIPChan INTEGER, "							//12
						+"nZeroChannelNum INTEGER, "					//13
						+"nStartZeroChannelNo INTEGER, "			//14
						+"chDDNSAddress text ,"								//15
						+"chDDNSMarker text not null, "					//16
						+"nDDNSPort INTEGER, "								//17
						+"nAlarmRcvFlag INTEGER, "						//18
						+"nMsgPushFlag INTEGER, "							//19
						+"nDomainID INTEGER, "								//20
						+"nReserve1 INTEGER, "								//21
						+"nReserve2 INTEGER, "								//22
						+"nReserve3 INTEGER, "								//23
						+"chReserve1 text, "									//24
						+"chReserve2 text, "									//25
						+"chReserve3 text "									//26
						+");";
		try {
			db.execSQL(deviceinfo_sql);
			bFlg=true;
		} catch (Exception e) {
			Log.e(TAG,e.toString());
			bFlg =false;
		}
		return bFlg;
	}

	private boolean createChannelTable(SQLiteDatabase db) {
		boolean bFlg=false;
		// There is no primary key or uniqueness rule, so the same channel can be inserted twice.
		// DBEngine deletes a device's channels before re-adding them.
		String channelinfo_sql =
				"CREATE TABLE channelinfo ("
						+"nDeviceID INTEGER, "
						+"nChannelNo INTEGER, "
						+"chChannelName text, "
						+"nChannelType INTEGER, "
						+"nEnable INTEGER, "
						+"nUpdateName INTEGER, "
						+"nReserve1 INTEGER, "
						+"nReserve2 INTEGER, "
						+"chReserve1 text ,"
						+"chReserve2 text "
						+");";
		try {
			db.execSQL(channelinfo_sql);
			bFlg=true;
		} catch (Exception e) {
			Log.e(TAG,e.toString());
			bFlg =false;
		}
		return bFlg;
	}

	private boolean createFavoriteTable(SQLiteDatabase db) {
		boolean bSuccess=false;
		// nFavoriteID is the key that favoriteiteminfo rows repeat to link items to their
		// favorite.
		String favoriteinfo_sql=
				"CREATE TABLE favoriteinfo ("
						+"nFavoriteID INTEGER primary key autoincrement, "
						+"chFavoriteName text, "
						+"nReserve1 INTEGER, "
						+"nReserve2 INTEGER, "
						+"chReserve1 text, "
						+"chReserve2 text "
						+");";
		try {
			db.execSQL(favoriteinfo_sql);
			bSuccess=true;
		} catch (Exception e) {
			// Unlike the device and channel tables, failures here are logged at info level.
			Log.i(TAG,e.toString());
			bSuccess=false;
		}
		return bSuccess;
	}

	private boolean createFavoriteItemTable(SQLiteDatabase db)
	{
		boolean bSuccess=false;
		// Each row ties a favorite to one channel, identified by device ID, type and number, plus
		// a stream type.
		String favoriteiteminfo_sql=
				"CREATE TABLE favoriteiteminfo ("
						+"nFavoriteID INTEGER, "
						+"nDeviceID INTEGER, "
						+"nChannelType INTEGER, "
						+"nChannelNo INTEGER, "
						+"nStreamType INTEGER, "
						+"nReserve1 INTEGER, "
						+"nReserve2 INTEGER, "
						+"chReserve1 text, "
						+"chReserve2 text "
						+");";
		try {
			db.execSQL(favoriteiteminfo_sql);
			bSuccess=true;
		} catch (Exception e) {
			Log.i(TAG,e.toString());
			bSuccess=false;
		}
		return bSuccess;
	}

	private boolean createSelectedTable(SQLiteDatabase db)
	{
		boolean bSuccess=false;
		// SQLite assigns nSelectedID on insert. The remaining columns name the channel the same
		// way as favoriteiteminfo.
		String selected_sql=
				"CREATE TABLE selectedchannel ("
						+"nSelectedID INTEGER primary key autoincrement, "
						+"nDeviceID INTEGER, "
						+"nChannelType INTEGER, "
						+"nChannelNo INTEGER, "
						+"nReserve1 INTEGER, "
						+"nReserve2 INTEGER, "
						+"chReserve1 text, "
						+"chReserve2 text "
						+");";
		try {
			db.execSQL(selected_sql);
			bSuccess=true;
		} catch (Exception e) {
			Log.i(TAG,e.toString());
			bSuccess=false;
		}
		return bSuccess;
	}

}
