package com.ixnomex.iVMS.util;

import java.io.UnsupportedEncodingException;

/**
 * 字节与字符串转换.
 */
public class StringByteUtils {

	/**
	 * 把设备返回的XML字节转成字符串(UTF-8).
	 * @param bytes 有效字节
	 * @return 字符串
	 */
	public static String byteTOString(byte[] bytes) {
		try {
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}
}
