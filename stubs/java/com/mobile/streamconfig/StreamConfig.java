// Stand-in for the stream-config library (com.mobile.streamconfig.StreamConfig): reads a channel's encode
// ability XML (stubs/resources/hcnetsdk-ability.xml is what the HCNetSDK stand-in answers) and compression
// config through the channel's callbacks, offers each stream's (0 main, 1 sub) resolutions with their frame
// rates and bitrates, and maps the quality levels (0 clear, 1 balance, 2 fluent, 3 custom) to stream
// parameters and back. Net type: 0 Wi-Fi, 1 other.
package com.mobile.streamconfig;

import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_INFO_V30;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class StreamConfig {
	private static final int LEVEL_CLEAR = 0;
	private static final int LEVEL_BALANCE = 1;
	private static final int LEVEL_FLUENT = 2;
	private static final int LEVEL_CUSTOM = 3;
	private static final int LEVEL_UNKNOWN = 0xff;
	private static final int ERROR_NOT_SUPPORT = 23;
	private static final int CUSTOM_BITRATE_FLAG = 0x80000000;

	private final int mChannelNo;
	private final IGetVideoAbility mGetAbility;
	private final IGetCompressInfo mGetCompress;
	private final ISetCompressInfo mSetCompress;
	private Resolution[][] mResolutions; // [stream], null until the ability is read
	private boolean mNotSupportSubStream = false;

	public StreamConfig(int channelNo, IGetVideoAbility getAbility, IGetCompressInfo getCompress,
			ISetCompressInfo setCompress) {
		mChannelNo = channelNo;
		mGetAbility = getAbility;
		mGetCompress = getCompress;
		mSetCompress = setCompress;
	}

	public synchronized boolean isSupportSubStream() {
		return getSupportedResolutions(1).length > 0;
	}

	// the device refused the sub stream
	public synchronized void setNotSupportSubStream() {
		mNotSupportSubStream = true;
	}

	public synchronized Resolution[] getSupportedResolutions(int stream) {
		loadAbility();
		if (null == mResolutions || (1 == stream && mNotSupportSubStream)) {
			return new Resolution[0];
		}
		return mResolutions[stream];
	}

	public synchronized boolean isSupportQualityLevel(int level) {
		switch (level) {
		case LEVEL_CLEAR:
		case LEVEL_CUSTOM:
			return getSupportedResolutions(0).length > 0;
		case LEVEL_BALANCE:
		case LEVEL_FLUENT:
			return isSupportSubStream();
		default:
			return false;
		}
	}

	// the level whose parameters the stream has now, else custom
	public synchronized int getQualityLevel(int streamType, int net) {
		StreamPara para = getStreamParameter();
		if (null == para) {
			return LEVEL_UNKNOWN;
		}
		int[] levels = (0 == streamType) ? new int[] { LEVEL_CLEAR } : new int[] { LEVEL_BALANCE, LEVEL_FLUENT };
		for (int level : levels) {
			if (isSupportQualityLevel(level)) {
				int[] p = preset(level, net);
				if (para.GetResolution(p[0]) == p[1] && para.GetFrameRate(p[0]) == p[2]
						&& para.GetBitrate(p[0]) == p[3]) {
					return level;
				}
			}
		}
		return LEVEL_CUSTOM;
	}

	public synchronized StreamPara getStreamParameter() {
		NET_DVR_COMPRESSIONCFG_V30 cfg = new NET_DVR_COMPRESSIONCFG_V30();
		if (0 != mGetCompress.GetCompressInfoImpl(mChannelNo, cfg)) {
			return null;
		}
		StreamPara para = new StreamPara();
		readStream(cfg.struNormHighRecordPara, 0, para);
		readStream(cfg.struNetPara, 1, para);
		return para;
	}

	public synchronized boolean setStreamParameter(StreamPara para) {
		NET_DVR_COMPRESSIONCFG_V30 cfg = new NET_DVR_COMPRESSIONCFG_V30();
		if (0 != mGetCompress.GetCompressInfoImpl(mChannelNo, cfg)) {
			return false;
		}
		writeStream(para, 0, cfg.struNormHighRecordPara);
		writeStream(para, 1, cfg.struNetPara);
		return 0 == mSetCompress.SetCompressInfoImpl(mChannelNo, cfg);
	}

	// sets the level's preset on its stream (clear: main, balance and fluent: sub)
	public synchronized boolean setQualityLevel(int level, int net, IntValue error) {
		if (LEVEL_CUSTOM == level || !isSupportQualityLevel(level)) {
			error.value = ERROR_NOT_SUPPORT;
			return false;
		}
		NET_DVR_COMPRESSIONCFG_V30 cfg = new NET_DVR_COMPRESSIONCFG_V30();
		int errorCode = mGetCompress.GetCompressInfoImpl(mChannelNo, cfg);
		if (0 == errorCode) {
			int[] p = preset(level, net);
			NET_DVR_COMPRESSION_INFO_V30 info = (0 == p[0]) ? cfg.struNormHighRecordPara : cfg.struNetPara;
			info.byResolution = (byte) p[1];
			info.dwVideoFrameRate = p[2];
			info.dwVideoBitrate = p[3];
			errorCode = mSetCompress.SetCompressInfoImpl(mChannelNo, cfg);
		}
		error.value = errorCode;
		return 0 == errorCode;
	}

	// {stream, resolution, fps, kbps} of a level, taken from the ability lists (largest first);
	// off Wi-Fi one bitrate step lower
	private int[] preset(int level, int net) {
		int stream = (LEVEL_CLEAR == level) ? 0 : 1;
		Resolution[] resolutions = getSupportedResolutions(stream);
		boolean fluent = (LEVEL_FLUENT == level);
		Resolution r = fluent ? resolutions[resolutions.length - 1] : resolutions[0];
		FrameRate[] frameRates = r.getFrameRates();
		Bitrate[] bitrates = r.getBitrates();
		int frameRate = frameRates[fluent ? frameRates.length / 2 : 0].getIndex();
		int bitratePos = Math.min((fluent ? bitrates.length / 2 : 0) + (0 == net ? 0 : 1), bitrates.length - 1);
		return new int[] { stream, r.getIndex(), frameRate, bitrates[bitratePos].getIndex() };
	}

	private static void readStream(NET_DVR_COMPRESSION_INFO_V30 info, int stream, StreamPara para) {
		para.SetResolution(stream, info.byResolution & 0xff);
		para.SetFrameRate(stream, info.dwVideoFrameRate);
		if (0 != (info.dwVideoBitrate & CUSTOM_BITRATE_FLAG)) {
			para.SetBitrateValue(stream, info.dwVideoBitrate & ~CUSTOM_BITRATE_FLAG);
		} else {
			para.SetBitrate(stream, info.dwVideoBitrate);
		}
	}

	private static void writeStream(StreamPara para, int stream, NET_DVR_COMPRESSION_INFO_V30 info) {
		info.byResolution = (byte) para.GetResolution(stream);
		info.dwVideoFrameRate = para.GetFrameRate(stream);
		if (para.GetBitrate(stream) >= 0) {
			info.dwVideoBitrate = para.GetBitrate(stream);
		} else {
			info.dwVideoBitrate = CUSTOM_BITRATE_FLAG | para.GetBitrateValue(stream);
		}
	}

	// reads the ability XML once the device answers it
	private void loadAbility() {
		if (null != mResolutions) {
			return;
		}
		String xml = mGetAbility.GetVideoAbilityImpl(mChannelNo);
		if (null == xml || 0 == xml.length()) {
			return;
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
			mResolutions = new Resolution[][] { readResolutions(doc, "MainStream"),
					readResolutions(doc, "SubStream") };
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Resolution[] readResolutions(Document doc, String streamTag) {
		NodeList streams = doc.getElementsByTagName(streamTag);
		if (0 == streams.getLength()) {
			return new Resolution[0];
		}
		NodeList nodes = ((Element) streams.item(0)).getElementsByTagName("Resolution");
		Resolution[] resolutions = new Resolution[nodes.getLength()];
		for (int i = 0; i < resolutions.length; i++) {
			Element e = (Element) nodes.item(i);
			int[] fps = parseList(e.getAttribute("frameRates"));
			int[] kbps = parseList(e.getAttribute("bitrates"));
			FrameRate[] frameRates = new FrameRate[fps.length];
			for (int j = 0; j < fps.length; j++) {
				frameRates[j] = new FrameRate(fps[j]);
			}
			Bitrate[] bitrates = new Bitrate[kbps.length];
			for (int j = 0; j < kbps.length; j++) {
				bitrates[j] = new Bitrate(kbps[j]);
			}
			resolutions[i] = new Resolution(Integer.parseInt(e.getAttribute("index")), e.getAttribute("name"),
					frameRates, bitrates);
		}
		return resolutions;
	}

	private static int[] parseList(String list) {
		String[] items = list.split(",");
		int[] values = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			values[i] = Integer.parseInt(items[i].trim());
		}
		return values;
	}
}
