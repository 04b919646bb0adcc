/*
 * Keeps the cloud device list in DeviceStore in step with the current session token. update
 * converts each cloud device and its cameras into Device and ChannelInfo entities, replaces the
 * store's contents and remembers the token, so a non-forced update with the same token returns at
 * once. addDevice and searchDevice take the token from LoginManager, and addDevice follows a
 * successful add with a forced refresh; clear drops both the remembered token and the stored list.
 */
package com.ixnomex.iVMS.business.ezviz;

import com.hikvision.shipin7sdk.EzvizCloud;
import com.hikvision.shipin7sdk.bean.resp.SearchDevice;
import com.ixnomex.iVMS.business.login.LoginManager;
import com.ixnomex.iVMS.data.ezviz.DeviceStore;
import com.ixnomex.iVMS.entity.Device;
import com.ixnomex.iVMS.entity.channel.ChannelInfo;
import com.ixnomex.iVMS.util.ErrorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 萤石会话中的设备: 取回账号下的设备列表, 查找和添加设备。
 * 调用在工作线程上进行; 失败时 ErrorManager 的最后错误为云端的错误码。
 */
public class EzvizSessionManager {
	private static EzvizSessionManager instance = null;

	// 设备列表是用哪个会话取回的
	private String loadedToken = null;

	public static synchronized EzvizSessionManager getInstance() {
		if (null == instance) {
			instance = new EzvizSessionManager();
		}
		return instance;
	}

	private EzvizSessionManager() {
	}

	/**
	 * 从云端取回设备列表, 存入 DeviceStore
	 * @param force 为false时, 本会话已取回过则不再取
	 */
	public synchronized boolean update(boolean force, String token) {
		// A null token skips this shortcut and always goes to the cloud; example: update(false,
		// "t1") after a successful update with "t1" returns true with no request.
		if (!force && null != token && token.equals(loadedToken)) {
			return true;
		}
		List<EzvizCloud.Device> cloudDevices = EzvizCloud.getInstance().getDeviceList(token);
		if (null == cloudDevices) {
			return fail();
		}
		ArrayList<Device> devices = new ArrayList<Device>();
		for (EzvizCloud.Device d : cloudDevices) {
			ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();
			for (EzvizCloud.Camera c : d.getCameras()) {
				channels.add(new ChannelInfo(d.getSerial(), c.getCameraId(), c.getChannelNo(), c.getName(), c.getStreamType()));
			}
			devices.add(new Device(d.getDeviceId(), d.getSerial(), d.getFullSerial(), d.getName(), d.getAddress(),
					d.getStatus(), channels));
		}
		DeviceStore.getInstance().setDevices(devices);
		// Set only after the store is filled, so a failed fetch leaves the earlier token and list
		// as they were.
		loadedToken = token;
		return true;
	}

	/** 注销后清空设备列表 */
	public synchronized void clear() {
		loadedToken = null;
		DeviceStore.getInstance().clear();
	}

	/** 按序列号查找设备, 找不到时返回null */
	public SearchDevice searchDevice(String serial) {
		SearchDevice device = EzvizCloud.getInstance().searchDevice(getToken(), serial);
		if (null == device) {
			fail();
		}
		return device;
	}

	/** 用设备验证码把设备添加到账号, 成功后刷新设备列表 */
	public boolean addDevice(String serial, String verifyCode) {
		String token = getToken();
		if (!EzvizCloud.getInstance().addDevice(token, serial, verifyCode)) {
			return fail();
		}
		// The refresh result is not checked; the add itself has already succeeded.
		update(true, token);
		return true;
	}

	private String getToken() {
		AccountInfo info = LoginManager.getInstance().getLoginInfo();
		return (null == info) ? null : info.getToken();
	}

	private boolean fail() {
		ErrorManager.getInstance().setLastError(EzvizCloud.getInstance().getLastError());
		return false;
	}
}
