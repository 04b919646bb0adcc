/*
 * Converts devices between MobileUtility's QR-code item form and the app's saved DeviceInfo, and
 * carries a selected flag for picking devices. fromDeviceList reads scanned items, fromDevice
 * builds an entry from a saved device, and toDeviceItem writes an entry back out for a code.
 */
package com.ixnomex.iVMS.entity;

import com.hik.mobileutility.MobileUtility;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.util.FinalInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备二维码中的一个设备：扫描得到的设备，或生成二维码时可选的设备
 */
public class ScanDeviceInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 设备类型：IP/域名、IP Server、HiDDNS */
	public static final int TYPE_IP_DOMAIN = 0;
	public static final int TYPE_IPSERVER = 1;
	public static final int TYPE_DDNS = 3;

	private long id;
	private int type;
	private String name = "";
	private String address = "";
	private int port;
	private String userName = "";
	private String password = "";
	private boolean selected = false;

	/**
	 * 二维码中的设备列表转为扫描结果，ID为设备在二维码中的序号
	 */
	public static List<ScanDeviceInfo> fromDeviceList(List<MobileUtility.DeviceItem> items) {
		ArrayList<ScanDeviceInfo> list = new ArrayList<ScanDeviceInfo>();
		for (MobileUtility.DeviceItem item : items) {
			ScanDeviceInfo info = new ScanDeviceInfo();
			// list.size() is read before the add, so IDs are the positions 0, 1, 2 and so on, not
			// stored device IDs.
			info.id = list.size();
			info.type = item.type;
			info.name = item.name;
			info.address = item.address;
			info.port = item.port;
			info.userName = item.userName;
			info.password = item.password;
			list.add(info);
		}
		return list;
	}

	/**
	 * 本地设备转为可放入二维码的设备
	 */
	public static ScanDeviceInfo fromDevice(DeviceInfo device) {
		ScanDeviceInfo info = new ScanDeviceInfo();
		info.id = device.getID();
		info.name = device.getName();
		info.userName = device.getUserName();
		info.password = device.getPassword();
		// IP/domain mode takes the device's direct address and port; any other mode takes the DDNS
		// address and port.
		if (FinalInfo.REG_MODE_IP_DOMAIN == device.getRegMode()) {
			info.type = TYPE_IP_DOMAIN;
			info.address = device.getAddress();
			info.port = device.getPort();
		} else {
			// Easy DDNS maps to TYPE_DDNS, and every other non-IP mode becomes TYPE_IPSERVER.
			info.type = (FinalInfo.REG_MODE_EASY_DDNS == device.getRegMode()) ? TYPE_DDNS : TYPE_IPSERVER;
			info.address = device.getDDNSAddress();
			info.port = device.getDDNSPort();
		}
		return info;
	}

	/**
	 * 转为二维码中的设备
	 */
	public MobileUtility.DeviceItem toDeviceItem() {
		// Only connection fields are written; id and selected do not go into the item.
		MobileUtility.DeviceItem item = new MobileUtility.DeviceItem();
		item.type = type;
		item.name = name;
		item.address = address;
		item.port = port;
		item.userName = userName;
		item.password = password;
		return item;
	}

	public long getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
