/*
 * Base for channel-picking screens. It builds ChannelGroup objects from local devices in
 * DeviceManager and, only while logged in to EZVIZ, from devices in DeviceStore. Each group goes
 * into allGroups and into either localGroups or ezvizGroups; the selection counters walk those two
 * typed lists. Subclasses supply isItemSelectable, groupAdapter and channelListView.
 * bindRefreshCallback ties pull-to-refresh to reloadData, which runs ChannelLoadTask and then
 * reloads groups and notifies the adapter. A login state change posts to refreshHandler, which
 * calls loadGroups; finish removes that login listener.
 */
package com.ixnomex.iVMS.ui.control.channel;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.business.ezviz.EzvizSessionManager;
import com.ixnomex.iVMS.business.login.LoginManager;
import com.ixnomex.iVMS.business.login.LoginStateListener;
import com.ixnomex.iVMS.business.login.LoginTypes.LoginState;
import com.ixnomex.iVMS.common.types.ChannelTypes;
import com.ixnomex.iVMS.data.ezviz.DeviceStore;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.DeviceManager;
import com.ixnomex.iVMS.entity.Device;
import com.ixnomex.iVMS.entity.channel.ChannelInfo;
import com.ixnomex.iVMS.ui.component.ChannelExpandableListView;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;
import com.ixnomex.iVMS.ui.control.main.FragmentController;
import com.ixnomex.iVMS.ui.control.playback.PlaybackChannelListActivity;
import com.ixnomex.iVMS.util.FinalInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseChannelActivity extends BaseActivity {
    /**
     * Not assigned here. reloadData notifies it, so a subclass must set it before a refresh can
     * complete.
     */
    protected ChannelAdapter groupAdapter = null;

    /**
     * Not assigned here. bindRefreshCallback and reloadData both dereference it.
     */
    protected ChannelExpandableListView channelListView = null;

    /**
     * Holds local groups first and then EZVIZ groups, in the order loadGroups builds them.
     */
    protected List<BaseChannelGroup> allGroups = new ArrayList<BaseChannelGroup>();

    protected ArrayList<ChannelGroup> localGroups = new ArrayList<ChannelGroup>();

    protected ArrayList<ChannelGroup> ezvizGroups = new ArrayList<ChannelGroup>();

    /**
     * Created during construction, so it is bound to the looper of the thread that creates the
     * activity.
     */
    private Handler refreshHandler = new RefreshHandler();

    protected LoginStateListener loginListener;

    /**
     * Inner class: change device list handler.
     *
     */
    @SuppressLint("HandlerLeak")
    public class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The message contents are ignored; every message leads to one full loadGroups call.
            loadGroups();
        }
    }

    /**
     * Return an amount of selected channels in all groups except the specified one.
     * Local groups are told apart by device id, EZVIZ groups by serial.
     *
     * @param group The group need to excludes.
     * @return The amount of selected channels.
     */
    protected int countOtherSelected(ChannelGroup group) {
        // Local groups are matched by device id and EZVIZ groups by serial. For example, with
        // local groups A (2 selected) and B (1 selected) and EZVIZ group C (3 selected), passing A
        // gives 1 + 3 = 4. A group of any other device type leaves count at 0.
        int count = 0;

        if (group.getDeviceType() == ChannelTypes.DeviceType.DEVICE_LOCAL) {
            for (ChannelGroup allGroup : localGroups) {

                if (allGroup.getDeviceId() != group.getDeviceId()) {
                    for (ChannelItem channel : allGroup.getChannels()) {
                        if (channel.isSelected())
                            count++;
                    }
                }
            }
            for (ChannelGroup allGroup : ezvizGroups) {
                for (ChannelItem channel : allGroup.getChannels()) {
                    if (channel.isSelected())
                        count++;
                }
            }
        } else if (group.getDeviceType() == ChannelTypes.DeviceType.DEVICE_EZVIZ) {
            for (ChannelGroup allGroup : ezvizGroups) {
                // equals is called on each EZVIZ group's own serial, which is compared with the
                // serial of the passed group.
                if (!allGroup.getDeviceSerial().equals(group.getDeviceSerial())) {
                    for (ChannelItem channel : allGroup.getChannels()) {
                        if (channel.isSelected())
                            count++;
                    }
                }
            }
            for (ChannelGroup allGroup : localGroups) {
                for (ChannelItem channel : allGroup.getChannels()) {
                    if (channel.isSelected())
                        count++;
                }
            }
        }

        return count;
    }

    /**
     * Decides the value passed to a newly built channel item; implemented by subclasses.
     *
     * @param obj The channel item being built.
     * @return The value for the item.
     */
    protected abstract boolean isItemSelectable(ChannelItem obj);

    /**
     * Return the EzvizChannelGroup instance with specified device.
     *
     * @param deviceInfo The device that used to instantiate a EzvizChannelGroup.
     * @return A ChannelGroup instance.
     */
    protected ChannelGroup buildEzvizGroup(Device deviceInfo) {
        ArrayList<ChannelItem> itemList = new ArrayList<ChannelItem>();

        for (ChannelInfo channelInfo : deviceInfo.getChannels()) {
            // The EZVIZ device status is passed through unchanged, and -1 fills the third
            // argument, which the local builder fills with the channel type.
            EzvizChannel ezvizItem = new EzvizChannel(channelInfo.getCameraId(), deviceInfo.getAddress(), -1,
                    channelInfo.getChannelNo(), channelInfo.getChannelName(), deviceInfo.getStatus());
            // Selectability is set after construction because isItemSelectable is handed the built
            // item.
            ezvizItem.setSelectable(isItemSelectable(ezvizItem));
            itemList.add(ezvizItem);
        }

        // The group is tagged DEVICE_EZVIZ and given the device serial, which is what
        // countOtherSelected uses to tell EZVIZ groups apart.
        return new ChannelGroup(deviceInfo.getName(), deviceInfo.getId(), deviceInfo.getAddress(),
                deviceInfo.getSerial(), itemList, ChannelTypes.DeviceType.DEVICE_EZVIZ, deviceInfo.getStatus());
    }

    /**
     * Return the LocalChannelGroup instance with specified device.
     * If mode equals to 2, channels of type 3 are left out.
     *
     * @param deviceInfo The device that used to instantiate a LocalChannelGroup.
     * @param mode       A mode to specify build style.
     * @return A ChannelGroup instance.
     */
    protected ChannelGroup buildLocalGroup(DeviceInfo deviceInfo, int mode) {
        ArrayList<ChannelItem> itemList = new ArrayList<ChannelItem>();

        for (com.ixnomex.iVMS.devicemanager.ChannelInfo channelInfo : deviceInfo.getChannelList()) {
            // Only mode 2 filters anything. loadGroups passes 2 for PlaybackChannelListActivity
            // and 1 for ChannelListActivity.
            if (FinalInfo.CHANNEL_TYPE_ZERO == channelInfo.getChannelType() && 2 == mode) {
                continue;
            } else {
                LocalChannel localItem = new LocalChannel(deviceInfo.getId(), deviceInfo.getAddress(),
                        channelInfo.getChannelType(), channelInfo.getChannelNo(), channelInfo.getChannelName(), deviceInfo.isOnLine() ? 1 : 0);
                localItem.setSelectable(isItemSelectable(localItem));
                itemList.add(localItem);
            }
        }

        return new ChannelGroup(deviceInfo.getName(), deviceInfo.getId(), deviceInfo.getAddress(),
                deviceInfo.getSerialNo(), itemList, ChannelTypes.DeviceType.DEVICE_LOCAL, deviceInfo.isOnLine() ? 1 : 0);
    }

    /**
     * Load all local devices with channels from DeviceManager into local groups,
     * and the EZVIZ devices with channels as well when logged in to EZVIZ.
     */
    protected void loadGroups() {
        List<DeviceInfo> deviceInfos = DeviceManager.getInstance().getDevices();
        ChannelGroup group;

        for (DeviceInfo deviceInfo : deviceInfos) {
            if (deviceInfo.getChannelList().isEmpty()) // getChannelCount() 只计模拟通道
                continue;

            // The build mode depends on the runtime subclass, not on a parameter.
            if (this instanceof ChannelListActivity) {
                group = buildLocalGroup(deviceInfo, 1);
            } else if (this instanceof PlaybackChannelListActivity) {
                group = buildLocalGroup(deviceInfo, 2);
            } else {
                group = null;
            }

            allGroups.add(group);
            localGroups.add(group);
        }

        // EZVIZ groups are added only if the login state is EZVIZ_LOGIN at the time of this call.
        // Devices reporting zero or fewer channels are skipped.
        if (LoginState.EZVIZ_LOGIN == LoginManager.getInstance().getLoginState()) {
            List<Device> deviceList = DeviceStore.getInstance().getDevices();
            for (Device deviceInfo : deviceList) {
                if (deviceInfo.getChannelCount() <= 0) {
                    continue;
                }

                group = buildEzvizGroup(deviceInfo);

                allGroups.add(group);
                ezvizGroups.add(group);
            }
        }
    }

    /**
     * Bind a callback method handling real pull refresh operation.
     */
    protected void bindRefreshCallback() {
        // Each pull-to-refresh gesture starts one reloadData call.
        channelListView.setOnRefreshCallback(new ChannelExpandableListView.OnRefreshCallback() {

            @Override
            public void onRefresh() {
                reloadData();
            }
        });
    }

    /**
     * Reload data for refresh operation.
     */
    protected void reloadData() {
        // The task runs on THREAD_POOL_EXECUTOR, so it is not queued behind other AsyncTasks on
        // the default serial executor.
        new ChannelLoadTask(new ChannelLoadTask.LoadCallback() {

            @Override
            public void onLoaded() {
                // The groups are rebuilt and the adapter notified before onRefreshComplete, so the
                // new data is in place when the refresh indicator ends.
                loadGroups();
                groupAdapter.notifyDataSetChanged();
                channelListView.onRefreshComplete();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sums selected items across localGroups and ezvizGroups rather than allGroups. It equals
     * countOtherSelected plus the passed group's own selections.
     */
    protected int countSelectedChannels() {
        int count = 0;
        for (ChannelGroup group : localGroups) {
            for (ChannelItem channelItem : group.getChannels()) {
                if (channelItem.isSelected()) {
                    count++;
                }
            }
        }
        for (ChannelGroup group : ezvizGroups) {
            for (ChannelItem channelItem : group.getChannels()) {
                if (channelItem.isSelected()) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void finish() {
        // In tablet mode the shared static mask view from FragmentController is hidden before the
        // activity closes.
        if (CustomApplication.getInstance().getStorageManager()
                .isTabletMode()) {
            FragmentController.maskView.setVisibility(View.GONE);
        }

        // Removing the listener here means later login changes no longer post refreshes to this
        // activity.
        LoginManager.getInstance().removeListener(loginListener);

        super.finish();

        if (CustomApplication.getInstance().getStorageManager()
                .isTabletMode()) {
            // The enter animation is 0. Tablets slide the activity out to the left and phones to
            // the right, called right after super.finish so it applies to this exit.
            overridePendingTransition(0, R.anim.push_left_out);
        } else {
            overridePendingTransition(0, R.anim.push_right_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register login state listener.
        loginListener = new LoginStateListener() {

            @Override
            public void onLoginStateChanged(LoginState aState) {
                // The current state is read from LoginManager rather than from aState. When it is
                // EZVIZ_LOGIN, the session is updated with the login token before the refresh is
                // posted.
                if (LoginState.EZVIZ_LOGIN == LoginManager.getInstance().getLoginState()) {
                    EzvizSessionManager.getInstance().update(false, LoginManager.getInstance().getLoginInfo().getToken());
                }
                // Posting instead of calling loadGroups directly runs the reload on
                // refreshHandler's looper, whatever thread reports the change.
                refreshHandler.sendEmptyMessage(0);
            }
        };
    }
}
