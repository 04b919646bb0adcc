/*
 * Application subclass that acts as the process-wide access point. onCreate publishes the
 * instance, then initializes the account, settings, library and business layers. It then builds
 * the SDK, storage, state, config and data managers, starts services from the config and logs in
 * automatically when a saved account has auto-login on. Other code reaches these objects through
 * getInstance() and the getters, which return null until onCreate has run. shutdown tears this
 * down: it cleans up receivers, logs out when needed, cleans up the native SDK, releases the SDK
 * manager and stops the services.
 */
package com.ixnomex.iVMS.app;

import android.os.AsyncTask;
import android.os.Handler;

import com.ixnomex.iVMS.app.manager.ComponentInitializer;
import com.ixnomex.iVMS.app.manager.ConfigManager;
import com.ixnomex.iVMS.app.manager.DataManager;
import com.ixnomex.iVMS.app.manager.ModuleInitializer;
import com.ixnomex.iVMS.app.manager.SdkManager;
import com.ixnomex.iVMS.app.manager.ServiceStarter;
import com.ixnomex.iVMS.app.manager.StorageManager;
import com.ixnomex.iVMS.app.manager.state.AppState;
import com.ixnomex.iVMS.app.account.AccountStore;
import com.ixnomex.iVMS.app.store.AppSettings;
import com.ixnomex.iVMS.business.login.LoginManager;
import com.ixnomex.iVMS.business.login.LoginTypes.LoginState;
import com.ixnomex.iVMS.business.message.receiver.ReceiverCleaner;
import com.ixnomex.iVMS.business.init.BusinessInitializer;
import com.ixnomex.iVMS.data.LibraryInitializer;
import com.ixnomex.iVMS.common.AppLog;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.ui.control.ezviz.EzvizLoginTask;
import com.hikvision.netsdk.HCNetSDK;

public class CustomApplication extends GlobalApplication {

	/**
	 * Set in onCreate; getInstance returns null before the framework has created the application.
	 */
	private static CustomApplication instance = null;
	private SdkManager sdkManager = null;
	private AppState appState = null;
	private DataManager dataManager = null;
	private ConfigManager configManager = null;
	private StorageManager storageManager = null;
	/**
	 * Assigned only after initComponents returns, so code running during component initialization
	 * gets null from getMainHandler. The no-argument Handler binds to the looper of the thread
	 * running onCreate.
	 */
	private Handler mainHandler;
	
	public static CustomApplication getInstance() {
		return instance;
	}
	
	private void initComponents() {
	    // The store and initializer singletons are initialized before any manager is constructed;
	    // the managers and ServiceStarter below run after them.
	    AccountStore.getInstance().init(CustomApplication.this);
		AppSettings.getInstance().init(CustomApplication.this);
		LibraryInitializer.getInstance().init(CustomApplication.this);
		BusinessInitializer.getInstance().init(CustomApplication.this);
		
		new ComponentInitializer(CustomApplication.this);
		new ModuleInitializer(CustomApplication.this);
		
		sdkManager = new SdkManager(CustomApplication.this);
		storageManager = new StorageManager(CustomApplication.this);
		appState = new AppState();
		configManager = new ConfigManager(CustomApplication.this);
		dataManager = new DataManager(CustomApplication.this);
		// configManager must already exist here because its service config decides what
		// ServiceStarter launches.
		new ServiceStarter().start(CustomApplication.this, configManager.getServiceConfig());
	}
	
	public void shutdown() {
		ReceiverCleaner.getInstance().cleanup();
		// Logout is called only when the login state is not already EZVIZ_LOGOUT, so a logged-out
		// session is not logged out a second time.
		if (LoginManager.getInstance().getLoginState() != LoginState.EZVIZ_LOGOUT) {
			LoginManager.getInstance().logout(false);
		}
		// Native SDK cleanup runs after logout and before sdkManager is released.
		HCNetSDK.getInstance().NET_DVR_Cleanup();
		sdkManager.release();
		// A new ServiceStarter is given the same service config that onCreate used, so the stop
		// call sees the same settings as the start call.
		new ServiceStarter().stop(this, configManager.getServiceConfig());
	}
	
	public Handler getMainHandler() {
		return mainHandler;
	}
	
	public SdkManager getSdkManager() {
		return sdkManager;
	}

	public ConfigManager getConfigManager() {
		return configManager;
	}

	public DataManager getDataManager() {
		return dataManager;
	}
	
	public StorageManager getStorageManager() {
		return storageManager;
	}

	/** 屏幕状态（同StorageManager） */
	public StorageManager getScreenConfig() {
		// Returns the same StorageManager object as getStorageManager.
		return storageManager;
	}

	/** 动态注册的广播接收者 */
	public ReceiverCleaner getReceiverManager() {
		return ReceiverCleaner.getInstance();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initComponents();
		mainHandler = new Handler();
		// 保存了萤石账号并开启自动登录时, 启动时登录
		AccountStore account = AccountStore.getInstance();
		// Auto-login needs both a stored account and the auto-login flag. The task runs on the
		// shared thread pool, so onCreate does not wait for the login.
		if (account.hasAccount() && account.isAutoLogin()) {
			new EzvizLoginTask(this, account.getUserName(), account.getPassword(), "", "", account.isSmsVerify())
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		AppLog.log("CustomLog", "CustomLog " + "初始化");
	}

	static {
		// Runs once when the class is loaded, before onCreate. It makes the shared C++ runtime
		// library available to native code that links against it.
		System.loadLibrary("gnustl_shared");
	}
}
