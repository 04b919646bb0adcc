package com.ixnomex.iVMS.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaybackMemoryChannel implements Parcelable , Comparable
{

	private int channelNo = -1;

	private long timestamp = -1;

	private int windowIndex = -1;

	private int quality = -1;

	private String name = null;

	private int status = -1;

	/**
	 * 视频seek位置
	 */
	private long seekPosition = 0;
	
	private long startTime = 0;
	
	private long endTime = 0;

	public PlaybackMemoryChannel(int channelNo, long timestamp, String name,
			int windowIndex, int quality, int status) {
		super();
		this.channelNo = channelNo;
		this.timestamp = timestamp;
		this.name = name;
		this.windowIndex = windowIndex;
		this.quality = quality;
		this.status = status;
	}

	public PlaybackMemoryChannel(int channelNo, long timestamp, String name,
			int windowIndex, int quality, int status, long startTime,
			long endTime) {
		super();
		this.channelNo = channelNo;
		this.timestamp = timestamp;
		this.name = name;
		this.windowIndex = windowIndex;
		this.quality = quality;
		this.status = status;
		this.startTime = startTime;
		this.endTime = endTime;
	}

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
		this.channelNo = in.readInt();
		this.timestamp = in.readLong();
		this.windowIndex = in.readInt();
		this.quality = in.readInt();
		this.name = in.readString();
		this.status = in.readInt();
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
		dest.writeInt(channelNo);
		dest.writeLong(timestamp);
		dest.writeInt(windowIndex);
		dest.writeInt(quality);
		dest.writeString(name);
		dest.writeInt(status);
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

	public long getTimestamp()
	{
		return timestamp;
	}

	public int getWindowIndex()
	{
		return windowIndex;
	}

	public int getQuality()
	{
		return quality;
	}

	public int getChannelNo()
	{
		return channelNo;
	}

	public String getName()
	{
		return name;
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
		return (this.getStatus() > another.getStatus()) ? 1 : ((this.getStatus() == another.getStatus()) ? 0 : -1);
	}

	@Override
	public int compareTo(Object another) {
		return compareByStatus((PlaybackMemoryChannel) another);
	}

	
	public long getStartTime() {
		return startTime;
	}

	public void resetTimeRange() {
		this.startTime = 0;
		this.endTime = 0;
	}
	
	public long getEndTime() {
		return endTime;
	}
	
	
}
