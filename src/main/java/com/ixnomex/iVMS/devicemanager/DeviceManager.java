/*
 * Keeps the app-wide device list held by GlobalAppManager in step with the database: adds and
 * removals go through the database engine first and then change the in-memory list, and removal
 * also cleans up favorites, selected items and the playback selection that point at the device.
 * Lookups scan the shared list by ID, name or channel. A watcher thread started in the constructor
 * wakes every minute and, if no device action was recorded in the last minute, logs out each
 * device that has no playing channel or play file. Callers delay this by calling
 * setLastDeviceActionTime.
 */
package com.ixnomex.iVMS.devicemanager;

import android.util.Log;

import com.ixnomex.iVMS.channelmanager.FavoriteInfo;
import com.ixnomex.iVMS.channelmanager.SelectedItemInfo;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.info.InfoManager;
import com.ixnomex.iVMS.util.ErrorManager;

import java.util.ArrayList;

public class DeviceManager {
	/**
	 * Cap on stored devices; addDevice refuses once the shared list holds exactly this many.
	 */
	private static final int MAX_DEVICE_NUM = 100;
	private boolean mIsLogoutDevice = false;
	private boolean mIsStopWatchDeviceThread = false;
	/**
	 * Set when the manager is built, so the watcher's first idle check measures from construction.
	 */
	private long mLastDeviceActionTime = System.currentTimeMillis();
	/**
	 * Serves as both the watcher's sleep interval and the idle threshold, in milliseconds (one
	 * minute).
	 */
	private static final long DEVICE_ACTION_SPACE = 60 * 1000;
	public static final String TAG = "DeviceManager";
	private int mLastErrorCode;

	public DeviceManager() {
		new LogoutDeviceDistributeThread().start();
	}

	/**
	 * Rejects null, a full list or a duplicate of another stored device. The shared list gains the
	 * device only after the database insert returns an ID other than -1, so a failed insert leaves
	 * the list unchanged.
	 */
	public boolean addDevice(DeviceInfo device) {
		if (null == device
				|| GlobalAppManager.getInstance().getDeviceList().size() == MAX_DEVICE_NUM
				|| isDeviceExist(device)) {
			return false;
		}

		long id = GlobalAppManager.getInstance().getDbEngine().addDevice(device);

		if ((-1) == id) {
			return false;
		} else {
			GlobalAppManager.getInstance().getDeviceList().add(device);
			return true;
		}
	}

	/**
	 * Writes only to the database; the shared list is not touched, and the result is the engine's
	 * update result.
	 */
	public boolean modifyDevice(DeviceInfo device) {
		if (null == device) {
			return false;
		}

		return GlobalAppManager.getInstance().getDbEngine().updateDevice(device);
	}

	/**
	 * Deletes the device row, drops it from the shared list, deletes its favorite and
	 * selected-item rows, then strips the device from each in-memory favorite and discards
	 * favorites left empty.
	 */
	public void removeDevice(long id) {
		GlobalAppManager.getInstance().getDbEngine().removeDevice(id);

		ArrayList<DeviceInfo> deviceList = GlobalAppManager.getInstance().getDeviceList();
		for (DeviceInfo d : deviceList) {
			if (d.getID() == id) {
				// The removal inside the for-each is followed at once by break, so the iterator is
				// never advanced after the list changes.
				deviceList.remove(d);
				break;
			}
		}

		GlobalAppManager.getInstance().getDbEngine().removeFavoriteItemsByDeviceID(id);
		GlobalAppManager.getInstance().getDbEngine().removeSelectItemsByDeviceID(id);

		// update favorite data (delete device)
		ArrayList<FavoriteInfo> favoriteList = GlobalAppManager.getInstance().getFavoriteManager().getFavoriteList();
		for (FavoriteInfo f : favoriteList) {
			f.updateFavoriteByDeleteDevice(id);
		}

		ArrayList<FavoriteInfo> tempSaveList = new ArrayList<FavoriteInfo>();
		ArrayList<FavoriteInfo> tempRemoveList = new ArrayList<FavoriteInfo>();

		// Splits favorites by whether any item survived; for example, a favorite whose only items
		// were on this device now has an empty vector and goes to the remove list.
		for (FavoriteInfo f : favoriteList) {
			if (f.getFavoriteItemVector().size() > 0) {
				tempSaveList.add(f);
				continue;
			} else {
				tempRemoveList.add(f);
				continue;
			}
		}

		// If nothing became empty, the favorites keep their in-place updates and no favorite rows
		// are deleted.
		if (tempRemoveList.size() <= 0) {
			return;
		} else {
			// The manager's list is replaced with the survivors before the emptied favorites' rows
			// are deleted by ID.
			GlobalAppManager.getInstance().getFavoriteManager().setFavoriteList(tempSaveList);
			for (FavoriteInfo f : tempRemoveList) {
				GlobalAppManager.getInstance().getDbEngine().removeFavorite(f.getID());
			}
		}
	}

	public void reCreateDeviceChannels(DeviceInfo deivce) {
		GlobalAppManager.getInstance().getDbEngine().reCreateDeviceChannels(deivce);
	}

	/**
	 * Returns nothing; it fills the shared device list from the database through the engine.
	 */
	public void getDeviceList() {
		ArrayList<DeviceInfo> deviceList = GlobalAppManager.getInstance().getDeviceList();
		GlobalAppManager.getInstance().getDbEngine().getDeviceList(deviceList);
	}

	/**
	 * judge whether another device with the same name exists in system, if no, return false
	 */
	public boolean deviceNameExist(DeviceInfo deviceInfo) {
		ArrayList<DeviceInfo> deviceList = GlobalAppManager.getInstance().getDeviceList();
		for (DeviceInfo d : deviceList) {
			// Entries with the same ID are skipped, so a device being edited does not clash with
			// its own name.
			if ((d.getID() != deviceInfo.getID()) && (d.getName().equals(deviceInfo.getName()))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * judge whether another entry for the same device exists in system, if no, return false
	 */
	public boolean isDeviceExist(DeviceInfo deviceInfo) {
		ArrayList<DeviceInfo> deviceList = GlobalAppManager.getInstance().getDeviceList();
		for (DeviceInfo d : deviceList) {
			// Matching is left to isSameDevice; the ID check excludes the device's own entry.
			if ((d.getID() != deviceInfo.getID()) && (deviceInfo.isSameDevice(d))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * get channel handle information in current system
	 */
	public static ChannelInfo getCurrentChannel(ChannelInfo c) {
		// Resolves a channel key (device ID, channel type, channel number) to the live ChannelInfo
		// in the shared list, or returns null when the device or channel is absent.
		ArrayList<DeviceInfo> deviceList = GlobalAppManager.getInstance().getDeviceList();

		for (DeviceInfo tempDevice : deviceList) {
			if (tempDevice.getID() != c.getDeviceID()) {
				continue;
			}

			for (ChannelInfo tempChannel : tempDevice.getChannelList()) {
				if (tempChannel.getChannelType() == c.getChannelType()
						&& tempChannel.getChannelNo() == c.getChannelNo()) {
					return tempChannel;
				}
			}
		}

		return null;
	}

	/**
	 * The watcher raises this for the length of an idle logout pass, so other code can tell a pass
	 * is running.
	 */
	public void setIsLogoutDevice(boolean is) {
		mIsLogoutDevice = is;
	}

	public boolean isLogoutDevice() {
		return mIsLogoutDevice;
	}
	
	public int getLastErrorCode() {
		return mLastErrorCode;
	}

	private void setLastErrorCode(int errorCode) {
		this.mLastErrorCode = errorCode;
	}

	
	/**
	 * Idle watcher loop. The stop flag is read only after each sleep, so stopping can take up to a
	 * minute, and an interrupt just prints the trace and the loop goes on.
	 */
	private class LogoutDeviceDistributeThread extends Thread {

		@Override
		public void run() {
			// Reused across passes and cleared before each one.
			ArrayList<DeviceInfo> mDeviceInfoList = new ArrayList<DeviceInfo>();
			while (!mIsStopWatchDeviceThread) {
				try {
					Thread.sleep(DEVICE_ACTION_SPACE);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	
				if ((System.currentTimeMillis() - mLastDeviceActionTime) > DEVICE_ACTION_SPACE) {
	
					setIsLogoutDevice(true);
	
					mDeviceInfoList.clear();
	
					ArrayList<DeviceInfo> deviceList = GlobalAppManager.getInstance().getDeviceList();
					for (DeviceInfo d : deviceList) {
						// A device stays logged in if any one of its channels is playing or has a
						// play file.
						boolean isNeedLogout = true;
						for (ChannelInfo c : d.getChannelList()) {
							if (c.isChannelPlaying() || c.isHavePlayFile()) {
								isNeedLogout = false;
								break;
							}
						}
	
						if (isNeedLogout)
							mDeviceInfoList.add(d);
					}
	
					for (DeviceInfo d : mDeviceInfoList) {
						// Only devices with a non-negative user ID are logged out.
						if (d.getUserID() >= 0) {
							d.logout();
							Log.e(TAG, "DeviceManager logout device: " + d.getName());
						}
					}
	
					setIsLogoutDevice(false);
				}
			}
		}
	}
	
	public void stopWatchDeviceThread() {
		mIsStopWatchDeviceThread = true;
	}

	/**
	 * Call on each device action to put off idle logout; for example, a call at 30 s means no
	 * logout until the watcher finds more than 60 s since that call.
	 */
	public void setLastDeviceActionTime() {
		mLastDeviceActionTime = System.currentTimeMillis();
	}

	/*------------------------- 新界面（ui.control.*）使用的接口 -------------------------*/
	public static DeviceManager getInstance() {
		// Returns the instance held by GlobalAppManager; each run of the constructor starts
		// another watcher thread.
		return GlobalAppManager.getInstance().getDeviceManager();
	}

	/**
	 * 系统中的设备列表
	 */
	public ArrayList<DeviceInfo> getDevices() {
		return GlobalAppManager.getInstance().getDeviceList();
	}

	public int getDeviceCount() {
		return getDevices().size();
	}

	/**
	 * 按ID找设备，没有时为null
	 */
	public DeviceInfo getDeviceById(long id) {
		for (DeviceInfo d : getDevices()) {
			if (d.getID() == id) {
				return d;
			}
		}
		return null;
	}

	public DeviceInfo getDevice(long id) {
		return getDeviceById(id);
	}

	/**
	 * 添加一组新设备（如扫描二维码得到的设备）
	 * @return 添加成功的设备；有设备没添加时记下错误码
	 */
	public ArrayList<DeviceInfo> addDevices(ArrayList<DeviceInfo> devices) {
		ArrayList<DeviceInfo> addedList = new ArrayList<DeviceInfo>();
		for (DeviceInfo device : devices) {
			// 扫描得到的ID是别处的，作为新设备添加
			device.reNewDevice();
			if (addDevice(device)) {
				addedList.add(device);
			} else if (getDeviceCount() >= MAX_DEVICE_NUM) {
				ErrorManager.getInstace().setLastError(InfoManager.ERROR_DEVICE_NUM_FULL);
			} else if (isDeviceExist(device)) {
				ErrorManager.getInstace().setLastError(InfoManager.ERROR_DEVICE_EXIST);
			}
		}
		// Holds only the devices actually added; an empty list means none were.
		return addedList;
	}

	/**
	 * 删除设备，同时去掉它的预览通道和回放选中的通道
	 */
	public void deleteDevice(long id) {
		// Order: stored data and favorites first, then the selected-channel manager, then the
		// playback selection if it points at this device.
		removeDevice(id);
		GlobalAppManager.getInstance().getSelectedChannelManager().deleteDevice(id);

		SelectedItemInfo selected = GlobalAppManager.getInstance().getPlayBackSelectedItem();
		if (selected != null && selected.getDeviceID() == id) {
			GlobalAppManager.getInstance().setPlayBackSelectedItem(null);
		}
	}

	/**
	 * 保存修改后的设备信息
	 * @param relogin 是否重新登录设备并重建通道
	 */
	public boolean updateDevice(DeviceInfo device, boolean relogin) {
		// With relogin, the device is logged out and in before the save, and its channels are
		// rebuilt only after the save. The return value is the save result, not the login result.
		if (relogin) {
			device.logout();
			device.login();
		}
		boolean ret = modifyDevice(device);
		if (relogin) {
			reCreateDeviceChannels(device);
		}
		return ret;
	}
}
