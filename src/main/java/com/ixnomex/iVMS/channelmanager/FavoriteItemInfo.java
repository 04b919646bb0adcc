/*
 * Describes one channel inside a favorite: its owning favorite ID, device ID, channel type and
 * number, stream type, display names, device type and serial. Two items count as the same channel
 * when device ID, channel type and channel number match, whatever the other fields hold.
 */
package com.ixnomex.iVMS.channelmanager;

public class FavoriteItemInfo
{
	public FavoriteItemInfo()
	{
		mDeviceName = "";
		mChannelName = "";
	}
	
	public FavoriteItemInfo(long fFavoriteID, long fDeviceID, int fChannelType, int fChannelNO, 
								String fDeviceName, String fChannelName)
	{
		mDeviceName = "";
		mChannelName = "";
		mFavoriteID = fFavoriteID;
		mDeviceID = fDeviceID;
		mChannelType = fChannelType;
		mChannelNo = fChannelNO;
		mDeviceName = fDeviceName;
		mChannelName = fChannelName;
	}
	
	//channel of a favourite from the newer channel list: deviceType 0 local, 1 EZVIZ (serial);
	//the list gives the channel type in the place of the stream type
	public FavoriteItemInfo(long id, int deviceType, long deviceId, String serial, int channelNo, int channelType)
	{
		// The target constructor takes channel type before channel number, hence the reordered
		// arguments; device and channel names start empty.
		this(id, deviceId, channelType, channelNo, "", "");
		mDeviceType = deviceType;
		mSerial = serial;
	}
	
	public void setFavoriteID(long id)
	{
		mFavoriteID = id;
	}
	
	public long getFavoriteID()
	{	
		return mFavoriteID;
	}
	
	public void setDeviceID(long id)
	{
		mDeviceID = id;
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
	 * Stream type is set only here; no constructor writes it, so it stays 0 until then.
	 */
	public void setStreamType(int fType)
	{
		mStreamType = fType;
	}
	
	public int getStreamType()
	{
		return mStreamType;
	}
	
	public void setChannelName(String name)
	{
		mChannelName = name;
	}
	
	public String getChannelName()
	{
		return mChannelName;
	}
	
	public void setDeviceName(String deviceName)
	{
		mDeviceName = deviceName;
	}

	public String getDeviceName()
	{
		return mDeviceName;
	}
	
	/**
	 * Returns the owning favorite ID, not an ID of the item itself.
	 */
	public long getId()
	{
		return getFavoriteID();
	}
	
	public long getDeviceId()
	{
		return getDeviceID();
	}
	
	public int getDeviceType()
	{
		return mDeviceType;
	}
	
	public String getSerial()
	{
		return mSerial;
	}
	
	public void setDevice(int deviceType, String serial)
	{
		mDeviceType = deviceType;
		mSerial = serial;
	}
	
	/**
	 * Compares only device ID, channel type and channel number; favorite ID, stream type, names,
	 * device type and serial are ignored. A null argument throws NullPointerException.
	 */
	public boolean isSame(FavoriteItemInfo fInfo)
	{
		if( fInfo.getDeviceID() == this.getDeviceID() 
			&& fInfo.getChannelType() == this.getChannelType()
			&& fInfo.getChannelNo() == this.getChannelNo())
			return true;
		else
			return false;
	}
	
	/**
	 * Stays -1 until a constructor or FavoriteInfo.setID fills it.
	 */
	private long mFavoriteID = -1;
	private long mDeviceID = 0;
    private int mChannelType = 0;
    private int mChannelNo = 0;
	private int mStreamType = 0;
	private String mChannelName = "";
	private String mDeviceName = "";
	private int mDeviceType = 0;
	/**
	 * Stays null unless the device-type constructor or setDevice sets it.
	 */
	private String mSerial = null;
}
