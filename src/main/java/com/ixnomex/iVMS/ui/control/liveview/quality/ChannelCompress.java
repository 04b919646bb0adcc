/*
 * Serializable holder for one stream's chosen compression settings. It keeps the stream type,
 * resolution, frame rate and bitrate numbers, plus a bitrate display name. The three number
 * settings default to -1.
 */
package com.ixnomex.iVMS.ui.control.liveview.quality;

import java.io.Serializable;

/**
 * 一个码流选定的压缩参数（分辨率、帧率、码率的编号）
 */
public class ChannelCompress implements Serializable {
    /**
     * Fixed, so serialized instances stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int streamType = 0; // 0 主码流, 1 次码流
    /**
     * -1 until a value is set, like frameRate below.
     */
    private int resolution = -1;
    private int frameRate = -1;
    private int bitrate = -1; // -1: 自定义码率, 保持不变
    private String bitrateName = "";

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public String getBitrateName() {
        return bitrateName;
    }

    public void setBitrateName(String bitrateName) {
        this.bitrateName = bitrateName;
    }

    /**
     * Returns the same string as getBitrateName.
     */
    public String getBitrateLabel() {
        return bitrateName;
    }
}
