/*
 * Broadcast receiver for two actions. Push messages forwarded by the GCM service are parsed into
 * an AlarmInfo and sent to the foreground alarm store or the background handler, depending on
 * whether the app is in the foreground. Registration error broadcasts show the kNeedGMailAccount
 * toast when the error code is ACCOUNT_MISSING. Any exception in either path is caught and
 * printed, so a bad intent never escapes onReceive.
 */
package com.ixnomex.iVMS.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.app.BackgroundMessageHandler;
import com.ixnomex.iVMS.data.alarm.AlarmManager;
import com.ixnomex.iVMS.business.cloudmessage.CloudMessageHelper;
import com.ixnomex.iVMS.entity.AlarmInfo;
import com.ixnomex.iVMS.component.CustomToast;

import java.util.Locale;

public class CloudMessageReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            String action = intent.getAction();
            if ("com.ixnomex.iVMS.app.receiver.CloudMessageReceiver".equals(action))
            {

                // The parser reads the type and extension extras set by
                // GCMIntentService.onMessage.
                AlarmInfo alarmInfo = CloudMessageHelper.getInstance().parseMessage(context, intent);
                // A null parse result drops the message without storing it.
                if (null != alarmInfo)
                {

                    // 1. 前台消息仓库
                    CustomApplication app = CustomApplication.getInstance();
                    // Foreground alarms go straight to AlarmManager; all others are queued with
                    // BackgroundMessageHandler.
                    if (app.getConfigManager().isForeground())
                    {
                        AlarmManager.getInstance().push(alarmInfo);

                    }
                    else
                    {
                        // 2. 后台消息仓库
                        BackgroundMessageHandler handler = BackgroundMessageHandler.getInstance();
                        handler.push(alarmInfo);
                    }
                }

            }
            else if ("com.ixnomex.iVMS.cloudmessage.ERROR_INFO".equals(action))
            {
                // If the extra is missing, errorCode is null and toUpperCase throws. The outer
                // catch absorbs this, so no toast appears.
                String errorCode = intent.getStringExtra("get_registerid_error");
                String needAccount = "ACCOUNT_MISSING";
                // Upper-casing makes the comparison ignore case, so "account_missing" also
                // matches.
                if (needAccount.equals(errorCode.toUpperCase(Locale.getDefault())))
                {
                    CustomToast.makeText(context, R.string.kNeedGMailAccount, Toast.LENGTH_SHORT).show();
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
