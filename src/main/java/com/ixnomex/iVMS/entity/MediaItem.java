/*
 * One local media file. Path, date key and type are fixed, and the selected flag is the only
 * mutable state; ImageRepository.deleteSelectedItems checks it.
 */
package com.ixnomex.iVMS.entity;

import java.io.File;

/**
 * 一个本地图片或录像文件
 */
public class MediaItem {

	/** 文件类型：图片、录像 */
	public enum MediaType {
		PICTURE, VIDEO
	}

	private final String path;
	private final String date;
	private final MediaType type;
	private boolean selected = false;

	/**
	 * @param path 文件路径
	 * @param date 所属日期（yyyy-MM-dd）
	 * @param type 文件类型
	 */
	public MediaItem(String path, String date, MediaType type) {
		this.path = path;
		this.date = date;
		this.type = type;
	}

	/** 文件的完整路径 */
	public String getPath() {
		return path;
	}

	/** 文件名 */
	public String getFileName() {
		// The last path element, computed on each call; for example, a/b/c.jpg gives c.jpg.
		return new File(path).getName();
	}

	public String getDate() {
		return date;
	}

	public MediaType getType() {
		return type;
	}

	/** 编辑模式下是否选中 */
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
