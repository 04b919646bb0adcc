/*
 * Only a nested enum with three edit modes; there are no encryption values here.
 */
package com.ixnomex.iVMS.common.config;

/**
 * 应用密码设置
 */
public class WifiEncryptionTypes {

	/** 应用密码编辑方式: 创建、修改、清除 */
	public enum PasswordMode {
		CREATE, MODIFY, CLEAR
	}
}
