package com.ixnomex.iVMS.ui.control.loading;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.app.NotificationIntentChecker;
import com.ixnomex.iVMS.app.store.AccountStore;
import com.ixnomex.iVMS.app.store.AppSettings;
import com.ixnomex.iVMS.business.cloudmessage.CloudMessageHelper;
import com.ixnomex.iVMS.business.ddns.DdnsManager;
import com.ixnomex.iVMS.business.login.LoginTypes;
import com.ixnomex.iVMS.business.session.LoginManager;
import com.ixnomex.iVMS.business.startup.BusinessInitializer;
import com.ixnomex.iVMS.config.server.DdnsConfig;
import com.ixnomex.iVMS.config.server.ServerConfig;
import com.ixnomex.iVMS.ui.component.PermissionActivity;
import com.ixnomex.iVMS.ui.control.ezviz.EzvizLoginTask;
import com.ixnomex.iVMS.ui.control.loading.country.SelectCountryActivity;

/**
 * Entry screen. On the first start it runs StartupTask, after a permission request if one is
 * needed. Once startup has run, only launches from a notification go on into the app.
 */
public class LoadingActivity extends PermissionActivity {
    // Data in use
    private boolean fromNotification = false;

    @Override
    public void onPermissionResult(boolean granted) {
        // Run the startup task
        if (granted) {
            // Marking the app as started sends any later launch of this activity into the
            // already-started branch of onCreate.
            new StartupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            CustomApplication.getInstance().getConfigManager().setAppStarted(true);
        }
    }

    /**
     * Determine whether the activity is start from cloud message notification
     *
     * @param intent Intent containing data from external application (e.g. notification)
     * @return true if the activity is start from notification , false otherwise
     */
    private boolean isFromNotification(Intent intent) {
        // A null intent counts as not launched from a notification.
        return (null != intent) ? intent.getBooleanExtra("is_from_notification", false) : false;
    }

    /**
     * Start new features guidance activity to show overview of new features to end user
     *
     * @param isFromNotification Flag indicating whether the activity is start from notification
     */
    private void startNewFeature(boolean isFromNotification) {
        Intent intent = new Intent();
        intent.setClass(this, NewFeatureActivity.class);
        intent.putExtra("IS_FROM_LOADING_ACTIVITY", true);
        intent.putExtra("is_from_notification", isFromNotification);
        startActivity(intent);
        finish();
    }

    /**
     * Start selecting country activity to require user select current country and to be checked later
     *
     * @param isFromNotification Flag indicating whether the activity is start from notification
     */
    private void startSelectCountry(boolean isFromNotification) {
        Intent intent = new Intent();
        intent.setClass(this, SelectCountryActivity.class);
        intent.putExtra("is_from_notification", isFromNotification);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        // Check whether the activity is started by notification
        fromNotification = isFromNotification(getIntent());
        // An intent accepted by the checker does not count as a notification launch
        fromNotification = !NotificationIntentChecker.getInstance().checkIntent(getIntent()) ? fromNotification : false;
        // Hand the notification intent to the cloud message helper
        if (fromNotification) {
            CloudMessageHelper.getInstance().handleIntent(getIntent());
        }

        // On the first start onCreate returns without entering the app. StartupTask.onPostExecute,
        // or the permission callback, takes over from here.
        if (!CustomApplication.getInstance().getConfigManager().isAppStarted()) {
            if (CustomApplication.getInstance().getConfigManager().isPermissionCheckNeeded()) {
                // Ask for permissions first
                permissionDialog.show();
            } else {
                // Run the startup task
                new StartupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                CustomApplication.getInstance().getConfigManager().setAppStarted(true);
            }
            return;
        } else {// Already started: only a notification launch may continue
            // When startup has already run and the launch is not from a notification, this
            // activity closes without entering the app.
            if (!fromNotification) {
                try {
                    throw new Exception("ERROR: LOADING FROM OTHER APPLICATION OR HOME SHELL!");
                } catch (Exception err) {
                    err.printStackTrace();
                    finish();
                }
                return;
            }
        }

        // Reached only when startup has already run and the launch came from a notification.
        LoadingManager.getInstance().enterApp(this, fromNotification);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Disable button back key in loading activity
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Consuming back keeps the user on this screen while startup is in progress.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private class StartupTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            // This one start time bounds both the 10 second login wait and the 2 second minimum
            // display.
            long startupStartTime = System.currentTimeMillis();
            boolean isOnline = CustomApplication.getInstance().getConfigManager().isOnlineMode();
            boolean isUseSTUN = CustomApplication.getInstance().getConfigManager().isUseStun();
            int vtmServerMode = CustomApplication.getInstance().getConfigManager().getVtmServerMode();
            // The server host is set only for online or STUN use, and before init so that init
            // sees it.
            if (isOnline || isUseSTUN) {
                AppSettings.getInstance().setServerHost(ServerConfig.server.getHost());
            }
            BusinessInitializer.getInstance().init(isOnline, isUseSTUN, vtmServerMode);
            // Set the custom DDNS server
            if (ServerConfig.ddnsMode == DdnsConfig.DdnsMode.CUSTOM_DDNS) {
                // The custom address is set before start(), so start runs with it already in
                // place.
                DdnsManager.getInstance().setServerAddress(ServerConfig.ddnsMode.getServerAddress());
            }
            BusinessInitializer.getInstance().start();
            // Any DDNS mode refreshes here. Reload runs only if the refresh left DDNS ready.
            if (ServerConfig.ddnsMode != DdnsConfig.DdnsMode.NO_DDNS) {
                DdnsManager.getInstance().refresh();
                if (DdnsManager.getInstance().isReady()) {
                    BusinessInitializer.getInstance().reload();
                }
            }

            // Log in with the saved account and wait up to 10 seconds for it
            if (AccountStore.getInstance().hasAccount()) {
                new EzvizLoginTask(LoadingActivity.this, AccountStore.getInstance().getUserName(), AccountStore.getInstance().getPassword(), "", "", AccountStore.getInstance()
                        .getLoginArea()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // Polls every 500 ms until the login state becomes EZVIZ_LOGIN or 10000 ms have
                // passed since startupStartTime. Init time counts toward that limit, so a failed
                // login delays startup by at most the remainder. An interrupt only logs and keeps
                // polling.
                while (LoginTypes.LoginState.EZVIZ_LOGIN != LoginManager.getInstance().getLoginState()
                        && (System.currentTimeMillis() - startupStartTime) < 10000L) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Make sure the activity state can display 2 seconds
            long startupEndTime = System.currentTimeMillis();
            final long MIN_DISPLAY_TIME = 2000;
            final long deltaTime = startupEndTime - startupStartTime;
            // Example: if startup took 700 ms, this sleeps 1300 ms. A login that timed out already
            // exceeds 2000 ms, so it adds no sleep.
            if (deltaTime < MIN_DISPLAY_TIME) {
                try {
                    Thread.sleep(MIN_DISPLAY_TIME - deltaTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            CustomApplication.getInstance().getConfigManager().isOnlineMode();
            CustomApplication.getInstance().getConfigManager().isUseStun();

            // Select country if it requires
            if (DdnsManager.getInstance().isReady()) {
                LoadingManager.getInstance().enterApp(LoadingActivity.this, fromNotification);
            } else {
                switch (ServerConfig.ddnsMode) {
                    case HIK_ONLINE_DDNS:
                        startSelectCountry(fromNotification);
                        break;
                    case CUSTOM_DDNS:
                    case NO_DDNS:
                        LoadingManager.getInstance().enterApp(LoadingActivity.this, fromNotification);
                        break;
                    default:
                        throw new RuntimeException("选择国家流程不正确");
                }
            }
        }
    }
}
