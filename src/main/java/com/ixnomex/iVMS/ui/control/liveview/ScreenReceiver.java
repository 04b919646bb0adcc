/*
 * Supplies a new filter for the screen-on and screen-off broadcasts on each call, so one subclass
 * instance, which implements onReceive itself, can be registered at runtime for both events.
 */
package com.ixnomex.iVMS.ui.control.liveview;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 亮屏/灭屏广播接收者，动态注册
 */
public abstract class ScreenReceiver extends BroadcastReceiver {

    /** 注册时使用的过滤器: ACTION_SCREEN_ON, ACTION_SCREEN_OFF */
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        return filter;
    }
}
