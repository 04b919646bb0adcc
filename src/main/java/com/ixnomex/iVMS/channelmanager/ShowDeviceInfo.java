/*
 * Device group for the channel list, adding a device ID and an online flag; the adapter greys
 * icons of offline devices.
 */
package com.ixnomex.iVMS.channelmanager;

import com.ixnomex.iVMS.util.FinalInfo;

import java.util.ArrayList;

public class ShowDeviceInfo extends ShowGroupInfo
{
	public ShowDeviceInfo(long deviceID,String name,ArrayList<ShowChildInfo> childVector, FinalInfo.GROUPTYPE type, boolean isOnLine)
	{
		super(name,childVector,type);
		mDeviceID = deviceID;
		mIsOnLine = isOnLine;
	}
	
	public long getDeviceID()
	{
		return mDeviceID;
	}
	
    public void setOnLine(boolean isOnLine)
    {
    	mIsOnLine = isOnLine;
    }
    
    public boolean isOnLine()
    {
    	return mIsOnLine;
    }
    
	private long mDeviceID = -1;
	/**
	 * This default is always overwritten by the constructor argument.
	 */
	private boolean mIsOnLine = true;
}
