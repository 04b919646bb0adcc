/*
 * Base holder for a playback window: the view it draws into, plus its device, channel and state,
 * which start as null, null and IDLE. The three mutable fields are volatile, so values written on
 * worker threads are seen by the main thread. The setters neither validate nor notify anyone.
 */
package com.ixnomex.iVMS.ui.control.liveview;

import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;

/**
 * 一个播放窗口的播放状态：窗口视图、播放的设备和通道
 */
public class Player {

    public enum State {
        IDLE, REQUESTING, PLAYING, PAUSE, FAIL
    }

    private final WindowView windowView;

    private volatile DeviceInfo device;

    private volatile ChannelInfo channel;

    private volatile State state = State.IDLE;

    public Player(WindowView windowView) {
        this.windowView = windowView;
    }

    public WindowView getWindowView() {
        return windowView;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public ChannelInfo getChannel() {
        return channel;
    }

    public void setChannel(ChannelInfo channel) {
        this.channel = channel;
    }
}
