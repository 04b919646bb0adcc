package com.ixnomex.iVMS.ui.control.channel.favorite;

import com.ixnomex.iVMS.ui.control.channel.ChannelItem;

/**
 * A channel of a favourite; the row shows its device name and channel name.
 */
public class FavoriteChannelItem extends ChannelItem {
    private final String deviceName;

    public FavoriteChannelItem(int deviceType, String serial, long id, long deviceId, int channelNo, int streamType,
            String deviceName, String channelName, String domain) {
        super(deviceType, deviceId, serial, streamType, channelNo, channelName, 1);
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
