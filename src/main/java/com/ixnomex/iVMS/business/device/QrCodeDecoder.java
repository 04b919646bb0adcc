/*
 * Builds, draws, saves and reads device QR codes with ZXing. buildQrContent turns the selected
 * scanned devices into a content string through MobileUtility and remembers it. createQrCode
 * renders content into a Bitmap, optionally with a centred logo, and getQrCodeSize picks the side
 * length to request. saveQrCode writes a bitmap as PNG into the picture folder, and decode reads a
 * code back from an image file. The remembered content is the only state shared between calls.
 */
package com.ixnomex.iVMS.business.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.hik.mobileutility.MobileUtility;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.entity.ScanDeviceInfo;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 设备二维码：生成、保存和识别
 */
public class QrCodeDecoder {
	/** 保存到图片目录的二维码边长（像素） */
	private static final int SAVED_QRCODE_SIZE = 480;

	private static QrCodeDecoder instance = null;

	/** 最近生成的二维码内容 */
	private String qrContent = null;

	public static synchronized QrCodeDecoder getInstance() {
		if (null == instance) {
			instance = new QrCodeDecoder();
		}
		return instance;
	}

	private QrCodeDecoder() {
	}

	/**
	 * 二维码边长：带logo的在对话框中显示，取屏幕短边的3/5；不带logo的用于保存
	 */
	public int getQrCodeSize(boolean withLogo) {
		// Images that are saved use a fixed 480 px side.
		if (!withLogo) {
			return SAVED_QRCODE_SIZE;
		}
		DisplayMetrics dm = GlobalApplication.getInstance().getResources().getDisplayMetrics();
		// For example, a 1080 x 1920 screen gives a minimum of 1080; 1080 * 3 = 3240, and 3240 / 5
		// = 648 px.
		return Math.min(dm.widthPixels, dm.heightPixels) * 3 / 5;
	}

	/**
	 * 由选中的设备生成二维码内容，并记下
	 */
	public String buildQrContent(List<ScanDeviceInfo> devices) {
		List<MobileUtility.DeviceItem> items = new ArrayList<MobileUtility.DeviceItem>();
		for (ScanDeviceInfo device : devices) {
			items.add(device.toDeviceItem());
		}
		// Overwrites the previous content, so getQrContent returns the result of the last build.
		qrContent = MobileUtility.getInstance().createDeviceList(items);
		return qrContent;
	}

	public String getQrContent() {
		return qrContent;
	}

	/**
	 * 生成二维码图片
	 * @return 失败时为null
	 */
	public Bitmap createQrCode(String content, int width, int height, boolean withLogo) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// Leaves a quiet zone one module wide around the code.
		hints.put(EncodeHintType.MARGIN, 1);
		// logo只遮住二维码的1/25，在M级纠错（15%）之内
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
		BitMatrix matrix;
		try {
			// Encoding errors reported as WriterException produce a null return.
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (WriterException e) {
			return null;
		}
		// 内容多时二维码可能比要求的尺寸大
		width = matrix.getWidth();
		height = matrix.getHeight();

		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Fills the array row by row at index y*width+x: set modules are black, all others
				// white.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		if (withLogo) {
			// logo占二维码边长的1/5，放在白底上
			int side = Math.min(width, height) / 5;
			// The logo square is centred; for example, a 650 px code gives side 130 with left and
			// top both 260.
			int left = (width - side) / 2;
			int top = (height - side) / 2;
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			// The white square is drawn first, so any transparent parts of the logo show white
			// instead of modules.
			canvas.drawRect(left, top, left + side, top + side, paint);
			Drawable logo = GlobalApplication.getInstance().getResources().getDrawable(R.drawable.qrcode_logo);
			logo.setBounds(left, top, left + side, top + side);
			logo.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * 把二维码图片存入图片目录
	 * @return 文件路径，失败时为null
	 */
	public String saveQrCode(Bitmap bitmap) {
		String dir = Utility.getPicturePath();
		if (null == bitmap || null == dir) {
			return null;
		}
		// The name carries a timestamp to the second; two saves within the same second use the
		// same name, and the second save overwrites the first.
		String name = "QRCode_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".png";
		File file = new File(dir, name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			return null;
		}
		// Returns the full path built from the picture folder and the file name.
		return file.getPath();
	}

	/**
	 * 识别图片中的二维码
	 * @return 没有识别出时为null
	 */
	public Result decode(String imagePath) {
		// A null path and an unreadable file both give a null bitmap and therefore a null result.
		Bitmap bitmap = (null == imagePath) ? null : BitmapFactory.decodeFile(imagePath);
		if (null == bitmap) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			// Pixels are converted to luminance and binarized by HybridBinarizer.
			// MultiFormatReader, given no hints, then tries every format it supports, so barcodes
			// other than QR can also be returned.
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
		} catch (com.google.zxing.NotFoundException e) {
			return null;
		}
	}
}
