package com.ixnomex.iVMS.common.types;

/**
 * Kinds used by the channel lists.
 */
public class ChannelTypes {

    /** The source of a group in the channel lists. */
    public enum DeviceType {
        FAVORITE, DEVICE_LOCAL, DEVICE_EZVIZ
    }

    /** Tag put on a row of the channel lists (view tag R.id.channel_type_key). */
    public enum ChannelTag {
        FAVORITE, DEVICE, CHANNEL
    }
}
