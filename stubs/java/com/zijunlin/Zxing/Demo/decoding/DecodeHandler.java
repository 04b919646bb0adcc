// Stand-in for the decode handler of the embedded zxing scanner demo: while
// the scanner runs, it takes a preview frame from the camera stand-in every 200 ms and decodes it with zxing
// (served); a code found goes to CaptureActivity.handleDecode and ends the loop, otherwise the viewfinder is
// redrawn. quit() ends the loop.
package com.zijunlin.Zxing.Demo.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixnomex.iVMS.ui.control.devices.qrcode.CaptureActivity;
import com.zijunlin.Zxing.Demo.camera.CameraManager;

import java.util.Hashtable;
import java.util.Vector;

public final class DecodeHandler extends Handler {
	private static final int DECODE = 1;
	private static final long FRAME_INTERVAL = 200L;

	private final CaptureActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();

	public DecodeHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		if (null != decodeFormats && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (null != characterSet) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		activity.drawViewfinder();
		sendEmptyMessageDelayed(DECODE, FRAME_INTERVAL);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what != DECODE) {
			return;
		}
		Bitmap frame = CameraManager.get().getFrame();
		Result result = (null == frame) ? null : decode(frame);
		if (null != result) {
			activity.handleDecode(result, frame);
		} else {
			activity.drawViewfinder();
			sendEmptyMessageDelayed(DECODE, FRAME_INTERVAL);
		}
	}

	public void quit() {
		removeMessages(DECODE);
	}

	private Result decode(Bitmap frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
		} catch (NotFoundException e) {
			return null;
		} finally {
			reader.reset();
		}
	}
}
