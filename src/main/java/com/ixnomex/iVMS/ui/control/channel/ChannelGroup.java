/*
 * Adds a device's id, address, serial and status to a channel group, all fixed at construction.
 * getSerial and getDeviceSerial return the same field, and getGroupType maps DEVICE_EZVIZ to 1 and
 * every other type to 0.
 */
package com.ixnomex.iVMS.ui.control.channel;

import com.ixnomex.iVMS.common.types.ChannelTypes.DeviceType;

import java.util.ArrayList;

/**
 * A device (local or EZVIZ) with its channels.
 */
public class ChannelGroup extends BaseChannelGroup {
    private final long deviceId;
    private final String address;
    private final String serial;
    private final int status; // 1 online

    public ChannelGroup(String name, long deviceId, String address, String serial, ArrayList<ChannelItem> channels,
            DeviceType deviceType, int status) {
        super(name, channels, deviceType);
        this.deviceId = deviceId;
        this.address = address;
        this.serial = serial;
        this.status = status;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getAddress() {
        return address;
    }

    public String getSerial() {
        return serial;
    }

    public String getDeviceSerial() {
        return serial;
    }

    public int getStatus() {
        return status;
    }

    /** 0 local device, 1 EZVIZ device. */
    public int getGroupType() {
        return DeviceType.DEVICE_EZVIZ == deviceType ? 1 : 0;
    }
}
