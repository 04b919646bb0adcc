/*
 * Receives Google Cloud Messaging callbacks and passes them into the app. Each incoming push is
 * repackaged as a broadcast limited to this app's package, carrying only the message type and
 * extension extras; CloudMessageReceiver checks for the same action string. New and removed
 * registration ids go to CloudMessageRegistry, and errors are broadcast as an intent built by
 * CloudMessageHelper. Deleted-message and recoverable-error callbacks are only logged, then handed
 * to the base class.
 */
package com.ixnomex.iVMS;

import android.content.Context;
import android.content.Intent;

import com.ixnomex.iVMS.util.constants.IntentExtras;
import com.ixnomex.iVMS.common.AppLog;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.business.cloudmessage.CloudMessageHelper;
import com.ixnomex.iVMS.business.cloudmessage.CloudMessageRegistry;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService
{
	private final static String TAG = "GCMIntentService";
	/** GCM推送的发送方 */
	public final static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
    public GCMIntentService()
    {
        // The sender id reaches the base service only through this constructor, so any change to
        // SENDER_ID takes effect here.
        super(SENDER_ID);
    }
    
    @Override
    public void onCreate()
    {
        AppLog.log(TAG, "GCMIntentService onCreate");
    	super.onCreate();
    }

    @Override
    protected void onDeletedMessages(Context context, int total)
    {
    	AppLog.log(TAG, "onDeletedMessages: " + total);
        super.onDeletedMessages(context, total);
    }

    @Override
    protected void onError(Context context, String errorId)
    {
    	AppLog.log(TAG, "onError: " + errorId);
        // Errors are not passed to the base class; the broadcast intent is the only way the rest
        // of the app learns of them.
        context.sendBroadcast(CloudMessageHelper.getInstance().createErrorIntent(errorId));
    }

    @Override
    protected void onMessage(Context context, Intent intent)
    {
    	AppLog.log(TAG, " onMessage: " + intent 
    			+ " 消息类型: " + intent.getStringExtra(IntentExtras.MESSAGE_TYPE) 
    			+ " ext: "+ intent.getStringExtra(IntentExtras.EXT)
    			+ " from: "+ intent.getStringExtra(IntentExtras.FROM)
    			+ " COLLAPSE_KEY: "+ intent.getStringExtra(IntentExtras.COLLAPSE_KEY)
    			+ " action: " + intent.getAction() );
    	
        // Either extra may be null when the push lacks it; it is copied as null and left for the
        // receiver's parser to handle.
        String msgType = intent.getStringExtra(IntentExtras.MESSAGE_TYPE);
        String ext = intent.getStringExtra(IntentExtras.EXT);
        Intent cloudMsgIntent = new Intent();
        // This action string must stay identical to the one CloudMessageReceiver compares against,
        // or forwarded pushes are silently ignored.
        cloudMsgIntent.setAction("com.ixnomex.iVMS.app.receiver.CloudMessageReceiver");
        // Setting the package keeps the broadcast inside this app, so other apps cannot receive
        // the push contents.
        cloudMsgIntent.setPackage(CustomApplication.getInstance().getPackageName());

        cloudMsgIntent.putExtra(IntentExtras.MESSAGE_TYPE, msgType);
        cloudMsgIntent.putExtra(IntentExtras.EXT, ext);
        context.sendBroadcast(cloudMsgIntent);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId)
    {
    	AppLog.log(TAG, "onRecoverableError: " + errorId);
        // The base class's return value decides whether a retry is attempted; this override only
        // adds logging.
        return super.onRecoverableError(context, errorId);
    }

    @Override
    protected void onRegistered(Context context, String regId)
    {
        AppLog.log("4500_CLOUD_MESSAGE", "4500_CLOUD_MESSAGE" + "onRegistered: " + regId);
        // What the app does with a new id is left entirely to the registry.
        CloudMessageRegistry.getInstance().register(regId);
    }

    @Override
    protected void onUnregistered(Context context, String regId)
    {
    	AppLog.log(TAG, "onUnregistered: " + regId);
        CloudMessageRegistry.getInstance().unregister(regId);
    }
}
