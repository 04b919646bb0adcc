/*
 * Row data for one channel under a group. Device ID, channel type and channel number identify it,
 * the name is shown, and the selected flag, false at start, drives the checkbox.
 */
package com.ixnomex.iVMS.channelmanager;

public class ShowChildInfo 
{
	public ShowChildInfo(long deviceID, int channelType, int channelNo, String name)
	{
		mDeviceID = deviceID;
		mChannelType = channelType;
		mChannelNo = channelNo;
		mChildName = name;
	}
	
	public String getName()
	{
		return mChildName;
	}
	
	public void setItemSelected(boolean isSelected)
	{
		mIsSelected = isSelected;
	}
	
	public boolean isItemSelected()
	{
		return mIsSelected;
	}
	
	public long getDeviceID()
	{
		return mDeviceID;
	}
	
	public int getChannelNo()
	{
		return mChannelNo;
	}
	
	public int getChannelType()
	{
		return mChannelType;
	}
	
	private long mDeviceID;
    private int mChannelType;
    private int mChannelNo;
    private String mChildName;
    private boolean mIsSelected;    

}
