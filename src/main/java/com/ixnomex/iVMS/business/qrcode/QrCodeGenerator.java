/*
 * Builds QR code bitmaps through one shared instance. generateWifiQrCode maps the stored
 * encryption type to the payload's type field, escapes the SSID and password, and passes the text
 * to generateQrCode. generateQrCode encodes it with ZXing in UTF-8 and paints each module black or
 * white into an ARGB bitmap. It returns null when encoding fails.
 */
package com.ixnomex.iVMS.business.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixnomex.iVMS.common.wifi.WifiEncryptionTypes.EncryptionType;
import com.ixnomex.iVMS.entity.WifiConfig;

import java.util.EnumMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class QrCodeGenerator {
	private static QrCodeGenerator instance = null;

	public static synchronized QrCodeGenerator getInstance() {
		if (null == instance) {
			instance = new QrCodeGenerator();
		}
		return instance;
	}

	private QrCodeGenerator() {
	}

	/**
	 * Wi-Fi配置的二维码（"WIFI:T:类型;S:名称;P:密码;;"），生成失败时返回null
	 */
	public Bitmap generateWifiQrCode(WifiConfig config, int width, int height) {
		String type;
		// The config stores the type as an int, so it is compared with enum ordinals; NONE or any
		// other value yields "nopass".
		if (EncryptionType.WEP.ordinal() == config.getEncryptionType()) {
			type = "WEP";
		} else if (EncryptionType.WPA.ordinal() == config.getEncryptionType()) {
			type = "WPA";
		} else {
			type = "nopass";
		}
		String content = "WIFI:T:" + type + ";S:" + escape(config.getSsid()) + ";P:" + escape(config.getPassword()) + ";;";
		return generateQrCode(content, width, height);
	}

	/** Wi-Fi二维码中 \ ; , : " 前加反斜杠 */
	private String escape(String text) {
		// Each backslash, semicolon, comma, colon or double quote gets a backslash put before it
		// through $1, so "a;b" becomes "a\;b".
		return text.replaceAll("([\\\\;,:\"])", "\\\\$1");
	}

	private Bitmap generateQrCode(String content, int width, int height) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// UTF-8 so that non-ASCII SSIDs and passwords are encoded as UTF-8 bytes.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (WriterException e) {
			return null;
		}
		// The size is read back from the matrix, which can be larger than the requested width and
		// height.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The pixel array is row-major: index y * w + x.
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}
}
