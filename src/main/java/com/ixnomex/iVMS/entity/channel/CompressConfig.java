/*
 * Reads and writes a channel's current stream parameters as option objects drawn from the
 * resolutions the channel reports. Each getter fetches the current StreamPara, finds the
 * resolution whose index matches, and then searches that resolution's frame rates or bitrates.
 * Setters write indexes straight into StreamPara and do nothing when it is null.
 */
package com.ixnomex.iVMS.entity.channel;

import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.mobile.streamconfig.Bitrate;
import com.mobile.streamconfig.FrameRate;
import com.mobile.streamconfig.Resolution;
import com.mobile.streamconfig.StreamPara;

/**
 * 通道的压缩参数（stream 0 主码流, 1 次码流），读写通道当前的码流参数
 */
public class CompressConfig {
    private final ChannelInfo channel;

    public CompressConfig(ChannelInfo channel) {
        this.channel = channel;
    }

    public StreamPara getStreamPara() {
        return channel.getAbilityAndStreamInfo().getCurStreamPara();
    }

    public Resolution getResolution(int stream) {
        StreamPara para = getStreamPara();
        if (null == para) {
            return null;
        }
        StreamCapability capability = channel.getStreamCapability();
        // Stream 1 searches the sub-stream resolutions, and any other value, such as 0, searches
        // the main ones. Example: with stream 0 and GetResolution(0) returning 5, the method
        // returns the main resolution whose getIndex is 5, or null if none matches.
        Resolution[] resolutions = (1 == stream) ? capability.getSubResolutions() : capability.getMainResolutions();
        for (Resolution resolution : resolutions) {
            if (resolution.getIndex() == para.GetResolution(stream)) {
                return resolution;
            }
        }
        return null;
    }

    public FrameRate getFrameRate(int stream) {
        Resolution resolution = getResolution(stream);
        // Frame rates hang off the current resolution, so an unmatched resolution or a missing
        // list yields null.
        if (null == resolution || null == resolution.getFrameRates()) {
            return null;
        }
        for (FrameRate frameRate : resolution.getFrameRates()) {
            if (frameRate.getIndex() == getStreamPara().GetFrameRate(stream)) {
                return frameRate;
            }
        }
        return null;
    }

    // 自定义码率值不在可选项中时为 null
    public Bitrate getBitrate(int stream) {
        Resolution resolution = getResolution(stream);
        // Bitrates are looked up the same way, within the resolution currently selected.
        if (null == resolution || null == resolution.getBitrates()) {
            return null;
        }
        for (Bitrate bitrate : resolution.getBitrates()) {
            if (bitrate.getIndex() == getStreamPara().GetBitrate(stream)) {
                return bitrate;
            }
        }
        return null;
    }

    public void setResolution(int stream, int index) {
        StreamPara para = getStreamPara();
        if (null != para) {
            // The index is written as given, without checking it against the channel's options.
            para.SetResolution(stream, index);
        }
    }

    public void setFrameRate(int stream, int index) {
        StreamPara para = getStreamPara();
        if (null != para) {
            para.SetFrameRate(stream, index);
        }
    }

    // index < 0: 保留当前码率
    public void setBitrate(int stream, int index) {
        StreamPara para = getStreamPara();
        if (null != para && index >= 0) {
            para.SetBitrate(stream, index);
        }
    }
}
