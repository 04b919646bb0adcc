/*
 * Handles channel picture quality through one shared instance. setCompress only changes values
 * held on the channel: the selected quality and the CompressConfig entries for the chosen stream
 * type. applyCompress is the step that talks to the device. It sends the channel's current stream
 * parameters, and on success sets the quality level to custom. On failure it stores the SDK error
 * in ErrorManager and rereads the device's values. changeStreamType only switches which stream the
 * channel previews.
 */
package com.ixnomex.iVMS.business.quality.setting;

import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.entity.channel.CompressConfig;
import com.ixnomex.iVMS.ui.control.liveview.quality.ChannelCompress;
import com.ixnomex.iVMS.util.ErrorManager;
import com.hikvision.netsdk.HCNetSDK;
import com.mobile.streamconfig.StreamPara;

/**
 * 通道画质设置：把通道的压缩参数写到设备
 */
public class QualitySettingManager {
    /**
     * Level written by applyCompress after a successful send.
     */
    private static final int QUALITY_LEVEL_CUSTOM = 3;

    private static QualitySettingManager instance = null;

    public static synchronized QualitySettingManager getInstance() {
        if (null == instance) {
            instance = new QualitySettingManager();
        }
        return instance;
    }

    private QualitySettingManager() {
    }

    /** 把选定的码流参数写入通道的压缩参数（未下发），并记为通道选定的画质 */
    public void setCompress(ChannelInfo channel, ChannelCompress compress) {
        channel.setQualityParam(compress);
        CompressConfig config = channel.getCompressConfig();
        // All three values are keyed by the compress's stream type, so only that stream's entry in
        // the config changes.
        config.setResolution(compress.getStreamType(), compress.getResolution());
        config.setFrameRate(compress.getStreamType(), compress.getFrameRate());
        config.setBitrate(compress.getStreamType(), compress.getBitrate());
    }

    /** 下发通道的压缩参数，成功后画质为自定义；失败时记录错误码 */
    public boolean applyCompress(ChannelInfo channel) {
        StreamPara para = channel.getAbilityAndStreamInfo().getCurStreamPara();
        // A missing parameter object also counts as failure, and the error recorded is still the
        // SDK's last error.
        if (null == para || !channel.getStreamConfig().setStreamParameter(para)) {
            ErrorManager.getInstace().setLastError(HCNetSDK.getInstance().NET_DVR_GetLastError());
            channel.getAbility(); // 未下发的值作废：重新读设备上的码流参数
            return false;
        }
        // The level is only changed after the device has accepted the parameters.
        channel.getAbilityAndStreamInfo().setCurQualityLevel(QUALITY_LEVEL_CUSTOM);
        return true;
    }

    public boolean applyCompress(DeviceInfo device, ChannelInfo channel) {
        return applyCompress(channel);
    }

    /** 切换通道预览的码流 */
    public void changeStreamType(ChannelInfo channel, int streamType) {
        channel.setStreamType(streamType);
    }
}
