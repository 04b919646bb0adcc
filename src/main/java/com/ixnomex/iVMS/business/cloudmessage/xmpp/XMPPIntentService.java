/*
 * Foreground service that keeps the XMPP push connection running. onCreate starts the connection
 * on a background executor and promotes the service to the foreground with a minimal notification.
 * onDestroy stops the connection and removes that notification. createIntent builds the
 * package-scoped intent used to start or stop the service, and binding is not supported.
 */
package com.ixnomex.iVMS.business.cloudmessage.xmpp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.common.BackgroundExecutor;
import com.ixnomex.iVMS.app.CustomApplication;

public class XMPPIntentService extends Service
{

    /**
     * 初始化一个Intent
     */
    public static Intent createIntent()
    {
        Intent intent = new Intent();
        // The action and package together identify this service without naming its class; this
        // package restriction keeps the intent inside the app.
        intent.setAction("com.ixnomex.iVMS.business.cloudmessage.xmpp.XMPPIntentService");
        intent.setPackage(CustomApplication.getInstance().getPackageName());
        return intent;
    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        // Returning null means clients cannot bind; the service runs only as a started service.
        return null;
    }

    @Override
    public void onCreate()
    {

        super.onCreate();
        Log.i("XMPPIntentService" , "XMPPIntentService  onCreate");
        // Starting the connection on the executor lets onCreate continue to startForeground
        // without waiting for XmppConnectionManager.start.
        BackgroundExecutor.getInstance().execute(new Runnable()
        {

            @Override
            public void run()
            {

                //初始化推送服务
                startXmpp();
            }

        });

        // Android 8起前台服务的通知须有通知渠道
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // NotificationChannel and the channel-based Notification.Builder require API level 26. The
        // channel id "push" must match the one passed to the builder on the next line.
        manager.createNotificationChannel(new NotificationChannel("push", getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
        // Notification id 1 identifies this service's notification; stopForeground(true) in
        // onDestroy removes it again.
        startForeground(1 , new Notification.Builder(this, "push").setSmallIcon(android.R.drawable.stat_notify_sync).build());
    }

    @Override
    public void onDestroy()
    {
        Log.i("XMPPIntentService" , "XMPPIntentService  onDestroy");
        // The connection is stopped first, then the notification is removed, then the base class
        // finishes.
        stopXmpp();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent , int startId)
    {
        super.onStart(intent , startId);
    }

    @Override
    public int onStartCommand(Intent intent , int flags , int startId)
    {
        Log.i("XMPPIntentService" , "XMPPIntentService  onStartCommand");
        // The received flags are replaced with 0 before the base call, so the base implementation
        // never sees the actual flags.
        return super.onStartCommand(intent , 0 , startId);
    }

    public void startXmpp()
    {
        Log.i("XMPPIntentService" , "XMPPIntentService  开启服务");
        XmppConnectionManager.getInstance().start();
    }

    public void stopXmpp()
    {
        Log.i("XMPPIntentService" , "XMPPIntentService  关闭服务");
        XmppConnectionManager.getInstance().stop();
    }

}
