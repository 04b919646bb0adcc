/*
 * Backend for the device configuration web pages. attachDevice sets the logged-in device that
 * every other method then reads. getInfo turns that device and its channels into JSON for the
 * page. sendRequest parses a JSON request, routes it through handleRequest and returns a JSON
 * response. The public methods synchronize on the single instance, so requests run one at a time.
 * Only GET on the channel-name URL is served; other requests get 404 and a malformed body gets
 * 400.
 */
package com.ixnomex.iVMS.business.device;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_PICCFG_V30;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.DeviceManager;
import com.ixnomex.iVMS.ui.control.devices.config.entity.AppInfo;
import com.ixnomex.iVMS.ui.control.devices.config.entity.RequestInfo;
import com.ixnomex.iVMS.ui.control.devices.config.entity.ResponseInfo;
import com.ixnomex.iVMS.ui.control.devices.config.entity.WebAppChannel;
import com.ixnomex.iVMS.util.ErrorManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备网页配置（assets/webs）的后台：给网页设备信息，替网页向已登录的设备发请求。
 * 请求（JSON）：id, url, method, data；应答（JSON）：id, statusCode, statusString, data。
 * 支持的请求：GET /channels/{通道号}/name，读设备上的通道名称。
 */
public class DeviceConfigService {
	/**
	 * Matches the whole path with a decimal channel number in group 1; for example,
	 * /channels/3/name gives "3".
	 */
	private static final Pattern CHANNEL_NAME_URL = Pattern.compile("/channels/(\\d+)/name");

	private static DeviceConfigService instance = null;

	/** 网页配置的设备（已登录） */
	private DeviceInfo device = null;

	public static synchronized DeviceConfigService getInstance() {
		if (null == instance) {
			instance = new DeviceConfigService();
		}
		return instance;
	}

	private DeviceConfigService() {
	}

	public synchronized void attachDevice(DeviceInfo device) {
		// Must be called before the other methods, which use this device directly.
		this.device = device;
	}

	/**
	 * 保存网页登录设备所用的密码
	 */
	public synchronized void setPassword(String password) {
		// Updates the in-memory device, then saves it through DeviceManager so the new password
		// persists.
		device.setPassword(password);
		DeviceManager.getInstance().modifyDevice(device);
	}

	/**
	 * 网页用的设备信息，webSetInfo的参数
	 */
	public synchronized String getInfo() {
		// Data is first gathered into AppInfo and WebAppChannel objects, then written to JSON from
		// those objects.
		AppInfo info = new AppInfo();
		info.setLanguage(Locale.getDefault().getLanguage());
		info.setHostName(device.getDomain());
		info.setDevicePort(device.getPort());
		info.setUserName(device.getUserName());
		info.setPassword(device.getPassword());
		// The device's channel count is reported as analogChannelNum.
		info.setAnalogChannelNum(device.getChannelCount());
		ArrayList<WebAppChannel> channels = new ArrayList<WebAppChannel>();
		for (ChannelInfo channelInfo : device.getChannelList()) {
			WebAppChannel channel = new WebAppChannel();
			channel.setChannelNo(channelInfo.getChannelNo());
			channel.setName(channelInfo.getName());
			channel.setEnable(channelInfo.isEnable());
			channels.add(channel);
		}
		info.setChannelList(channels);

		JSONObject json = new JSONObject();
		try {
			json.put("language", info.getLanguage());
			json.put("host", info.getHostName());
			json.put("port", info.getDevicePort());
			json.put("user", info.getUserName());
			json.put("password", info.getPassword());
			json.put("analogChannelNum", info.getAnalogChannelNum());
			JSONArray list = new JSONArray();
			for (WebAppChannel channel : info.getChannelList()) {
				// Each channel becomes an object {no, name, enable} in the channels array, in the
				// order of the device's channel list.
				list.put(new JSONObject().put("no", channel.getChannelNo()).put("name", channel.getName())
						.put("enable", channel.isEnable()));
			}
			json.put("channels", list);
		} catch (JSONException e) {
			// 键和值都不为空，不会出错
		}
		return json.toString();
	}

	/**
	 * 执行网页的请求
	 * @return 应答，webRequest的参数
	 */
	public synchronized String sendRequest(String reqJson) {
		RequestInfo request = new RequestInfo();
		ResponseInfo response = new ResponseInfo();
		try {
			JSONObject json = new JSONObject(reqJson);
			// optString returns "" for a missing id, url or data; method defaults to GET.
			request.setRequestId(json.optString("id"));
			request.setUrl(json.optString("url"));
			request.setMethod(json.optString("method", "GET"));
			request.setData(json.optString("data"));
			response.setRequestId(request.getRequestID());
			// Runs only when the body parsed. A JSONException from parsing skips this and the
			// request id, and answers 400.
			handleRequest(request, response);
		} catch (JSONException e) {
			response.setStatusCode(400);
			response.setStatusString("Bad Request");
		}

		JSONObject json = new JSONObject();
		try {
			json.put("id", response.getRequestId());
			json.put("statusCode", response.getStatusCode());
			json.put("statusString", response.getStatusString());
			// JSONObject.put with a null value drops the key, so data is absent from the reply
			// when none was set.
			json.put("data", response.getData());
		} catch (JSONException e) {
			// 键不为空，不会出错
		}
		return json.toString();
	}

	private void handleRequest(RequestInfo request, ResponseInfo response) {
		Matcher m = CHANNEL_NAME_URL.matcher(request.getUrl());
		// The method comparison ignores case, so "get" and "GET" are both accepted; the URL must
		// match in full.
		if (!"GET".equalsIgnoreCase(request.getMethod()) || !m.matches()) {
			response.setStatusCode(404);
			response.setStatusString("Not Found");
			return;
		}

		NET_DVR_PICCFG_V30 picCfg = new NET_DVR_PICCFG_V30();
		// Reads the channel's picture configuration into picCfg, using the channel number taken
		// from the URL. A digit run too long for an int makes parseInt throw
		// NumberFormatException.
		if (!HCNetSDK.getInstance().NET_DVR_GetDVRConfig(device.getUserID(), 1002, Integer.parseInt(m.group(1)), picCfg)) {
			response.setStatusCode(500);
			// A failed read answers 500 with the SDK's error text.
			response.setStatusString(ErrorManager.getErrorString(HCNetSDK.getInstance().NET_DVR_GetLastError()));
			return;
		}
		int length = 0;
		// The name is a fixed-size byte array padded with zeros. Scanning to the first zero, or to
		// the array end if there is none, gives the text length; for example, bytes 'C','a','m',0
		// give length 3.
		while (length < picCfg.sChanName.length && picCfg.sChanName[length] != 0) {
			length++;
		}
		try {
			// Bytes are decoded as GB2312; if that charset is unavailable, the platform default
			// charset is used instead.
			response.setData(new String(picCfg.sChanName, 0, length, "GB2312"));
		} catch (UnsupportedEncodingException e) {
			response.setData(new String(picCfg.sChanName, 0, length));
		}
		response.setStatusCode(200);
		response.setStatusString("OK");
	}
}
