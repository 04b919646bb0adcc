/*
 * Reads and switches a device's alarm outputs through the network SDK, using the login handle held
 * in DeviceInfo, so the device must already be logged in. A failure stores the SDK's last error
 * code in ErrorManager and returns false. A successful read writes its results back into the
 * DeviceInfo.
 */
package com.ixnomex.iVMS.business.alarm;

import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.util.ErrorManager;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_ALARMOUTSTATUS_V30;

import java.util.ArrayList;

/**
 * 设备报警输出：读取和开关（网络SDK）
 */
public class AlarmOutputBusiness {
    private static AlarmOutputBusiness instance = null;

    public static synchronized AlarmOutputBusiness getInstance() {
        if (null == instance) {
            instance = new AlarmOutputBusiness();
        }
        return instance;
    }

    private AlarmOutputBusiness() {
    }

    /** 读取设备各报警输出的状态，存入设备信息 */
    public boolean refreshAlarmOutputs(DeviceInfo device) {
        NET_DVR_ALARMOUTSTATUS_V30 status = new NET_DVR_ALARMOUTSTATUS_V30();
        // The SDK fills status.Output in place; a false return means the call failed.
        if (!HCNetSDK.getInstance().NET_DVR_GetAlarmOut_V30(device.getUserID(), status)) {
            ErrorManager.getInstace().setLastError(HCNetSDK.getInstance().NET_DVR_GetLastError());
            return false;
        }
        ArrayList<DeviceInfo.AlarmInfo> outputs = new ArrayList<DeviceInfo.AlarmInfo>();
        // The loop stops at the smaller of the device's alarm count and the SDK array length. For
        // example, 4 alarms against an array of 16 gives 4 entries, so neither side is overrun.
        for (int i = 0; i < device.getAlarmCount() && i < status.Output.length; i++) {
            // Any positive status value counts as on.
            outputs.add(new DeviceInfo.AlarmInfo(i, true, status.Output[i] > 0));
        }
        device.setAlarmInfo(outputs);
        return true;
    }

    /** 按输出的新状态开关报警输出；失败时记录错误码 */
    public boolean setAlarmOutput(DeviceInfo device, DeviceInfo.AlarmInfo output) {
        // The output's enabled flag is sent as 1 for on and 0 for off.
        if (!HCNetSDK.getInstance().NET_DVR_SetAlarmOut(device.getUserID(), output.getIndex(), output.isEnabled() ? 1 : 0)) {
            ErrorManager.getInstace().setLastError(HCNetSDK.getInstance().NET_DVR_GetLastError());
            return false;
        }
        return true;
    }
}
