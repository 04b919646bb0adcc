/*
 * Holds the state of one channel of a device and serves as the callback handler, passed three
 * times, of the StreamConfig it creates, answering video-ability, compression-read and
 * compression-write requests. Those callbacks call HCNetSDK with the owning device's user ID and
 * this channel's number, and the compression read records whether it succeeded. getAbility then
 * queries StreamConfig and caches supported resolutions, quality levels and the current stream
 * parameter in a ChannelStreamInfo, which setQualityLevel and the capability getters read
 * afterwards. The class also keeps a reference count of live plays plus selection, recording and
 * playback-quality state for the GUI.
 */
package com.ixnomex.iVMS.devicemanager;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.entity.channel.ChannelEntity;
import com.ixnomex.iVMS.entity.channel.CompressConfig;
import com.ixnomex.iVMS.entity.channel.StreamCapability;
import com.ixnomex.iVMS.ui.control.liveview.quality.ChannelCompress;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.quality.QualityControl;
import com.ixnomex.iVMS.util.FinalInfo;
import com.ixnomex.iVMS.util.StringByteUtils;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.INT_PTR;
import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;
import com.mobile.streamconfig.IGetCompressInfo;
import com.mobile.streamconfig.IGetVideoAbility;
import com.mobile.streamconfig.ISetCompressInfo;
import com.mobile.streamconfig.IntValue;
import com.mobile.streamconfig.Resolution;
import com.mobile.streamconfig.StreamConfig;
import com.mobile.streamconfig.StreamPara;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ChannelInfo implements IGetVideoAbility, IGetCompressInfo,
		ISetCompressInfo, ChannelEntity {
	public static final String TAG = "ChannelInfo";

	public static enum REALPLAY_OPEN_TYPE_ENUM {
		NORMAL, CODE_COMPRESS;
	};

	/**
	 * Cache filled by getAbility: one support flag per quality level as queried there (clear 0,
	 * balance 1, fluent 2, custom 3), the main and sub resolution lists, and the current level and
	 * stream parameter.
	 */
	public class ChannelStreamInfo {
		private boolean mAbilityIsSupportClear = false;
		private boolean mAbilityIsSupportBalance = false;
		private boolean mAbilityIsSupportFluent = false;
		private boolean mAbilityIsSupportCustom = false;

		private boolean mAbilityIsSupportSubStream;
		private Resolution[] mAbilityMainResolutions;
		private Resolution[] mAbilitySubResolutions;

		/**
		 * Stays 255 until getAbility or setQualityLevel stores a level; getAbility writes the same
		 * 0xff back when the compression read failed, and only a stored 3 stops getAbility from
		 * re-reading the level.
		 */
		private int mCurQualityLevel = 255;
		private StreamPara mCurStreamPara;

		public void setAbilityIsSupportSubStream(boolean isSupportSubStream) {
			this.mAbilityIsSupportSubStream = isSupportSubStream;
		}

		public boolean isAbilitySupportSubStream() {
			return mAbilityIsSupportSubStream;
		}

		public void setAbilityIsSupportClear(boolean is) {
			this.mAbilityIsSupportClear = is;
		}

		public boolean isAbilitySupportClear() {
			return this.mAbilityIsSupportClear;
		}

		public void setAbilityIsSupportBalance(boolean is) {
			this.mAbilityIsSupportBalance = is;
		}

		public boolean isAbilitySupportBalance() {
			return this.mAbilityIsSupportBalance;
		}

		public void setAbilityIsSupportFluent(boolean is) {
			this.mAbilityIsSupportFluent = is;
		}

		public boolean isAbilitySupportFluent() {
			return this.mAbilityIsSupportFluent;
		}

		public void setAbilityIsSupportCustom(boolean is) {
			this.mAbilityIsSupportCustom = is;
		}

		public boolean isAbilitySupportCustom() {
			return this.mAbilityIsSupportCustom;
		}

		public void setAbilityMainResolutions(Resolution[] mainReslution) {
			this.mAbilityMainResolutions = mainReslution;
		}

		public Resolution[] getAbilityMainResolutions() {
			return this.mAbilityMainResolutions;
		}

		public void setAbilitySubResolutionis(Resolution[] subResolution) {
			this.mAbilitySubResolutions = subResolution;
		}

		public Resolution[] getAbilitySubResolutions() {
			return this.mAbilitySubResolutions;
		}

		public void setCurQualityLevel(int currentQualityLevel) {
			this.mCurQualityLevel = currentQualityLevel;
		}

		public int getCurQualityLevel() {
			return this.mCurQualityLevel;
		}

		public void setCurStreamPara(StreamPara para) {
			this.mCurStreamPara = para;
		}

		public StreamPara getCurStreamPara() {
			return this.mCurStreamPara;
		}
	}

	private long STREAM_CONFIG_FAIL_TIME_SPACE = 5000; // ms

	private StreamConfig mStreamConfig;

	private boolean mIsPlaying = false;// if the channel is playing or not

	private int mLivePlayingIndex = 0; // number of active playbacks

	private boolean mIsSelected = false;// if the channel is selected in GUI or
										// not

	private String mName = "";
	private boolean mIsNameUpdated = false;// the channel is NO. or name
	private int mChannelNo = -1;
	private boolean mEnable = true;
	private int mStreamType = 1; // sub stream

	private boolean isCustomType = false;

	private int mChannelType = 0;
	private long mDeviceID = -1;
	private DeviceInfo mDevice;// save the device pointer
	/**
	 * A single buffer owned by this channel; getCompressCFG returns this same instance, so every
	 * caller shares and mutates it.
	 */
	private final NET_DVR_COMPRESSIONCFG_V30 mCompressCfg = new NET_DVR_COMPRESSIONCFG_V30();
	private boolean mIsAbilityDefault = false;
	// if the play will handle the stream
	private REALPLAY_OPEN_TYPE_ENUM mRealPlayOpenType = REALPLAY_OPEN_TYPE_ENUM.NORMAL;

	/**
	 * Final and returned as-is by getAbilityAndStreamInfo, so changes made through that reference
	 * stay in the cache that getAbility and setQualityLevel use.
	 */
	private final ChannelStreamInfo mChannelStreamInfo = new ChannelStreamInfo();

	private View mChannelView;
	private View mFavoriteView;

	/**
	 * Written by GetCompressInfoImpl or setCompressSuccess; getAbility reads it to choose between
	 * keeping the ability flags and clearing them.
	 */
	private boolean mIsCompressSuccess = false;

	private boolean mIsHavePlayFile = false;

	private boolean mIsRecording = false; // 是否正在录像

	/**
	 * Final so that references handed out by getQualityConfig and getSelectedQuality keep seeing
	 * what setQualityParam copies in.
	 */
	private final ChannelCompress mPlaybackQuality = new ChannelCompress(); // 回放选定的画质

	// construction function
	public ChannelInfo(long deviceID, String name, int type, int channelNo,
			boolean enable) {
		this.mName = name;
		setChannelType(type);
		this.mChannelNo = channelNo;
		this.mEnable = enable;
		this.mDeviceID = deviceID;
		// The int channel number is passed by value, so a later setChannelNo changes what the Impl
		// callbacks send to the SDK but not the number given to this StreamConfig constructor.
		mStreamConfig = new StreamConfig(this.mChannelNo, this, this, this);
	}

	// optional
	public void setDevice(DeviceInfo device) {
		this.mDevice = device;
	}

	// optional
	public DeviceInfo getDevice() {
		return mDevice;
	}

	public void setbindItemView(View view) {
		mChannelView = view;
	}

	public View getTagView() {
		return mChannelView;
	}

	// Favorite channel bind the favorite GridItem
	// optional
	public void setFavoriteBindItemView(View view) {
		this.mFavoriteView = view;
	}

	// optional
	public View getFavoriteBindItemView() {
		return mFavoriteView;
	}

	// get device ID
	public long getDeviceID() {
		return mDeviceID;
	}

	// set deivice ID
	public void setDeviceID(long deviceID) {
		mDeviceID = deviceID;
	}

	// set channel name
	public void setName(String name) {
		this.mName = name;
	}

	// get channel name
	public String getName() {
		return mName;
	};

	/**
	 * Zero-type channels and channels with an updated name return storedName unchanged; a null
	 * storedName becomes the text "null" through the "" + concatenation. Otherwise the
	 * R.string.channel text and storedName are joined with a space, and digital channels get an
	 * "Ip" prefix: a digital channel with storedName "5" yields "Ip" + channel text + " 5".
	 */
	public static String getChannelName(int channelType, String storedName,
			boolean isNameUpdated) {
		String channelName = null;
		if (FinalInfo.CHANNEL_TYPE_ZERO == channelType) {
			channelName = "" + storedName;
		} else {
			// check if the application already use the channel name
			if (isNameUpdated) {
				channelName = "" + storedName;
			} else {
				String channelString = GlobalApplication.getInstance()
						.getApplicationContext().getResources()
						.getString(R.string.channel);
				StringBuilder nameBuilder = new StringBuilder();
				if (FinalInfo.CHANNEL_TYPE_DIGIT == channelType) {
					nameBuilder.append("Ip");
				}
				channelName = String.format(channelString + " " + storedName);
				nameBuilder.append(channelName);
				channelName = nameBuilder.toString();
			}
		}
		return channelName;
	}

	public int getChannelType() {
		return mChannelType;
	}

	public void setChannelType(int type) {
		this.mChannelType = type;
	}

	// set enable
	public void setEnable(boolean enable) {
		this.mEnable = enable;
	}

	// get enable
	public boolean isEnable() {
		return mEnable;
	}

	public void setStreamType(int type) {
		this.mStreamType = type;
	}

	// get stream
	public int getStreamType() {
		return mStreamType;
	}

	// set Local channel No.
	public void setChannelNo(int channelNo) {
		this.mChannelNo = channelNo;
	}

	// get channel No.
	public int getChannelNo() {
		return mChannelNo;
	}
	
	// get playing status
	public synchronized boolean isChannelPlaying() {
		return mIsPlaying;
	}

	// set playing status
	public synchronized void setPlaying(boolean isPlaying) {

		if (isPlaying) {
			mLivePlayingIndex++;
		} else {
			mLivePlayingIndex--;
		}

		if (mLivePlayingIndex < 0) {
			mLivePlayingIndex = 0;
		}

		if (mLivePlayingIndex > 0) {
			mIsPlaying = true;
		} else {
			mIsPlaying = false;
		}
	}

	// set selected status
	public void setSelected(boolean isSelected) {
		this.mIsSelected = isSelected;
	}

	// get selected status
	public boolean isSelected() {
		return mIsSelected;
	}

	public NET_DVR_COMPRESSIONCFG_V30 getCompressCFG() {
		return mCompressCfg;
	}

	// set the open type
	public void setRealPlayOpenType(REALPLAY_OPEN_TYPE_ENUM openType) {
		mRealPlayOpenType = openType;
	}

	public REALPLAY_OPEN_TYPE_ENUM getRealPlayOpenType() {
		return mRealPlayOpenType;
	}

	public void setIsAbilityDefault(boolean isDefault) {
		mIsAbilityDefault = isDefault;
	}

	// check if need set ability or get default ability
	public boolean isAbilityDefault() {
		return mIsAbilityDefault;
	}

	/**
	 * Writes compressInfo to the device for mChannelNo through NET_DVR_SetDVRConfig. Returns 0 on
	 * success and the SDK's last error when the call fails. With no device or a negative user ID
	 * it only logs and also returns 0.
	 */
	@Override
	public int SetCompressInfoImpl(int index,
			NET_DVR_COMPRESSIONCFG_V30 compressInfo) {
		int errorCode = 0;
		if ((null != mDevice) && (mDevice.getUserID() >= 0)) {
			if (!HCNetSDK.getInstance().NET_DVR_SetDVRConfig(
					mDevice.getUserID(), 1041,
					mChannelNo, compressInfo)) {
				errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
			}
		} else {
			Log.e(TAG, "SetCompressInfoImpl device invalide : " + mDevice);
		}
		return errorCode;
	}

	/**
	 * Fills compressInfo from the device for mChannelNo. The compress-success flag becomes true on
	 * success and false on SDK failure or without a usable device. Returns the SDK error code, or
	 * 0 in the other cases.
	 */
	@Override
	public int GetCompressInfoImpl(int index,
			NET_DVR_COMPRESSIONCFG_V30 compressInfo) {
		int errorCode = 0;
		if ((null != mDevice) && (mDevice.getUserID() >= 0)) {
			if (!HCNetSDK
					.getInstance()
					.NET_DVR_GetDVRConfig(mDevice.getUserID(),
							1040, mChannelNo,
							compressInfo)) {
				Log.e(TAG, "GetCompressInfoImpl fail"
						+ HCNetSDK.getInstance().NET_DVR_GetLastError());
				setCompressSuccess(false);
				errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
			} else {
				setCompressSuccess(true);
			}
		} else {
			Log.e(TAG, "GetCompressInfoImpl device invalide : " + mDevice);
			setCompressSuccess(false);
		}

		return errorCode;
	}

	/**
	 * Builds the request XML for this channel and asks the SDK for the ability XML in a 64 KB
	 * buffer. When the SDK reports the buffer too small, it retries once with 128 KB and returns
	 * null if that attempt also fails. It returns an empty string without a usable device, and
	 * null when the request cannot be encoded.
	 */
	@Override
	public String GetVideoAbilityImpl(int index) {
		String strAbilityXml = null;
		if ((null != mDevice) && (mDevice.getUserID() >= 0)) {
			String strPara = createRequestXml(mChannelNo);
			byte[] paraBuffer;
			try {
				// If createRequestXml returned null, getBytes throws NullPointerException here and
				// the catch returns null.
				paraBuffer = strPara.getBytes("UTF-8");
			} catch (Exception e) {
				Log.i(TAG, e.toString());
				return strAbilityXml;
			}

			int outBufferSize = 1024 * 64;
			byte[] outBuffer = new byte[outBufferSize];
			INT_PTR int_ptr = new INT_PTR();
			if (!HCNetSDK.getInstance().NET_DVR_GetXMLAbility(
					mDevice.getUserID(), 8, paraBuffer, paraBuffer.length,
					outBuffer, outBufferSize, int_ptr)) {
				int errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
				Log.e(TAG, "Get xml ability failed 1! Error: "
						+ HCNetSDK.getInstance().NET_DVR_GetLastError());
				if (HCNetSDK.NET_DVR_BUFFER_TOO_SMALL == errorCode) {
					outBufferSize = 1024 * 128;
					outBuffer = new byte[outBufferSize];
					int_ptr = new INT_PTR();
					if (!HCNetSDK.getInstance().NET_DVR_GetXMLAbility(
							mDevice.getUserID(), 8, paraBuffer,
							paraBuffer.length, outBuffer, outBufferSize,
							int_ptr)) {
						Log.e(TAG, "Get xml ability failed 2! Error: "
								+ HCNetSDK.getInstance().NET_DVR_GetLastError());
						return strAbilityXml;
					}
				}
			}
			// The SDK leaves the unused rest of the buffer as zero bytes, and parseByteToString
			// drops them before the bytes become a string.
			strAbilityXml = parseByteToString(outBuffer);
		} else {
			strAbilityXml = "";
			Log.e(TAG, "GetCompressInfoImpl device invalide : " + mDevice);
		}
		return strAbilityXml;
	}

	/**
	 * For channel 2 this yields
	 * <AudioVideoCompressInfo><VideoChannelNumber>2</VideoChannelNumber></AudioVideoCompressInfo>
	 * with no XML declaration. Any exception leaves the result null.
	 */
	private String createRequestXml(int channelNo) {
		String strXml = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.newDocument();
			Element root = document.createElement("AudioVideoCompressInfo");
			Element child = document.createElement("VideoChannelNumber");
			child.setTextContent(String.valueOf(channelNo));
			root.appendChild(child);
			document.appendChild(root);

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
					"yes");
			StringWriter writer = new StringWriter();
			Source source = new DOMSource(document);
			Result result = new StreamResult(writer);
			transformer.transform(source, result);
			strXml = writer.toString();
		} catch (Exception e) {

		}
		return strXml;
	}

	/**
	 * Counts the non-zero bytes in the whole buffer and copies that many bytes from its start. A
	 * 65536-byte buffer holding 300 bytes of text followed only by zeros gives those 300 bytes.
	 * Returns null if the conversion throws.
	 */
	private String parseByteToString(byte[] bXml) {
		String strXml = null;
		try {
			int nSize = bXml.length;
			int nValid = 0;
			for (int i = 0; i < nSize; i++) {
				if (bXml[i] != 0) {
					nValid++;
				}
			}
			// 把有效的输出拷到另外的数组
			byte[] bValid = new byte[nValid];
			for (int i = 0; i < nValid; i++) {
				bValid[i] = bXml[i];
			}
			strXml = StringByteUtils.byteTOString(bValid);
		} catch (Exception e) {
			Log.i(TAG, e.toString());
			return strXml;
		}

		return strXml;
	}

	/**
	 * True only when Wi-Fi network info exists and its state is CONNECTED; a null info counts as
	 * not connected.
	 */
	private boolean isWifiConnect() {
		boolean isWifiConnect = false;
		ConnectivityManager manager = GlobalApplication.getInstance()
				.getConnectivityManager();
		NetworkInfo info = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (null != info) {
			NetworkInfo.State state = info.getState();
			if (NetworkInfo.State.CONNECTED == state) {
				isWifiConnect = true;
			}
		}
		return isWifiConnect;
	}

	/**
	 * Must run before getStreamCapability, isDualStreamEnabled or the custom branch of
	 * setQualityLevel can rely on the cache. Each call re-queries every support flag and the main
	 * resolution list.
	 */
	public void getAbility() {
		// 是否支持子码流
		boolean isSupportSubStream = mStreamConfig.isSupportSubStream();
		mChannelStreamInfo
				.setAbilityIsSupportSubStream(isSupportSubStream);

		// Sub resolutions are fetched only when a sub stream is supported; otherwise the list
		// keeps its earlier value, which is null on a fresh channel.
		if (isSupportSubStream) {
			mChannelStreamInfo
					.setAbilitySubResolutionis(mStreamConfig
							.getSupportedResolutions(1));
		}

		mChannelStreamInfo
				.setAbilityMainResolutions(mStreamConfig
						.getSupportedResolutions(0));

		// 获取设备当前通道的能力
		mChannelStreamInfo
				.setAbilityIsSupportClear(mStreamConfig
						.isSupportQualityLevel(0));
		mChannelStreamInfo
				.setAbilityIsSupportBalance(mStreamConfig
						.isSupportQualityLevel(1));
		mChannelStreamInfo
				.setAbilityIsSupportFluent(mStreamConfig
						.isSupportQualityLevel(2));
		mChannelStreamInfo
				.setAbilityIsSupportCustom(mStreamConfig
						.isSupportQualityLevel(3));

		// 获取画质等级，如果不是自定义画质需要获取
		if (3 != mChannelStreamInfo
				.getCurQualityLevel()) {
			// quality type 0 on wifi, 1 otherwise
			boolean isWifiConnect = isWifiConnect();
			int type = -1;
			if (isWifiConnect) {
				type = 0;
				mChannelStreamInfo
						.setCurQualityLevel(mStreamConfig.getQualityLevel(
								getStreamType(), type));
			} else {
				type = 1;
				mChannelStreamInfo
						.setCurQualityLevel(mStreamConfig.getQualityLevel(
								getStreamType(), type));
			}
		}

		// 获取当前码流参数
		StreamPara para = mStreamConfig.getStreamParameter();
		// The success flag comes from the last GetCompressInfoImpl or setCompressSuccess call.
		// When that read failed or no parameter came back, all four support flags are cleared and
		// the level resets to 0xff, while CurStreamPara keeps its previous value.
		if (!isGetCompressSuccess() || (null == para)) {
			mChannelStreamInfo
					.setAbilityIsSupportClear(false);
			mChannelStreamInfo
					.setAbilityIsSupportBalance(false);
			mChannelStreamInfo
					.setAbilityIsSupportFluent(false);
			mChannelStreamInfo
					.setAbilityIsSupportCustom(false);
			mChannelStreamInfo.setCurQualityLevel(0xff);
		} else {
			mChannelStreamInfo.setCurStreamPara(para);
		}
	}

	public ChannelStreamInfo getAbilityAndStreamInfo() {
		return mChannelStreamInfo;
	}

	public StreamConfig getStreamConfig() {
		return mStreamConfig;
	}

	/**
	 * Levels other than 3 go to StreamConfig.setQualityLevel with network type 0 on Wi-Fi and 1
	 * otherwise. Level 3 edits the cached StreamPara in place for the main (0) or sub (1) stream
	 * and then writes the whole parameter. This needs getAbility to have stored a parameter first,
	 * or streamPara is null. A preset bitrate is set by index and a custom bitrate by its raw
	 * value.
	 */
	public boolean setQualityLevel(int qualityLevel,
			QualityControl.CurStreamInfo settingStreamInfo) {
		boolean isSetSuccessful = false;
		boolean isWifiConnect = isWifiConnect();
		IntValue errorIntValue = new IntValue();

		// 如果为自定义画质，则需要设置码流
		if (qualityLevel == 3) {
			StreamPara streamPara = getAbilityAndStreamInfo()
					.getCurStreamPara();
			if (settingStreamInfo.getStreamType() == 0) {
				streamPara
						.SetResolution(
								0,
								settingStreamInfo.getMainResolution()
										.getIndex());

				streamPara.SetFrameRate(0,
						settingStreamInfo.getMainFrameRate().getIndex());

				if (null != settingStreamInfo.getMainBitrate()) {
					streamPara.SetBitrate(0,
							settingStreamInfo.getMainBitrate().getIndex());
				} else {
					streamPara.SetBitrateValue(0,
							settingStreamInfo.getCustomMainBitrateValue());
				}
			} else {
				streamPara
						.SetResolution(
								1,
								settingStreamInfo.getSubResolution().getIndex());
				streamPara.SetFrameRate(1,
						settingStreamInfo.getSubFrameRate().getIndex());
				if (null != settingStreamInfo.getSubBitrate()) {
					streamPara.SetBitrate(1,
							settingStreamInfo.getSubBitrate().getIndex());
				} else {
					streamPara.SetBitrateValue(1,
							settingStreamInfo.getCustomSubBitrateValue());
				}
			}
			isSetSuccessful = mStreamConfig.setStreamParameter(streamPara);
		} else if (isWifiConnect) {
			isSetSuccessful = mStreamConfig.setQualityLevel(qualityLevel,
					0, errorIntValue);
		} else {
			isSetSuccessful = mStreamConfig.setQualityLevel(qualityLevel,
					1, errorIntValue);
		}

		// On success the level is cached and the stream type follows it: 0 selects the main
		// stream, 1 and 2 the sub stream, and 3 the type chosen in settingStreamInfo; any other
		// level leaves the type as it was. For example, a successful level 2 sets stream type 1.
		if (isSetSuccessful) {
			// 更新呈现流
			getAbilityAndStreamInfo().setCurQualityLevel(qualityLevel);

			switch (qualityLevel) {
			case 0:
				setStreamType(0);
				break;

			case 1:
				setStreamType(1);
				break;
			case 2:
				setStreamType(1);
				break;
			case 3:
				setStreamType(settingStreamInfo.getStreamType());
				break;

			default:
				break;
			}
		}
		return isSetSuccessful;
	}

	// set NET_DVR_GetDVRConfig NET_DVR_GET_COMPRESSCFG_V30 will be successful
	// or not
	public void setCompressSuccess(boolean isCompressSuccess) {
		mIsCompressSuccess = isCompressSuccess;
	}

	// check NET_DVR_GetDVRConfig NET_DVR_GET_COMPRESSCFG_V30 will be successful
	// or not
	public boolean isGetCompressSuccess() {
		return mIsCompressSuccess;
	}

	// name or No.
	public void setIsNameUpdated(boolean isNameUpdated) {
		mIsNameUpdated = isNameUpdated;
	}

	// get updated
	public boolean isNameUpdated() {
		return mIsNameUpdated;
	}

	public boolean isHavePlayFile() {
		return mIsHavePlayFile;
	}

	public void setHavePlayFile(boolean isHavePlayFile) {
		this.mIsHavePlayFile = isHavePlayFile;
	}

	public String getChannelName() {
		return getName();
	}

	public boolean isRecording() {
		return mIsRecording;
	}

	public void setRecording(boolean isRecording) {
		mIsRecording = isRecording;
	}

	// 回放画质
	public ChannelCompress getQualityConfig() {
		return mPlaybackQuality;
	}

	public ChannelCompress getSelectedQuality() {
		return mPlaybackQuality;
	}

	/**
	 * Copies field by field into the one playback object, which both getQualityConfig and
	 * getSelectedQuality return, so existing references see the new values.
	 */
	public void setQualityParam(ChannelCompress param) {
		mPlaybackQuality.setStreamType(param.getStreamType());
		mPlaybackQuality.setResolution(param.getResolution());
		mPlaybackQuality.setFrameRate(param.getFrameRate());
		mPlaybackQuality.setBitrate(param.getBitrate());
		mPlaybackQuality.setBitrateName(param.getBitrateName());
	}

	// 码流能力（getAbility 后有效）
	public StreamCapability getStreamCapability() {
		// Builds a new StreamCapability from the shared ChannelStreamInfo on every call, so it
		// reflects whatever the last getAbility cached.
		return new StreamCapability(mChannelStreamInfo);
	}

	// 当前码流参数的读写
	public CompressConfig getCompressConfig() {
		// Builds a new CompressConfig around this channel on every call.
		return new CompressConfig(this);
	}

	// 主次码流均可选（主码流可用）；否则只用次码流
	public boolean isDualStreamEnabled() {
		// True only after getAbility stored a non-empty main resolution list; before that the list
		// is null and the result is false.
		Resolution[] mainResolutions = mChannelStreamInfo.getAbilityMainResolutions();
		return null != mainResolutions && mainResolutions.length > 0;
	}

	// 码流类型为 255 时使用的码流: Wi-Fi 下主码流, 否则次码流
	public int getDefaultStreamType() {
		return isWifiConnect() ? 0 : 1;
	}

}
