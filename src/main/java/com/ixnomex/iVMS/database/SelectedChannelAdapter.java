/*
 * Stores and reads the channels picked in the GUI as rows of the selectedchannel SQLite table, one
 * row per device ID, channel type and channel number. The adapter never opens or closes the
 * database: the caller passes in an open SQLiteDatabase and keeps ownership of it. Writes build
 * their rows through createSelectedDBValues. Reads rebuild SelectedItemInfo objects by column
 * position in mTableHeader. The data methods log failed database calls and report them through
 * their return value.
 */
package com.ixnomex.iVMS.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ixnomex.iVMS.channelmanager.SelectedItemInfo;

import java.util.ArrayList;

public class SelectedChannelAdapter {
	public static final String TAG = "SelectedChannelAdapter";

	// Table selected channel
	public static final String TABLE_NAME = "selectedchannel";
	public static final String SELECTEDID = "nSelectedID";
	public static final String DEVICEID = "nDeviceID";
	public static final String CHANNELTYPE = "nChannelType";
	public static final String CHANNELNO = "nChannelNo";
	public static final String RESERVE1 = "nReserve1";
	public static final String RESERVE2 = "nReserve2";
	public static final String RESERVECHAR1 = "chReserve1";
	public static final String RESERVECHAR2 = "chReserve2";

	/**
	 * The order here matters because getAllSelected reads by position: index 0 is the selected ID,
	 * 1 the device ID, 2 the channel type and 3 the channel number.
	 */
	private final String[] mTableHeader = new String[] { SELECTEDID, DEVICEID,
			CHANNELTYPE, CHANNELNO, RESERVE1, RESERVE2, RESERVECHAR1,
			RESERVECHAR2 };// Table header

	private SQLiteDatabase mDb = null;

	public SelectedChannelAdapter(SQLiteDatabase db) {
		mDb = db;
	}

	// Build the row values of a selected channel
	private ContentValues createSelectedDBValues(SelectedItemInfo select) {
		// SELECTEDID is not put, so each insert leaves that column to the table's own definition,
		// and getAllSelected later reads it back from the table.
		ContentValues initialValues = new ContentValues();
		initialValues.put(DEVICEID, select.getDeviceID());
		initialValues.put(CHANNELTYPE, select.getChannelType());
		initialValues.put(CHANNELNO, select.getChannelNo());

		// The reserve columns are always written as 0 and an empty string, whatever the
		// SelectedItemInfo holds.
		initialValues.put(RESERVE1, 0);
		initialValues.put(RESERVE2, 0);
		initialValues.put(RESERVECHAR1, "");
		initialValues.put(RESERVECHAR2, "");

		return initialValues;
	}

	/**
	 * Returns the row ID from SQLiteDatabase.insert, or -1 when insert reports an error or throws.
	 */
	public long addSelected(SelectedItemInfo select) {
		long addRows = -1;
		ContentValues initialValues = createSelectedDBValues(select);
		try {
			addRows = mDb.insert(TABLE_NAME, null, initialValues);
		} catch (Exception e) {
			Log.e(TAG, "addSelected(): " + e.toString());
		}
		return addRows;
	}

	/**
	 * Deletes every row of one device inside a transaction. Returns true even when no row matched.
	 * Returns false only when the delete throws; then setTransactionSuccessful is skipped, so
	 * endTransaction rolls the transaction back.
	 */
	public boolean removeSelects(long deviceId) {
		boolean bFlg = false;
		try {
			mDb.beginTransaction();
			mDb.delete(TABLE_NAME, DEVICEID + "=?",
					new String[] { String.valueOf(deviceId) });
			mDb.setTransactionSuccessful();
			bFlg = true;
		} catch (Exception e) {
			Log.e(TAG, "removeSelected(): " + e.toString());
		} finally {
			mDb.endTransaction();
		}
		return bFlg;
	}

	public boolean getAllSelected(ArrayList<SelectedItemInfo> list) {
		// The list is cleared before the query, so after a false return the caller holds an empty
		// list rather than stale entries.
		list.clear();
		// query
		Cursor mCursor = null;
		try {
			mCursor = mDb.query(TABLE_NAME, mTableHeader, null, null, null,
					null, null);
		} catch (SQLiteException e) {
			Log.e(TAG, "getAllSelected(): " + e.toString());
			return false;
		}
		if (null == mCursor) {
			Log.e(TAG, "Query selectedchannel info failed");
			return false;
		}
		if (mCursor.moveToFirst()) {
			do {
				SelectedItemInfo selected = new SelectedItemInfo();
				Long selectedID = mCursor.getLong(0);
				Long deviceID = mCursor.getLong(1);
				int channelType = mCursor.getInt(2);
				int channelNo = mCursor.getInt(3);
				selected.setSelectedID(selectedID);
				selected.setDeviceID(deviceID);
				selected.setChannelType(channelType);
				selected.setChannelNo(channelNo);
				list.add(selected);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return true;
	}

	/**
	 * With a null where clause, delete removes every row and returns their count. An empty table
	 * therefore gives 0 and still returns true; the value stays -1 only when delete throws.
	 */
	public boolean removeAllSelected() {
		int deletedRows = -1;
		try {
			deletedRows = mDb.delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			Log.e(TAG, "removeAllSelected(): " + e.toString());
		}
		return (deletedRows > -1);
	}
}
