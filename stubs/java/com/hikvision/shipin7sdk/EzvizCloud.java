// Stand-in for the EZVIZ cloud (the sign-in and device service that the app reaches through the shipin7 SDK):
// an in-process service that keeps its accounts, verify codes, session tokens, devices and cameras in memory,
// loaded at start from /ezviz-cloud.properties (stubs/resources). A verify code that it sends to a phone number
// or e-mail address is read back with getReceivedCode, as that phone or mailbox would receive it. Each failed
// call sets one of the ERROR_ codes below, which getLastError gives on the calling thread.
package com.hikvision.shipin7sdk;

import com.hikvision.shipin7sdk.bean.resp.RegisterRespInfo;
import com.hikvision.shipin7sdk.bean.resp.SearchDevice;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;

public class EzvizCloud {
	public static final int ERROR_ACCOUNT_NOT_EXIST = 10001;
	public static final int ERROR_PASSWORD = 10002;
	/** the account must confirm this login with a verify code */
	public static final int ERROR_NEED_VERIFY_CODE = 10003;
	public static final int ERROR_VERIFY_CODE = 10004;
	/** user name, phone number or e-mail address already registered */
	public static final int ERROR_ACCOUNT_EXIST = 10005;
	/** unknown or logged-out session token */
	public static final int ERROR_SESSION = 10006;
	public static final int ERROR_DEVICE_NOT_EXIST = 20001;
	/** the device is already in an account */
	public static final int ERROR_DEVICE_ADDED = 20002;
	public static final int ERROR_DEVICE_VERIFY_CODE = 20003;

	private static final String DATA_RESOURCE = "/ezviz-cloud.properties";

	private static EzvizCloud sInstance = null;

	private final List<Account> accounts = new ArrayList<Account>();
	private final List<Device> devices = new ArrayList<Device>();
	private final Map<String, String> sentCodes = new HashMap<String, String>();
	private final Map<String, Account> sessions = new HashMap<String, Account>();
	private final Random random = new Random();
	private final ThreadLocal<Integer> lastError = new ThreadLocal<Integer>();

	public static class Account {
		private final String userName;
		private String password;
		private final String phone;
		private final String email;
		private boolean needVerify;

		Account(String userName, String password, String phone, String email, boolean needVerify) {
			this.userName = userName;
			this.password = password;
			this.phone = phone;
			this.email = email;
			this.needVerify = needVerify;
		}

		public String getUserName() {
			return userName;
		}

		public String getPhone() {
			return phone;
		}

		public String getEmail() {
			return email;
		}

		// where a login verify code goes
		String getVerifyAddress() {
			return phone.length() > 0 ? phone : email;
		}

		boolean isNamed(String name) {
			return name.length() > 0 && (name.equals(userName) || name.equals(phone) || name.equals(email));
		}
	}

	public static class Camera {
		private final String cameraId;
		private final int channelNo;
		private final String name;
		private final int streamType;

		Camera(String cameraId, int channelNo, String name, int streamType) {
			this.cameraId = cameraId;
			this.channelNo = channelNo;
			this.name = name;
			this.streamType = streamType;
		}

		public String getCameraId() {
			return cameraId;
		}

		public int getChannelNo() {
			return channelNo;
		}

		public String getName() {
			return name;
		}

		public int getStreamType() {
			return streamType;
		}
	}

	public static class Device {
		private final long deviceId;
		private final String serial;
		private final String fullSerial;
		private final String verifyCode;
		private final String name;
		private final String address;
		private final int status;
		private final List<Camera> cameras;
		private String owner;

		Device(long deviceId, String serial, String fullSerial, String verifyCode, String name, String address, int status,
				List<Camera> cameras, String owner) {
			this.deviceId = deviceId;
			this.serial = serial;
			this.fullSerial = fullSerial;
			this.verifyCode = verifyCode;
			this.name = name;
			this.address = address;
			this.status = status;
			this.cameras = cameras;
			this.owner = owner;
		}

		public long getDeviceId() {
			return deviceId;
		}

		public String getSerial() {
			return serial;
		}

		public String getFullSerial() {
			return fullSerial;
		}

		public String getName() {
			return name;
		}

		public String getAddress() {
			return address;
		}

		public int getStatus() {
			return status;
		}

		public List<Camera> getCameras() {
			return cameras;
		}
	}

	private EzvizCloud() {
		load();
	}

	public static synchronized EzvizCloud getInstance() {
		if (null == sInstance) {
			sInstance = new EzvizCloud();
		}
		return sInstance;
	}

	/** Signs in by user name, phone or e-mail; gives the session token, or null. */
	public synchronized String login(String account, String password, String verifyCode) {
		Account a = findAccount(account);
		if (null == a) {
			fail(ERROR_ACCOUNT_NOT_EXIST);
			return null;
		}
		if (!a.password.equals(password)) {
			fail(ERROR_PASSWORD);
			return null;
		}
		if (a.needVerify) {
			if (null == verifyCode || verifyCode.length() == 0) {
				fail(ERROR_NEED_VERIFY_CODE);
				return null;
			}
			if (!takeCode(a.getVerifyAddress(), verifyCode)) {
				return null;
			}
			a.needVerify = false;
		}
		String token = UUID.randomUUID().toString();
		sessions.put(token, a);
		return token;
	}

	public synchronized boolean logout(String token) {
		if (null == sessions.remove(token)) {
			return fail(ERROR_SESSION);
		}
		return true;
	}

	/** Sends the code that confirms a login to the account's phone, else to its e-mail address. */
	public synchronized boolean getLoginVerifyCode(String account, String password) {
		Account a = findAccount(account);
		if (null == a) {
			return fail(ERROR_ACCOUNT_NOT_EXIST);
		}
		if (!a.password.equals(password)) {
			return fail(ERROR_PASSWORD);
		}
		sendCode(a.getVerifyAddress());
		return true;
	}

	/** Sends a code to a phone number or e-mail address that no account has yet. */
	public synchronized boolean getRegisterVerifyCode(String address) {
		if (null != findByAddress(address)) {
			return fail(ERROR_ACCOUNT_EXIST);
		}
		sendCode(address);
		return true;
	}

	/** Sends a code to the phone number or e-mail address of an account, for a new password. */
	public synchronized boolean getResetVerifyCode(String address) {
		if (null == findByAddress(address)) {
			return fail(ERROR_ACCOUNT_NOT_EXIST);
		}
		sendCode(address);
		return true;
	}

	/** The last code sent to this phone number or e-mail address (null if none). */
	public synchronized String getReceivedCode(String address) {
		return sentCodes.get(address);
	}

	public synchronized boolean checkVerifyCode(String address, String code) {
		if (!code.equals(sentCodes.get(address))) {
			return fail(ERROR_VERIFY_CODE);
		}
		return true;
	}

	/** true if no account has this user name */
	public synchronized boolean checkUserName(String userName) {
		for (Account a : accounts) {
			if (a.userName.equalsIgnoreCase(userName)) {
				return fail(ERROR_ACCOUNT_EXIST);
			}
		}
		return true;
	}

	/** Makes an account with a phone number or an e-mail address and the code sent there. */
	public synchronized RegisterRespInfo register(String userName, String password, String phone, String email,
			String verifyCode) {
		String address = phone.length() > 0 ? phone : email;
		if (!checkUserName(userName)) {
			return null;
		}
		if (null != findByAddress(address)) {
			fail(ERROR_ACCOUNT_EXIST);
			return null;
		}
		if (!takeCode(address, verifyCode)) {
			return null;
		}
		accounts.add(new Account(userName, password, phone, email, false));
		return new RegisterRespInfo();
	}

	public synchronized boolean resetPassword(String address, String verifyCode, String newPassword) {
		Account a = findByAddress(address);
		if (null == a) {
			return fail(ERROR_ACCOUNT_NOT_EXIST);
		}
		if (!takeCode(address, verifyCode)) {
			return false;
		}
		a.password = newPassword;
		return true;
	}

	public synchronized boolean changePassword(String token, String oldPassword, String newPassword) {
		Account a = sessions.get(token);
		if (null == a) {
			return fail(ERROR_SESSION);
		}
		if (!a.password.equals(oldPassword)) {
			return fail(ERROR_PASSWORD);
		}
		a.password = newPassword;
		return true;
	}

	/** The signed-in account of a session, or null. */
	public synchronized Account getUserInfo(String token) {
		Account a = sessions.get(token);
		if (null == a) {
			fail(ERROR_SESSION);
		}
		return a;
	}

	/** The devices in the session's account, or null. */
	public synchronized List<Device> getDeviceList(String token) {
		Account a = sessions.get(token);
		if (null == a) {
			fail(ERROR_SESSION);
			return null;
		}
		List<Device> list = new ArrayList<Device>();
		for (Device d : devices) {
			if (a.userName.equals(d.owner)) {
				list.add(d);
			}
		}
		return list;
	}

	public synchronized SearchDevice searchDevice(String token, String serial) {
		if (!sessions.containsKey(token)) {
			fail(ERROR_SESSION);
			return null;
		}
		Device d = findDevice(serial);
		if (null == d) {
			fail(ERROR_DEVICE_NOT_EXIST);
			return null;
		}
		return new SearchDevice(d.name, d.fullSerial, d.cameras.size());
	}

	/** Adds the device with this serial to the session's account; the verify code is the one on its label. */
	public synchronized boolean addDevice(String token, String serial, String verifyCode) {
		Account a = sessions.get(token);
		if (null == a) {
			return fail(ERROR_SESSION);
		}
		Device d = findDevice(serial);
		if (null == d) {
			return fail(ERROR_DEVICE_NOT_EXIST);
		}
		if (d.owner.length() > 0) {
			return fail(ERROR_DEVICE_ADDED);
		}
		if (!d.verifyCode.equals(verifyCode)) {
			return fail(ERROR_DEVICE_VERIFY_CODE);
		}
		d.owner = a.userName;
		return true;
	}

	public int getLastError() {
		Integer error = lastError.get();
		return (null == error) ? 0 : error;
	}

	private boolean fail(int error) {
		lastError.set(error);
		return false;
	}

	private void sendCode(String address) {
		sentCodes.put(address, String.format("%06d", random.nextInt(1000000)));
	}

	// a code is used up by the call it confirms
	private boolean takeCode(String address, String code) {
		if (!checkVerifyCode(address, code)) {
			return false;
		}
		sentCodes.remove(address);
		return true;
	}

	private Account findAccount(String name) {
		for (Account a : accounts) {
			if (a.isNamed(name)) {
				return a;
			}
		}
		return null;
	}

	private Account findByAddress(String address) {
		for (Account a : accounts) {
			if (address.length() > 0 && (address.equals(a.phone) || address.equals(a.email))) {
				return a;
			}
		}
		return null;
	}

	private Device findDevice(String serial) {
		for (Device d : devices) {
			if (d.serial.equals(serial)) {
				return d;
			}
		}
		return null;
	}

	private void load() {
		Properties p = new Properties();
		InputStream in = EzvizCloud.class.getResourceAsStream(DATA_RESOURCE);
		if (null == in) {
			return;
		}
		try {
			p.load(in);
			in.close();
		} catch (IOException e) {
			return;
		}
		for (String key : p.getProperty("accounts", "").split(",")) {
			String k = key.trim();
			if (k.length() > 0) {
				accounts.add(new Account(p.getProperty(k + ".user"), p.getProperty(k + ".password"),
						p.getProperty(k + ".phone", ""), p.getProperty(k + ".email", ""),
						Boolean.parseBoolean(p.getProperty(k + ".verify", "false"))));
			}
		}
		for (String key : p.getProperty("devices", "").split(",")) {
			String k = key.trim();
			if (k.length() == 0) {
				continue;
			}
			String serial = p.getProperty(k + ".serial");
			int streamType = Integer.parseInt(p.getProperty(k + ".streamType", "0"));
			List<Camera> cameras = new ArrayList<Camera>();
			String[] names = p.getProperty(k + ".cameras", "").split(",");
			for (int i = 0; i < names.length; i++) {
				cameras.add(new Camera(serial + String.format("%02d", i + 1), i + 1, names[i].trim(), streamType));
			}
			devices.add(new Device(devices.size() + 1, serial, p.getProperty(k + ".fullSerial"),
					p.getProperty(k + ".verifyCode"), p.getProperty(k + ".name"), p.getProperty(k + ".address", ""),
					Integer.parseInt(p.getProperty(k + ".status", "1")), cameras, p.getProperty(k + ".owner", "")));
		}
	}
}
