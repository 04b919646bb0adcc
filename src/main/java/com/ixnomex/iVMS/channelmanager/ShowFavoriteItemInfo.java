/*
 * Holds one favorite entry for display: it adds a favorite ID and an editable channel name to the
 * device ID, channel type, channel number and device name passed to the ShowChildInfo constructor.
 */
package com.ixnomex.iVMS.channelmanager;

public class ShowFavoriteItemInfo extends ShowChildInfo
{
	/** Favorite ID */
	private long mFavoriteID;

	private String mChannelName = "";

	public ShowFavoriteItemInfo(long favoriteID, long deviceID, int channelType, int channelNo, String deviceName, String channelName)
	{
		super(deviceID, channelType, channelNo, deviceName);
		mFavoriteID = favoriteID;
		mChannelName = channelName;
	}

	public void setChannelName(String newName)
	{
		mChannelName = newName;
	}

	public String getChannelName()
	{
		return mChannelName;
	}

	public long getFavoriteID()
	{
		return mFavoriteID;
	}

}
