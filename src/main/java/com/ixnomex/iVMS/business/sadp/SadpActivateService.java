/*
 * Activates a LAN device through SADP with one shared instance. A failed activation copies Sadp's
 * last error into ErrorManager, so callers read the reason there after a false result.
 */
package com.ixnomex.iVMS.business.sadp;

import com.hikvision.sadp.Sadp;
import com.hikvision.sadp.SadpDevice;
import com.ixnomex.iVMS.util.ErrorManager;

/**
 * 通过SADP激活局域网中的设备
 */
public class SadpActivateService {
	private static SadpActivateService instance = null;

	public static synchronized SadpActivateService getInstance() {
		if (null == instance) {
			instance = new SadpActivateService();
		}
		return instance;
	}

	private SadpActivateService() {
	}

	/**
	 * 为设备设置密码并激活；失败时记下错误码（252：设备已激活）
	 */
	public boolean activateDevice(String password, SadpDevice device) {
		// The device is identified to SADP by its serial number only.
		if (!Sadp.getInstance().activateDevice(device.getSerialNo(), password)) {
			ErrorManager.getInstace().setLastError(Sadp.getInstance().getLastError());
			return false;
		}
		return true;
	}
}
