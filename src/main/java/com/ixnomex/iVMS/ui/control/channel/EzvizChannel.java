package com.ixnomex.iVMS.ui.control.channel;

/**
 * A camera of an EZVIZ cloud device (the address is shown on its group).
 */
public class EzvizChannel extends ChannelItem {

    public EzvizChannel(String cameraId, String address, int channelType, int channelNo, String name, int status) {
        super(1, -1, null, channelType, channelNo, name, status);
    }
}
