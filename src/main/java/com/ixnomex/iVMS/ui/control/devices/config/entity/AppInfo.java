/*
 * Mutable holder for the web app's settings: skin and language, host, port and credentials, a
 * channel list, a map of named capability flags, and analog alarm-input and channel counts.
 * Defaults are port 8000, empty strings, empty collections and zero counts, while skin and
 * language stay null until set. The getters return the held list and map themselves, and the
 * setters store the reference they are given, so changes made through either side are shared with
 * this object.
 */
package com.ixnomex.iVMS.ui.control.devices.config.entity;

import java.util.ArrayList;
import java.util.HashMap;

public class AppInfo {

    private String mSkin;
    private String mLanguage;

    private String mHostName = "";
    /**
     * Used until setDevicePort is called.
     */
    private int mDevicePort = 8000;
    private String mUserName = "";
    private String mPassword = "";
    /**
     * Never null unless a caller passes null to setChannelList.
     */
    private ArrayList<WebAppChannel> mChannelList = new ArrayList<WebAppChannel>();
    /**
     * Maps a capability name to whether it is supported. A name that is absent gives null from
     * get, not false.
     */
    private HashMap<String, Boolean> mCapabilities = new HashMap<String, Boolean>();
    private int mAnalogAlarmInputNum;
    private int mAnalogChannelNum;

    public int getAnalogAlarmInputNum() {
        return mAnalogAlarmInputNum;
    }

    public int getAnalogChannelNum() {
        return mAnalogChannelNum;
    }

    /**
     * Returns the live map, so callers that add entries change this object.
     */
    public HashMap<String, Boolean> getCapabilities() {
        return mCapabilities;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<WebAppChannel> getChannelList() {
        return mChannelList;
    }

    public int getDevicePort() {
        return mDevicePort;
    }

    public String getHostName() {
        return mHostName;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getSkin() {
        return mSkin;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setAnalogAlarmInputNum(int i) {
        mAnalogAlarmInputNum = i;
    }

    public void setAnalogChannelNum(int i) {
        mAnalogChannelNum = i;
    }

    public void setCapabilities(HashMap<String, Boolean> capabilities) {
        mCapabilities = capabilities;
    }

    public void setChannelList(ArrayList<WebAppChannel> channelList) {
        mChannelList = channelList;
    }

    public void setDevicePort(int port) {
        mDevicePort = port;
    }

    public void setHostName(String hostName) {
        mHostName = hostName;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setSkin(String skin) {
        mSkin = skin;
    }

    public void setUserName(String user) {
        mUserName = user;
    }
}
