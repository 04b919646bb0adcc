/*
 * Keeps pushed alarm records in one process-wide instance, newest first, and tells registered
 * listeners on the main thread whenever the list changes. Each mutator changes the list under the
 * object's lock and then calls notifyChanged outside it. notifyChanged posts one runnable to the
 * main looper, so listeners run later and never inside push, deleteAlarm or clearAlarms. Readers
 * get either a copy of the whole list or the stored record itself.
 */
package com.ixnomex.iVMS.data.alarm;

import android.os.Handler;
import android.os.Looper;

import com.ixnomex.iVMS.data.observer.AlarmObserver.AlarmChangeListener;
import com.ixnomex.iVMS.entity.AlarmInfo;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 推送报警信息仓库（最新的在前），变化时通知监听者
 */
public class AlarmManager {
	private static AlarmManager instance = null;

	private final LinkedList<AlarmInfo> alarms = new LinkedList<AlarmInfo>();
	private final ArrayList<AlarmChangeListener> listeners = new ArrayList<AlarmChangeListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized AlarmManager getInstance() {
		if (null == instance) {
			instance = new AlarmManager();
		}
		return instance;
	}

	private AlarmManager() {
	}

	/** 报警信息列表的副本 */
	public synchronized LinkedList<AlarmInfo> getAlarms() {
		return new LinkedList<AlarmInfo>(alarms);
	}

	/** 按编号查找报警信息 */
	public synchronized AlarmInfo getAlarm(int id) {
		for (AlarmInfo alarm : alarms) {
			if (alarm.getId() == id) {
				return alarm;
			}
		}
		return null;
	}

	/** 收到一条报警信息 */
	public void push(AlarmInfo alarm) {
		synchronized (this) {
			// addFirst keeps the newest alarm at index 0.
			alarms.addFirst(alarm);
		}
		notifyChanged();
	}

	public void deleteAlarm(AlarmInfo alarm) {
		synchronized (this) {
			alarms.remove(alarm);
		}
		notifyChanged();
	}

	public void clearAlarms() {
		synchronized (this) {
			alarms.clear();
		}
		notifyChanged();
	}

	public synchronized void addAlarmChangeListener(AlarmChangeListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeAlarmChangeListener(AlarmChangeListener listener) {
		listeners.remove(listener);
	}

	private void notifyChanged() {
		final ArrayList<AlarmChangeListener> targets;
		synchronized (this) {
			// Copying the listeners lets the posted runnable loop without the lock; a listener
			// added or removed after this point does not affect this notification.
			targets = new ArrayList<AlarmChangeListener>(listeners);
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (AlarmChangeListener listener : targets) {
					listener.onAlarmChanged();
				}
			}
		});
	}
}
