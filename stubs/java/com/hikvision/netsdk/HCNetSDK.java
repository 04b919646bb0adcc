// Stand-in for the Hikvision device network SDK (com.hikvision.netsdk.HCNetSDK): a simulator of the DVRs
// listed in the class path resource /hcnetsdk-devices.properties (stubs/resources). Users and handles are
// checked, login against the device's current password (SimulatedDevices; a device not activated yet is
// refused); config (channel names, compression), PTZ presets, alarm outputs and voice talk are kept in memory
// per device and channel; recordings follow a fixed daily schedule (RECORD_SCHEDULE) up to now; the encode
// ability is the XML of /hcnetsdk-ability.xml.
// Streams: live, zero channel and playback data go to the callback on one
// thread per stream: first NET_DVR_SYSHEAD (1) with a 40-byte header: ASCII "HKSIM" at offset 0, then the
// picture width at 5 and height at 9 (big-endian ints), zeros up to 40; then every 40 ms NET_DVR_STREAMDATA
// (2) with a 1024-byte block, until stopped (playback: not while paused, up to the end of the recordings, and
// at the pace set by NET_DVR_PLAYFAST/SLOW/NORMAL, 1/16x to 16x, which the OSD time follows).
// NET_DVR_GetLastError gives the code of the calling thread's last failed call (0 if none).
package com.hikvision.netsdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HCNetSDK {
	// data types of the stream callbacks
	public static final int NET_DVR_SYSHEAD = 1;
	public static final int NET_DVR_STREAMDATA = 2;

	// NET_DVR_PlayBackControl commands
	public static final int NET_DVR_PLAYSTART = 1;
	public static final int NET_DVR_PLAYPAUSE = 3;
	public static final int NET_DVR_PLAYRESTART = 4;
	public static final int NET_DVR_PLAYFAST = 5; // one step faster, up to 16x
	public static final int NET_DVR_PLAYSLOW = 6; // one step slower, down to 1/16x
	public static final int NET_DVR_PLAYNORMAL = 7; // back to 1x
	public static final int NET_DVR_PLAYGETPOS = 13;

	// NET_DVR_FindNextFile_V30 results
	public static final int NET_DVR_FILE_SUCCESS = 1000;
	public static final int NET_DVR_FILE_NOFIND = 1001;
	public static final int NET_DVR_ISFINDING = 1002; // still searching; this stand-in answers at once and never returns it
	public static final int NET_DVR_NOMOREFILE = 1003;

	// error codes (the texts are in util.ErrorManager and info.InfoManager)
	public static final int NET_DVR_NOERROR = 0;
	public static final int NET_DVR_PASSWORD_ERROR = 1;
	public static final int NET_DVR_NOINIT = 3;
	public static final int NET_DVR_CHANNEL_ERROR = 4;
	public static final int NET_DVR_NETWORK_FAIL_CONNECT = 7;
	public static final int NET_DVR_PARAMETER_ERROR = 17; // also: unknown user id or handle
	public static final int NET_DVR_NOSUPPORT = 23;
	public static final int NET_DVR_DVROPRATEFAILED = 29; // voice talk of the device busy
	public static final int NET_DVR_DDNS_DEVOFFLINE = 96; // device not registered on the DDNS server
	public static final int NET_DVR_BUFFER_TOO_SMALL = 1001; // devicemanager.ChannelInfo retries with a bigger buffer

	// exception types of the ExceptionCallBack (a device logged out while a session of it ran)
	public static final int EXCEPTION_AUDIOEXCHANGE = 0x8001;
	public static final int EXCEPTION_PREVIEW = 0x8003;
	public static final int EXCEPTION_PLAYBACK = 0x8010;

	// NET_DVR_GetDVRConfig / NET_DVR_SetDVRConfig commands
	private static final int NET_DVR_GET_PICCFG_V30 = 1002;
	private static final int NET_DVR_GET_COMPRESSCFG_V30 = 1040;
	private static final int NET_DVR_SET_COMPRESSCFG_V30 = 1041;
	private static final int NET_DVR_GET_IPPARACFG_V40 = 1062;
	private static final int NET_DVR_GET_ZEROCHANCFG = 1102;
	// NET_DVR_GetXMLAbility type
	private static final int DEVICE_ENCODE_ALL_ABILITY_V20 = 8;
	// NET_DVR_PTZPreset commands
	private static final int SET_PRESET = 8;
	private static final int CLE_PRESET = 9;
	private static final int GOTO_PRESET = 39;
	private static final int MAX_PRESET = 256;

	private static final String ABILITY_RESOURCE = "/hcnetsdk-ability.xml";
	private static final int IP_START_CHAN = 33;
	private static final int LINK_MODE_SUB = 0x80000000;
	private static final int[] ZERO_CHANNEL_SIZE = {704, 576};
	private static final int[] DEFAULT_SIZE = {704, 576};
	private static final int HEADER_SIZE = 40;
	private static final int BLOCK_SIZE = 1024;
	private static final int BLOCK_INTERVAL = 40; // ms
	private static final int MAX_SPEED = 4; // playback pace 2^speed, speed -4..4
	private static final int VOICE_QUEUE = 50;
	private static final int AUDIO_FLAG_DEVICE = 1;
	// seconds of the day recorded, every day, every channel
	private static final int[][] RECORD_SCHEDULE = {{0, 6 * 3600}, {8 * 3600, 12 * 3600}, {14 * 3600, 24 * 3600 - 1}};

	private static final Pattern CHANNEL_REQUEST = Pattern.compile("<VideoChannelNumber>\\s*(\\d+)\\s*</VideoChannelNumber>");
	private static final Pattern RESOLUTION = Pattern.compile("<Resolution\\b[^>]*>");
	private static final Pattern RESOLUTION_INDEX = Pattern.compile("\\bindex=\"(\\d+)\"");
	private static final Pattern RESOLUTION_NAME = Pattern.compile("\\bname=\"(\\d+)\\*(\\d+)\"");

	private static final int TYPE_PREVIEW = 0;
	private static final int TYPE_PLAYBACK = 1;
	private static final int TYPE_VOICE = 2;

	private static HCNetSDK sInstance = null;

	private final ThreadLocal<Integer> mLastError = new ThreadLocal<Integer>();
	private List<Device> mDevices = null;
	private boolean mInitialised = false;
	private final Map<Integer, Device> mUsers = new HashMap<Integer, Device>();
	private final Map<Integer, Session> mSessions = new HashMap<Integer, Session>();
	private final Map<Integer, Find> mFinds = new HashMap<Integer, Find>();
	private int mNextUserId = 0;
	private int mNextHandle = 0;
	private ExceptionCallBack mExceptionCallBack = null;
	private int mConnectTime = 3000;
	private NET_DVR_SDKLOCAL_CFG mLocalConfig = null;
	private String mSimAbilityApkPath = null;
	private String mSimAbilitySdcardPath = null;
	private File mLogFile = null;
	private int mLogLevel = 0;

	private HCNetSDK() {
	}

	public static synchronized HCNetSDK getInstance() {
		if (null == sInstance) {
			sInstance = new HCNetSDK();
		}
		return sInstance;
	}

	// ---- SDK ----

	public synchronized boolean NET_DVR_Init() {
		if (null == mDevices) {
			mDevices = loadDevices();
		}
		mInitialised = true;
		return true;
	}

	public boolean NET_DVR_Cleanup() {
		List<Session> ended;
		synchronized (this) {
			if (!mInitialised) {
				return fail(NET_DVR_NOINIT);
			}
			ended = new ArrayList<Session>(mSessions.values());
			for (Session s : ended) {
				removeSession(s);
			}
			mUsers.clear();
			mFinds.clear();
			mInitialised = false;
		}
		for (Session s : ended) {
			s.stop();
		}
		return true;
	}

	public int NET_DVR_GetLastError() {
		Integer error = mLastError.get();
		return null == error ? NET_DVR_NOERROR : error;
	}

	// may be set before NET_DVR_Init (exception.SDKExceptionCallBackManager can be made first)
	public synchronized boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack cbExceptionCallBack) {
		mExceptionCallBack = cbExceptionCallBack;
		return true;
	}

	/**
	 * The wait time is only stored here and shown in the log line of NET_DVR_SetLogToFile, and a
	 * login answers at once; the real SDK uses it as the timeout of its connection to the device.
	 */
	public synchronized boolean NET_DVR_SetConnectTime(int dwWaitTime) {
		if (!mInitialised) {
			return fail(NET_DVR_NOINIT);
		}
		if (dwWaitTime <= 0) {
			return fail(NET_DVR_PARAMETER_ERROR);
		}
		mConnectTime = dwWaitTime;
		return true;
	}

	/**
	 * The config is only kept for a log line in this stub and changes nothing, whereas the real
	 * SDK applies its settings to its own work.
	 */
	public synchronized boolean NET_DVR_SetSDKLocalConfig(NET_DVR_SDKLOCAL_CFG lpSDKLocalCfg) {
		if (!mInitialised) {
			return fail(NET_DVR_NOINIT);
		}
		if (null == lpSDKLocalCfg) {
			return fail(NET_DVR_PARAMETER_ERROR);
		}
		mLocalConfig = lpSDKLocalCfg;
		return true;
	}

	public synchronized boolean NET_DVR_SetSimAbilityPath(String sApkPath, String sSDCardPath) {
		if (!mInitialised) {
			return fail(NET_DVR_NOINIT);
		}
		if (null == sApkPath || null == sSDCardPath) {
			return fail(NET_DVR_PARAMETER_ERROR);
		}
		mSimAbilityApkPath = sApkPath;
		mSimAbilitySdcardPath = sSDCardPath;
		return true;
	}

	// level 0: off, 1: errors, 2: and sessions, 3: all; autoDel: start a new log file
	public synchronized boolean NET_DVR_SetLogToFile(int nLogLevel, String strLogDir, boolean bAutoDel) {
		if (!mInitialised) {
			return fail(NET_DVR_NOINIT);
		}
		if (nLogLevel <= 0) {
			mLogLevel = 0;
			mLogFile = null;
			return true;
		}
		if (null == strLogDir) {
			return fail(NET_DVR_PARAMETER_ERROR);
		}
		File dir = new File(strLogDir);
		dir.mkdirs();
		mLogFile = new File(dir, "HCNetSDK.log");
		if (bAutoDel) {
			mLogFile.delete();
		}
		mLogLevel = nLogLevel;
		log(3, "log on, level " + nLogLevel + ", connect time " + mConnectTime + " ms, ability path " + mSimAbilityApkPath
				+ " / " + mSimAbilitySdcardPath + ", ability parse " + (null != mLocalConfig ? mLocalConfig.byEnableAbilityParse : 0));
		return true;
	}

	// ---- login ----

	public synchronized int NET_DVR_Login_V30(String sDVRIP, int wDVRPort, String sUserName, String sPassword,
			NET_DVR_DEVICEINFO_V30 lpDeviceInfo) {
		if (!mInitialised) {
			return failHandle(NET_DVR_NOINIT);
		}
		if (null == sDVRIP || null == lpDeviceInfo) {
			return failHandle(NET_DVR_PARAMETER_ERROR);
		}
		Device d = findDevice(sDVRIP, wDVRPort);
		if (null == d) {
			return failHandle(NET_DVR_NETWORK_FAIL_CONNECT);
		}
		// not activated yet: the password error (the app's error table has no code of its own for it)
		if (!SimulatedDevices.isActivated(d.name) || !d.user.equals(sUserName) || !SimulatedDevices.password(d.name).equals(sPassword)) {
			return failHandle(NET_DVR_PASSWORD_ERROR);
		}
		byte[] serial = (null == d.serial) ? new byte[0] : d.serial.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(serial, 0, lpDeviceInfo.sSerialNumber, 0, Math.min(serial.length, lpDeviceInfo.sSerialNumber.length));
		// Only the serial number and these four counts are filled in this stub, and the other
		// fields keep what the caller put there; the real SDK fills the rest of the device info
		// from the device as well, such as its alarm input and disk counts.
		lpDeviceInfo.byStartChan = 1;
		lpDeviceInfo.byChanNum = (byte) d.analog;
		lpDeviceInfo.byZeroChanNum = (byte) (d.zero ? 1 : 0);
		lpDeviceInfo.byAlarmOutPortNum = (byte) d.alarmOn.length;
		int userId = mNextUserId++;
		mUsers.put(userId, d);
		log(2, "login " + d.serial + " user " + userId);
		return userId;
	}

	public boolean NET_DVR_Logout_V30(int lUserID) {
		List<Session> ended = new ArrayList<Session>();
		ExceptionCallBack callBack;
		synchronized (this) {
			if (null == user(lUserID)) {
				return false;
			}
			mUsers.remove(lUserID);
			for (Session s : new ArrayList<Session>(mSessions.values())) {
				if (s.userId == lUserID) {
					removeSession(s);
					ended.add(s);
				}
			}
			for (Iterator<Find> it = mFinds.values().iterator(); it.hasNext();) {
				if (it.next().userId == lUserID) {
					it.remove();
				}
			}
			callBack = mExceptionCallBack;
			log(2, "logout user " + lUserID);
		}
		for (Session s : ended) {
			s.stop();
			if (null != callBack) {
				// In this stub only a logout raises these callbacks, once for each session it
				// ends; the real SDK raises them when a running session loses its connection to
				// the device.
				callBack.fExceptionCallBack(s.exceptionType(), lUserID, s.handle);
			}
		}
		return true;
	}

	// resolves a device by its serial number, given as the name or as the serial
	public synchronized boolean NET_DVR_GetDVRIPByResolveSvr_EX(String sServerIP, short wServerPort, String sDVRName,
			short wDVRNameLen, String sDVRSerialNumber, short wDVRSerialLen, NET_DVR_RESOLVE_DEVICEINFO lpResolveInfo) {
		if (!mInitialised) {
			return fail(NET_DVR_NOINIT);
		}
		if (null == sServerIP || null == lpResolveInfo) {
			return fail(NET_DVR_PARAMETER_ERROR);
		}
		// The server address and port are only checked for null, and the device is looked up in
		// this stub's own table; the real SDK asks the resolve server at that address for the
		// device.
		String name = prefix(sDVRName, wDVRNameLen);
		String serial = prefix(sDVRSerialNumber, wDVRSerialLen);
		for (Device d : mDevices) {
			if ((name.length() > 0 && name.equalsIgnoreCase(d.serial)) || (serial.length() > 0 && serial.equals(d.serial))) {
				Arrays.fill(lpResolveInfo.sGetIP, (byte) 0);
				byte[] ip = d.resolvedAddress.getBytes(StandardCharsets.US_ASCII);
				System.arraycopy(ip, 0, lpResolveInfo.sGetIP, 0, Math.min(ip.length, lpResolveInfo.sGetIP.length - 1));
				lpResolveInfo.dwPort = d.port;
				return true;
			}
		}
		return fail(NET_DVR_DDNS_DEVOFFLINE);
	}

	// ---- config ----

	public synchronized boolean NET_DVR_GetDVRConfig(int lUserID, int dwCommand, int lChannel, NET_DVR_CONFIG lpOutBuffer) {
		Device d = user(lUserID);
		if (null == d) {
			return false;
		}
		if (null == lpOutBuffer) {
			return fail(NET_DVR_PARAMETER_ERROR);
		}
		// This stub answers only these four commands and fills only a few fields, such as the
		// picture config's channel name and the IP config's enable flags; the real SDK answers
		// many more commands and fills each structure from the device, including the addresses of
		// its IP cameras.
		switch (dwCommand) {
		case NET_DVR_GET_PICCFG_V30:
			if (!(lpOutBuffer instanceof NET_DVR_PICCFG_V30)) {
				return fail(NET_DVR_PARAMETER_ERROR);
			}
			if (!d.hasChannel(lChannel)) {
				return fail(NET_DVR_CHANNEL_ERROR);
			}
			byte[] out = ((NET_DVR_PICCFG_V30) lpOutBuffer).sChanName;
			byte[] name = d.channel(lChannel).name;
			Arrays.fill(out, (byte) 0);
			System.arraycopy(name, 0, out, 0, Math.min(name.length, out.length));
			return true;
		case NET_DVR_GET_COMPRESSCFG_V30:
			if (!(lpOutBuffer instanceof NET_DVR_COMPRESSIONCFG_V30)) {
				return fail(NET_DVR_PARAMETER_ERROR);
			}
			if (!d.hasChannel(lChannel)) {
				return fail(NET_DVR_CHANNEL_ERROR);
			}
			copyCompression(d.channel(lChannel).compression, (NET_DVR_COMPRESSIONCFG_V30) lpOutBuffer);
			return true;
		case NET_DVR_GET_IPPARACFG_V40:
			if (!(lpOutBuffer instanceof NET_DVR_IPPARACFG_V40)) {
				return fail(NET_DVR_PARAMETER_ERROR);
			}
			NET_DVR_IPPARACFG_V40 ipCfg = (NET_DVR_IPPARACFG_V40) lpOutBuffer;
			for (int i = 0; i < ipCfg.byAnalogChanEnable.length; i++) {
				ipCfg.byAnalogChanEnable[i] = (byte) (i < d.analog && !d.analogOff.contains(i + 1) ? 1 : 0);
			}
			ipCfg.dwDChanNum = d.ip;
			ipCfg.dwStartDChan = IP_START_CHAN;
			for (int i = 0; i < ipCfg.struIPChanInfo.length; i++) {
				ipCfg.struIPChanInfo[i].byEnable = (byte) (i < d.ip ? 1 : 0);
			}
			return true;
		case NET_DVR_GET_ZEROCHANCFG:
			if (!(lpOutBuffer instanceof NET_DVR_ZEROCHANCFG)) {
				return fail(NET_DVR_PARAMETER_ERROR);
			}
			if (!d.zero) {
				return fail(NET_DVR_NOSUPPORT);
			}
			if (1 != lChannel) {
				return fail(NET_DVR_CHANNEL_ERROR);
			}
			((NET_DVR_ZEROCHANCFG) lpOutBuffer).byEnable = 1;
			return true;
		default:
			return fail(NET_DVR_NOSUPPORT);
		}
	}

	public synchronized boolean NET_DVR_SetDVRConfig(int lUserID, int dwCommand, int lChannel, NET_DVR_CONFIG lpInBuffer) {
		Device d = user(lUserID);
		if (null == d) {
			return false;
		}
		// Only a channel's compression config can be set here, and of it only the resolution,
		// frame rate and bit rate of both streams are kept; the real SDK sets many more configs on
		// the device.
		if (NET_DVR_SET_COMPRESSCFG_V30 != dwCommand) {
			return fail(NET_DVR_NOSUPPORT);
		}
		if (!(lpInBuffer instanceof NET_DVR_COMPRESSIONCFG_V30)) {
			return fail(NET_DVR_PARAMETER_ERROR);
		}
		if (!d.hasChannel(lChannel)) {
			return fail(NET_DVR_CHANNEL_ERROR);
		}
		copyCompression((NET_DVR_COMPRESSIONCFG_V30) lpInBuffer, d.channel(lChannel).compression);
		return true;
	}

	// type 8: the encode ability of the channel named in the request XML
	public synchronized boolean NET_DVR_GetXMLAbility(int lUserID, int dwAbilityType, byte[] pInBuf, int dwInLength,
			byte[] pOutBuf, int dwOutLength, INT_PTR lpRetLen) {
		Device d = user(lUserID);
		if (null == d) {
			return false;
		}
		if (DEVICE_ENCODE_ALL_ABILITY_V20 != dwAbilityType) {
			return fail(NET_DVR_NOSUPPORT);
		}
		if (null == pInBuf || null == pOutBuf || null == lpRetLen || dwInLength > pInBuf.length || dwOutLength > pOutBuf.length) {
			return fail(NET_DVR_PARAMETER_ERROR);
		}
		Matcher request = CHANNEL_REQUEST.matcher(new String(pInBuf, 0, dwInLength, StandardCharsets.UTF_8));
		if (!request.find()) {
			return fail(NET_DVR_PARAMETER_ERROR);
		}
		if (!d.hasChannel(Integer.parseInt(request.group(1)))) {
			return fail(NET_DVR_CHANNEL_ERROR);
		}
		// Every channel of every device gets the same XML here, while the real SDK asks the device
		// for the ability of the channel named in the request.
		byte[] xml = abilityXml();
		if (null == xml) {
			return fail(NET_DVR_NOSUPPORT);
		}
		lpRetLen.iValue = xml.length;
		if (xml.length > dwOutLength) {
			return fail(NET_DVR_BUFFER_TOO_SMALL);
		}
		System.arraycopy(xml, 0, pOutBuf, 0, xml.length);
		if (xml.length < dwOutLength) {
			pOutBuf[xml.length] = 0;
		}
		return true;
	}

	// ---- live ----

	public synchronized int NET_DVR_RealPlay_V30(int lUserID, NET_DVR_CLIENTINFO lpClientInfo,
			RealPlayCallBack fRealDataCallBack, boolean bBlocked) {
		// bBlocked is ignored in this stub; the real SDK uses it to choose whether the call waits
		// while the stream connection is set up.
		Device d = user(lUserID);
		if (null == d) {
			return -1;
		}
		if (null == lpClientInfo || null == fRealDataCallBack) {
			return failHandle(NET_DVR_PARAMETER_ERROR);
		}
		if (!d.hasChannel(lpClientInfo.lChannel)) {
			return failHandle(NET_DVR_CHANNEL_ERROR);
		}
		NET_DVR_COMPRESSIONCFG_V30 cfg = d.channel(lpClientInfo.lChannel).compression;
		// Only bit 31 is read here, to pick the main or the sub stream; the real SDK also takes
		// the transport, such as TCP or UDP, from the low bits, which this stub ignores.
		NET_DVR_COMPRESSION_INFO_V30 stream = (0 == (lpClientInfo.lLinkMode & LINK_MODE_SUB))
				? cfg.struNormHighRecordPara : cfg.struNetPara;
		Session s = new Session(TYPE_PREVIEW, lUserID, d, lpClientInfo.lChannel);
		s.header = header(pictureSize(stream.byResolution & 0xff));
		s.realCallBack = fRealDataCallBack;
		s.start();
		return s.handle;
	}

	// the zero channel (channel 1)
	public synchronized int NET_DVR_ZeroStartPlay(int lUserID, NET_DVR_CLIENTINFO lpClientInfo,
			RealPlayCallBack fRealDataCallBack, boolean bBlocked) {
		Device d = user(lUserID);
		if (null == d) {
			return -1;
		}
		if (null == lpClientInfo || null == fRealDataCallBack) {
			return failHandle(NET_DVR_PARAMETER_ERROR);
		}
		if (!d.zero) {
			return failHandle(NET_DVR_NOSUPPORT);
		}
		if (1 != lpClientInfo.lChannel) {
			return failHandle(NET_DVR_CHANNEL_ERROR);
		}
		Session s = new Session(TYPE_PREVIEW, lUserID, d, 0);
		s.header = header(ZERO_CHANNEL_SIZE);
		s.realCallBack = fRealDataCallBack;
		s.start();
		return s.handle;
	}

	public boolean NET_DVR_StopRealPlay(int lRealHandle) {
		return stopSession(lRealHandle, TYPE_PREVIEW);
	}

	// commands 11-16 zoom/focus/iris, 21-29 pan/tilt/auto; dwStop 0 starts (at dwSpeed), 1 stops; the head
	// pans/tilts one way at a time, and any pan/tilt stop (21-28) stops it
	public synchronized boolean NET_DVR_PTZControlWithSpeed(int lRealHandle, int dwPTZCommand, int dwStop, int dwSpeed) {
		Session s = session(lRealHandle, TYPE_PREVIEW);
		if (null == s) {
			return false;
		}
		if (0 == s.channel || !((dwPTZCommand >= 11 && dwPTZCommand <= 16) || (dwPTZCommand >= 21 && dwPTZCommand <= 29))) {
			return fail(NET_DVR_NOSUPPORT);
		}
		if (0 != dwStop && 1 != dwStop) {
			return fail(NET_DVR_PARAMETER_ERROR);
		}
		// The commands only change this map, while the real SDK sends them to the device, which
		// moves the camera.
		Map<Integer, Integer> moving = s.device.channel(s.channel).ptzMoving;
		if (dwPTZCommand >= 21 && dwPTZCommand <= 28) {
			moving.keySet().removeIf(c -> c >= 21 && c <= 28);
		}
		if (0 == dwStop) {
			moving.put(dwPTZCommand, dwSpeed);
		} else {
			moving.remove(dwPTZCommand);
		}
		return true;
	}

	// 8 set, 9 clear, 39 go to (a set preset)
	public synchronized boolean NET_DVR_PTZPreset(int lRealHandle, int dwPTZPresetCmd, int dwPresetIndex) {
		Session s = session(lRealHandle, TYPE_PREVIEW);
		if (null == s) {
			return false;
		}
		if (0 == s.channel) {
			return fail(NET_DVR_NOSUPPORT);
		}
		if (dwPresetIndex < 1 || dwPresetIndex > MAX_PRESET) {
			return fail(NET_DVR_PARAMETER_ERROR);
		}
		Set<Integer> presets = s.device.channel(s.channel).presets;
		switch (dwPTZPresetCmd) {
		case SET_PRESET:
			presets.add(dwPresetIndex);
			return true;
		case CLE_PRESET:
			presets.remove(dwPresetIndex);
			return true;
		case GOTO_PRESET:
			return presets.contains(dwPresetIndex) || fail(NET_DVR_PARAMETER_ERROR);
		default:
			return fail(NET_DVR_NOSUPPORT);
		}
	}

	// ---- record files ----

	public synchronized int NET_DVR_FindFile_V30(int lUserID, NET_DVR_FILECOND pFindCond) {
		Device d = user(lUserID);
		if (null == d) {
			return -1;
		}
		if (null == pFindCond) {
			return failHandle(NET_DVR_PARAMETER_ERROR);
		}
		if (!d.hasChannel(pFindCond.lChannel)) {
			return failHandle(NET_DVR_CHANNEL_ERROR);
		}
		long from = millis(pFindCond.struStartTime);
		long to = millis(pFindCond.struStopTime);
		if (from >= to) {
			return failHandle(NET_DVR_PARAMETER_ERROR);
		}
		int handle = mNextHandle++;
		mFinds.put(handle, new Find(lUserID, recordSpans(from, to)));
		return handle;
	}

	// NET_DVR_FILE_SUCCESS with the next file, NET_DVR_FILE_NOFIND, NET_DVR_NOMOREFILE, or -1
	public synchronized int NET_DVR_FindNextFile_V30(int lFindHandle, NET_DVR_FINDDATA_V30 lpFindData) {
		if (!mInitialised) {
			return failHandle(NET_DVR_NOINIT);
		}
		Find f = mFinds.get(lFindHandle);
		if (null == f || null == lpFindData) {
			return failHandle(NET_DVR_PARAMETER_ERROR);
		}
		if (f.spans.isEmpty()) {
			return NET_DVR_FILE_NOFIND;
		}
		if (f.next >= f.spans.size()) {
			return NET_DVR_NOMOREFILE;
		}
		long[] span = f.spans.get(f.next++);
		// Only the start and stop times are filled; the real SDK also gives each file's name and
		// size, which here stay as the caller left them.
		fillTime(lpFindData.struStartTime, span[0]);
		fillTime(lpFindData.struStopTime, span[1]);
		return NET_DVR_FILE_SUCCESS;
	}

	public synchronized boolean NET_DVR_FindClose_V30(int lFindHandle) {
		if (!mInitialised) {
			return fail(NET_DVR_NOINIT);
		}
		return null != mFinds.remove(lFindHandle) || fail(NET_DVR_PARAMETER_ERROR);
	}

	// ---- playback ----

	// the recordings of the channel in the span, played from NET_DVR_PLAYSTART on
	public synchronized int NET_DVR_PlayBackByTime(int lUserID, int lChannel, NET_DVR_TIME lpStartTime, NET_DVR_TIME lpStopTime) {
		Device d = user(lUserID);
		if (null == d) {
			return -1;
		}
		if (null == lpStartTime || null == lpStopTime) {
			return failHandle(NET_DVR_PARAMETER_ERROR);
		}
		if (!d.hasChannel(lChannel)) {
			return failHandle(NET_DVR_CHANNEL_ERROR);
		}
		long from = millis(lpStartTime);
		long to = millis(lpStopTime);
		if (from >= to) {
			return failHandle(NET_DVR_PARAMETER_ERROR);
		}
		Session s = new Session(TYPE_PLAYBACK, lUserID, d, lChannel);
		s.header = header(pictureSize(d.channel(lChannel).compression.struNormHighRecordPara.byResolution & 0xff));
		s.from = from;
		s.spans = recordSpans(from, to);
		for (long[] span : s.spans) {
			s.total += span[1] - span[0];
		}
		return s.handle;
	}

	public synchronized boolean NET_DVR_SetPlayDataCallBack(int lPlayHandle, PlaybackCallBack cbPlayDataCallBack) {
		Session s = session(lPlayHandle, TYPE_PLAYBACK);
		if (null == s) {
			return false;
		}
		s.playCallBack = cbPlayDataCallBack;
		return true;
	}

	// NET_DVR_PLAYSTART, NET_DVR_PLAYPAUSE, NET_DVR_PLAYRESTART, NET_DVR_PLAYGETPOS (0-100 into lpOutValue),
	// NET_DVR_PLAYFAST, NET_DVR_PLAYSLOW, NET_DVR_PLAYNORMAL (pace of the data and of the OSD time)
	public synchronized boolean NET_DVR_PlayBackControl(int lPlayHandle, int dwControlCode, int dwInValue, INT_PTR lpOutValue) {
		Session s = session(lPlayHandle, TYPE_PLAYBACK);
		if (null == s) {
			return false;
		}
		switch (dwControlCode) {
		case NET_DVR_PLAYSTART:
			if (null == s.thread) {
				s.start();
			}
			return true;
		case NET_DVR_PLAYPAUSE:
		case NET_DVR_PLAYRESTART:
			s.setPaused(NET_DVR_PLAYPAUSE == dwControlCode);
			return true;
		case NET_DVR_PLAYFAST:
		case NET_DVR_PLAYSLOW:
		case NET_DVR_PLAYNORMAL:
			s.setSpeed(NET_DVR_PLAYNORMAL == dwControlCode ? 0
					: Math.max(-MAX_SPEED, Math.min(MAX_SPEED, s.speed + (NET_DVR_PLAYFAST == dwControlCode ? 1 : -1))));
			return true;
		case NET_DVR_PLAYGETPOS:
			if (null == lpOutValue) {
				return fail(NET_DVR_PARAMETER_ERROR);
			}
			lpOutValue.iValue = s.position();
			return true;
		default:
			return fail(NET_DVR_NOSUPPORT);
		}
	}

	public synchronized boolean NET_DVR_GetPlayBackOsdTime(int lPlayHandle, NET_DVR_TIME lpOsdTime) {
		Session s = session(lPlayHandle, TYPE_PLAYBACK);
		if (null == s) {
			return false;
		}
		if (null == lpOsdTime) {
			return fail(NET_DVR_PARAMETER_ERROR);
		}
		fillTime(lpOsdTime, s.osdTime());
		return true;
	}

	public boolean NET_DVR_StopPlayBack(int lPlayHandle) {
		return stopSession(lPlayHandle, TYPE_PLAYBACK);
	}

	// ---- alarm outputs ----

	public synchronized boolean NET_DVR_GetAlarmOut_V30(int lUserID, NET_DVR_ALARMOUTSTATUS_V30 lpAlarmOutState) {
		Device d = user(lUserID);
		if (null == d) {
			return false;
		}
		if (null == lpAlarmOutState) {
			return fail(NET_DVR_PARAMETER_ERROR);
		}
		Arrays.fill(lpAlarmOutState.Output, (byte) 0);
		for (int i = 0; i < d.alarmOn.length && i < lpAlarmOutState.Output.length; i++) {
			lpAlarmOutState.Output[i] = (byte) (d.alarmOn[i] ? 1 : 0);
		}
		return true;
	}

	// output 0-based, value 1 on, 0 off
	// remote-control keys 1..18 (12 menu, 13 enter, 14 cancel, 15 up, 16 down, 17 left, 18 right), kept per device
	public synchronized boolean NET_DVR_ClickKey(int lUserID, int lKeyIndex) {
		Device d = user(lUserID);
		if (null == d) {
			return false;
		}
		if (lKeyIndex < 1 || lKeyIndex > 18) {
			return fail(NET_DVR_PARAMETER_ERROR);
		}
		// The key is only recorded here, while the real SDK sends it to the device, which acts on
		// it as on a press of its own remote control.
		d.lastKey = lKeyIndex;
		log(2, "key " + lKeyIndex + " on " + d.serial);
		return true;
	}

	public synchronized boolean NET_DVR_SetAlarmOut(int lUserID, int lAlarmOutPort, int lAlarmOutStatic) {
		Device d = user(lUserID);
		if (null == d) {
			return false;
		}
		if (lAlarmOutPort < 0 || lAlarmOutPort >= d.alarmOn.length || (0 != lAlarmOutStatic && 1 != lAlarmOutStatic)) {
			return fail(NET_DVR_PARAMETER_ERROR);
		}
		d.alarmOn[lAlarmOutPort] = 1 == lAlarmOutStatic;
		return true;
	}

	// ---- voice talk ----

	public synchronized boolean NET_DVR_GetCurrentAudioCompress(int lUserID, NET_DVR_COMPRESSION_AUDIO lpCompressAudio) {
		Device d = user(lUserID);
		if (null == d) {
			return false;
		}
		if (null == lpCompressAudio) {
			return fail(NET_DVR_PARAMETER_ERROR);
		}
		lpCompressAudio.byAudioEncType = d.audioEncType;
		return true;
	}

	// one talk per device on voice channel 1; the device sends back what it gets, else silence
	public synchronized int NET_DVR_StartVoiceCom_MR_V30(int lUserID, int dwVoiceChan, VoiceDataCallBack fVoiceDataCallBack) {
		Device d = user(lUserID);
		if (null == d) {
			return -1;
		}
		if (null == fVoiceDataCallBack) {
			return failHandle(NET_DVR_PARAMETER_ERROR);
		}
		if (1 != dwVoiceChan) {
			return failHandle(NET_DVR_CHANNEL_ERROR);
		}
		if (d.talking) {
			return failHandle(NET_DVR_DVROPRATEFAILED);
		}
		d.talking = true;
		// Unlike a real device, which sends what its microphone picks up, this session's thread
		// sends the app's own data back, or silence when nothing came within one frame time.
		Session s = new Session(TYPE_VOICE, lUserID, d, dwVoiceChan);
		s.voiceCallBack = fVoiceDataCallBack;
		s.start();
		return s.handle;
	}

	public synchronized boolean NET_DVR_VoiceComSendData(int lVoiceComHandle, byte[] pSendBuf, int dwBufSize) {
		Session s = session(lVoiceComHandle, TYPE_VOICE);
		if (null == s) {
			return false;
		}
		if (null == pSendBuf || dwBufSize <= 0 || dwBufSize > pSendBuf.length) {
			return fail(NET_DVR_PARAMETER_ERROR);
		}
		s.voiceIn.offer(Arrays.copyOf(pSendBuf, dwBufSize));
		return true;
	}

	public boolean NET_DVR_StopVoiceCom(int lVoiceComHandle) {
		return stopSession(lVoiceComHandle, TYPE_VOICE);
	}

	// ---- the simulated devices ----

	private static class Device {
		String address;
		String resolvedAddress;
		int port;
		String name; // its name in the table, the key of its activation and password in SimulatedDevices
		String user;
		int analog;
		int ip;
		boolean zero;
		boolean[] alarmOn;
		final Set<Integer> analogOff = new HashSet<Integer>(); // analog channels disabled
		String serial;
		byte audioEncType;
		boolean talking = false;
		int lastKey;
		final Map<Integer, Channel> channels = new HashMap<Integer, Channel>();

		boolean hasChannel(int channel) {
			return (channel >= 1 && channel <= analog) || (channel >= IP_START_CHAN && channel < IP_START_CHAN + ip);
		}

		Channel channel(int channel) {
			Channel c = channels.get(channel);
			if (null == c) {
				c = new Channel(channel <= analog ? String.format("Camera %02d", channel)
						: String.format("IPCamera %02d", channel - IP_START_CHAN + 1));
				channels.put(channel, c);
			}
			return c;
		}
	}

	private static class Channel {
		final byte[] name;
		final NET_DVR_COMPRESSIONCFG_V30 compression = new NET_DVR_COMPRESSIONCFG_V30();
		final Set<Integer> presets = new HashSet<Integer>();
		final Map<Integer, Integer> ptzMoving = new HashMap<Integer, Integer>(); // command -> speed

		Channel(String name) {
			this.name = name.getBytes(StandardCharsets.US_ASCII);
			// the ability XML's first entries: main 1280*720, sub 352*288
			compression.struNormHighRecordPara.byResolution = 3;
			compression.struNormHighRecordPara.dwVideoFrameRate = 25;
			compression.struNormHighRecordPara.dwVideoBitrate = 4096;
			compression.struNetPara.byResolution = 1;
			compression.struNetPara.dwVideoFrameRate = 25;
			compression.struNetPara.dwVideoBitrate = 384;
		}
	}

	private static class Find {
		final int userId;
		final List<long[]> spans;
		int next = 0;

		Find(int userId, List<long[]> spans) {
			this.userId = userId;
			this.spans = spans;
		}
	}

	// a live, playback or voice talk session, with its thread
	private class Session implements Runnable {
		final int type;
		final int handle;
		final int userId;
		final Device device;
		final int channel; // 0: zero channel
		byte[] header;
		RealPlayCallBack realCallBack;
		PlaybackCallBack playCallBack;
		VoiceDataCallBack voiceCallBack;
		final LinkedBlockingQueue<byte[]> voiceIn = new LinkedBlockingQueue<byte[]>(VOICE_QUEUE);
		long from;
		List<long[]> spans;
		long total = 0; // ms recorded
		long played = 0; // ms played
		boolean paused = false;
		int speed = 0; // playback pace 2^speed
		boolean running = false;
		Thread thread = null;

		Session(int type, int userId, Device device, int channel) {
			this.type = type;
			this.handle = mNextHandle++;
			this.userId = userId;
			this.device = device;
			this.channel = channel;
			mSessions.put(handle, this);
		}

		void start() {
			running = true;
			thread = new Thread(this, "HCNetSDK-" + handle);
			thread.setDaemon(true);
			thread.start();
			log(2, "session " + handle + " type " + type + " user " + userId + " channel " + channel);
		}

		void stop() {
			synchronized (this) {
				running = false;
				notifyAll();
			}
			if (null != thread && Thread.currentThread() != thread) {
				try {
					thread.join(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}

		synchronized void setPaused(boolean pause) {
			paused = pause;
		}

		synchronized void setSpeed(int speed) {
			this.speed = speed;
		}

		synchronized int position() {
			return 0 == total ? 100 : (int) (played * 100 / total);
		}

		// the recording time reached: the played time laid over the recorded spans
		synchronized long osdTime() {
			long rest = played;
			for (long[] span : spans) {
				if (rest < span[1] - span[0]) {
					return span[0] + rest;
				}
				rest -= span[1] - span[0];
			}
			return spans.isEmpty() ? from : spans.get(spans.size() - 1)[1];
		}

		int exceptionType() {
			return TYPE_VOICE == type ? EXCEPTION_AUDIOEXCHANGE : (TYPE_PLAYBACK == type ? EXCEPTION_PLAYBACK : EXCEPTION_PREVIEW);
		}

		@Override
		public void run() {
			if (TYPE_VOICE == type) {
				runVoice();
				return;
			}
			deliver(NET_DVR_SYSHEAD, header);
			// The data block stays all zeros, so unlike a real stream, which a player decodes into
			// pictures, it carries only its length, and only the header tells the picture size.
			byte[] block = new byte[BLOCK_SIZE];
			long last = System.currentTimeMillis();
			while (true) {
				boolean feed;
				synchronized (this) {
					if (running) {
						try {
							wait(TYPE_PLAYBACK == type ? Math.max(1, (BLOCK_INTERVAL << MAX_SPEED >> MAX_SPEED + speed)) : BLOCK_INTERVAL);
						} catch (InterruptedException e) {
							return;
						}
					}
					if (!running) {
						return;
					}
					long now = System.currentTimeMillis();
					feed = !paused;
					if (TYPE_PLAYBACK == type) {
						if (!paused) {
							played = Math.min(total, played + ((now - last) << MAX_SPEED + speed >> MAX_SPEED));
						}
						feed = !paused && played < total;
					}
					last = now;
				}
				if (feed) {
					deliver(NET_DVR_STREAMDATA, block);
				}
			}
		}

		private void deliver(int dataType, byte[] data) {
			if (null != realCallBack) {
				realCallBack.fRealDataCallBack(handle, dataType, data, data.length);
			} else if (null != playCallBack) {
				playCallBack.fPlayDataCallBack(handle, dataType, data, data.length);
			}
		}

		// frames of the device's coding: 0 G.722 and 6 G.726: 80 bytes per 40 ms; 1, 2 G.711: 160 bytes per 20 ms
		private void runVoice() {
			boolean g711 = 1 == device.audioEncType || 2 == device.audioEncType;
			int interval = g711 ? 20 : 40;
			byte[] silence = new byte[g711 ? 160 : 80];
			Arrays.fill(silence, (byte) (1 == device.audioEncType ? 0xff : (2 == device.audioEncType ? 0xd5 : 0)));
			while (running) {
				byte[] data;
				try {
					data = voiceIn.poll(interval, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					return;
				}
				if (!running) {
					return;
				}
				if (null == data) {
					data = silence;
				}
				voiceCallBack.fVoiceDataCallBack(handle, data, data.length, AUDIO_FLAG_DEVICE);
			}
		}
	}

	// ---- helpers ----

	private boolean fail(int error) {
		mLastError.set(error);
		log(1, "error " + error);
		return false;
	}

	private int failHandle(int error) {
		fail(error);
		return -1;
	}

	// the logged in device of the user, or null (error set)
	private Device user(int userId) {
		if (!mInitialised) {
			fail(NET_DVR_NOINIT);
			return null;
		}
		Device d = mUsers.get(userId);
		if (null == d) {
			fail(NET_DVR_PARAMETER_ERROR);
		}
		return d;
	}

	// the session of the handle and type, or null (error set)
	private Session session(int handle, int type) {
		if (!mInitialised) {
			fail(NET_DVR_NOINIT);
			return null;
		}
		Session s = mSessions.get(handle);
		if (null == s || s.type != type) {
			fail(NET_DVR_PARAMETER_ERROR);
			return null;
		}
		return s;
	}

	private void removeSession(Session s) {
		mSessions.remove(s.handle);
		if (TYPE_VOICE == s.type) {
			s.device.talking = false;
		}
	}

	private boolean stopSession(int handle, int type) {
		Session s;
		synchronized (this) {
			s = session(handle, type);
			if (null == s) {
				return false;
			}
			removeSession(s);
		}
		s.stop();
		return true;
	}

	private Device findDevice(String address, int port) {
		String resolved = null;
		for (Device d : mDevices) {
			if (d.port != port) {
				continue;
			}
			if (d.address.equalsIgnoreCase(address)) {
				return d;
			}
			if (null == resolved) {
				resolved = resolve(address);
			}
			if (d.resolvedAddress.equals(resolved)) {
				return d;
			}
		}
		return null;
	}

	private static String resolve(String address) {
		try {
			return InetAddress.getByName(address).getHostAddress();
		} catch (IOException e) {
			return address;
		}
	}

	private static List<Device> loadDevices() {
		List<Device> devices = new ArrayList<Device>();
		Properties p = SimulatedDevices.load();
		for (String key : p.getProperty("devices", "").split(",")) {
			String k = key.trim();
			if (k.length() == 0) {
				continue;
			}
			Device d = new Device();
			d.address = p.getProperty(k + ".address");
			d.resolvedAddress = resolve(d.address);
			d.port = Integer.parseInt(p.getProperty(k + ".port"));
			d.user = p.getProperty(k + ".user");
			d.name = k;
			d.analog = Integer.parseInt(p.getProperty(k + ".analogChannels", "0"));
			d.ip = Integer.parseInt(p.getProperty(k + ".ipChannels", "0"));
			d.zero = "on".equals(p.getProperty(k + ".zeroChannel", "off"));
			d.alarmOn = new boolean[Integer.parseInt(p.getProperty(k + ".alarmOutputs", "0"))];
			for (String off : p.getProperty(k + ".disabledAnalogChannels", "").split(",")) {
				if (off.trim().length() > 0) {
					d.analogOff.add(Integer.parseInt(off.trim()));
				}
			}
			d.serial = p.getProperty(k + ".serial");
			d.audioEncType = Byte.parseByte(p.getProperty(k + ".audioEncType", "1"));
			devices.add(d);
		}
		return devices;
	}

	private static byte[] abilityXml() {
		InputStream in = HCNetSDK.class.getResourceAsStream(ABILITY_RESOURCE);
		if (null == in) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	// width and height of a resolution index, from the names "WIDTH*HEIGHT" of the ability XML
	private static int[] pictureSize(int resolution) {
		byte[] xml = abilityXml();
		if (null != xml) {
			Matcher m = RESOLUTION.matcher(new String(xml, StandardCharsets.UTF_8));
			while (m.find()) {
				Matcher index = RESOLUTION_INDEX.matcher(m.group());
				Matcher name = RESOLUTION_NAME.matcher(m.group());
				if (index.find() && name.find() && Integer.parseInt(index.group(1)) == resolution) {
					return new int[] {Integer.parseInt(name.group(1)), Integer.parseInt(name.group(2))};
				}
			}
		}
		return DEFAULT_SIZE;
	}

	private static byte[] header(int[] size) {
		byte[] header = new byte[HEADER_SIZE];
		byte[] magic = "HKSIM".getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(magic, 0, header, 0, magic.length);
		ByteBuffer.wrap(header).putInt(5, size[0]).putInt(9, size[1]);
		return header;
	}

	// the recorded spans [start, stop) in ms within [from, to), up to now
	private static List<long[]> recordSpans(long from, long to) {
		List<long[]> spans = new ArrayList<long[]>();
		long end = Math.min(to, System.currentTimeMillis());
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(from);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		while (day.getTimeInMillis() < end) {
			for (int[] record : RECORD_SCHEDULE) {
				long start = Math.max(from, secondOfDay(day, record[0]));
				long stop = Math.min(end, secondOfDay(day, record[1]));
				if (start < stop) {
					spans.add(new long[] {start, stop});
				}
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return spans;
	}

	private static long secondOfDay(Calendar day, int second) {
		Calendar c = (Calendar) day.clone();
		c.set(Calendar.HOUR_OF_DAY, second / 3600);
		c.set(Calendar.MINUTE, second / 60 % 60);
		c.set(Calendar.SECOND, second % 60);
		return c.getTimeInMillis();
	}

	private static long millis(NET_DVR_TIME time) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(time.dwYear, time.dwMonth - 1, time.dwDay, time.dwHour, time.dwMinute, time.dwSecond);
		return c.getTimeInMillis();
	}

	private static void fillTime(NET_DVR_TIME time, long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		time.dwYear = c.get(Calendar.YEAR);
		time.dwMonth = c.get(Calendar.MONTH) + 1;
		time.dwDay = c.get(Calendar.DAY_OF_MONTH);
		time.dwHour = c.get(Calendar.HOUR_OF_DAY);
		time.dwMinute = c.get(Calendar.MINUTE);
		time.dwSecond = c.get(Calendar.SECOND);
	}

	private static void copyCompression(NET_DVR_COMPRESSIONCFG_V30 from, NET_DVR_COMPRESSIONCFG_V30 to) {
		copyStream(from.struNormHighRecordPara, to.struNormHighRecordPara);
		copyStream(from.struNetPara, to.struNetPara);
	}

	private static void copyStream(NET_DVR_COMPRESSION_INFO_V30 from, NET_DVR_COMPRESSION_INFO_V30 to) {
		to.byResolution = from.byResolution;
		to.dwVideoFrameRate = from.dwVideoFrameRate;
		to.dwVideoBitrate = from.dwVideoBitrate;
	}

	private static String prefix(String s, int length) {
		return null == s ? "" : s.substring(0, Math.max(0, Math.min(length, s.length())));
	}

	private void log(int level, String message) {
		if (null == mLogFile || level > mLogLevel) {
			return;
		}
		try {
			FileWriter out = new FileWriter(mLogFile, true);
			out.write(String.format("%tF %<tT %s%n", System.currentTimeMillis(), message));
			out.close();
		} catch (IOException e) {
			mLogFile = null;
		}
	}
}
