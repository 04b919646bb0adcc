package com.ixnomex.iVMS.channelmanager;

import android.util.Log;

import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.util.FinalInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Holds the favourite list. Public list methods lock on this instance; the newer wrappers go
 * through those same methods.
 */
public class FavoriteManager
{
	public synchronized void setFavoriteList( ArrayList<FavoriteInfo> favoriteList )
	{
		// Keeps the given list itself, not a copy.
		mFavoriteList = favoriteList;
	}
	
	public synchronized ArrayList<FavoriteInfo> getFavoriteList()
	{
		// Shallow copy: callers can reorder the list safely, but the FavoriteInfo objects are
		// shared.
		return (ArrayList<FavoriteInfo>) mFavoriteList.clone();	
	}
	
	public synchronized boolean addFavorite(FavoriteInfo favorite)
	{
		if (null == favorite) {
			return false;
		}		
		
		//the maximum of favorites is 32	
		if (mFavoriteList.size() >= FinalInfo.MAX_FAVORITE_COUNT) {
			return false;
		}
		
		// Names must be unique, and String.equals makes the match case-sensitive.
		if (favoriteExist(favorite.getName())) {
			Log.i(TAG, "Bookmark already exist");
			return false;
		}
		
		//add favorite to database first.
		long id = GlobalAppManager.getInstance().getDbEngine().addFavorite(favorite);
		// The list changes only when the database insert returns an id other than -1.
		if (-1 != id) {
			mFavoriteList.add(favorite);
			return true;
		}
		else {
			return false;
		}
	}
	
	//remove bookmark from database and list
	public synchronized void removeFavorite(long favoriteId)
	{
		//remove first
		GlobalAppManager.getInstance().getDbEngine().removeFavorite(favoriteId);
		
		//remove bookmark from list
		Iterator<FavoriteInfo> iter = mFavoriteList.iterator();
		// Removes only the first entry with that id. The database removal above runs even when the
		// list has no such entry.
		while (iter.hasNext()) {
			FavoriteInfo favorite = iter.next();
			if (favorite.getID() == favoriteId) {
				iter.remove();
				break;
			}
		}
	}
	
	//get all bookmarks from database
	public synchronized void getAllFavorites()
	{		
		//first get all bookmarks from database
		ArrayList<FavoriteInfo> favoriteList = mFavoriteList;
		// Fills the held list in place rather than replacing it.
		GlobalAppManager.getInstance().getDbEngine().getAllFavorites(favoriteList);
		
		//device name and channel name is empty from database,
		//so we should fill again
		for (FavoriteInfo favorite : favoriteList) {
			fillItemNames(favorite);
		}
	}
	
	//fill device name and channel name of the bookmark's items from the device list
	private void fillItemNames(FavoriteInfo favorite)
	{
		// Names stay empty when the device or its channel is not in the device list.
		Vector<FavoriteItemInfo> vecFavoriteItem = favorite.getFavoriteItemVector();
		for (FavoriteItemInfo item : vecFavoriteItem)
		{
			String deviceName = "";
			String channelName = "";
			
			for(DeviceInfo dInfo : GlobalAppManager.getInstance().getDeviceList())
			{
				if(item.getDeviceID() == dInfo.getID())
				{
					deviceName = dInfo.getName();
					
					for(ChannelInfo cInfo : dInfo.getChannelList())
					{
						if(cInfo.getChannelType() == item.getChannelType() 
							&& cInfo.getChannelNo() == item.getChannelNo() )
						{
							channelName = ChannelInfo.getChannelName(item.getChannelType(), cInfo.getName(), cInfo.isNameUpdated());
							break;
						}
					}
					
					break;
				}
			}
			
			//fill device name and channel name of bookmark
			item.setDeviceName(deviceName);
			item.setChannelName(channelName);
		}
	}
	
	public synchronized boolean favoriteExist(String favoriteName)
	{
		for(FavoriteInfo favorite:mFavoriteList)
		{
			if (favorite.getName().equals(favoriteName))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/*------------------------- used by the newer screens (ui.control.*) -------------------------*/
	public static FavoriteManager getInstance()
	{
		return GlobalAppManager.getInstance().getFavoriteManager();
	}
	
	public ArrayList<FavoriteInfo> getAll()
	{
		return getFavoriteList();
	}
	
	//add to database and list; refused when full or the name exists
	public boolean put(FavoriteInfo favorite)
	{
		// Names are filled before the add is tried, so they are set even when the add is refused.
		fillItemNames(favorite);
		return addFavorite(favorite);
	}
	
	public void delete(FavoriteInfo favorite)
	{
		removeFavorite(favorite.getID());
	}
	
	public boolean isNameAvailable(FavoriteInfo favorite)
	{
		return !favoriteExist(favorite.getName());
	}
	
	private ArrayList<FavoriteInfo> mFavoriteList = new ArrayList<FavoriteInfo>();	
	
	private static final String TAG = "BookmarkManager";
}
