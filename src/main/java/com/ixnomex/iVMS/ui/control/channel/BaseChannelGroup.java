/*
 * Base class for a named group of channel items with a device type, able to tell whether all or
 * some of its channels are selected. isAllChecked and hasCheckedChannel give the same answers as
 * isAllSelected and isPartiallySelected.
 */
package com.ixnomex.iVMS.ui.control.channel;

import com.ixnomex.iVMS.common.types.ChannelTypes.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the channel lists: a favourite or a device with its channels.
 */
public abstract class BaseChannelGroup {
    protected final String name;
    /**
     * Kept as the caller passed it and returned directly by getChannels, so changes to that list
     * show up in the count and selection checks.
     */
    protected final ArrayList<ChannelItem> channels;
    protected final DeviceType deviceType;

    protected BaseChannelGroup(String name, ArrayList<ChannelItem> channels, DeviceType deviceType) {
        this.name = name;
        this.channels = channels;
        this.deviceType = deviceType;
    }

    public String getName() {
        return name;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public List<ChannelItem> getChannels() {
        return channels;
    }

    public int getChannelCount() {
        return channels.size();
    }

    /**
     * Returns false at the first unselected channel; an empty group returns false rather than
     * true.
     */
    public boolean isAllSelected() {
        for (ChannelItem item : channels) {
            if (!item.isSelected()) {
                return false;
            }
        }
        return !channels.isEmpty();
    }

    /** Whether at least one channel of the group is selected. */
    public boolean isPartiallySelected() {
        for (ChannelItem item : channels) {
            if (item.isSelected()) {
                return true;
            }
        }
        return false;
    }

    public boolean isAllChecked() {
        return isAllSelected();
    }

    public boolean hasCheckedChannel() {
        return isPartiallySelected();
    }
}
