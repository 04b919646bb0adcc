/*
 * Final-field value object for one account channel; getName and getChannelName return the same
 * name, which lets it serve as a ChannelEntity.
 */
package com.ixnomex.iVMS.entity.channel;

/**
 * 萤石设备的通道 (云端摄像头)
 */
public class ChannelInfo implements ChannelEntity {
	private final String deviceSerial;
	private final String cameraId;
	private final int channelNo;
	private final String channelName;
	private final int streamType;

	public ChannelInfo(String deviceSerial, String cameraId, int channelNo, String channelName, int streamType) {
		this.deviceSerial = deviceSerial;
		this.cameraId = cameraId;
		this.channelNo = channelNo;
		this.channelName = channelName;
		this.streamType = streamType;
	}

	public String getDeviceSerial() {
		return deviceSerial;
	}

	public String getCameraId() {
		return cameraId;
	}

	@Override
	public int getChannelNo() {
		return channelNo;
	}

	public String getChannelName() {
		return channelName;
	}

	@Override
	public String getName() {
		return channelName;
	}
}
