/*
 * Holds one favorite: an ID, a name, an ordered list of channel items, and an attached view. No
 * two items in the list are the same channel by device ID, channel type and channel number.
 * Setting the ID also writes it into every item already held.
 */
package com.ixnomex.iVMS.channelmanager;

import android.view.View;

import java.util.Vector;

public class FavoriteInfo
{
	public FavoriteInfo()
	{
		mFavoriteName = "";
		mFavoriteItemVector = new Vector<FavoriteItemInfo>();
	}
	
	public FavoriteInfo(long id, String name)
	{
		mFavoriteName = "";
		mFavoriteItemVector = new Vector<FavoriteItemInfo>();
		mID = id;
		mFavoriteName = name;
	}
	
	/**
	 * Same as the other two-argument constructor, with the arguments in swapped order.
	 */
	public FavoriteInfo(String name, long id)
	{
		this(id, name);
	}
	
	/**
	 * Every item held now gets the new favorite ID; items added afterwards keep whatever ID they
	 * carry.
	 */
	public void setID(long id)
	{
		mID = id;
		
		for( FavoriteItemInfo item : mFavoriteItemVector )
			item.setFavoriteID(mID);
	}
	
	public long getID()
	{
		return mID;
	}
	
	public void setName(String favoriteName)
	{
		mFavoriteName = favoriteName;
	}

	public String getName()
	{
		return mFavoriteName;
	}
	
	/**
	 * Returns false for null or for a duplicate by device ID, channel type and channel number;
	 * only otherwise is the item appended.
	 */
	public boolean addFavoriteItem(FavoriteItemInfo fItem)
	{
		if(null != fItem)
		{
			for( FavoriteItemInfo item : mFavoriteItemVector )
			{
				if( fItem.isSame(item) )
					return false;
			}
			
			mFavoriteItemVector.add(fItem);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Keeps the items of other devices in their order and refills the same Vector, so references
	 * taken from getFavoriteItemVector see the change.
	 */
	public void updateFavoriteByDeleteDevice(long id)
	{
		Vector<FavoriteItemInfo> tempVec = new Vector<FavoriteItemInfo>();
		
		for( FavoriteItemInfo item : mFavoriteItemVector )
		{
			if( item.getDeviceID() != id )
				tempVec.add(item);
		}
		
		mFavoriteItemVector.clear();
		
		for( FavoriteItemInfo item : tempVec )
		{
			mFavoriteItemVector.add(item);
		}
	}
	
	/**
	 * Returns the live Vector, not a copy; getChannels returns the same object.
	 */
	public Vector<FavoriteItemInfo> getFavoriteItemVector()
	{
		return mFavoriteItemVector;
	}
	
	public long getId()
	{
		return getID();
	}
	
	public Vector<FavoriteItemInfo> getChannels()
	{
		return mFavoriteItemVector;
	}
	
	public boolean addChannel(FavoriteItemInfo fItem)
	{
		return addFavoriteItem(fItem);
	}
	
	public void setFavoriteView(View view)
	{
		mFavoriteView = view;
	}
	
	public View getFavoriteView()
	{
		return mFavoriteView;
	}
	
	private long mID = -1;	
	private String mFavoriteName = "";
	private Vector<FavoriteItemInfo> mFavoriteItemVector = null;
	
	private View mFavoriteView;
}
