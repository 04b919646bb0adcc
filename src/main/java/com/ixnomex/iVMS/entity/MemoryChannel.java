/*
 * Holds one remembered channel selection (channel number, stream type, window index, name, status,
 * source type, serial, camera ID and local device ID) as an Android Parcelable so it can be passed
 * between components. Each constructor fills a different subset of fields and leaves the rest at
 * their declared defaults, which are mostly -1 or null. Instances sort by status through
 * compareTo, and isSameChannel matches two channels while ignoring the window. copyFrom and
 * toChannelInfo move seven of the fields to and from ChannelInfo. writeToParcel and the private
 * Parcel constructor must keep the same field order.
 */
package com.ixnomex.iVMS.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnomex.iVMS.data.model.ChannelInfo;

public class MemoryChannel implements Parcelable , Comparable
{

    /**
     * -1 marks an unset value; the three value constructors assign it, the no-argument one does
     * not.
     */
    private int channelNo = -1;

    /**
     * No constructor takes a timestamp, so it stays -1 unless setTimestamp, copyFrom or
     * unparceling sets it.
     */
    private long timestamp = -1;

    private long length = -1;

    /**
     * 流类型
     */
    private int streamType = -1;

    /**
     * 窗口索引
     */
    private int windowIndex = -1;

    /**
     * 通道名称
     */
    private String name = null;

    /**
     * 通道状态
     */
    private int status = -1;

    /**
     * 通道来源: 0 本地设备, 1 萤石
     */
    private int type = 0;

    /**
     * 设备序列号（萤石设备）
     */
    private String serial = null;

    /**
     * 萤石摄像头ID
     */
    private String cameraId = null;

    /**
     * 本地设备ID, -1 表示未知
     */
    private long deviceId = -1;

    /**
     * Builds an entry with type left at 0 and with length and status given; timestamp, serial,
     * cameraId and deviceId keep their defaults.
     */
    public MemoryChannel(int channelNo , long length , String name , int streamType , int windowIndex , int status)
    {
        this.channelNo = channelNo;
        this.length = length;
        this.name = name;
        this.streamType = streamType;
        this.windowIndex = windowIndex;
        this.status = status;
    }

    /** 通道列表选中的通道 */
    public MemoryChannel(int type , String name , String serial , int channelNo , int streamType , int windowIndex)
    {
        this.type = type;
        this.name = name;
        this.serial = serial;
        this.channelNo = channelNo;
        this.streamType = streamType;
        this.windowIndex = windowIndex;
    }

    /** 萤石设备的通道 */
    public MemoryChannel(int type , String serial , int channelNo , String name , String cameraId , int windowIndex)
    {
        this.type = type;
        this.serial = serial;
        this.channelNo = channelNo;
        this.name = name;
        this.cameraId = cameraId;
        this.windowIndex = windowIndex;
    }

    /**
     * Every field keeps its declared default: numeric fields -1 except type, which is 0, and the
     * strings null.
     */
    public MemoryChannel()
    {
        super();
    }

    /**
     * Android looks up this public static field by name when it recreates objects from a Parcel,
     * so its name and type must stay as they are.
     */
    public static final Parcelable.Creator<MemoryChannel> CREATOR = new ChannelParcelCreator();

    /** 获取通道状态 */
    public int getStatus()
    {
        return status;
    }

    /** 按通道状态排序 */
    public int compareByStatus(MemoryChannel another)
    {
        // Returns only -1, 0 or 1 in ascending status order; for example, status 2 against 5 gives
        // -1, so the lower status sorts first. A null argument throws NullPointerException.
        return (this.getStatus() > another.getStatus()) ? 1 : ((this.getStatus() == another.getStatus()) ? 0 : -1);
    }

    /** 设置通道状态 */
    public void setStatus(int status)
    {
        this.status = status;
    }

    @Override
    public int compareTo(Object another)
    {
        // The raw Comparable lets any Object in; an argument that is not a MemoryChannel throws
        // ClassCastException at this cast.
        return compareByStatus((MemoryChannel) another);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field in only one of the two methods shifts every later value into the wrong
     * field.
     */
    private MemoryChannel(Parcel in)
    {
        this.channelNo = in.readInt();
        this.timestamp = in.readLong();
        this.length = in.readLong();
        this.streamType = in.readInt();
        this.windowIndex = in.readInt();
        this.name = in.readString();
        this.status = in.readInt();
        this.type = in.readInt();
        this.serial = in.readString();
        this.cameraId = in.readString();
        this.deviceId = in.readLong();
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents()
    {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest , int flags)
    {
        // The three strings may be null; writeString records the null and readString returns it as
        // null.
        dest.writeInt(channelNo);
        dest.writeLong(timestamp);
        dest.writeLong(length);
        dest.writeInt(streamType);
        dest.writeInt(windowIndex);
        dest.writeString(name);
        dest.writeInt(status);
        dest.writeInt(type);
        dest.writeString(serial);
        dest.writeString(cameraId);
        dest.writeLong(deviceId);
    }

    /**
     * 创建者
     */
    private static class ChannelParcelCreator implements Creator<MemoryChannel>
    {

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
         */
        @Override
        public MemoryChannel createFromParcel(Parcel source)
        {
            return createChannel(source);
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable.Creator#newArray(int)
         */
        @Override
        public MemoryChannel[] newArray(int size)
        {
            return newChannelArray(size);
        }

        private MemoryChannel createChannel(Parcel in)
        {
            return new MemoryChannel(in);
        }

        private MemoryChannel[] newChannelArray(int size)
        {
            return new MemoryChannel[size];
        }

    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public int getStreamType()
    {
        return streamType;
    }

    public void setStreamType(int streamType)
    {
        this.streamType = streamType;
    }

    public int getWindowIndex()
    {
        return windowIndex;
    }

    public void setWindowIndex(int windowIndex)
    {
        this.windowIndex = windowIndex;
    }

    public int getChannelNo()
    {
        return channelNo;
    }

    public void setChannelNo(int channelNo)
    {
        this.channelNo = channelNo;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public long getLength()
    {
        return length;
    }

    public void setLength(long length)
    {
        this.length = length;
    }


    public int getType()
    {
        return type;
    }

    public long getDeviceId()
    {
        return deviceId;
    }

    public String getSerial()
    {
        return serial;
    }

    public void setDeviceId(long deviceId)
    {
        this.deviceId = deviceId;
    }

    /** 是否为同一个通道（窗口索引不计） */
    public boolean isSameChannel(MemoryChannel another)
    {
        // Window index, timestamp, length, status and cameraId are ignored. By operator precedence
        // the last clause reads 0 == type || (serial match && name match), so type-0 channels are
        // matched by deviceId alone, while other types also need equal serial and name. Example:
        // two type-1 channels with serial "A", channel 3, stream 0 and deviceId -1 but names "x"
        // and "y" give false.
        return another != null && type == another.type && channelNo == another.channelNo
                && streamType == another.streamType && deviceId == another.deviceId
                && (0 == type || equals(serial, another.serial) && equals(name, another.name)); // 本地通道由设备ID确定
    }

    private static boolean equals(String a , String b)
    {
        // Null-safe comparison in which two nulls count as equal; isSameChannel calls this static
        // two-argument helper, not Object.equals.
        return (a == null) ? (b == null) : a.equals(b);
    }

	public void copyFrom(ChannelInfo channelInfo)
	{
		// Copies only these seven fields; type, serial, cameraId and deviceId keep their current
		// values, so the channel's source identity stays as it was.
		setWindowIndex(channelInfo.getWindowIndex());
		setStreamType(channelInfo.getStreamType());
		setLength(channelInfo.getLength());
		setName(channelInfo.getName());
		setChannelNo(channelInfo.getChannelNo());
		setTimestamp(channelInfo.getTimestamp());
		setStatus(channelInfo.getStatus());
	}
	
	public ChannelInfo toChannelInfo()
	{
		// Receives the same seven fields that copyFrom reads; type, serial, cameraId and deviceId
		// are not carried over.
		ChannelInfo channelInfo = new ChannelInfo();
		channelInfo.setWindowIndex(getWindowIndex());
		channelInfo.setStreamType(getStreamType());
		channelInfo.setLength(getLength());
		channelInfo.setName(getName());
		channelInfo.setChannelNo(getChannelNo());
		channelInfo.setTimestamp(getTimestamp());
		channelInfo.setStatus(getStatus());
		return channelInfo;
	}
}
