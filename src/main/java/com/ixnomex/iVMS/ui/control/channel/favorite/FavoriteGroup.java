package com.ixnomex.iVMS.ui.control.channel.favorite;

import com.ixnomex.iVMS.channelmanager.FavoriteInfo;
import com.ixnomex.iVMS.common.types.ChannelTypes.DeviceType;
import com.ixnomex.iVMS.ui.control.channel.BaseChannelGroup;
import com.ixnomex.iVMS.ui.control.channel.ChannelItem;

import java.util.ArrayList;

/**
 * A favourite with the channels that could be resolved.
 */
public class FavoriteGroup extends BaseChannelGroup {
    private final long id;

    public FavoriteGroup(String name, long id, ArrayList<ChannelItem> channels, DeviceType deviceType) {
        super(name, channels, deviceType);
        this.id = id;
    }

    /** The stored favourite this group shows. */
    public FavoriteInfo getFavorite() {
        return new FavoriteInfo(name, id);
    }
}
