/*
 * Abstract base for a per-window play action, holding the play control, window, device and channel
 * it was created for, while subclasses supply deviceLogin, startPlaying and stopPlaying. When a
 * queued action is dispatched, its device and channel are read back through getDevice and
 * getChannel.
 */
package com.ixnomex.iVMS.realplay;

import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;

public abstract class BaseAction {
    
    protected WindowStruct mWindowStruct;
    protected DeviceInfo mDeviceInfo;
    protected ChannelInfo mChannelInfo;
    protected PlayControl mPlayControl;
    
    public BaseAction(PlayControl playControl, WindowStruct windowStruct, DeviceInfo deviceInfo, ChannelInfo channelInfo) {
        this.mPlayControl = playControl;
        this.mWindowStruct = windowStruct;
        this.mDeviceInfo = deviceInfo;
        this.mChannelInfo = channelInfo;
    }
    
    public PlayControl getPlayControl() {
        return mPlayControl;
    }
    
    public WindowStruct getWindowStruct() {
        return mWindowStruct;
    }
    
    public DeviceInfo getDevice() {
        return mDeviceInfo;
    }
    
    public ChannelInfo getChannel() {
        return mChannelInfo;
    }
    
    public abstract void deviceLogin();
    public abstract void startPlaying();
    public abstract void stopPlaying();
}
