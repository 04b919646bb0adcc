/*
 * Keeps one process-wide list of live Activity objects plus a reference to the root screen.
 * Activities join through addActivity or register and leave through removeActivity or unregister.
 * The list-changing methods are synchronized on the single instance, while the root reference is
 * set and read without locking.
 */
package com.ixnomex.iVMS.app;

import android.app.Activity;

import com.ixnomex.iVMS.ui.control.main.RootActivity;

import java.util.ArrayList;

/**
 * 当前存在的Activity列表与主页面
 */
public class ActivityRegistry {
	private static ActivityRegistry instance = null;

	private final ArrayList<Activity> activities = new ArrayList<Activity>();
	private RootActivity rootActivity = null;

	/**
	 * Created on the first call; synchronized so two threads cannot each create their own
	 * instance.
	 */
	public static synchronized ActivityRegistry getInstance() {
		if (null == instance) {
			instance = new ActivityRegistry();
		}
		return instance;
	}

	private ActivityRegistry() {
	}

	public synchronized void addActivity(Activity activity) {
		// The contains check keeps each activity in the list at most once, so a single remove
		// clears it fully.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void register(Activity activity) {
		addActivity(activity);
	}

	public void unregister(Activity activity) {
		removeActivity(activity);
	}

	/** 主页面 */
	public RootActivity getRootActivity() {
		return rootActivity;
	}

	public void setRootActivity(RootActivity activity) {
		rootActivity = activity;
	}
}
