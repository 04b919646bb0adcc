/*
 * Abstract base holding the control, window, device and channel an action works on. Subclasses
 * supply login, start and stop, and the getters let a finishing stop task read a queued action's
 * device and channel in order to launch it.
 */
package com.ixnomex.iVMS.playback;

import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.realplay.WindowStruct;

public abstract class PlayBackBaseAction {

	protected PlayBackControl mPlayControl = null;
	protected WindowStruct mWindowStruct = null;
	protected DeviceInfo mDeviceInfo = null;
	protected ChannelInfo mChannelInfo = null;

	public PlayBackBaseAction(PlayBackControl control,
			WindowStruct window, DeviceInfo device,
			ChannelInfo channel) {
		this.mPlayControl = control;
		this.mWindowStruct = window;
		this.mDeviceInfo = device;
		this.mChannelInfo = channel;
	}

	/**
	 * Each action type decides its own login; an empty body means it needs none.
	 */
	public abstract void deviceLogin();

	public abstract void startPlaying();

	public abstract void stopPlaying();

	public PlayBackControl getPlayControl() {
		return this.mPlayControl;
	}

	public WindowStruct getWindowStruct() {
		return this.mWindowStruct;
	}

	public DeviceInfo getDevice() {
		return this.mDeviceInfo;
	}

	public ChannelInfo getChannel() {
		return this.mChannelInfo;
	}

}
