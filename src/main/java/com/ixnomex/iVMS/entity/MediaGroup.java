/*
 * Pairs a date with its media items. getCount follows the held list, which is kept by reference
 * rather than copied.
 */
package com.ixnomex.iVMS.entity;

import java.util.List;

/**
 * 同一天的图片和录像
 */
public class MediaGroup {
	private final String date;
	private final List<MediaItem> items;

	public MediaGroup(String date, List<MediaItem> items) {
		this.date = date;
		this.items = items;
	}

	/** 日期（yyyy-MM-dd） */
	public String getDate() {
		return date;
	}

	public List<MediaItem> getItems() {
		return items;
	}

	public int getCount() {
		return items.size();
	}
}
