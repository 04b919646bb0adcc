/*
 * Holds fixed server settings for the app: the DDNS mode and the address of the push server.
 */
package com.ixnomex.iVMS.config.server;

/**
 * 应用的服务器配置（编译时确定）
 */
public class ServerConfig {

	/** 应用使用的DDNS方式：按服务国家选择在线DDNS */
	public static final DdnsConfig.DdnsMode ddnsMode = DdnsConfig.DdnsMode.HIK_ONLINE_DDNS;

	/** 推送（XMPP）服务器 "主机:端口"，系统属性 ivms.push.server 可另指（如本机的推送服务器） */
	public static String getXmppServer() {
		// Reads the system property on every call, so a value set at runtime takes effect on the
		// next call; when the property is unset, the built-in host:port is returned.
		return System.getProperty("ivms.push.server", "push.vendor.example:5222");
	}
}
