// Stand-in for the PlayM4 play library (org.MediaPlayer.PlayM4.Player): the decoder and renderer of the
// device streams. A plain stand-in: ports, open/play/stop state, sound on one port at a time, the picture
// size from the stream header that the HCNetSDK stand-in sends (40 bytes: ASCII "HKSIM", then width at
// offset 5 and height at offset 9 as big-endian ints), and a blank JPEG picture of that size.
// Local files (a recording holds the stream as the HCNetSDK stand-in sends it: the 40-byte header, then one
// 1024-byte block per 40 ms): openFile reads the header, the length gives the file time; the played time
// runs with the clock while playing (pause, seek by position), and the file-end callback is called once the
// played time reaches the file time.
package org.MediaPlayer.PlayM4;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class Player {
	private static final int MAX_PORT = 32;
	private static final String HEAD_MAGIC = "HKSIM";
	private static final int HEAD_SIZE = 40;
	private static final int HEAD_WIDTH_OFFSET = 5;
	private static final int HEAD_HEIGHT_OFFSET = 9;
	private static final int JPEG_QUALITY = 80;
	private static final int FILE_BLOCK_SIZE = 1024;
	private static final int FILE_BLOCK_MS = 40;

	private static Player sInstance = null;

	public static class MPInteger {
		public int value;
	}

	// called on the player's thread when a played file reaches its end
	public interface FileEndCallback {
		void onFileEnd(int port);
	}

	private static class Port {
		boolean opened = false;
		boolean playing = false;
		int width;
		int height;
		// file playback
		boolean file = false;
		long totalMs;
		long playedMs;
		long markTime;
		boolean paused = false;
		boolean endReported = false;
		FileEndCallback fileEndCallback;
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
		notifyAll();
		return true;
	}

	// opens the stream with its header, which gives the picture size
	public synchronized boolean openStream(int port, byte[] head, int headLen, int bufSize) {
		Port p = port(port);
		if (null == p || p.opened || !readHead(p, head, headLen)) {
			return false;
		}
		p.opened = true;
		return true;
	}

	private static boolean readHead(Port p, byte[] head, int headLen) {
		if (headLen < HEAD_SIZE || !HEAD_MAGIC.equals(new String(head, 0, HEAD_MAGIC.length()))) {
			return false;
		}
		ByteBuffer header = ByteBuffer.wrap(head, 0, headLen);
		p.width = header.getInt(HEAD_WIDTH_OFFSET);
		p.height = header.getInt(HEAD_HEIGHT_OFFSET);
		return true;
	}

	// opens a recorded file: its header gives the picture size, its length the file time
	public synchronized boolean openFile(int port, String path) {
		Port p = port(port);
		if (null == p || p.opened) {
			return false;
		}
		File file = new File(path);
		byte[] head = new byte[HEAD_SIZE];
		int read = 0;
		try {
			InputStream in = new FileInputStream(file);
			try {
				int n;
				while (read < HEAD_SIZE && (n = in.read(head, read, HEAD_SIZE - read)) > 0) {
					read += n;
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
		if (!readHead(p, head, read)) {
			return false;
		}
		p.file = true;
		p.totalMs = (file.length() - HEAD_SIZE) / FILE_BLOCK_SIZE * FILE_BLOCK_MS;
		p.playedMs = 0;
		p.paused = false;
		p.endReported = false;
		p.opened = true;
		return true;
	}

	public synchronized boolean closeFile(int port) {
		Port p = port(port);
		if (null == p || !p.file || !p.opened) {
			return false;
		}
		stop(port);
		p.opened = false;
		p.file = false;
		return true;
	}

	public synchronized boolean setFileEndCB(int port, FileEndCallback callback) {
		Port p = port(port);
		if (null == p) {
			return false;
		}
		p.fileEndCallback = callback;
		return true;
	}

	// file time and played time, in seconds
	public synchronized long getFileTime(int port) {
		Port p = port(port);
		return (null == p || !p.file) ? 0 : p.totalMs / 1000;
	}

	public synchronized long getPlayedTime(int port) {
		Port p = port(port);
		return (null == p || !p.file) ? 0 : playedMs(p) / 1000;
	}

	// pauses (true) or resumes (false) a played file
	public synchronized boolean pause(int port, boolean pause) {
		Port p = port(port);
		if (null == p || !p.file || !p.playing) {
			return false;
		}
		if (pause && !p.paused) {
			p.playedMs = playedMs(p);
			p.paused = true;
		} else if (!pause && p.paused) {
			p.markTime = System.currentTimeMillis();
			p.paused = false;
		}
		notifyAll();
		return true;
	}

	// moves a played file to a position, 0..1 of the file time
	public synchronized boolean setPlayPos(int port, float pos) {
		Port p = port(port);
		if (null == p || !p.file || !p.playing || pos < 0 || pos > 1) {
			return false;
		}
		p.playedMs = (long) (p.totalMs * pos);
		p.markTime = System.currentTimeMillis();
		p.endReported = false;
		notifyAll();
		return true;
	}

	private static long playedMs(Port p) {
		if (!p.playing || p.paused) {
			return p.playedMs;
		}
		return Math.min(p.totalMs, p.playedMs + System.currentTimeMillis() - p.markTime);
	}

	// reports the end of a played file once, on its own thread
	private void watchFileEnd(final int port, final Port p) {
		Thread watcher = new Thread("PlayM4-file-" + port) {
			@Override
			public void run() {
				synchronized (Player.this) {
					while (mPorts[port] == p && p.playing) {
						long left = p.totalMs - playedMs(p);
						if (!p.paused && left <= 0 && !p.endReported) {
							p.endReported = true;
							if (null != p.fileEndCallback) {
								p.fileEndCallback.onFileEnd(port);
							}
						}
						try {
							Player.this.wait(p.paused || p.endReported ? 0 : left);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}
		};
		watcher.setDaemon(true);
		watcher.start();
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
		if (p.file && !p.playing) {
			p.markTime = System.currentTimeMillis();
			p.paused = false;
			p.playing = true;
			watchFileEnd(port, p);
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
		if (p.file) {
			p.playedMs = playedMs(p);
		}
		p.playing = false;
		notifyAll();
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
