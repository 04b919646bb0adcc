/*
 * Plain channel child row, adding only a constructor to ShowChildInfo.
 */
package com.ixnomex.iVMS.channelmanager;

public class ShowChannelInfo extends ShowChildInfo
{	
	//device ID,channelType,channelNo,channelName
	public ShowChannelInfo(long deviceID, int channelType, int channelNo, String name)
	{
		super(deviceID, channelType, channelNo, name);
	}
}
