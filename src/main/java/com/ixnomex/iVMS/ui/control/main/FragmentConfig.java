/*
 * Immutable pair of a module fragment's index and the string resource id of its title.
 */
package com.ixnomex.iVMS.ui.control.main;

/**
 * 一个模块Fragment的配置：索引和导航栏上的标题
 */
public class FragmentConfig {
	private final int index;
	private final int titleId;

	public FragmentConfig(int index, int titleId) {
		this.index = index;
		this.titleId = titleId;
	}

	public int getIndex() {
		return index;
	}

	public int getTitleId() {
		return titleId;
	}
}
