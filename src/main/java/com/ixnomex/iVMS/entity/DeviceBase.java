package com.ixnomex.iVMS.entity;

/**
 * 本地设备 (devicemanager.DeviceInfo) 和萤石设备 (Device) 共同的一面: 收藏夹按它记下通道所属的设备
 */
public interface DeviceBase {

	/** 0 本地设备, 1 萤石设备 */
	int getDeviceType();

	long getDeviceId();

	String getSerial();

	String getDeviceName();

	/** 设备的地址 */
	String getDomain();
}
