package com.ixnomex.iVMS.ui.control.channel;

import com.ixnomex.iVMS.data.ezviz.DeviceStore;
import com.ixnomex.iVMS.entity.Device;
import com.ixnomex.iVMS.entity.channel.ChannelInfo;

/**
 * A camera of an EZVIZ cloud device (the address is shown on its group).
 */
public class EzvizChannel extends ChannelItem {

    public EzvizChannel(String cameraId, String address, int channelType, int channelNo, String name, int status) {
        super(1, -1, serialOf(cameraId), channelType, channelNo, name, status);
    }

    // the serial of the cloud device that has the camera (cameras of two devices may share a number)
    private static String serialOf(String cameraId) {
        for (Device device : DeviceStore.getInstance().getDevices()) {
            for (ChannelInfo camera : device.getChannels()) {
                if (camera.getCameraId().equals(cameraId)) {
                    return device.getSerial();
                }
            }
        }
        return null;
    }
}
