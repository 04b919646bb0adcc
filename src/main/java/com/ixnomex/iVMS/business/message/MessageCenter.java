package com.ixnomex.iVMS.business.message;

/**
 * 业务消息的通知接口
 */
public class MessageCenter {

	/** 业务消息的接收者 */
	public interface Listener {
		/**
		 * @param what 消息类型
		 * @param data 消息数据
		 */
		void onMessage(int what, Object data);
	}
}
