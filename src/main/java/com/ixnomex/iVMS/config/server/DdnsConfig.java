/*
 * Lists the ways the app can reach devices through DDNS; ServerConfig fixes the one in use when
 * the app is built.
 */
package com.ixnomex.iVMS.config.server;

/**
 * 应用使用的DDNS方式
 */
public class DdnsConfig {

	public enum DdnsMode {
		/** 自定义DDNS服务器 */
		CUSTOM_DDNS,
		/** 不使用DDNS */
		NO_DDNS,
		/** 按国家选择的在线DDNS */
		HIK_ONLINE_DDNS
	}
}
