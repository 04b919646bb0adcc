/*
 * Acts as the entry point to the app's local database. openDB creates the helper, opens a writable
 * database and builds one adapter per table on that single handle, and the other methods route
 * each operation to those adapters. Some steps span tables: adding a device also rewrites its
 * channels, reading devices attaches their channels, and adding a favorite stores its items under
 * the new favorite ID. Call openDB first, because the adapters are null until then and only
 * removeDevice checks the open flag.
 */
package com.ixnomex.iVMS.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixnomex.iVMS.channelmanager.FavoriteInfo;
import com.ixnomex.iVMS.channelmanager.SelectedItemInfo;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class DBEngine {
	public static final String TAG="DBEngine";
	
	private boolean mIsDbOpened=false;
	private Context mContext;
	private DatabaseHelper mDatabaseHelper;
	private SQLiteDatabase mDB;
	private DeviceInfoAdapter mDeviceInfoAdapter;
	private ChannelInfoAdapter mChannelInfoAdapter;
	private FavoriteInfoAdapter mFavoriteInfoAdapter;
	private FavoriteItemInfoAdapter mFavoriteItemInfoAdapter;
	private SelectedChannelAdapter mSelectedChannelAdapter;

	public DBEngine(Context context) {
		mContext=context;
	}

	/**
	 * Returns true on every call, including when the database is already open.
	 */
	public boolean openDB() {
		if(!isDBOpened())
		{
			mDatabaseHelper=new DatabaseHelper(mContext);
			mDB=mDatabaseHelper.getWritableDatabase();
			setDBOpened(true);
			mDeviceInfoAdapter= new DeviceInfoAdapter(mDB);
			mChannelInfoAdapter=new ChannelInfoAdapter(mDB);
			mFavoriteInfoAdapter=new FavoriteInfoAdapter(mDB);
			mFavoriteItemInfoAdapter=new FavoriteItemInfoAdapter(mDB);
			mSelectedChannelAdapter=new SelectedChannelAdapter(mDB);
		}
		return true;
	}
	
	public void closeDB() {
		if(isDBOpened())
		{
			// Only the helper is closed, and the adapter fields keep the closed handle. A later
			// openDB replaces them with new adapters.
			mDatabaseHelper.close();
			setDBOpened(false);
		}
	}
	/**
	 * add device
	 * @param device
	 * @return the device ID, -1:failed
	 */
	public long addDevice(DeviceInfo device)
	{
		long deviceID;
		if(null==device)
		{
			return -1;
		}
		deviceID= mDeviceInfoAdapter.addDevice(device);
		if(-1==deviceID)
		{
			return -1;
		}
		// The new row ID is written back before the channels are stored so that each channel row
		// gets it. For example, an ID of 5 from the adapter makes every channel row carry
		// nDeviceID 5. The result of reCreateDeviceChannels does not affect the returned ID.
		device.setID(deviceID);
		reCreateDeviceChannels(device);
		return deviceID;
	}

	public boolean updateDevice(DeviceInfo device) {
		if(null==device)
		{
			return false;
		}
		return mDeviceInfoAdapter.updateDevice(device);
	}

	public boolean removeDevice(long devID) {
		// Once the database is open this returns true without looking at the adapters' results.
		// Favorite and selection rows for the device are left in place.
		if(!isDBOpened())
		{
			return false;
		}
		mDeviceInfoAdapter.removeDevice(devID);
		mChannelInfoAdapter.removeChannels(devID);
		return true;
	}

	public boolean reCreateDeviceChannels(DeviceInfo device) {
		if(null==device)
		{
			return false;
		}
		// Channels are deleted before they are inserted again, so repeated calls leave one copy.
		// The add step runs only if the delete reported success.
		if(mChannelInfoAdapter.removeChannels(device.getID()))
		{
			if(mChannelInfoAdapter.addChannels(device))
			{
				return true;
			}
		}
		return false;
	}

	public boolean updateChannel(ChannelInfo channel) {
		if(null==channel)
		{
			return false;
		}
		return mChannelInfoAdapter.updateChannel(channel);
	}

	public boolean removeDeviceChannels(long devID) {
		return mChannelInfoAdapter.removeChannels(devID);
	}

	public void getDeviceList(ArrayList<DeviceInfo> deviceList) {
		mDeviceInfoAdapter.getDeviceList(deviceList);
		// Runs one channel query per device, after the device rows have been loaded into the
		// caller's list.
		Iterator iter=deviceList.iterator();
		while(iter.hasNext())
		{
			DeviceInfo device=(DeviceInfo)iter.next();
			ArrayList<ChannelInfo> channelList= mChannelInfoAdapter.getChannelList(device);
			device.setChannelList(channelList);
		}
	}

	public long addFavorite(FavoriteInfo favorite){
		long favoriteID;
		if(null==favorite)
		{
			return -1;
		}
		favoriteID=mFavoriteInfoAdapter.addFavorite(favorite);
		if(-1==favoriteID)
		{
			return -1;
		}
		favorite.setID(favoriteID);
		mFavoriteItemInfoAdapter.addFavoriteItems(favorite);
		return favoriteID;
	}

	public boolean removeFavorite(long fId){
		// Items are removed only when removing the favorite row reports true, and both steps must
		// succeed for a true result.
		if(mFavoriteInfoAdapter.removeFavorite(fId))
		{
			if(mFavoriteItemInfoAdapter.removeAllFavoriteItem(fId))
			{
				return true;
			}
		}
		return false;
	}

	public boolean removeFavoriteItemsByDeviceID(long deviceID) {
		return mFavoriteItemInfoAdapter.removeAllFavoriteItemsBySameDeviceID(deviceID);
	}

	public boolean removeSelectItemsByDeviceID(long deviceID) {
		return mSelectedChannelAdapter.removeSelects(deviceID);
	}

	public void getAllFavorites(ArrayList<FavoriteInfo> favoriteList) {
		mFavoriteInfoAdapter.getFavoriteList(favoriteList);
		Iterator iter=favoriteList.iterator();
		while(iter.hasNext())
		{
			FavoriteInfo favorite=(FavoriteInfo)iter.next();
			// Loads items into each FavoriteInfo in place; nothing is returned.
			mFavoriteItemInfoAdapter.getFavoriteItemList(favorite);
		}
	}

	public void addAllSelected(ArrayList<SelectedItemInfo> selectItemInfoList) {
		Iterator iter=selectItemInfoList.iterator();
		while(iter.hasNext()) {
			SelectedItemInfo selectItemInfo = (SelectedItemInfo) iter.next();
			long selectID = mSelectedChannelAdapter.addSelected(selectItemInfo);
			// Whatever ID the adapter returns is stored on the item without a check.
			selectItemInfo.setSelectedID(selectID);
		}
	}

	public boolean removeAllSelected()
	{
		return mSelectedChannelAdapter.removeAllSelected();
	}

	public boolean getAllSelected(ArrayList<SelectedItemInfo> selectItemInfoList)
	{
		return mSelectedChannelAdapter.getAllSelected(selectItemInfoList);
	}

	private boolean isDBOpened() {
		return mIsDbOpened;
	}

	private void setDBOpened(boolean isOpened) {
		mIsDbOpened=isOpened;
	}

}
