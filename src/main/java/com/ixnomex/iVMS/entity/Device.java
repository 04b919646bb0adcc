/*
 * Final-field record of an account device and its channels, implementing DeviceBase with device
 * type 1. Several getters are aliases for one another: getId and getDeviceId, getSerial and
 * getSerialNumber, getName and getDeviceName, getAddress and getDomain, getChannels and
 * getChannelList.
 */
package com.ixnomex.iVMS.entity;

import com.ixnomex.iVMS.entity.channel.ChannelInfo;

import java.util.List;

/**
 * 萤石账号下的设备 (云端设备) 及其通道
 */
public class Device implements DeviceBase {
	public static final int DEVICE_TYPE_EZVIZ = 1;

	private final long deviceId;
	private final String serial;
	private final String fullSerial;
	private final String name;
	private final String address;
	private final int status;
	private final List<ChannelInfo> channels;

	public Device(long deviceId, String serial, String fullSerial, String name, String address, int status,
			List<ChannelInfo> channels) {
		this.deviceId = deviceId;
		this.serial = serial;
		this.fullSerial = fullSerial;
		this.name = name;
		this.address = address;
		this.status = status;
		// The list is kept by reference, so both channel getters return this same list and any
		// change to it shows through the device.
		this.channels = channels;
	}

	@Override
	public int getDeviceType() {
		return DEVICE_TYPE_EZVIZ;
	}

	@Override
	public long getDeviceId() {
		return deviceId;
	}

	public long getId() {
		return deviceId;
	}

	/** 9位序列号 */
	@Override
	public String getSerial() {
		return serial;
	}

	public String getSerialNumber() {
		return serial;
	}

	/** 完整序列号 (型号加序列号) */
	public String getFullSerial() {
		return fullSerial;
	}

	public String getName() {
		return name;
	}

	@Override
	public String getDeviceName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public String getDomain() {
		return address;
	}

	/** 1 在线, 0 离线 */
	public int getStatus() {
		return status;
	}

	public int getChannelCount() {
		return channels.size();
	}

	public List<ChannelInfo> getChannelList() {
		return channels;
	}

	public List<ChannelInfo> getChannels() {
		return channels;
	}

	/** 该通道号的通道, 没有时返回null */
	public ChannelInfo findChannel(int channelNo) {
		// Linear scan; the first channel with that number wins.
		for (ChannelInfo channel : channels) {
			if (channel.getChannelNo() == channelNo) {
				return channel;
			}
		}
		return null;
	}
}
