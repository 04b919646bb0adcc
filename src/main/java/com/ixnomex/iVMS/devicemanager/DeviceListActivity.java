/*
 * Lists every stored device and is the entry point for adding, opening and deleting devices. On
 * each start it rebuilds its row list from the global device list and tells the adapter, unless
 * DeviceInfoActivity.mIsStartLive is set, in which case it finishes with RESULT_OK and clears the
 * flag. Adding prepares a new DeviceInfo in the edit state and opens the edit screen; a tap puts a
 * cloned copy of the device in the edit state and opens the view screen. A long press asks for
 * confirmation and then removes the device from the device manager, the row list, the selected
 * channels and, when it matches, the playback selection.
 */
package com.ixnomex.iVMS.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.channelmanager.SelectedChannelManager;
import com.ixnomex.iVMS.channelmanager.SelectedItemInfo;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.info.InfoManager;
import com.ixnomex.iVMS.util.FinalInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * DeviceListActivity: This class is responsible for listing the devices
 */
public class DeviceListActivity extends DeviceBaseActivity {
    public static String TAG = DeviceListActivity.class.getSimpleName();
    
    private ListView mDeviceListView;
    private DeviceListAdapter mDeviceListAdapter;
    /**
     * Owned by this activity but handed to the adapter by reference, so it must be cleared and
     * refilled in place, never replaced, or the adapter would keep showing the old list.
     */
    private List<HashMap<String, DeviceInfo>> mListData = new ArrayList<HashMap<String, DeviceInfo>>();

    private DeviceManager mDeviceManager;
    private SelectedChannelManager mSelectedChannelManager;

    private OnDeleteDeviceListener deleteDeviceListener;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setToolbarVisible(false);

        setContentView(R.layout.devicelist_activity);

        mDeviceManager = GlobalAppManager.getInstance().getDeviceManager();
        mSelectedChannelManager = GlobalAppManager.getInstance().getSelectedChannelManager();

        findView();
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs on return from the edit or view screen, so the list is rebuilt here to
        // pick up added, changed or removed devices.
        if (DeviceInfoActivity.mIsStartLive) {
            setResult(RESULT_OK);
            finish();
            DeviceInfoActivity.mIsStartLive = false;
        } else {
            refreshData();
        }
    }

    private void findView() {
        setTitle(R.string.configure_device_manager);

        mDeviceListView = (ListView) findViewById(R.id.devicemanager_device_list);
        mDeviceListAdapter = new DeviceListAdapter(DeviceListActivity.this, mListData);
        mDeviceListView.setAdapter(mDeviceListAdapter);

        super.setRightButtonBG(R.drawable.navigationbar_add_button_selector);
        super.getRightButton().setText(R.string.add);
        super.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The add button refuses once the global list holds 100 or more devices and shows
                // the "device number full" error instead.
                if (GlobalAppManager.getInstance().getDeviceList().size() >= 100) {
                    String str = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(InfoManager.ERROR_DEVICE_NUM_FULL);
                    CustomToast.makeText(DeviceListActivity.this, str, Toast.LENGTH_SHORT).show();
                } else {
                    // A new device starts in Easy DDNS mode; DeviceInfoActivity reads that mode to
                    // decide which rows to show.
                    setIsNewDevice(true);
                    DeviceInfo deviceInfo = new DeviceInfo();
                    setEditDevice(deviceInfo);
                    deviceInfo.setRegMode(FinalInfo.REG_MODE_EASY_DDNS);
                    Intent intent = new Intent();
                    intent.putExtra("device_action_key", FinalInfo.DEVICE_ACTION_EDIT);
                    intent.setClass(DeviceListActivity.this, DeviceEditActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Initialize the device information
     */
    public void refreshData() {
        // Each device becomes a one-entry map under "device_item_key", the key both this class and
        // DeviceListAdapter read back.
        mListData.clear();

        for(DeviceInfo deviceInfo: GlobalAppManager.getInstance().getDeviceList()) {
            HashMap<String, DeviceInfo> item = new HashMap<String, DeviceInfo>();
            item.put("device_item_key", deviceInfo);
            mListData.add(item);
        }

        mDeviceListAdapter.notifyDataSetChanged();
    }

    private void setListener() {
        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, DeviceInfo> item = mListData.get(position);
                DeviceInfo deviceInfo = item.get("device_item_key");

                // The edit state gets a fresh DeviceInfo passed to cloneDevice of the selected
                // one, so the view screen never gets the listed object itself.
                DeviceInfo tempDeviceInfo = new DeviceInfo();
                deviceInfo.cloneDevice(tempDeviceInfo);
                setIsNewDevice(false);
                setEditDevice(tempDeviceInfo);

                Intent intent = new Intent();
                intent.putExtra("device_action_key", FinalInfo.DEVICE_ACTION_VIEW);
                intent.setClass(DeviceListActivity.this, DeviceViewActivity.class);
                startActivity(intent);
            }
        });

        mDeviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, DeviceInfo> item = mListData.get(position);
                DeviceInfo deviceInfo = item.get("device_item_key");
                // deleteDeviceListener is assigned further down in this same method; that works
                // because the field is read only when a long press happens, after setListener has
                // finished.
                BuildDeviceDialog.buildDeleteDeviceDialog(deleteDeviceListener,
                        DeviceListActivity.this, deviceInfo.getName(), deviceInfo.getID()).show();
                // Returning true consumes the long press so the normal item click does not also
                // fire.
                return true;
            }
        });

        deleteDeviceListener = new OnDeleteDeviceListener() {
            @Override
            public void onDevice(long deviceID) {
                deletedDevice(deviceID);
            }
        };
    }

    /**
     * Delete a device
     * @param deviceID
     */
    private void deletedDevice(long deviceID) {
        mDeviceManager.removeDevice(deviceID);

        // Removes only the first row with a matching ID; the break is required, since going on
        // with the for-each after remove would throw ConcurrentModificationException.
        for (HashMap<String, DeviceInfo> item : mListData) {
            DeviceInfo tempDeviceInfo = item.get("device_item_key");
            if (tempDeviceInfo.getID() == deviceID) {
                mListData.remove(item);
                break;
            }
        }

        // remove the device information from manager
        mSelectedChannelManager.deleteDevice(deviceID);

        SelectedItemInfo playBackSelectInfo = GlobalAppManager.getInstance()
                .getPlayBackSelectedItem();
        
        // Clears the playback selection only when it points at the deleted device; other
        // selections are left alone.
        if (playBackSelectInfo != null
                && playBackSelectInfo.getDeviceID() == deviceID) {
            GlobalAppManager.getInstance().setPlayBackSelectedItem(null);
        }

        mDeviceListAdapter.notifyDataSetChanged();
    }
}
