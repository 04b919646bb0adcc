/*
 * Tracks the broadcast receivers registered on the application context so they can be unregistered
 * one at a time or all together. The list decides what counts as registered: register skips a
 * receiver already in it, and unregister calls the platform only when removal from the list
 * succeeded, so neither side runs twice for one receiver.
 */
package com.ixnomex.iVMS.business.message.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.ui.control.liveview.ScreenReceiver;

import java.util.ArrayList;

/**
 * 动态注册的广播接收者，退出应用时统一注销
 */
public class ReceiverCleaner {
	private static ReceiverCleaner instance = null;
	private final ArrayList<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

	public static synchronized ReceiverCleaner getInstance() {
		if (null == instance) {
			instance = new ReceiverCleaner();
		}
		return instance;
	}

	private ReceiverCleaner() {
	}

	/** 注册亮屏/灭屏广播接收者 */
	public synchronized void register(ScreenReceiver receiver) {
		if (!receivers.contains(receiver)) {
			// 只接收系统的亮屏/灭屏广播
			GlobalApplication.getInstance().registerReceiver(receiver, receiver.getIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
			receivers.add(receiver);
		}
	}

	/** 注销广播接收者 */
	public synchronized void unregister(BroadcastReceiver receiver) {
		if (receivers.remove(receiver)) {
			GlobalApplication.getInstance().unregisterReceiver(receiver);
		}
	}

	/** 注销全部广播接收者 */
	public synchronized void cleanup() {
		for (BroadcastReceiver receiver : receivers) {
			GlobalApplication.getInstance().unregisterReceiver(receiver);
		}
		// Cleared after the loop rather than inside it, so the iteration is not disturbed.
		receivers.clear();
	}
}
