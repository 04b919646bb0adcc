/*
 * One selected channel: device ID, channel type and channel number, plus a selected ID. It does
 * not override equals, so lists compare entries by reference.
 */
package com.ixnomex.iVMS.channelmanager;

public class SelectedItemInfo
{
	public SelectedItemInfo(){}
	
	public SelectedItemInfo(long deviceID, int channelType,int channelNO)
	{
		mDeviceID = deviceID;
		mChannelType = channelType;
		mChannelNo = channelNO;
	}
	
	public void setSelectedID(long selectedID)
	{
		mSelectedID = selectedID;
	}
	
	public long getSelectedID()
	{	
		return mSelectedID;
	}
	
	public void setDeviceID(long deviceID)
	{
		mDeviceID = deviceID;
	}
	
	public long getDeviceID()
	{
		return mDeviceID;
	}
	
	public void setChannelNo(int ChannelNo)
	{
		mChannelNo = ChannelNo;
	}
	
	public int getChannelNo()
	{
		return mChannelNo;
	}
	
	public void setChannelType(int type)
	{
		mChannelType = type;
	}
	
	public int getChannelType()
	{
		return mChannelType;
	}
	
	/**
	 * Copies from this object into the argument, not the other way round; the argument must not be
	 * null.
	 */
	public void cloneValue(SelectedItemInfo selectedItem)
	{
		selectedItem.setChannelNo(this.getChannelNo());
		selectedItem.setChannelType(this.getChannelType());
		selectedItem.setDeviceID(this.getDeviceID());
		selectedItem.setSelectedID(this.getSelectedID());
	}
	
	/**
	 * All fields stay 0 when the no-argument constructor is used.
	 */
	private long mSelectedID;
	private long mDeviceID;
    private int mChannelType;
    private int mChannelNo;
}
