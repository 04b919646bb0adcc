/*
 * Holds the callback interface that AlarmManager uses to announce changes to its alarm list.
 */
package com.ixnomex.iVMS.data.observer;

/**
 * 报警信息变化的观察者
 */
public class AlarmObserver {

	/** 报警信息列表变化时在界面线程回调 */
	public interface AlarmChangeListener {
		void onAlarmChanged();
	}
}
