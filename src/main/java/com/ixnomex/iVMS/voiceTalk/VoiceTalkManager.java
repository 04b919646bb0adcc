/*
 * Runs one two-way talk session with a device through HCNetSDK. startVoiceTalk reads the device's
 * audio compression, maps it to a local type 0 to 3 and starts an AudioPlayer. It then opens the
 * voice channel with a callback that feeds remote data to the player, and starts an AudioRecoder
 * whose encoded frames are sent back over the same channel handle. stopVoiceTalk tears these down
 * again, and mIsTalking keeps starts and stops paired. Failures are stored as a last error code
 * that callers read through getVoiceTalkLastErrorCode.
 */
package com.ixnomex.iVMS.voiceTalk;

import android.content.Context;
import android.util.Log;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_AUDIO;
import com.hikvision.netsdk.VoiceDataCallBack;
import com.ixnomex.iVMS.info.InfoManager;

public class VoiceTalkManager {
    private static final String TAG = "VoiceTalkManager"; //类名
    private HCNetSDK mNetSDK; //网络SDK实例
    private Context mContext;
    private VoiceDataCallBack mVoiceDataCallBack = null; //网络SDK回调函数，用于获得远端发过来的语音数据
    private AudioRecoder.AudioDataCallBack mAudioCallBack = null; //本地音频输入回调
    private int mAudioType = 0; //音频格式，取值0到3

    private AudioRecoder mAudioRecoder = null; //音频模块
    private AudioPlayer mAudioPlayer = null;

    private boolean mIsTalking = false; //是否正在语音对讲，true表示正在对讲，false没有在对讲
    private int mVoiceTalkLastErrorCode = -1; //最后一次操作的错误代码，默认没有操作是-1

    /**
     * Holds the SDK talk handle between startVoiceCom and stopVoiceCom; sending is attempted only
     * while it is not -1.
     */
    private int mVoiceTalkHandle = -1; //语音对讲句柄，-1表示未启动

    /**
     * 构造函数
     *
     * @param context 应用环境上下文
     */
    public VoiceTalkManager(Context context) {
        mContext = context;

        mNetSDK = HCNetSDK.getInstance(); //网络SDK实例
    }

    /**
     * 启动语音对讲
     *
     * @param loginID 登录设备成功后获得的登录ID
     * @param voiceChan 语音对讲通道
     * @return true是未出错返回，false是出错返回
     */
    public boolean startVoiceTalk(int loginID, int voiceChan) {
        boolean rc = false;

        // A start while already talking, or without an SDK instance, fails with the generic
        // talk-fail code.
        if ((!mIsTalking) && (null != mNetSDK)) {
            NET_DVR_COMPRESSION_AUDIO lpCompressionAudio = new NET_DVR_COMPRESSION_AUDIO();

            // If the device's compression cannot be read, type 0 is assumed.
            if (!mNetSDK.NET_DVR_GetCurrentAudioCompress(loginID, lpCompressionAudio)) {
                mAudioType = 0;
            } else {
                // Device encoding values 0, 1 and 2 keep their number and 6 becomes local type 3;
                // any other value records the audio error and returns before anything is started.
                switch (lpCompressionAudio.byAudioEncType) { //将设备的音频编码类型转换为本地音频格式
                    case 0:
                        mAudioType = 0;
                        break;
                    case 1:
                        mAudioType = 1;
                        break;
                    case 2:
                        mAudioType = 2;
                        break;
                    case 6:
                        mAudioType = 3;
                        break;
                    default:
                        setVoiceTalkLastErrorCode(InfoManager.ERROR_TWO_WAY_TALK_AUDIO_ERROR);
                        return rc;
                }
            }

            //启动音频播放模块
            if (null == mAudioPlayer) {
                mAudioPlayer = new AudioPlayer();
            }
            // Playback starts before the channel opens so the player's buffers and track exist
            // when the first remote data arrives through the callback.
            mAudioPlayer.startPlay(mAudioType);

            //设置远端语音数据回调
            if (null == mVoiceDataCallBack) { //网络SDK回调函数，用于获得远端发过来的语音数据
                // Both callbacks are created once and reused by later sessions of this manager.
                mVoiceDataCallBack = new VoiceDataCallBack() { //在此后的 startVoiceCom 函数里面使用
                    @Override
                    public void fVoiceDataCallBack(int lVoiceComHandle, byte[] pDataBuffer, int iDataSize, int iAudioFlag) {
                        processRemoteVoiceData(pDataBuffer, iDataSize); //此处进行远端语音数据处理
                    }
                };
            }

            if (startVoiceCom(loginID, voiceChan, mVoiceDataCallBack)) //启动语音对讲
            {
                //启动音频录制功能
                if (null == mAudioCallBack) //本地音频回调
                {
                    mAudioCallBack = new AudioRecoder.AudioDataCallBack() {
                        @Override
                        public void onAudioDataCallBack(byte[] pDataBuffer, int iDataSize) {
                            processLocalAudioData(pDataBuffer, iDataSize); //将本地编码后的音频数据发送到设备
                        }
                    };
                }

                if (null == mAudioRecoder) {
                    mAudioRecoder = new AudioRecoder(); //音频模块
                }
                // The callback is set before recording starts so the first encoded period is
                // already forwarded.
                mAudioRecoder.setAudioDataCallBack(mAudioCallBack); //设置音频采集数据接收回调函数
                mAudioRecoder.startRecord(mAudioType); //启动音频录制

                Log.d(TAG, "Start voice talk");
                mIsTalking = true; //是否正在语音对讲，true表示正在对讲，false没有在对讲
                rc = true;
            } else {
                // startVoiceCom has already recorded the error; only playback was started, so only
                // playback is undone.
                mAudioPlayer.stopPlay(); //启动语音对讲失败，关闭音频播放，不进行录制
            }
        } else {
            setVoiceTalkLastErrorCode(InfoManager.ERROR_TWO_WAY_TALK_FAIL);
        }

        return rc;
    }

    /**
     * 停止语音对讲
     */
    public void stopVoiceTalk() {
        // Capture stops first so no more frames are sent, then the channel closes, then playback
        // stops; calling this while not talking does nothing.
        if (mIsTalking) {
            //关闭音频录制
            mAudioRecoder.stopRecord();

            //关闭语音对讲功能
            stopVoiceCom();

            //关闭音频播放
            mAudioPlayer.stopPlay();

            mIsTalking = false; //是否正在语音对讲，true表示正在对讲，false没有在对讲
        }
    }

    /**
     * 为将语音对讲是否进行的状态暴露出来
     *
     * @return true表示正在对讲，false表示没有在对讲
     */
    public boolean isTalking() {
        return mIsTalking;
    }

    /**
     * 处理接收到的远端语音数据
     *
     * @param pDataBuffer 接收到的语音数据
     * @param iDataSize 接收到的语音数据字节大小
     */
    protected void processRemoteVoiceData(byte[] pDataBuffer, int iDataSize) {
        if (null != mAudioPlayer) {
            mAudioPlayer.inputData(pDataBuffer, iDataSize); //播放远端传过来的语音数据
        }
    }

    /**
     * 处理需发送的本地音频数据
     *
     * @param pDataBuffer 需要发送的音频数据
     * @param iDataSize 需要发送的音频数据大小
     */
    protected void processLocalAudioData(byte[] pDataBuffer, int iDataSize) {
        voiceComSendData(pDataBuffer, iDataSize); //发送本地音频数据到设备进行对讲
    }

    /**
     * 启动语音对讲
     *
     * @param userID 用户ID
     * @param voiceChan 语音对讲通道
     * @param CallBack 语音数据回调函数
     */
    private boolean startVoiceCom(int userID, int voiceChan, VoiceDataCallBack CallBack) {
        boolean rc = false;

        // A handle that is already held blocks a second open and records the generic talk-fail
        // code.
        if ((null != mNetSDK) && (mVoiceTalkHandle < 0)) {
            mVoiceTalkHandle = mNetSDK.NET_DVR_StartVoiceCom_MR_V30(userID, voiceChan, CallBack); //启动语音对讲，通过回调函数获取远端发送的数据

            if (-1 == mVoiceTalkHandle) {
                // The SDK's operation-failed error is reported as the channel being occupied; any
                // other SDK error code is stored unchanged.
                if (mNetSDK.NET_DVR_GetLastError() == HCNetSDK.NET_DVR_DVROPRATEFAILED) {
                    setVoiceTalkLastErrorCode(InfoManager.ERROR_TWO_WAY_TALK_OCCUPY);
                } else {
                    setVoiceTalkLastErrorCode(mNetSDK.NET_DVR_GetLastError());
                }
            } else {
                rc = true;
            }
        } else {
            setVoiceTalkLastErrorCode(InfoManager.ERROR_TWO_WAY_TALK_FAIL);
        }

        return rc;
    }

    /**
     * 停止语音对讲
     */
    private boolean stopVoiceCom() {
        if (mVoiceTalkHandle >= 0) {
            mNetSDK.NET_DVR_StopVoiceCom(mVoiceTalkHandle); //停止语音对讲
            mVoiceTalkHandle = -1;
        }

        return true;
    }

    /**
     * 发送音频数据
     *
     * @param pSendBuf 需要发送的音频数据
     * @param lBufSize 需要发送的音频数据大小
     */
    private boolean voiceComSendData(byte[] pSendBuf, int lBufSize) {
        boolean rc = false;
        if ((null != mNetSDK) && (-1 != mVoiceTalkHandle)) {
            // A failed send is only logged; the frame is dropped and the caller ignores the
            // result.
            if (!mNetSDK.NET_DVR_VoiceComSendData(mVoiceTalkHandle, pSendBuf, lBufSize)) {
                int SDKError = mNetSDK.NET_DVR_GetLastError();
                Log.d(TAG, "NET_DVR_VoiceComSendData failed! SDK error: " + SDKError);
            } else {
                rc = true;
            }
        } else {
            Log.d(TAG, "startVoiceCom order error");
        }
        return rc;
    }

    /**
     * 记录最后一次操作的错误代码
     *
     * @param errorCode 错误代码
     */
    public void setVoiceTalkLastErrorCode(int errorCode) {
        // The code is overwritten on each failure and never cleared on success, so after a
        // successful start it may still show an earlier error; -1 means no failure has been
        // recorded yet.
        mVoiceTalkLastErrorCode = errorCode;
    }

    /**
     * 获得最后一次操作的错误代码
     *
     * @return 错误代码
     */
    public int getVoiceTalkLastErrorCode() {
        return mVoiceTalkLastErrorCode;
    }
}
