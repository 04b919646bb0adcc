package com.ixnomex.iVMS.ui.control.playback.quality.model;

import com.ixnomex.iVMS.ui.control.liveview.quality.ChannelCompress;

/**
 * A playback quality given by its resolution, bitrate and frame rate (option indexes of the main stream).
 */
public class QualityParam extends ChannelCompress {
    private static final long serialVersionUID = 1L;

    public QualityParam(int resolution, int bitrate, int frameRate) {
        setResolution(resolution);
        setBitrate(bitrate);
        setFrameRate(frameRate);
    }
}
