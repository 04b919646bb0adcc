// Stand-in for the PlayM4 play library (org.MediaPlayer.PlayM4.Player): the decoder and renderer of the
// device streams. A plain stand-in: ports, open/play/stop state, sound on one port at a time, the picture
// size from the stream header that the HCNetSDK stand-in sends (40 bytes: ASCII "HKSIM", then width at
// offset 5 and height at offset 9 as big-endian ints), and a blank JPEG picture of that size.
package org.MediaPlayer.PlayM4;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class Player {
	private static final int MAX_PORT = 32;
	private static final String HEAD_MAGIC = "HKSIM";
	private static final int HEAD_SIZE = 40;
	private static final int HEAD_WIDTH_OFFSET = 5;
	private static final int HEAD_HEIGHT_OFFSET = 9;
	private static final int JPEG_QUALITY = 80;

	private static Player sInstance = null;

	public static class MPInteger {
		public int value;
	}

	private static class Port {
		boolean opened = false;
		boolean playing = false;
		int width;
		int height;
	}

	private final Port[] mPorts = new Port[MAX_PORT];
	private int mSoundPort = -1;

	private Player() {
	}

	public static synchronized Player getInstance() {
		if (null == sInstance) {
			sInstance = new Player();
		}
		return sInstance;
	}

	// a free port, -1 if none is left
	public synchronized int getPort() {
		for (int i = 0; i < MAX_PORT; i++) {
			if (null == mPorts[i]) {
				mPorts[i] = new Port();
				return i;
			}
		}
		return -1;
	}

	public synchronized boolean freePort(int port) {
		if (null == port(port)) {
			return false;
		}
		if (mSoundPort == port) {
			mSoundPort = -1;
		}
		mPorts[port] = null;
		return true;
	}

	// opens the stream with its header, which gives the picture size
	public synchronized boolean openStream(int port, byte[] head, int headLen, int bufSize) {
		Port p = port(port);
		if (null == p || p.opened || headLen < HEAD_SIZE
				|| !HEAD_MAGIC.equals(new String(head, 0, HEAD_MAGIC.length()))) {
			return false;
		}
		ByteBuffer header = ByteBuffer.wrap(head, 0, headLen);
		p.width = header.getInt(HEAD_WIDTH_OFFSET);
		p.height = header.getInt(HEAD_HEIGHT_OFFSET);
		p.opened = true;
		return true;
	}

	public synchronized boolean closeStream(int port) {
		Port p = port(port);
		if (null == p || !p.opened) {
			return false;
		}
		stop(port);
		p.opened = false;
		return true;
	}

	public synchronized boolean inputData(int port, byte[] buf, int len) {
		Port p = port(port);
		return null != p && p.opened;
	}

	// starts playing on the surface (the stand-in draws nothing)
	public synchronized boolean play(int port, SurfaceHolder holder) {
		Port p = port(port);
		if (null == p || !p.opened) {
			return false;
		}
		p.playing = true;
		return true;
	}

	public synchronized boolean stop(int port) {
		Port p = port(port);
		if (null == p || !p.playing) {
			return false;
		}
		if (mSoundPort == port) {
			mSoundPort = -1;
		}
		p.playing = false;
		return true;
	}

	// sound plays on one port at a time
	public synchronized boolean playSound(int port) {
		Port p = port(port);
		if (null == p || !p.playing) {
			return false;
		}
		mSoundPort = port;
		return true;
	}

	public synchronized boolean stopSound() {
		mSoundPort = -1;
		return true;
	}

	public synchronized boolean getPictureSize(int port, MPInteger width, MPInteger height) {
		Port p = port(port);
		if (null == p || !p.opened) {
			return false;
		}
		width.value = p.width;
		height.value = p.height;
		return true;
	}

	// the shown picture as JPEG: blank (black), of the stream's size
	public synchronized boolean getJPEG(int port, byte[] buf, int bufSize, MPInteger jpegSize) {
		Port p = port(port);
		if (null == p || !p.playing) {
			return false;
		}
		Bitmap bitmap = Bitmap.createBitmap(p.width, p.height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLACK);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		bitmap.recycle();
		if (out.size() > bufSize) {
			return false;
		}
		System.arraycopy(out.toByteArray(), 0, buf, 0, out.size());
		jpegSize.value = out.size();
		return true;
	}

	private Port port(int port) {
		return (port >= 0 && port < MAX_PORT) ? mPorts[port] : null;
	}
}
