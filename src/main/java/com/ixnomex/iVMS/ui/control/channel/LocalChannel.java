package com.ixnomex.iVMS.ui.control.channel;

/**
 * A channel of a local device (the address is shown on its group).
 */
public class LocalChannel extends ChannelItem {

    public LocalChannel(long deviceId, String address, int channelType, int channelNo, String name, int status) {
        super(0, deviceId, null, channelType, channelNo, name, status);
    }
}
