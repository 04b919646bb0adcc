/*
 * Wraps a channel's stream info to report sub-stream support and resolution lists. Missing lists
 * become empty arrays, so callers such as CompressConfig can loop over them without null checks.
 */
package com.ixnomex.iVMS.entity.channel;

import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.mobile.streamconfig.Resolution;

/**
 * 通道的码流能力（主/次码流可选的分辨率）
 */
public class StreamCapability {
    private final ChannelInfo.ChannelStreamInfo streamInfo;

    public StreamCapability(ChannelInfo.ChannelStreamInfo streamInfo) {
        this.streamInfo = streamInfo;
    }

    public boolean hasSubStream() {
        return streamInfo.isAbilitySupportSubStream();
    }

    public Resolution[] getMainResolutions() {
        return orEmpty(streamInfo.getAbilityMainResolutions());
    }

    public Resolution[] getSubResolutions() {
        return orEmpty(streamInfo.getAbilitySubResolutions());
    }

    // 能力未读到时为空
    private static Resolution[] orEmpty(Resolution[] resolutions) {
        // A fresh zero-length array is made on each call when the list is missing.
        return (null == resolutions) ? new Resolution[0] : resolutions;
    }
}
