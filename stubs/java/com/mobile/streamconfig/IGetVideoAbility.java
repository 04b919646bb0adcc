// Stand-in for the stream-config library's callback (com.mobile.streamconfig): gives the channel's encode
// ability XML (devicemanager.ChannelInfo asks the device with NET_DVR_GetXMLAbility type 8).
package com.mobile.streamconfig;

public interface IGetVideoAbility {
	String GetVideoAbilityImpl(int index);
}
