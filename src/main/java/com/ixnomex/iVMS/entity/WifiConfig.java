/*
 * Mutable holder of Wi-Fi settings. The strings start empty rather than null, and encryptionType
 * starts at 0.
 */
package com.ixnomex.iVMS.entity;

/**
 * Wi-Fi配置：名称、密码、加密方式(WifiEncryptionTypes.EncryptionType的序号)
 */
public class WifiConfig {
	private String ssid = "";
	private String password = "";
	private int encryptionType;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getEncryptionType() {
		return encryptionType;
	}

	public void setEncryptionType(int encryptionType) {
		this.encryptionType = encryptionType;
	}
}
