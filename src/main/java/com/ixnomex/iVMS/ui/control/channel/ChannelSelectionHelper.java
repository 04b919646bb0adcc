package com.ixnomex.iVMS.ui.control.channel;

import android.text.TextUtils;

import com.ixnomex.iVMS.data.memory.PlaybackMemoryStore;
import com.ixnomex.iVMS.entity.MemoryChannel;
import com.ixnomex.iVMS.entity.PlaybackMemoryChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection rules shared by the channel lists.
 */
public class ChannelSelectionHelper {

    /** Whether the channel is in the remembered live view set (it starts selected). */
    public static boolean isSelectable(ChannelItem item, ArrayList<MemoryChannel> selectedChannels) {
        for (MemoryChannel channel : selectedChannels) {
            if (channel.getType() == item.getType() && channel.getChannelNo() == item.getChannelNo()
                    && channel.getStreamType() == item.getStreamType()
                    && (channel.getDeviceId() < 0 || channel.getDeviceId() == item.getDeviceId())
                    && (0 == item.getType() || TextUtils.equals(channel.getSerial(), item.getSerial()))
                    && null != channel.getName() && channel.getName().equals(item.getName())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the channel is in the remembered playback set (it starts selected). */
    public static boolean isSelectable(ChannelItem item) {
        for (PlaybackMemoryChannel channel : PlaybackMemoryStore.getInstance().getChannels()) {
            if (channel.getSourceType() == item.getSourceType() && channel.getChannelNo() == item.getChannelNo()
                    && channel.getChannelType() == item.getChannelType()
                    && channel.getDeviceId() == item.getDeviceId()
                    && (0 == item.getSourceType() || TextUtils.equals(channel.getSerial(), item.getSerial()))) {
                return true;
            }
        }
        return false;
    }

    /** Gives every row that shows the same channel (a favourite and its device) the item's state. */
    public static void updateGroupSelection(ChannelItem item, List<BaseChannelGroup> groups) {
        for (BaseChannelGroup group : groups) {
            for (ChannelItem other : group.getChannels()) {
                if (other != item && other.isSameChannel(item)) {
                    other.setSelected(item.isSelected());
                }
            }
        }
    }

    public static void syncCheckState(ChannelItem item, List<BaseChannelGroup> groups) {
        updateGroupSelection(item, groups);
    }
}
