/*
 * Stores the channel entries of favorites in the favoriteiteminfo table, one row per entry. Each
 * row links to a favorite by nFavoriteID and to a device by nDeviceID. Entries are written from a
 * FavoriteInfo's item vector and read back into a FavoriteInfo by matching its ID. They are
 * deleted in bulk, per favorite or per device, inside a transaction. The nReserve1 and chReserve1
 * columns are reused to hold the device type and serial, which getFavoriteItemList passes back
 * through setDevice.
 */
package com.ixnomex.iVMS.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ixnomex.iVMS.channelmanager.FavoriteInfo;
import com.ixnomex.iVMS.channelmanager.FavoriteItemInfo;

public class FavoriteItemInfoAdapter {
	private static final String TAG = "FavoriteItemAdapter";
	
	public static final String FAVORITEID = "nFavoriteID";
	public static final String DEVICEID = "nDeviceID";
	public static final String CHANNELTYPE = "nChannelType";
	public static final String CHANNELNO = "nChannelNo";
	public static final String STREAMTYPE = "nStreamType";
	public static final String RESERVE1 = "nReserve1";
	public static final String RESERVE2 = "nReserve2";
	public static final String RESERVECHAR1 = "chReserve1";
	public static final String RESERVECHAR2 = "chReserve2";
	public static final String TABLE_NAME = "favoriteiteminfo";
	
	private final String[] mTableHeader =
	{
		FAVORITEID,
		DEVICEID,
		CHANNELTYPE,
		CHANNELNO,
		STREAMTYPE,
		RESERVE1,
		RESERVE2,
		RESERVECHAR1,
		RESERVECHAR2
	};
	
	private SQLiteDatabase mDb = null;
	
	public FavoriteItemInfoAdapter(SQLiteDatabase db){
		mDb = db;
	}
	
	/**
	 * add the favorite all items
	 * 
	 * @param favorite
	 * @return succeed
	 */
	public boolean addFavoriteItems(FavoriteInfo favorite){
		if (favorite == null){
			return false;
		}

		// The result of each insert is ignored, so true means only that favorite was non-null. An
		// empty item vector inserts nothing and still returns true.
		for (FavoriteItemInfo favoriteItem : favorite.getFavoriteItemVector())
		{
			addFavoriteItem(favoriteItem);
		} 
		
		return true;
		
	}
	
	/**
	 * add a favorite item
	 * 
	 * @param favoriteItem
	 * @return succeed
	 */
	private boolean addFavoriteItem(FavoriteItemInfo favoriteItem){
		ContentValues intialValues = createFavoriteItemDbValues(favoriteItem);
		
		long favoriteID = -1;
		try {
			favoriteID = mDb.insert(TABLE_NAME, 
					null, 
					intialValues);
		}catch (Exception e){
			Log.e(TAG, "addFavoriteItem(): " + e.toString());
		}
		
		// True when insert gave a row ID; false on -1 or an exception. addFavoriteItems does not
		// use this value.
		return favoriteID > -1;
	}
	
	/**
     * create favorite item db values
     *
     * @param bookmarkItem
     * @return the column values of the item
     */
	private ContentValues createFavoriteItemDbValues(FavoriteItemInfo bookmarkItem) {
    	ContentValues initialValues = new ContentValues();
        // The favorite ID comes from the item itself, not from the enclosing FavoriteInfo. Items
        // must therefore already carry their favorite's row ID, or getFavoriteItemList will not
        // find them for that favorite.
        initialValues.put(FAVORITEID, bookmarkItem.getFavoriteID());
        initialValues.put(DEVICEID, bookmarkItem.getDeviceID());
        initialValues.put(CHANNELTYPE, bookmarkItem.getChannelType());
        initialValues.put(CHANNELNO, bookmarkItem.getChannelNo());
        initialValues.put(STREAMTYPE, bookmarkItem.getStreamType());
        initialValues.put(RESERVE1, bookmarkItem.getDeviceType()); // 0 本地, 1 萤石（序列号）
        initialValues.put(RESERVE2, 0);
        initialValues.put(RESERVECHAR1, bookmarkItem.getSerial());
        initialValues.put(RESERVECHAR2, "");
        return initialValues;
    }
	
	/**
	 * get the all favorite items
	 * 
	 * @param favorite
	 * @return succeed
	 */
	public boolean getFavoriteItemList(FavoriteInfo favorite){
		Cursor dbCursor = null;
        try{
			// Filters on favorite.getID(). Matching rows are added to favorite through
			// addFavoriteItem, and its existing items are not cleared first.
			dbCursor = mDb.query(TABLE_NAME, 
        			mTableHeader, 
        			FAVORITEID + "=" + favorite.getID(), 
        			null,
        			null,
        			null,
        			null);
        }catch (SQLiteException e){
        	Log.e(TAG, "getFavoriteItemList(): " + e.toString());
    		return false;
        }

		if (dbCursor == null){
        	Log.e(TAG, "Query bookmark item info failed");
        	return false;
        }
		
		if (dbCursor.moveToFirst()) {
			do {
				FavoriteItemInfo bookmarkItem = new FavoriteItemInfo();
				
				bookmarkItem.setFavoriteID(dbCursor.getLong(0));
				bookmarkItem.setDeviceID(dbCursor.getLong(1));
				bookmarkItem.setChannelType(dbCursor.getInt(2));
				bookmarkItem.setChannelNo(dbCursor.getInt(3));
				bookmarkItem.setStreamType(dbCursor.getInt(4));
				// Indices follow mTableHeader: 5 is nReserve1 (device type) and 7 is chReserve1
				// (serial), the pair written by createFavoriteItemDbValues. Indices 6 and 8 are
				// skipped.
				bookmarkItem.setDevice(dbCursor.getInt(5), dbCursor.getString(7));
				
				favorite.addFavoriteItem(bookmarkItem);
			}while (dbCursor.moveToNext());
		}

		dbCursor.close();
		return true;
	}
	
	/**
	 * remove the favorite all items
	 * 
	 * @param favoriteID
	 * @return succeed
	 */
	public boolean removeAllFavoriteItem(long favoriteID) {
		boolean bFlg = false;
		mDb.beginTransaction();
		try {
			// The ID is passed as a bound where argument. delete's row count is not checked, so a
			// favorite with no items still returns true.
			String[] whereArgs = { String.valueOf(favoriteID) };
			mDb.delete(TABLE_NAME, FAVORITEID + "=?", whereArgs);
			mDb.setTransactionSuccessful();
			bFlg = true;
		} catch (Exception e) {
			Log.e(TAG, "removeAllFavoriteItem(): " + e.toString());
		} finally {
			mDb.endTransaction();
		}

		return bFlg;
	}
	
	/**
	 * remove the all favorite items which have the same device ID
	 * 
	 * @param deviceID
	 * @return succeed
	 */
	public boolean removeAllFavoriteItemsBySameDeviceID(long deviceID){
		boolean bFlg = false;

		// The transaction commits only if delete completes. On an exception,
		// setTransactionSuccessful is never reached, so endTransaction rolls back and false is
		// returned.
		mDb.beginTransaction();
		try {
			String[] whereArgs = { String.valueOf(deviceID) };
			mDb.delete(TABLE_NAME, DEVICEID + "=?", whereArgs);
			mDb.setTransactionSuccessful();
			bFlg = true;
		} catch (Exception e) {
			Log.e(TAG, "removeAllFavoriteItemsBySameDeviceID(): " + e.toString());
		} finally {
			mDb.endTransaction();
		}

		return bFlg;
	}
}
