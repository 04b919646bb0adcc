package com.ixnomex.iVMS.ui.control.channel;

import android.os.AsyncTask;

import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.DeviceManager;

/**
 * Pull to refresh of the channel lists: logs in the local devices that are not logged in, so that their
 * channels and state are read again, then tells the list.
 */
public class ChannelLoadTask extends AsyncTask<Void, Void, Void> {

    public interface LoadCallback {
        void onLoaded();
    }

    private final LoadCallback callback;

    public ChannelLoadTask(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        DeviceManager manager = DeviceManager.getInstance();
        for (DeviceInfo device : manager.getDevices()) {
            synchronized (device) {
                if (device.getUserID() < 0 && DeviceInfo.DEVICE_STATUS_ENUM.SUCC == device.login()) {
                    manager.modifyDevice(device);
                    manager.reCreateDeviceChannels(device);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.onLoaded();
    }
}
