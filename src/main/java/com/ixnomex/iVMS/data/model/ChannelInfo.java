/*
 * Mutable bean for a remembered channel. Every numeric field starts at -1 and the name at null
 * until a setter is called. The getters and setters do no checks, so any value, including other
 * negative numbers, is stored as given.
 */
package com.ixnomex.iVMS.data.model;

/**
 * 记忆通道的数据模型（与 MemoryChannel 互相转换）
 */
public class ChannelInfo
{
    private int windowIndex = -1; // 窗口索引

    private int streamType = -1; // 流类型

    private long length = -1;

    private String name = null; // 通道名称

    private int channelNo = -1; // 通道号

    private long timestamp = -1;

    private int status = -1; // 通道状态

    public int getWindowIndex()
    {
        return windowIndex;
    }

    public void setWindowIndex(int windowIndex)
    {
        this.windowIndex = windowIndex;
    }

    public int getStreamType()
    {
        return streamType;
    }

    public void setStreamType(int streamType)
    {
        this.streamType = streamType;
    }

    public long getLength()
    {
        return length;
    }

    public void setLength(long length)
    {
        this.length = length;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getChannelNo()
    {
        return channelNo;
    }

    public void setChannelNo(int channelNo)
    {
        this.channelNo = channelNo;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }
}
