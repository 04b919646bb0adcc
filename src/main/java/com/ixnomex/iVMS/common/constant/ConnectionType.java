/*
 * Two parallel enums map each way of reaching a device to a FinalInfo registration mode int.
 * Mode.fromValue turns an int back into a Mode and falls back to IP_DOMAIN; AddressType only
 * offers the forward mapping.
 */
package com.ixnomex.iVMS.common.constant;

import com.ixnomex.iVMS.util.FinalInfo;

/**
 * 设备的连接方式，取值即设备的注册模式（util.FinalInfo.REG_MODE_*）
 */
public class ConnectionType {

	/** 添加设备时的连接方式 */
	public enum Mode {
		DDNS(FinalInfo.REG_MODE_EASY_DDNS),
		IP_DOMAIN(FinalInfo.REG_MODE_IP_DOMAIN),
		IPSERVER(FinalInfo.REG_MODE_IPSERVER);

		private final int value;

		Mode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/** 按注册模式取连接方式，未知的取值按IP/域名 */
		public static Mode fromValue(int value) {
			// A linear search over the constants; any value that matches none of the three returns
			// IP_DOMAIN.
			for (Mode mode : values()) {
				if (mode.value == value) {
					return mode;
				}
			}
			return IP_DOMAIN;
		}
	}

	/** 设备地址的类型 */
	public enum AddressType {
		DDNS(FinalInfo.REG_MODE_EASY_DDNS),
		IP_DOMAIN(FinalInfo.REG_MODE_IP_DOMAIN),
		IPSERVER(FinalInfo.REG_MODE_IPSERVER);

		private final int value;

		AddressType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
