// Stand-in for the audio codec library (com.hik.audiocodec.AudioCodec) used by voice talk, with the frame
// sizes of voiceTalk.AudioPlayer/AudioRecoder (16-bit little-endian mono PCM):
//   type 1: G.711 mu-law, type 2: G.711 A-law, 8 kHz, 160 bytes <-> 320 PCM bytes (done for real);
//   type 0: 16 kHz, 80 bytes <-> 1280 PCM bytes; type 3: 8 kHz, 80 bytes <-> 640 PCM bytes (plain stand-ins:
//   every 8th / 4th sample, mu-law coded; decoding repeats each sample).
package com.hik.audiocodec;

import java.util.HashMap;
import java.util.Map;

public class AudioCodec {
	private static AudioCodec sInstance = null;

	private final Map<Integer, Integer> mDecoders = new HashMap<Integer, Integer>(); // handle -> type
	private final Map<Integer, Integer> mEncoders = new HashMap<Integer, Integer>();
	private int mNextHandle = 0;

	private AudioCodec() {
	}

	public static synchronized AudioCodec getInstance() {
		if (null == sInstance) {
			sInstance = new AudioCodec();
		}
		return sInstance;
	}

	// handle, -1 for an unknown type
	public synchronized int OpenAudioDecoder(int type) {
		return open(mDecoders, type);
	}

	public synchronized void CloseAudioDecoder(int handle) {
		mDecoders.remove(handle);
	}

	// decodes inLen coded bytes into out; returns the PCM byte count, -1 for a bad handle
	public synchronized int DecodeAudioData(int handle, byte[] in, int inLen, byte[] out) {
		Integer type = mDecoders.get(handle);
		if (null == type) {
			return -1;
		}
		int step = samplesPerByte(type);
		int pos = 0;
		for (int i = 0; i < inLen; i++) {
			int sample = (2 == type) ? alawToLinear(in[i]) : ulawToLinear(in[i]);
			for (int j = 0; j < step; j++) {
				out[pos++] = (byte) sample;
				out[pos++] = (byte) (sample >> 8);
			}
		}
		return pos;
	}

	public synchronized int OpenAudioEncoder(int type) {
		return open(mEncoders, type);
	}

	public synchronized void CloseAudioEncoder(int handle) {
		mEncoders.remove(handle);
	}

	// encodes inLen PCM bytes into out; returns the coded byte count, -1 for a bad handle
	public synchronized int EncodeAudioData(int handle, byte[] in, int inLen, byte[] out) {
		Integer type = mEncoders.get(handle);
		if (null == type) {
			return -1;
		}
		int step = samplesPerByte(type);
		int count = inLen / 2 / step;
		for (int i = 0; i < count; i++) {
			int pos = i * step * 2;
			int sample = (short) ((in[pos] & 0xff) | (in[pos + 1] << 8));
			out[i] = (2 == type) ? linearToAlaw(sample) : linearToUlaw(sample);
		}
		return count;
	}

	private int open(Map<Integer, Integer> codecs, int type) {
		if (type < 0 || type > 3) {
			return -1;
		}
		int handle = mNextHandle++;
		codecs.put(handle, type);
		return handle;
	}

	// PCM samples per coded byte
	private static int samplesPerByte(int type) {
		switch (type) {
		case 0:
			return 8;
		case 3:
			return 4;
		default:
			return 1;
		}
	}

	private static byte linearToUlaw(int pcm) {
		int sign = (pcm < 0) ? 0x80 : 0;
		if (pcm < 0) {
			pcm = -pcm;
		}
		if (pcm > 32635) {
			pcm = 32635;
		}
		pcm += 0x84;
		int exponent = 7;
		for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1) {
			exponent--;
		}
		int mantissa = (pcm >> (exponent + 3)) & 0x0f;
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}

	private static int ulawToLinear(byte code) {
		int u = ~code & 0xff;
		int sample = ((((u & 0x0f) << 3) + 0x84) << ((u >> 4) & 0x07)) - 0x84;
		return (0 != (u & 0x80)) ? -sample : sample;
	}

	private static byte linearToAlaw(int pcm) {
		int mask = 0xd5;
		pcm >>= 3;
		if (pcm < 0) {
			mask = 0x55;
			pcm = -pcm - 1;
		}
		int segment = 0;
		while (segment < 8 && pcm >= (0x20 << segment)) {
			segment++;
		}
		if (8 == segment) {
			return (byte) (0x7f ^ mask);
		}
		int mantissa = (segment < 2) ? (pcm >> 1) & 0x0f : (pcm >> segment) & 0x0f;
		return (byte) (((segment << 4) | mantissa) ^ mask);
	}

	private static int alawToLinear(byte code) {
		int a = (code & 0xff) ^ 0x55;
		int sample = (a & 0x0f) << 4;
		int segment = (a & 0x70) >> 4;
		if (0 == segment) {
			sample += 8;
		} else {
			sample = (sample + 0x108) << (segment - 1);
		}
		return (0 != (a & 0x80)) ? sample : -sample;
	}
}
