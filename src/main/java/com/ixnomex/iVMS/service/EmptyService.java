package com.ixnomex.iVMS.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 空服务: 程序运行期间保持一个运行中的服务, 提高进程优先级, 不做任何工作.
 * 由RealPlayActivity启动, 退出程序时停止.
 */
public class EmptyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// 不提供绑定
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 被系统杀掉后重新启动, 直到stopService
		return START_STICKY;
	}
}
