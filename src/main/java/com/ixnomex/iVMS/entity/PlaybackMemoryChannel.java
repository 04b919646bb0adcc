/*
 * Remembers one playback channel (source type, device ID, serial, channel number and type, window
 * index, status, seek position and a start/end time range) and parcels it for Android. Both
 * constructors set the identity fields, and the longer one also sets the time range. Status stays
 * -1 and seekPosition stays 0 until their setters run. Sorting goes by status, and resetTimeRange
 * returns the range to 0..0, the same state the six-argument constructor leaves. writeToParcel and
 * the private Parcel constructor share one field order.
 */
package com.ixnomex.iVMS.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaybackMemoryChannel implements Parcelable , Comparable
{

	/** 通道来源: 0 本地设备, 1 萤石 */
	private int sourceType = 0;

	/** 本地设备ID */
	private long deviceId = -1;

	/** 设备序列号（萤石设备） */
	private String serial = null;

	private int channelNo = -1;

	private int channelType = -1;

	private int windowIndex = -1;

	private int status = -1;

	/**
	 * 视频seek位置
	 */
	private long seekPosition = 0;
	
	/**
	 * Stays 0, together with endTime, after the six-argument constructor or after resetTimeRange.
	 */
	private long startTime = 0;
	
	private long endTime = 0;

	public PlaybackMemoryChannel(int sourceType, long deviceId, String serial,
			int channelNo, int channelType, int windowIndex) {
		super();
		this.sourceType = sourceType;
		this.deviceId = deviceId;
		this.serial = serial;
		this.channelNo = channelNo;
		this.channelType = channelType;
		this.windowIndex = windowIndex;
	}

	public PlaybackMemoryChannel(int sourceType, long deviceId, String serial,
			int channelNo, int channelType, int windowIndex, long startTime,
			long endTime) {
		// Delegates so the identity fields are set in one place; only the two time bounds are
		// added here.
		this(sourceType, deviceId, serial, channelNo, channelType, windowIndex);
		this.startTime = startTime;
		this.endTime = endTime;
	}

	/**
	 * Android finds this public static field by name when it recreates the object from a Parcel.
	 */
	public static final Parcelable.Creator<PlaybackMemoryChannel> CREATOR = new PlaybackParcelCreator();

	/** 设置通道状态 */
	public void setStatus(int status)
	{
		this.status = status;
	}

	public void setSeekPosition(long seekPosition)
	{
		this.seekPosition = seekPosition;
	}

	private PlaybackMemoryChannel(Parcel in)
	{
		// Must read in the same order that writeToParcel writes; a mismatch shifts every later
		// value into the wrong field.
		this.sourceType = in.readInt();
		this.deviceId = in.readLong();
		this.serial = in.readString();
		this.channelNo = in.readInt();
		this.channelType = in.readInt();
		this.windowIndex = in.readInt();
		this.status = in.readInt();
		// seekPosition, startTime and endTime travel with the parcel, so a restored channel keeps
		// its playback position and time range.
		this.seekPosition = in.readLong();
		this.startTime = in.readLong();
		this.endTime = in.readLong();
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(sourceType);
		dest.writeLong(deviceId);
		dest.writeString(serial);
		dest.writeInt(channelNo);
		dest.writeInt(channelType);
		dest.writeInt(windowIndex);
		dest.writeInt(status);
		dest.writeLong(seekPosition);
		dest.writeLong(startTime);
		dest.writeLong(endTime);
	}

	/**
	 * 创建者
	 */
	private static class PlaybackParcelCreator implements Creator<PlaybackMemoryChannel>
	{

		/*
		 * (non-Javadoc)
		 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
		 */
		@Override
		public PlaybackMemoryChannel createFromParcel(Parcel source)
		{
			return createPlaybackChannel(source);
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.Parcelable.Creator#newArray(int)
		 */
		@Override
		public PlaybackMemoryChannel[] newArray(int size)
		{
			return newPlaybackChannelArray(size);
		}

		private PlaybackMemoryChannel createPlaybackChannel(Parcel in)
		{
			return new PlaybackMemoryChannel(in);
		}

		private PlaybackMemoryChannel[] newPlaybackChannelArray(int size)
		{
			return new PlaybackMemoryChannel[size];
		}

	}

	public int getSourceType()
	{
		return sourceType;
	}

	public long getDeviceId()
	{
		return deviceId;
	}

	public String getSerial()
	{
		return serial;
	}

	public int getWindowIndex()
	{
		return windowIndex;
	}

	public int getChannelType()
	{
		return channelType;
	}

	public int getChannelNo()
	{
		return channelNo;
	}

	/** 获取通道状态 */
	public int getStatus()
	{
		return status;
	}

	public long getSeekPosition()
	{
		return seekPosition;
	}

	/** 按通道状态排序 */
	public int compareByStatus(PlaybackMemoryChannel another)
	{
		// Returns -1, 0 or 1 in ascending status order; for example, 3 against 3 gives 0. A null
		// argument throws NullPointerException.
		return (this.getStatus() > another.getStatus()) ? 1 : ((this.getStatus() == another.getStatus()) ? 0 : -1);
	}

	@Override
	public int compareTo(Object another) {
		// An argument that is not a PlaybackMemoryChannel throws ClassCastException at this cast.
		return compareByStatus((PlaybackMemoryChannel) another);
	}

	
	public long getStartTime() {
		return startTime;
	}

	/**
	 * Clears both bounds together and leaves seekPosition and the identity fields untouched.
	 */
	public void resetTimeRange() {
		this.startTime = 0;
		this.endTime = 0;
	}
	
	public long getEndTime() {
		return endTime;
	}
	
	
}
