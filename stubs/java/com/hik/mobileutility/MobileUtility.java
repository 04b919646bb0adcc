// Stand-in for the vendor's mobile utility library (com.hik.mobileutility.MobileUtility), written in plain
// Java: the text of the device-list QR codes, both ways, and the strength check of device passwords.
// Device-list text: the line "IVMSDEVLIST1", then one line per device: type,port,name,address,user,password
// with the four texts in Base64 (UTF-8). Text of another form gives an empty list.
// Password level: 0 invalid (null, under 8 or over 16 characters, a character outside printable ASCII, or
// containing the user name forwards or backwards), else the number of kinds among digits, lower case letters, upper
// case letters and other characters: 1 kind weak, 2 medium, 3 or 4 strong.
package com.hik.mobileutility;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MobileUtility {
	private static final String HEADER = "IVMSDEVLIST1";

	private static MobileUtility sInstance = null;

	/** One device of a device-list QR code. */
	public static class DeviceItem {
		public int type;
		public String name = "";
		public String address = "";
		public int port;
		public String userName = "";
		public String password = "";
	}

	private MobileUtility() {
	}

	public static synchronized MobileUtility getInstance() {
		if (null == sInstance) {
			sInstance = new MobileUtility();
		}
		return sInstance;
	}

	public String createDeviceList(List<DeviceItem> devices) {
		StringBuilder text = new StringBuilder(HEADER);
		for (DeviceItem d : devices) {
			text.append('\n').append(d.type).append(',').append(d.port).append(',').append(encode(d.name)).append(',')
					.append(encode(d.address)).append(',').append(encode(d.userName)).append(',').append(encode(d.password));
		}
		return text.toString();
	}

	public List<DeviceItem> getDeviceList(String text) {
		List<DeviceItem> devices = new ArrayList<DeviceItem>();
		String[] lines = (null == text) ? new String[0] : text.split("\n");
		if (lines.length == 0 || !HEADER.equals(lines[0].trim())) {
			return devices;
		}
		try {
			for (int i = 1; i < lines.length; i++) {
				String[] f = lines[i].trim().split(",", -1);
				DeviceItem d = new DeviceItem();
				d.type = Integer.parseInt(f[0]);
				d.port = Integer.parseInt(f[1]);
				d.name = decode(f[2]);
				d.address = decode(f[3]);
				d.userName = decode(f[4]);
				d.password = decode(f[5]);
				devices.add(d);
			}
		} catch (RuntimeException e) {
			devices.clear();
		}
		return devices;
	}

	public int checkPasswordLevel(String password, String userName) {
		if (null == password || password.length() < 8 || password.length() > 16) {
			return 0;
		}
		if (null != userName && userName.length() > 0 && (password.contains(userName)
				|| password.contains(new StringBuilder(userName).reverse().toString()))) {
			return 0;
		}
		boolean digit = false, lower = false, upper = false, other = false;
		for (char c : password.toCharArray()) {
			if (c < 0x21 || c > 0x7e) {
				return 0;
			} else if (c >= '0' && c <= '9') {
				digit = true;
			} else if (c >= 'a' && c <= 'z') {
				lower = true;
			} else if (c >= 'A' && c <= 'Z') {
				upper = true;
			} else {
				other = true;
			}
		}
		int kinds = (digit ? 1 : 0) + (lower ? 1 : 0) + (upper ? 1 : 0) + (other ? 1 : 0);
		return Math.min(kinds, 3);
	}

	private static String encode(String s) {
		return Base64.encodeToString((null == s ? "" : s).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	private static String decode(String s) {
		return new String(Base64.decode(s, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}
}
