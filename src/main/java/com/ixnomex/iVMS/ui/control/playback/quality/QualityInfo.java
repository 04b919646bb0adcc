package com.ixnomex.iVMS.ui.control.playback.quality;

import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.entity.channel.CompressConfig;
import com.mobile.streamconfig.Bitrate;
import com.mobile.streamconfig.FrameRate;
import com.mobile.streamconfig.Resolution;

/**
 * The quality a channel records with (main stream), taken when created: the default of the playback quality
 * and the values restored when a change fails. A value is null when the channel's ability lists no such option.
 */
public class QualityInfo {
    private static final int MAIN_STREAM = 0;

    private final Resolution resolution;
    private final FrameRate frameRate;
    private final Bitrate bitrate;

    public QualityInfo(ChannelInfo channel) {
        CompressConfig config = channel.getCompressConfig();
        resolution = config.getResolution(MAIN_STREAM);
        frameRate = config.getFrameRate(MAIN_STREAM);
        bitrate = config.getBitrate(MAIN_STREAM);
    }

    public Resolution getResolution() {
        return resolution;
    }

    public FrameRate getFrameRate() {
        return frameRate;
    }

    public Bitrate getBitrate() {
        return bitrate;
    }
}
