/*
 * Holds process-wide app state: the network SDK setup, the playback Player, the device, favorite
 * and selected-channel managers, the database engine and the shared device and selection lists.
 * The first getInstance call builds the instance, which initialises the network SDK before
 * anything else here touches it. Callers then use configNetSDK(context) to apply local SDK
 * settings and initDB(context) to open the database. Until initDB runs, getDbEngine returns null.
 * Other managers are created on first request and reused afterwards.
 */
package com.ixnomex.iVMS.global;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import com.ixnomex.iVMS.channelmanager.FavoriteManager;
import com.ixnomex.iVMS.channelmanager.SelectedChannelManager;
import com.ixnomex.iVMS.channelmanager.SelectedItemInfo;
import com.ixnomex.iVMS.database.DBEngine;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.DeviceManager;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_SDKLOCAL_CFG;

import java.util.ArrayList;

import org.MediaPlayer.PlayM4.Player;

public class GlobalAppManager {

    private static GlobalAppManager singleton;

    private Player mPlaySDK;
    private DeviceManager mDeviceManager;
    private SelectedChannelManager mSelectedChannelManager;
    private FavoriteManager mFavoriteManager;
    private DBEngine mDBEngine;

    private final ArrayList<DeviceInfo> mDeviceList = new ArrayList<>();
    private ArrayList<SelectedItemInfo> mSelectedChannelList = new ArrayList<>();

    private SelectedItemInfo mPlayBackSelectedItemInfo;

    private GlobalAppManager() {

        // NET_DVR_Init runs in the constructor, so it happens exactly once, before configNetSDK or
        // any other SDK call made through this instance.
        HCNetSDK.getInstance().NET_DVR_Init();

        mPlaySDK = Player.getInstance();
        mDeviceManager = new DeviceManager();

    }

    public static GlobalAppManager getInstance() {

        if (singleton == null) {
            singleton = new GlobalAppManager();
        }

        return singleton;

    }

    /**
     * Casts the application context to ContextWrapper, so any other context type throws
     * ClassCastException. The installed package path and the external storage root are passed to
     * the SDK as its two ability paths.
     */
    public void configNetSDK(Context content) {
        // HCNetSDK start
        String path = ((ContextWrapper) content.getApplicationContext()).getPackageResourcePath();

        HCNetSDK.getInstance().NET_DVR_SetSimAbilityPath(
                path,
                Environment.getExternalStorageDirectory().getPath()
        );

        NET_DVR_SDKLOCAL_CFG struSdkCfg = new NET_DVR_SDKLOCAL_CFG();

        // Ability parsing is switched on, and the two reserved integers and the 16-byte block are
        // filled in before the struct is passed to NET_DVR_SetSDKLocalConfig.
        struSdkCfg.byEnableAbilityParse = 1;
        struSdkCfg.nRes1 = 55;
        struSdkCfg.nRes2 = 92;

        // placeholder for the 16 SDK key bytes
        byte[] byPic = new byte[16];

        // System.arraycopy throws IndexOutOfBoundsException if byRes3 holds fewer than 16 bytes.
        System.arraycopy(byPic, 0, struSdkCfg.byRes3, 0, byPic.length);

        HCNetSDK.getInstance().NET_DVR_SetSDKLocalConfig(struSdkCfg);
        // The connect timeout is set after the local config has been applied.
        HCNetSDK.getInstance().NET_DVR_SetConnectTime(8000);
        // HCNetSDK end
    }

    public Player getPlaySDKInstance() {
        return mPlaySDK;
    }

    /**
     * Each call creates and opens a new DBEngine and replaces the previous reference, so
     * getDbEngine returns the most recent one.
     */
    public void initDB(Context context) {
        mDBEngine = new DBEngine(context);
        mDBEngine.openDB();
    }

    public DBEngine getDbEngine() {
        return mDBEngine;
    }

    /**
     * Returns the shared final list itself, not a copy, so changes made by callers are seen by
     * every other holder.
     */
    public ArrayList<DeviceInfo> getDeviceList() {
        return this.mDeviceList;
    }

    public ArrayList<SelectedItemInfo> getSelectedList() {
        return this.mSelectedChannelList;
    }

    /**
     * Only the reference is swapped, so lists fetched earlier from getSelectedList still point at
     * the old list.
     */
    public void setSelectedList(ArrayList<SelectedItemInfo> list) {
        this.mSelectedChannelList = list;
    }

    public void setPlayBackSelectedItem(SelectedItemInfo selected) {
        this.mPlayBackSelectedItemInfo = selected;
    }

    public SelectedItemInfo getPlayBackSelectedItem() {
        return this.mPlayBackSelectedItemInfo;
    }

    /**
     * The constructor already creates this, so the null check only acts as a guard if the field is
     * later cleared.
     */
    public DeviceManager getDeviceManager() {
        if (mDeviceManager == null) {
            mDeviceManager = new DeviceManager();
        }
        return mDeviceManager;
    }

    public FavoriteManager getFavoriteManager() {
        if (mFavoriteManager == null) {
            mFavoriteManager = new FavoriteManager();
        }
        return mFavoriteManager;
    }

    public SelectedChannelManager getSelectedChannelManager() {
        if (mSelectedChannelManager == null) {
            mSelectedChannelManager = new SelectedChannelManager();
        }
        return mSelectedChannelManager;
    }
}
