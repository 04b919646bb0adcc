/*
 * Writes a media stream to a file. The latest stream header is kept; a recording starts by writing
 * that header to a new file, and later blocks are appended while the file is open. All methods are
 * synchronized on the saver, so writes from the data callback cannot interleave with start or
 * stop.
 */
package com.ixnomex.iVMS.realplay;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 录像文件：把码流（码流头和之后的数据）写入文件，实时预览 RealPlay 和回放 playback.PlayBack 共用
 */
public class StreamSaver {
	private byte[] mStreamHeader = null;
	private FileOutputStream mSaveStream = null;

	/** 收到的码流头，之后开始的录像以它开头 */
	public synchronized void setHeader(byte[] data, int size) {
		// Copies the first size bytes, so the caller may reuse its buffer; a later header replaces
		// this one.
		mStreamHeader = Arrays.copyOf(data, size);
	}

	/**
	 * 开始录像
	 * @return 还没有码流头、已在录像或文件打不开时为false
	 */
	public synchronized boolean start(String path) {
		// Refuses when no header has arrived yet or when a recording is already open.
		if (null == mStreamHeader || null != mSaveStream) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			out.write(mStreamHeader);
			// Stored only after the header has been written, so a failed header write leaves the
			// saver not recording.
			mSaveStream = out;
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 停止录像，关闭文件 */
	public synchronized void stop() {
		if (null != mSaveStream) {
			try {
				mSaveStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Cleared even if close throws, so a new start stays possible.
			mSaveStream = null;
		}
	}

	/** 录像中时写入一块数据 */
	public synchronized void write(byte[] data, int size) {
		if (null != mSaveStream) {
			try {
				// Write errors are printed, and the recording stays open for later blocks.
				mSaveStream.write(data, 0, size);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
