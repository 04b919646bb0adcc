/*
 * The EncryptionType ordinal is stored as an int and also indexes encryptionNames, so reordering
 * constants changes both stored meaning and display names.
 */
package com.ixnomex.iVMS.common.wifi;

/**
 * Wi-Fi加密方式
 */
public class WifiEncryptionTypes {

	/** 加密方式，序号即下标 */
	public enum EncryptionType {
		WEP, WPA, NONE
	}

	/** 加密方式的显示名称，按EncryptionType的序号 */
	public static final String[] encryptionNames = {"WEP", "WPA/WPA2", "NONE"};
}
