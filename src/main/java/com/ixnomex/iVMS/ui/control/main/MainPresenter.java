/*
 * Holds the root activity and hands out its support FragmentManager, fetched anew on each call
 * rather than cached.
 */
package com.ixnomex.iVMS.ui.control.main;

import android.support.v4.app.FragmentManager;

/**
 * 主页面与Fragment导航之间的连接
 */
public class MainPresenter {
	private final RootActivity rootActivity;

	public MainPresenter(RootActivity rootActivity) {
		this.rootActivity = rootActivity;
	}

	public RootActivity getRootActivity() {
		return rootActivity;
	}

	public FragmentManager getFragmentManager() {
		return rootActivity.getSupportFragmentManager();
	}
}
