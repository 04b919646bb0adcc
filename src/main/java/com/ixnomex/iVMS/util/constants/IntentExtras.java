package com.ixnomex.iVMS.util.constants;

/**
 * 推送消息Intent中的数据键
 */
public class IntentExtras {
	/** 消息类型 */
	public static final String MESSAGE_TYPE = "msg_type";
	/** 消息内容 */
	public static final String EXT = "ext";
	/** 发送者 */
	public static final String FROM = "from";
	/** 折叠键 */
	public static final String COLLAPSE_KEY = "collapse_key";
}
