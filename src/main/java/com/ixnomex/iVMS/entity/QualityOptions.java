package com.ixnomex.iVMS.entity;

import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.mobile.streamconfig.Resolution;

/**
 * The qualities a channel can record with (main stream): its resolutions, each with its frame rates and bitrates.
 */
public class QualityOptions {
    private final Resolution[] resolutions;

    public QualityOptions(ChannelInfo channel) {
        resolutions = channel.getStreamCapability().getMainResolutions();
    }

    public Resolution[] getResolutions() {
        return resolutions;
    }
}
