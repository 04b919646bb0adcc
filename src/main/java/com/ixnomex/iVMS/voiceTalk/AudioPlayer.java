/*
 * Decodes compressed audio chunks and plays them as 16-bit mono PCM through a streaming
 * AudioTrack. startPlay sets the frame sizes and sample rate from the audio type, opens an
 * AudioCodec decoder, allocates the buffers and starts the track. inputData gathers incoming
 * bytes, decodes every complete input frame and writes the PCM to the track, keeping any partial
 * frame for the next call. stopPlay releases the track and decoder and clears the buffers, so
 * inputData works only between startPlay and stopPlay.
 */
package com.ixnomex.iVMS.voiceTalk;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.hik.audiocodec.AudioCodec;

public class AudioPlayer {
	private final String TAG = "AudioPlayer";
	private int mSampleRateInHz = 8000;
	private final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO; // 单声道
	private final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT; // 音频格式，16位PCM

	private AudioTrack mAudioPlayer = null;
	private int mPlayBufferSize = 0;

	private int mDecodeHandle = -1; // 解码器ID
	private byte[] mDecOutBuffer = null; // 存放解码后的音频数据

	private byte[] mDataBuffer = null;
	private final int mDataBufferSize = 8000;
	private byte[] mDecInBuffer = null;
	private int mDecInBufferSize = 320;
	private int mDataBufferOffset = 0;
	private int mDecOutSize = 640;

	/**
	 * 音频播放模块构造函数
	 */
	public AudioPlayer() {

	}

	/**
	 * 启动音频播放
	 * 
	 * @param audioType
	 *            音频数据格式，取值0到3
	 */
	public boolean startPlay(int audioType) {
		// A second start while a track exists is refused and leaves the running session untouched.
		if (null != mAudioPlayer) {
			return false;
		}

		// 设置接收音频数据相关的格式信息
		initAudioFormat(audioType);

		// 创建解码器并初始化
		mDecodeHandle = AudioCodec.getInstance().OpenAudioDecoder(audioType);

		// 初始化输入解码区、输出解码区和音频数据缓冲区
		mDecInBuffer = new byte[mDecInBufferSize];
		mDecOutBuffer = new byte[mDecOutSize];
		mDataBuffer = new byte[mDataBufferSize];

		mPlayBufferSize = AudioTrack.getMinBufferSize(mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT);

		try {
			mAudioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT, mPlayBufferSize,
					AudioTrack.MODE_STREAM);
		} catch (IllegalArgumentException e) {
			Log.i(TAG, "new AudioTrack exception: " + e.toString());
			return false;
		}

		try {
			mAudioPlayer.play();
		} catch (IllegalStateException e) {
			Log.i(TAG, "AudioTrack play exception: " + e.toString());
			// Clearing the field lets a later startPlay try again instead of being refused by the
			// null check above.
			mAudioPlayer = null;
			return false;
		}

		Log.i(TAG, "start play");

		return true;
	}

	/**
	 * 关闭音频播放
	 * 
	 * @return 总是返回true
	 */
	public boolean stopPlay() {
		if (null != mAudioPlayer) {
			mAudioPlayer.flush();
			mAudioPlayer.stop();
			mAudioPlayer.release();
			mAudioPlayer = null;
			Log.i(TAG, "stop play");
		}

		// 释放解码器和解码区
		if (-1 != mDecodeHandle) {
			AudioCodec.getInstance().CloseAudioDecoder(mDecodeHandle);
			mDecodeHandle = -1;
		}

		mDecOutBuffer = null;
		mDecInBuffer = null;
		mDataBuffer = null;
		mDataBufferOffset = 0;

		return true;
	}

	/**
	 * 输入音频数据
	 * 
	 * @param byteData
	 *            要处理的音频数据
	 * @param nDataLength
	 *            数据长度
	 */
	public int inputData(byte[] byteData, int nDataLength) {
		// Chunks over 1600 bytes, or chunks that would not fit beside the bytes already staged,
		// are dropped with -1 and leave the buffer unchanged.
		if ((nDataLength > 1600) || (mDataBufferOffset + nDataLength > mDataBuffer.length)) {
			return -1;
		}

		System.arraycopy(byteData, 0, mDataBuffer, mDataBufferOffset, nDataLength);

		mDataBufferOffset += nDataLength;

		// Example for type 1 with 160-byte frames: 100 staged bytes plus 250 new bytes give 350,
		// so two frames (320 bytes) are decoded and 30 bytes remain.
		int iFrames = mDataBufferOffset / mDecInBufferSize;

		for (int i = 0; i < iFrames; i++) {
			System.arraycopy(mDataBuffer, i * mDecInBufferSize, mDecInBuffer, 0, mDecInBufferSize);
			int iSize = AudioCodec.getInstance().DecodeAudioData(mDecodeHandle, mDecInBuffer, mDecInBufferSize, mDecOutBuffer);
			mAudioPlayer.write(mDecOutBuffer, 0, iSize);
			// After the loop the offset holds only the leftover count; in the example the 30 bytes
			// at positions 320 to 349 are then moved to the front.
			mDataBufferOffset -= mDecInBufferSize;
		}

		// 将未解码的剩余数据移到缓冲区开头
		System.arraycopy(mDataBuffer, iFrames * mDecInBufferSize, mDataBuffer, 0, mDataBufferOffset);

		return 0;
	}

	/**
	 * 初始化音频播放格式参数
	 * 
	 * @param audioType
	 *            音频数据格式，取值0到3
	 */
	protected boolean initAudioFormat(int audioType) {
		// Sets the sample rate, the compressed bytes per decode call and the PCM output buffer
		// size for the type; an unknown type returns false and keeps the previous values.
		boolean rc = true;

		// 设置格式
		if (0 == audioType)
		{
			mSampleRateInHz = 16000;
			mDecInBufferSize = 80;
			mDecOutSize = 1280;
		} else if ((1 == audioType) || (2 == audioType))
		{
			mSampleRateInHz = 8000;
			mDecInBufferSize = 160;
			mDecOutSize = 320;
		} else if (3 == audioType)
		{
			mSampleRateInHz = 8000;
			mDecInBufferSize = 80;
			mDecOutSize = 640;
		} else {
			rc = false;
		}

		return rc;
	}

}
