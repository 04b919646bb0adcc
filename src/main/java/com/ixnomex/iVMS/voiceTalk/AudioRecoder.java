/*
 * Captures microphone audio as 16-bit mono PCM, encodes it one period at a time with an AudioCodec
 * encoder and hands each encoded frame to a registered callback. startRecord derives the sizes
 * from the audio type, creates the AudioRecord, registers this object for a notification every
 * mPeriodInFrames frames, opens the encoder and starts capture. Each notification reads one
 * period, encodes it and passes mEncOutSize bytes to the callback. stopRecord, the notification
 * handler and setAudioDataCallBack are synchronized on this object, so a stop cannot run in the
 * middle of a notification.
 */
package com.ixnomex.iVMS.voiceTalk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.hik.audiocodec.AudioCodec;

public class AudioRecoder implements AudioRecord.OnRecordPositionUpdateListener {
    private final String TAG = "AudioRecoder"; //类名
    private int mSampleRateInHz = 8000; //音频的采样率
    private final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO; //单声道
    private final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT; //音频格式，16位PCM
    /**
     * Defaults for 8 kHz: a 128000-byte capture buffer and a notification every 320 frames (640
     * bytes); initAudioFormat recomputes these, and they stay in force only if it rejects the
     * type.
     */
    private int mBufferSizeBytes = mSampleRateInHz * 16;
    private int mPeriodInFrames = mSampleRateInHz / 25 * 1; //单位是帧，每隔多少帧通知一次
    private int mBuffLen = mPeriodInFrames * 2; //每帧占2字节（16位），乘以2就是转成字节
    private AudioRecord mAudioRecorder = null; //音频录制源
    private byte[] mAudioBuffer = null; //设置音频流数据
    private AudioDataCallBack mDataCallBack = null; //定义一个回调接口的实例

    private int mEncoderHandle = -1; //编码器ID
    private byte[] mEncOutBuffer = null; //存放编码后的音频数据
    private int mEncOutBufferSize = mPeriodInFrames * 2;
    private int mEncOutSize = 160;

    /**
     * 音频录制模块构造函数
     */
    public AudioRecoder() {
    }

    /**
     * 启动音频录制
     *
     * @param audioType 音频数据格式，取值0到3
     */
    public boolean startRecord(int audioType) {
        if (null != mAudioRecorder) {
            return false;
        }

        //设置音频数据格式信息
        initAudioFormat(audioType);

        //返回值为字节数（获取录音机的最小录音缓冲区大小）
        final int iBufferSizeBytes = AudioRecord.getMinBufferSize(mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT);
        Log.i(TAG, "minBufferSize=" + iBufferSizeBytes);

        // The capture buffer size comes from mBufferSizeBytes; the minimum queried above is only
        // logged.
        mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT,
                mBufferSizeBytes);
        if (mAudioRecorder.getState() != AudioRecord.STATE_INITIALIZED) { //创建AudioRecord实例失败
            Log.e(TAG, "mAudioRecorder init failed!");
            mAudioRecorder.release();
            mAudioRecorder = null;
            return false;
        }

        mAudioBuffer = new byte[mBuffLen];
        if (null == mAudioBuffer) {
            Log.e(TAG, "To new AudioBuffer failed!");
            mAudioRecorder = null;
            return false;
        }

        mAudioRecorder.setRecordPositionUpdateListener(this); //设置接口实例，当标记到达时为通知接口发送通知
        mAudioRecorder.setPositionNotificationPeriod(mPeriodInFrames); //设置周期通知更新

        //创建编码器并初始化
        mEncoderHandle = AudioCodec.getInstance().OpenAudioEncoder(audioType);
        mEncOutBuffer = new byte[mEncOutBufferSize];

        mAudioRecorder.startRecording();
        // This first read takes one period right after capture starts; its data is neither encoded
        // nor passed on.
        mAudioRecorder.read(mAudioBuffer, 0, mAudioBuffer.length);
        Log.i(TAG, "start record");

        return true;
    }

    /**
     * 关闭音频录制
     */
    public synchronized int stopRecord() {
        if (null != mAudioRecorder) {
            mAudioRecorder.stop();
            // Detaching the listener before release stops further notifications from reaching this
            // object.
            mAudioRecorder.setRecordPositionUpdateListener(null);
            mAudioRecorder.release();
            mAudioRecorder = null;
            Log.i(TAG, "stop record");
            mDataCallBack = null;
        }

        //释放编码器
        if (mEncoderHandle >= 0) {
            AudioCodec.getInstance().CloseAudioEncoder(mEncoderHandle);
            mEncoderHandle = -1;
        }

        mEncOutBuffer = null;

        return 0;
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public synchronized void onPeriodicNotification(AudioRecord recorder) {
        if (null != recorder) {
            int iRecSize = recorder.read(mAudioBuffer, 0, mAudioBuffer.length);

            if (iRecSize > 0) {
                if (null != mDataCallBack) {
                    // The encoder gets the bytes actually read, but the callback always receives
                    // the fixed mEncOutSize and the same reused output array, so a receiver must
                    // use the data before the next notification.
                    AudioCodec.getInstance().EncodeAudioData(mEncoderHandle, mAudioBuffer, iRecSize, mEncOutBuffer);
                    mDataCallBack.onAudioDataCallBack(mEncOutBuffer, mEncOutSize);
                }
            }
        }
    }

    /**
     * 设置音频采集数据接收回调函数
     *
     * @param dataCbf 数据回调函数
     */
    public synchronized void setAudioDataCallBack(AudioDataCallBack dataCbf) {
        mDataCallBack = dataCbf;
    }

    /**
     * 回调函数，向VoiceTalkManager传送数据，这种方法与setAudioDataCallBack(dataCbf)配合使用
     */
    public interface AudioDataCallBack {
        void onAudioDataCallBack(byte[] data, int num);
    }

    /**
     * 初始化音频录制格式参数
     *
     * @param audioType 音频数据格式，取值0到3
     */
    protected boolean initAudioFormat(int audioType) {
        //设置编码输入数据长度和输出数据长度
        int nEncInSize;

        //设置格式
        if (audioType == 0) {
            mSampleRateInHz = 16000;
            mEncOutSize = 80;
            nEncInSize = 1280;
        } else if ((1 == audioType) || (2 == audioType)) {
            mSampleRateInHz = 8000;
            mEncOutSize = 160;
            nEncInSize = 320;
        } else if (3 == audioType) {
            mSampleRateInHz = 8000;
            mEncOutSize = 80;
            nEncInSize = 640;
        } else {
            // An unknown type returns here before any size is changed.
            return false;
        }

        // Example for type 1: rate 8000, capture buffer 128000 bytes, period 160 frames (20 ms),
        // 320 bytes read per period, 160 bytes reported per encode; type 0 reads 1280 bytes (640
        // frames at 16 kHz, 40 ms).
        mBufferSizeBytes = mSampleRateInHz * 16;
        //单位是帧，每帧占2字节（16位）
        mPeriodInFrames = nEncInSize / 2;
        //每次读取的音频数据字节数，等于编码输入数据长度
        mBuffLen = mPeriodInFrames * 2;
        //存放编码后的音频数据
        mEncOutBufferSize = mPeriodInFrames * 2;

        return true;
    }

}
