/*
 * Singleton cache of the devices of the current account. Whole lists are swapped in or cleared,
 * and every read runs under the instance lock.
 */
package com.ixnomex.iVMS.data.ezviz;

import com.ixnomex.iVMS.entity.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前萤石账号下的设备 (EzvizSessionManager 从云端取回)
 */
public class DeviceStore {
	private static DeviceStore instance = null;

	private List<Device> devices = new ArrayList<Device>();

	public static synchronized DeviceStore getInstance() {
		if (null == instance) {
			instance = new DeviceStore();
		}
		return instance;
	}

	private DeviceStore() {
	}

	public synchronized List<Device> getDevices() {
		// The caller gets a copy of the list, but the Device objects in it are shared with the
		// store.
		return new ArrayList<Device>(devices);
	}

	public synchronized void setDevices(List<Device> list) {
		// Copies the given list, so later changes to the caller's list do not reach the store.
		devices = new ArrayList<Device>(list);
	}

	public synchronized void clear() {
		devices = new ArrayList<Device>();
	}

	/** 按9位序列号取设备, 没有时返回null */
	public synchronized Device getDevice(String serial) {
		for (Device device : devices) {
			// Exact, case-sensitive match on the short serial; the first device with that serial
			// wins.
			if (device.getSerial().equals(serial)) {
				return device;
			}
		}
		return null;
	}

	/** 该完整序列号的设备是否已在账号中 */
	public synchronized boolean isDeviceAdded(String fullSerial) {
		for (Device device : devices) {
			// Matches on the full serial, not the short one used by getDevice.
			if (device.getFullSerial().equals(fullSerial)) {
				return true;
			}
		}
		return false;
	}
}
