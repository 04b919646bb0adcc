/*
 * Keeps one lazily created VoiceTalkManager behind a process-wide singleton so one voice talk
 * session can be started and stopped from worker threads. startTalk and stopTalk are synchronized
 * on the same instance, so a stop waits until a blocking start has returned. A failed start
 * returns false and calls the registered error listener instead of throwing.
 */
package com.ixnomex.iVMS.business.device.intercom;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.voiceTalk.VoiceTalkManager;

/**
 * 与设备的语音对讲（基于 VoiceTalkManager）
 */
public class IntercomManager {
    private static IntercomManager instance = null;

    private VoiceTalkManager voiceTalkManager = null;

    private OnIntercomErrorListener errorListener;

    /** 对讲出错，在工作线程回调 */
    public interface OnIntercomErrorListener {
        void onIntercomError(int errorCode, int errorMessageId);
    }

    public static synchronized IntercomManager getInstance() {
        if (null == instance) {
            instance = new IntercomManager();
        }
        return instance;
    }

    private IntercomManager() {
    }

    public void setOnIntercomErrorListener(OnIntercomErrorListener listener) {
        errorListener = listener;
    }

    /** 开启对讲（阻塞，在工作线程调用）；失败时通知监听者 */
    public synchronized boolean startTalk(DeviceInfo device, int voiceChannel) {
        // Created on the first start and reused for every later session; stopTalk before any start
        // does nothing.
        if (null == voiceTalkManager) {
            voiceTalkManager = new VoiceTalkManager(GlobalApplication.getInstance());
        }
        boolean succ = voiceTalkManager.startVoiceTalk(device.getUserID(), voiceChannel);
        if (!succ && null != errorListener) {
            errorListener.onIntercomError(voiceTalkManager.getVoiceTalkLastErrorCode(), R.string.kErrorIntercomException);
        }
        return succ;
    }

    public synchronized void stopTalk() {
        if (null != voiceTalkManager) {
            voiceTalkManager.stopVoiceTalk();
        }
    }
}
