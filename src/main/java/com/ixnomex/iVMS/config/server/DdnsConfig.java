package com.ixnomex.iVMS.config.server;

import com.ixnomex.iVMS.util.FinalInfo;

/**
 * 应用使用的DDNS方式
 */
public class DdnsConfig {

	public enum DdnsMode {
		/** 自定义DDNS服务器 */
		CUSTOM_DDNS(FinalInfo.EASY_DDNS_ADDR),
		/** 不使用DDNS */
		NO_DDNS(""),
		/** 按国家选择的在线DDNS */
		HIK_ONLINE_DDNS(FinalInfo.EASY_DDNS_ADDR);

		private final String serverAddress;

		DdnsMode(String serverAddress) {
			this.serverAddress = serverAddress;
		}

		/** DDNS服务器地址 */
		public String getServerAddress() {
			return serverAddress;
		}
	}
}
