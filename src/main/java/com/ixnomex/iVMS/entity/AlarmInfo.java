/*
 * One pushed alarm with an ID, type, content and receive time that are fixed at construction; only
 * the read flag changes afterwards.
 */
package com.ixnomex.iVMS.entity;

/**
 * 一条推送的报警信息
 */
public class AlarmInfo {
	private static int nextId = 1;

	private final int id;
	private final String messageType;
	private final String content;
	private final long time;
	private boolean read = false;

	public AlarmInfo(String messageType, String content, long time) {
		synchronized (AlarmInfo.class) {
			// The class-level lock keeps IDs unique across threads; numbering starts at 1 and
			// restarts with each process.
			this.id = nextId++;
		}
		this.messageType = messageType;
		this.content = content;
		this.time = time;
	}

	/** 本次运行内唯一的编号 */
	public int getId() {
		return id;
	}

	/** 报警内容 */
	public String getContent() {
		return content;
	}

	/** 收到的时间（毫秒） */
	public long getTime() {
		return time;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
