/*
 * Favorite group for the channel list, carrying the favorite ID beside the shared name, children
 * and type.
 */
package com.ixnomex.iVMS.channelmanager;

import com.ixnomex.iVMS.util.FinalInfo;

import java.util.ArrayList;

public class ShowFavoriteInfo extends ShowGroupInfo 
{
	public ShowFavoriteInfo(long favoriteID,String name,ArrayList<ShowChildInfo> childVector, FinalInfo.GROUPTYPE type)
	{
		super(name,childVector,type);
		mFavoriteID = favoriteID; 
	}
	
	public long getFavoriteID()
	{
		return mFavoriteID;
	}
	
	private long mFavoriteID;
}
