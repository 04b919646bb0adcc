/*
 * Stores favorites, each only a name, in the favoriteinfo table through a database handle supplied
 * by the caller. addFavorite returns the generated row ID, getFavoriteList rebuilds the ID and
 * name of every row, and removeFavorite deletes one row by ID. Each favorite's channel entries
 * live in a separate table handled by FavoriteItemInfoAdapter.
 */
package com.ixnomex.iVMS.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ixnomex.iVMS.channelmanager.FavoriteInfo;

import java.util.ArrayList;

public class FavoriteInfoAdapter {
	private static final String TAG = "FavoriteInfoAdapter";
	public static final String ID = "nFavoriteID";
	public static final String FAVORITENAME = "chFavoriteName";
	public static final String RESERVE1 = "nReserve1";
	public static final String RESERVE2 = "nReserve2";
	public static final String RESERVECHAR1 = "chReserve1";
	public static final String RESERVECHAR2 = "chReserve2";
	public static final String TABLE_NAME = "favoriteinfo";
	
	private String[] mTableHeader = 
	{
				ID, 
				FAVORITENAME, 
				RESERVE1,
				RESERVE2,
				RESERVECHAR1,
				RESERVECHAR2
	};
	
	
	private SQLiteDatabase mDb = null;
	
	public FavoriteInfoAdapter(SQLiteDatabase db){
		mDb = db;
	}
	
	public long addFavorite(FavoriteInfo favorite){
		// The returned row ID is the value getFavoriteList later sets as this favorite's ID. -1
		// means the insert failed or threw.
		ContentValues initialValues = createFavoriteDbValues(favorite);
		long favoriteID = -1;
        try {
        	favoriteID = mDb.insert(TABLE_NAME, null, initialValues);
        }catch (Exception e){
            Log.e(TAG, "addFavorite(): " + e.toString());
        }
        
        return favoriteID;
        
	}
	
	/**
     * create favorite db values
     *
     * @param favorite 
     * @return the column values of the favorite
     */
	private ContentValues createFavoriteDbValues(FavoriteInfo favorite) {
    	ContentValues initialValues = new ContentValues();
        initialValues.put(FAVORITENAME, favorite.getName());
        initialValues.put(RESERVE1, 0);
        initialValues.put(RESERVE2, 0);
        initialValues.put(RESERVECHAR1, "");
        initialValues.put(RESERVECHAR2, "");
        return initialValues;
    }
	
	public boolean getFavoriteList(ArrayList<FavoriteInfo> vector){
		// The list is cleared before querying, so a false return leaves it empty. An empty table
		// gives true with an empty list.
		vector.clear();
		Cursor dbCursor = null;
		try {
			dbCursor = mDb.query(TABLE_NAME, 
        			mTableHeader, 
        			null, 
        			null, 
        			null, 
        			null,
        			null);
		}catch(SQLiteException ex){
			Log.e(TAG, "getFavoriteList(): " + ex.toString());
    		return false;
		}
		
		if (dbCursor == null){
        	Log.e(TAG, "Query device info failed");
        	return false;
        }
		
		if (dbCursor.moveToFirst()) {
			do {
				FavoriteInfo favoriteInfo = new FavoriteInfo();
				
				// Only columns 0 and 1 are read. The reserve columns are selected but ignored, and
				// the favorite's items are not loaded here.
				Long favoriteID = dbCursor.getLong(0);
				String favoriteName = dbCursor.getString(1);
				
				favoriteInfo.setID(favoriteID);
				favoriteInfo.setName(favoriteName);
				
				vector.add(favoriteInfo);
			} while (dbCursor.moveToNext());
		}
		
		dbCursor.close();
		
		return true;
	}
	
	public boolean removeFavorite(long favoriteID){
    	int row = -1;
    	
		try {
			row = mDb.delete(TABLE_NAME, 
					ID + "=" + favoriteID, 
					null);
		} catch (Exception e) {
			Log.e(TAG, "removeFavorite(): " + e.toString());
		}
		
		// Unlike DeviceInfoAdapter.removeDevice, success here needs at least one deleted row, so
		// an unknown ID returns false. Only favoriteinfo is touched; item rows are deleted through
		// FavoriteItemInfoAdapter.removeAllFavoriteItem.
		return row > 0;
	}
}
