/*
 * Singleton entry point for operations on a local device, built on DeviceInfo and DeviceManager. A
 * typical sequence runs checkDevice (mark activity, then log in), then registerDevice to save the
 * login results, then attachDevice to hand the device to DeviceConfigService. unregisterDevice or
 * deleteDevice ends that use. Activation searches the LAN through Sadp and passes the matching
 * device to SadpActivateService.
 */
package com.ixnomex.iVMS.business.device;

import com.hikvision.sadp.Sadp;
import com.hikvision.sadp.SadpDevice;
import com.ixnomex.iVMS.business.sadp.SadpActivateService;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.DeviceManager;
import com.ixnomex.iVMS.util.ErrorManager;

/**
 * 本地设备的操作：登录、激活、注册、注销、删除（基于程序的 DeviceInfo 和 DeviceManager）。
 * 失败时错误码记在 ErrorManager（当前线程）。
 */
public class BusinessInitializer {
	private static BusinessInitializer instance = null;

	public static synchronized BusinessInitializer getInstance() {
		if (null == instance) {
			instance = new BusinessInitializer();
		}
		return instance;
	}

	private BusinessInitializer() {
	}

	/**
	 * 删除设备：注销登录，从设备列表和数据库中去掉
	 */
	public boolean deleteDevice(DeviceInfo device) {
		// Logging out first releases the device's login before its record is removed.
		device.logout();
		DeviceManager.getInstance().deleteDevice(device.getID());
		// Success is judged by the device no longer being found by its id afterwards.
		return null == DeviceManager.getInstance().getDeviceById(device.getID());
	}

	/**
	 * 激活设备：在局域网中找到该设备（序列号相同，或地址和端口相同），为它设置密码
	 */
	public boolean activateDevice(DeviceInfo device, String password) {
		for (SadpDevice sadpDevice : Sadp.getInstance().searchDevices()) {
			// An empty serial never matches, so a device without one falls back to matching by
			// address and port.
			boolean sameSerial = device.getSerialNo().length() > 0 && device.getSerialNo().equals(sadpDevice.getSerialNo());
			boolean sameAddress = device.getAddress().equals(sadpDevice.getIpAddress()) && device.getPort() == sadpDevice.getPort();
			// The first matching search result is activated and the loop ends there.
			if (sameSerial || sameAddress) {
				return SadpActivateService.getInstance().activateDevice(password, sadpDevice);
			}
		}
		// Reached when the search returns nothing or no result matches.
		ErrorManager.getInstace().setLastError(Sadp.NOT_FOUND);
		return false;
	}

	/**
	 * 使用设备前：记下操作时间，空闲注销线程就不会注销设备
	 */
	public void prepareDevice(DeviceInfo device) {
		// Records a single time in DeviceManager, shared by all devices, which the idle logout
		// thread checks.
		DeviceManager.getInstance().setLastDeviceActionTime();
	}

	/**
	 * 登录设备（已登录时直接成功）
	 */
	public boolean loginDevice(DeviceInfo device) {
		// Only the FAIL status counts as failure; any other status, such as already logged in,
		// returns true.
		if (DeviceInfo.DEVICE_STATUS_ENUM.FAIL == device.login()) {
			ErrorManager.getInstace().setLastError(device.getLastErrorCode());
			return false;
		}
		return true;
	}

	/**
	 * 已登录的设备交给网页配置
	 */
	public void attachDevice(DeviceInfo device) {
		DeviceConfigService.getInstance().attachDevice(device);
	}

	/**
	 * 检查设备：能否登录
	 */
	public boolean checkDevice(DeviceInfo device) {
		prepareDevice(device);
		return loginDevice(device);
	}

	/**
	 * 登录后得到的设备信息和通道存入数据库
	 */
	public void registerDevice(DeviceInfo device) {
		DeviceManager.getInstance().modifyDevice(device);
		// Channels are rebuilt after the device record is saved, from the channel data gathered at
		// login.
		DeviceManager.getInstance().reCreateDeviceChannels(device);
	}

	/**
	 * 不再使用设备：没有通道在预览或回放时注销登录
	 */
	public void unregisterDevice(DeviceInfo device) {
		for (ChannelInfo channelInfo : device.getChannelList()) {
			// A single channel that is still previewing or playing a file keeps the whole device
			// logged in.
			if (channelInfo.isChannelPlaying() || channelInfo.isHavePlayFile()) {
				return;
			}
		}
		device.logout();
	}
}
