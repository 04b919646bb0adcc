/*
 * Holds one device's connection settings and, after login through the network SDK, its session
 * handle and channel list. login() first resolves the address for the registration mode: plain DNS
 * for IP/domain, or DNS followed by a resolve-server lookup for the DDNS modes. It then logs in,
 * rebuilds the analog, digital and zero channels from what the device reports, and prunes the
 * app's global selected-channel list. Finally it starts a background thread that fetches channel
 * names, stores them in the database and notifies a listener. The session handle mUserID gates
 * repeat logins: while it is not -1, login skips the SDK and reports READY, so logout() or
 * initUserId() must reset it before a fresh login. The channel list is swapped as a whole and
 * handed out as copies, and delegating accessors plus a nested AlarmInfo type serve other screens.
 */
package com.ixnomex.iVMS.devicemanager;

import android.util.Log;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.channelmanager.SelectedItemInfo;
import com.ixnomex.iVMS.common.constant.ConnectionType;
import com.ixnomex.iVMS.entity.DeviceBase;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.info.InfoManager;
import com.ixnomex.iVMS.util.ErrorManager;
import com.ixnomex.iVMS.util.FinalInfo;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_IPPARACFG_V40;
import com.hikvision.netsdk.NET_DVR_PICCFG_V30;
import com.hikvision.netsdk.NET_DVR_RESOLVE_DEVICEINFO;
import com.hikvision.netsdk.NET_DVR_ZEROCHANCFG;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class DeviceInfo implements DeviceBase
{
    /*--------------------------------- Field ----------------------------------------*/
    private static final String TAG = "DeviceInfo";

    private long mID = 0;                  // 设备ID
    private String mName = "";             // 设备名称
    private String mSerialNo = "";         // 序列号
    private int mType;                     // 设备类型
    /**
     * Selects which address pair is used: REG_MODE_IP_DOMAIN uses mIpDomainAddress and
     * mDevicePort, while the DDNS and IP-server modes use mDDNSAddress, mDDNSMarker and mDDNSPort.
     * The constructor, isSameDevice, loginAction and getDomain all branch on it.
     */
    private int mRegMode = 0;              // 注册模式（域名和IP注册）
    private int mDomainID;
    private String mIpDomainAddress = "";  // 设备的IP地址或者域名
    /**
     * In the DDNS modes a successful resolve in getIpByDDNS overwrites this with the port the
     * resolve server reports, so after login it holds the port actually passed to the SDK login.
     */
    private int mDevicePort = FinalInfo.DEFAULT_PORT_IP_DOMAIN;        // IP或域名注册时的端口
    private String mUserName = "";         // 用户名
    private String mPassword = "";         // 用户密码
    private int mChannelCount = 0;         // 通道个数
    private int mStartChannelNo = 1;       // 起始通道号
    private int mIPChannelCount = 0;       // 数字通道个数
    /**
     * Default only; a login whose IP channel configuration read succeeds replaces it with the
     * device's reported digital start channel.
     */
    private int mStartIPChannelNo = 33;    // 数字通道的起始通道号
    private int mZeroChannelCount = 0;     // 零通道个数
    private int mStartZeroChannelNo = 1;   // 零通道的起始通道号

    private String mDDNSAddress = "";       //dd域名
    private String mDDNSMarker = "";        //DDNS别名
    private int mDDNSPort = FinalInfo.DEFAULT_PORT_EASY_DDNS;             //dd域名端口

    private int mAlarmExportFlag;            // 报警输入开启标识
    private int mMsgPushRcvFlag;            // 消息推送开启
    //-----------------------------------------------------------
    private long mLastActionTime;
    private boolean mJudgeLogoutRunning;     // 判断是否终结设备
    private int mPlayCount;                  // 设备开启预览数量

    /**
     * Host passed to the SDK login: the DNS result in IP/domain mode, or the IP returned by the
     * resolve server in the DDNS modes. In any other mode it keeps whatever value it had.
     */
    private String mParsedIp = "";                           // 域名转换后IP
    /**
     * -1 means no SDK session. Any other value makes loginAction return READY without contacting
     * the device, so it must be reset through logout or initUserId before a fresh login.
     */
    private int mUserID = -1;                                    // 用户ID
    /**
     * Replaced with a new structure before each SDK login attempt. loginAction reads the start
     * channel, channel counts, alarm output count and serial number from it.
     */
    private NET_DVR_DEVICEINFO_V30 mDeviceInfoV30 = new NET_DVR_DEVICEINFO_V30();
    /**
     * volatile so that the whole-list swap at the end of loginAction is seen by the name-fetching
     * thread and by getChannelList callers on other threads.
     */
    private volatile ArrayList<ChannelInfo> mChannelInfoList = new ArrayList<ChannelInfo>();
    private boolean mIsOnLine = false;                       // 是否在线
    /**
     * Holds either an InfoManager code (domain resolution failure) or the SDK's last error code,
     * from whichever step failed last. A successful login never resets it, and a failed IP channel
     * read sets it even when login returns SUCC.
     */
    private int mLastErrorCode = -1;                         // 最新错误码
    /**
     * Static, so every DeviceInfo shares one lock and selected-list pruning by different devices
     * logging in at the same time is serialized.
     */
    private static Object mupdateSelectedListLock = new Object();  // selectedlist 线程同步锁

    private int mAlarmCount ;
    /**
     * Stays null until setAlarmInfo is called; getAlarmOutputs turns null into an empty list for
     * callers.
     */
    private ArrayList<AlarmInfo> mAlarmInfo = null; // Alarm状态

    //通道名称更新  回调函数
    private OnUpdateChannelNameListener mOnUpdateChannelNameListener;

    /**
     * SUCC is a fresh SDK login, READY means a session handle already existed so nothing was
     * contacted, and FAIL covers DNS, resolve-server and SDK login failures.
     */
    public static enum DEVICE_STATUS_ENUM { SUCC, READY, FAIL }

    /*--------------------------------- Method ----------------------------------------*/
    public DeviceInfo() {
    }

    /**
     * The address and port go to the IP/domain pair when regMode is REG_MODE_IP_DOMAIN and to the
     * DDNS pair otherwise; the other pair keeps its default values.
     */
    public DeviceInfo(String name, String ddnsmarker, int regMode, String address, int port, String userName, String password) {
        mName = name;
        mDDNSMarker = ddnsmarker;
        mRegMode = regMode;
        if (FinalInfo.REG_MODE_IP_DOMAIN == mRegMode) {
            mIpDomainAddress = address;
            mDevicePort = port;
        }
        else {
            mDDNSAddress = address;
            mDDNSPort = port;
        }


        mUserName = userName;
        mPassword = password;
    }

    /**
     * Copies this device's settings into the given object, the reverse direction of
     * setValueDevice, including ID and serial number. Channel list, type, domain ID, start channel
     * numbers, alarm data and session handle are not copied. Because setID is used, the target's
     * existing channels also receive this ID.
     */
    public void cloneDevice(DeviceInfo deviceInfo) {
        deviceInfo.setSerialNo(mSerialNo);
        deviceInfo.setID(mID);
        deviceInfo.setName(mName);
        deviceInfo.setRegMode(mRegMode);
        deviceInfo.setAddress(mIpDomainAddress);
        deviceInfo.setDDNSAddress(mDDNSAddress);
        deviceInfo.setDDNSMarker(mDDNSMarker);
        deviceInfo.setPort(mDevicePort);
        deviceInfo.setDDNSPort(mDDNSPort);
        deviceInfo.setOnline(mIsOnLine);
        deviceInfo.setUserName(mUserName);
        deviceInfo.setPassword(mPassword);
        deviceInfo.setChannelCount(mChannelCount);
        deviceInfo.setIPChannelCount(mIPChannelCount);
        deviceInfo.setZeroChannelCount(mZeroChannelCount);
    }

    /**
     * Returns the object to an unsaved, channel-less state: ID -1, all channel counts 0, channel
     * list emptied and offline. It neither logs out nor clears the session handle, so a later
     * login still returns READY while a handle is held.
     */
    public void reNewDevice() {
        setID(-1);
        setChannelCount(0);
        setIPChannelCount(0);
        setZeroChannelCount(0);

        if (null != mChannelInfoList) {
            mChannelInfoList.clear();
        }

        setOnline(false);
    }

    /**
     * Copies the editable settings from the given device into this one. Unlike cloneDevice it
     * leaves ID and serial number untouched, and the channel list and session handle stay those of
     * this object.
     */
    public void setValueDevice(DeviceInfo deviceInfo) {
        mName = deviceInfo.getName();
        mRegMode = deviceInfo.getRegMode();
        mIpDomainAddress = deviceInfo.getAddress();
        mDDNSAddress =  deviceInfo.getDDNSAddress();
        mDDNSMarker =  deviceInfo.getDDNSMarker();
        mDevicePort = deviceInfo.getPort();
        mDDNSPort = deviceInfo.getDDNSPort();
        mIsOnLine = deviceInfo.isOnLine();
        mUserName = deviceInfo.getUserName();
        mPassword = deviceInfo.getPassword();
        mChannelCount = deviceInfo.getChannelCount();
        mIPChannelCount = deviceInfo.getIPChannelCount();
        mZeroChannelCount = deviceInfo.getZeroChannelCount();
    }

    // 判断设备是否相同
    public boolean isSameDevice(Object deviceInfo) {
        // Identity by connection target, not by ID or name. The same reference is always equal,
        // while anything that is not a DeviceInfo (null included) or that has another registration
        // mode is not. Otherwise only the fields of the active mode are compared.
        boolean result = true;
        if (deviceInfo != this) {
            if (!(deviceInfo instanceof DeviceInfo) ||
                    (((DeviceInfo)deviceInfo).getRegMode() != mRegMode)) {
                result = false;
            }
            else
            {
                // IP/domain mode compares address text and port, so the same address with port
                // 8000 versus 8001 counts as two devices. Other modes compare DDNS server address,
                // marker and DDNS port, ignoring mDevicePort, which resolution may have changed.
                if (FinalInfo.REG_MODE_IP_DOMAIN == mRegMode)
                {
                    if (!mIpDomainAddress.equals(((DeviceInfo)deviceInfo).getAddress())
                            || mDevicePort != ((DeviceInfo)deviceInfo).getPort())
                    {
                        result = false;
                    }
                }
                else
                {
                    if (!getDDNSAddress().equals(((DeviceInfo)deviceInfo).getDDNSAddress())
                            || !getDDNSMarker().equals(((DeviceInfo)deviceInfo).getDDNSMarker())
                            || mDDNSPort != ((DeviceInfo)deviceInfo).getDDNSPort())
                    {
                        result = false;
                    }
                }
            }
        }

        return result;
    }

    public long getID() {
        return mID;
    }

    /**
     * Also stamps the new ID on every channel currently in the list, so their device IDs match
     * this one.
     */
    public void setID(long deviceID) {
        mID = deviceID;

        for (ChannelInfo channelInfo : mChannelInfoList) {
            channelInfo.setDeviceID(mID);
        }
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getDDNSMarker() { return mDDNSMarker; }

    public void setDDNSMarker(String ddnsArdress) { mDDNSMarker = ddnsArdress; }

    public String getSerialNo() {
        return mSerialNo;
    }

    public void setSerialNo(String mSerialNo) {
        this.mSerialNo = mSerialNo;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public int getRegMode() {
        return mRegMode;
    }

    public void setRegMode(int mRegMode) {
        this.mRegMode = mRegMode;
    }

    public String getAddress() {
        return mIpDomainAddress;
    }

    public void setAddress(String mAddress) {
        this.mIpDomainAddress = mAddress;
    }

    public int getPort() {
        return mDevicePort;
    }

    public void setPort(int mPort) {
        this.mDevicePort = mPort;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public int getChannelCount() {
        return mChannelCount;
    }

    public void setChannelCount(int mChannelCount) {
        this.mChannelCount = mChannelCount;
    }

    public int getStartChan() { return mStartChannelNo; }

    public void setStartChannelNo(int mStartChan) { mStartChannelNo = mStartChan; }

    public int getIPChannelCount() {
        return mIPChannelCount;
    }

    public void setIPChannelCount(int mIPChannelCount) {
        this.mIPChannelCount = mIPChannelCount;
    }

    public int getStartIPChan() { return mStartIPChannelNo; }

    public void setStartIPChannelNo(int mStartIPChan) { mStartIPChannelNo = mStartIPChan; }

    public String getDDNSAddress() {
        return mDDNSAddress;
    }

    public void setDDNSAddress(String mddnsAddress) {
        this.mDDNSAddress = mddnsAddress;
    }

    public int getDDNSPort() {
        return mDDNSPort;
    }

    public void setDDNSPort(int mddnsPort) {
        this.mDDNSPort = mddnsPort;
    }

    public void setAlarmExportFlag(int flag){
        mAlarmExportFlag = flag;
    }

    public int getAlarmExportFlag(){
        return mAlarmExportFlag;
    }

    public void setMsgPushRcvFlag(int flag){
        mMsgPushRcvFlag = flag;
    }

    public int getMsgPushRcvFlag(){
        return mMsgPushRcvFlag;
    }


    public void setDomainID(int domainid){
        mDomainID = domainid;
    }

    public int getDomainID(){
        return mDomainID;
    }


    /**
     * 设备登录
     */
    public synchronized DEVICE_STATUS_ENUM login() {
        // Synchronized together with logout, so a login and a logout on the same device cannot
        // interleave; the static selected-list lock is separate.
        DEVICE_STATUS_ENUM status = loginAction();

        // When the device has no channels and the login failed or reused a session, one
        // placeholder analog channel named "01" is added so the device still lists a channel. Its
        // number is byStartChan + 1; for example, byStartChan 0 gives channel 1.
        if ((1 > mChannelInfoList.size()) &&
               ((DEVICE_STATUS_ENUM.FAIL == status) || (DEVICE_STATUS_ENUM.READY == status)) ) {
            String channelName = String.format("%02d", 1);
            ChannelInfo channelInfo = new ChannelInfo(mID, channelName,
                    FinalInfo.CHANNEL_TYPE_SIMULATION, mDeviceInfoV30.byStartChan + 1, true);
            channelInfo.setDevice(this);
            setChannelCount(1);
            setStartChannelNo(1);
            mChannelInfoList.add(channelInfo);
        }

        // 在线更新删除多余的默认播放通道
        if (DEVICE_STATUS_ENUM.SUCC == status) {
            // Removes from the global selected list each entry of this device whose type and
            // number match no channel of the rebuilt list. For example, a selected digital channel
            // 35 is dropped if the device now reports only digital 33 and 34. Entries are
            // collected first and removed afterwards, so the list is not changed while it is being
            // iterated.
            synchronized (mupdateSelectedListLock) {
                ArrayList<SelectedItemInfo> deleteList = new ArrayList<SelectedItemInfo>();
                for (SelectedItemInfo selectedItemOld : GlobalAppManager.getInstance().getSelectedList()) {
                    if (selectedItemOld.getDeviceID() == getID()) {
                        boolean bIsFound = false;
                        for (ChannelInfo channelInfo : mChannelInfoList) {
                            if ((channelInfo.getChannelType() == selectedItemOld.getChannelType()) &&
                                    (channelInfo.getChannelNo() == selectedItemOld.getChannelNo())) {
                                bIsFound = true;
                                break;
                            }
                        }

                        if (!bIsFound) {
                            deleteList.add(selectedItemOld);
                        }
                    }
                }

                if (deleteList.size() > 0) {
                    GlobalAppManager.getInstance().getSelectedList().removeAll(deleteList);
                }
            }
        }

        if (DEVICE_STATUS_ENUM.SUCC == status) {

            // Names are fetched on a separate thread after the list is final, so login returns
            // without waiting for one configuration request per channel.
            GetChannelNameThread thread = new GetChannelNameThread();
            thread.start();

        }

        return status;
    }

    private DEVICE_STATUS_ENUM loginAction() {
        DEVICE_STATUS_ENUM status;

        // An existing handle short-circuits everything: no DNS, no SDK call, and the channel list
        // is left as it is.
        if (-1 != mUserID) {
            status = DEVICE_STATUS_ENUM.READY;
        } else {
            // 根据注册模式获取域名转换后的IP地址
            if (FinalInfo.REG_MODE_IP_DOMAIN == mRegMode) {
                // In IP/domain mode a DNS failure ends the attempt before any SDK call, marking
                // the device offline with the domain-resolution error.
                mParsedIp = parseIpByAddress(mIpDomainAddress);
                if (null == mParsedIp) {
                    setOnline(false);
                    setLastErrorCode(InfoManager.ERROR_DOMAIN_RESOLUTION_FAIL);
                    return DEVICE_STATUS_ENUM.FAIL;
                }
            } else if ((FinalInfo.REG_MODE_EASY_DDNS == mRegMode) || (FinalInfo.REG_MODE_IPSERVER == mRegMode)) {
                // 根据域名地址获取设备IP地址
                String domainIP = parseIpByAddress(mDDNSAddress);
                if (null == domainIP) {
                    setOnline(false);
                    setLastErrorCode(InfoManager.ERROR_DOMAIN_RESOLUTION_FAIL);
                    return DEVICE_STATUS_ENUM.FAIL;
                }

                // The DDNS and IP-server modes resolve the server's host first, then ask that
                // server for the device. getIpByDDNS sets mParsedIp and mDevicePort on success and
                // records the SDK error on failure.
                boolean getIpSuc = getIpByDDNS(domainIP);
                if (!getIpSuc) {
                    setOnline(false);
                    return DEVICE_STATUS_ENUM.FAIL;
                }
            }

            mDeviceInfoV30 = new NET_DVR_DEVICEINFO_V30();
            // On success the SDK fills mDeviceInfoV30 and returns the session handle. A result of
            // -1 is kept in mUserID, so the next call tries a full login again.
            mUserID = HCNetSDK.getInstance().NET_DVR_Login_V30(mParsedIp, mDevicePort, mUserName, mPassword, mDeviceInfoV30);
            if (-1 == mUserID) {
                setOnline(false);

                // The error is stored both on this device and in the application-wide
                // ErrorManager.
                int lastErrorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                setLastErrorCode(lastErrorCode);
                ErrorManager.getInstace().setLastError(HCNetSDK.getInstance().NET_DVR_GetLastError());
                status = DEVICE_STATUS_ENUM.FAIL;
            }
            else {
                Log.i(TAG, "零通道个数： " + mDeviceInfoV30.byZeroChanNum);
                setOnline(true);

                // Set from the alarm output port count the device reports; getAlarmCount returns
                // it.
                mAlarmCount = mDeviceInfoV30.byAlarmOutPortNum ;
                // The serial arrives as a fixed-size byte array. trim() also strips the trailing
                // zero bytes, since it removes every character up to U+0020 from both ends.
                mSerialNo = new String(mDeviceInfoV30.sSerialNumber).trim(); // 设备序列号

                // 根据设备返回的信息重新生成通道信息，生成完后一次替换（其它线程不会读到生成中的列表）
                ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();
                // Counts are zeroed first so each later step sets only what it found; if a
                // configuration read fails, the matching count stays 0.
                setChannelCount(0);
                setIPChannelCount(0);
                setZeroChannelCount(0);

                setStartChannelNo(mDeviceInfoV30.byStartChan);
                // 先添加模拟通道，之后添加IP通道，最后添加零通道
                if(mDeviceInfoV30.byChanNum > 0){
                    int channelName = 0;
                    // Analog channel i gets number byStartChan + i and the two-digit name 1 + i.
                    // For example, byStartChan 1 with 4 channels gives numbers 1 to 4 named 01 to
                    // 04.
                    for(int i = 0; i < mDeviceInfoV30.byChanNum; i++){
                        channelName = 1 + i;
                        String strChannelName = String.format("%02d", channelName);
                        ChannelInfo channelInfo = new ChannelInfo(mID, strChannelName,
                                FinalInfo.CHANNEL_TYPE_SIMULATION, i + mDeviceInfoV30.byStartChan, true);
                        channelInfo.setDevice(this);
                        channels.add(i, channelInfo);
                    }
                    setChannelCount(mDeviceInfoV30.byChanNum);
                }

                NET_DVR_IPPARACFG_V40 ipParaCfg = new NET_DVR_IPPARACFG_V40();
                // If this IP channel configuration read fails, the error code is recorded but
                // login still succeeds, keeping all analog channels and adding no digital ones.
                boolean bRet = HCNetSDK.getInstance().NET_DVR_GetDVRConfig(mUserID,
                        1062, 0, ipParaCfg);

                if (!bRet) {
                    int lastErrorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                    setLastErrorCode(lastErrorCode);
                }
                else {
                    // 删除未启用的模拟通道
                    ArrayList<ChannelInfo> removeList = new ArrayList<ChannelInfo>();
                    // Index i in byAnalogChanEnable lines up with channels.get(i) because the
                    // analog channels were added in order before any removal. Deferring removal to
                    // removeAll keeps those indexes valid during the loop.
                    for(int i = 0; i < mDeviceInfoV30.byChanNum; i++){
                        if(ipParaCfg.byAnalogChanEnable[i] == 0){
                            removeList.add(channels.get(i));
                        }
                    }
                    channels.removeAll(removeList);
                    setChannelCount(channels.size());

                    // Remaining analog channels are renamed consecutively but keep their numbers.
                    // If only channels 1 and 3 stay enabled, they become 01 (number 1) and 02
                    // (number 3).
                    for(int i = 0; i < channels.size(); i++){
                        String strChannelName = String.format("%02d", 1 + i);
                        ChannelInfo channelInfo = channels.get(i);
                        channelInfo.setName(strChannelName);
                    }

                    int ipChannelCount = 0;
                    // Digital channels are not renamed consecutively: entry i keeps name 1 + i and
                    // number dwStartDChan + i. With start 33 and only entries 0 and 2 enabled, the
                    // result is 01 as 33 and 03 as 35.
                    for(int i = 0; i < ipParaCfg.dwDChanNum; i++){
                        boolean bEnable = ipParaCfg.struIPChanInfo[i].byEnable != 0 ? true : false;
                        if(bEnable){
                            String strChannelName = String.format("%02d", 1 + i);
                            int channelNo = ipParaCfg.dwStartDChan + i;
                            ChannelInfo channelInfo = new ChannelInfo(mID, strChannelName,
                                    FinalInfo.CHANNEL_TYPE_DIGIT, channelNo, bEnable);
                            channelInfo.setDevice(this);
                            channels.add(channelInfo);
                            ipChannelCount++;
                        }
                    }

                    setIPChannelCount(ipChannelCount);
                    setStartIPChannelNo(ipParaCfg.dwStartDChan);
                }

            // 获取零通道
            if (mDeviceInfoV30.byZeroChanNum > 0)
            {
                // The zero channel is added only when the device reports one and byEnable is 1, so
                // at most one is added. It is always channel number 1, named from a string
                // resource, uses the main stream, and is appended after all other channels.
                NET_DVR_ZEROCHANCFG deviceZeroChan = new NET_DVR_ZEROCHANCFG();
                HCNetSDK.getInstance().NET_DVR_GetDVRConfig(getUserID(), 1102, 1, deviceZeroChan);

                if (1 == deviceZeroChan.byEnable)
                {
                    String strChannelName = GlobalApplication.getInstance().getResources().getString(R.string.channel_zero);
                    ChannelInfo channelZero = new ChannelInfo(mID, strChannelName,
                            FinalInfo.CHANNEL_TYPE_ZERO, 1, true);
                    channelZero.setDevice(this);
                    channelZero.setStreamType(FinalInfo.MAINSTREAM);
                    channels.add(channelZero);
                    setZeroChannelCount(1);
                }
            }
            // The order analog, then digital, then zero is what the name thread relies on when it
            // stops at the first zero channel.
            mChannelInfoList = channels;
            status = DEVICE_STATUS_ENUM.SUCC;
        }
        }
        return status;
    }





    /**
     * Resets the play count and, only if a session is held, ends it in the SDK and clears the
     * handle. A second call does nothing beyond resetting the count.
     */
    public synchronized void logout() {
        mPlayCount = 0;
         if (-1 != mUserID) {
             HCNetSDK.getInstance().NET_DVR_Logout_V30(mUserID);
             mUserID = -1;
        }
    }

    public int getUserID() {
        return mUserID;
    }

    // 清除上次登录的数据
    public void initUserId() {
        // Drops the handle without calling the SDK logout, so the next login performs a full login
        // instead of returning READY.
        mUserID = -1;
    }

    public ArrayList<ChannelInfo> getChannelList() {
        // ArrayList.clone is shallow: callers get their own list to iterate or change, but the
        // ChannelInfo objects are the device's own.
        return (ArrayList<ChannelInfo>)mChannelInfoList.clone();
    }

    public void setChannelList(ArrayList<ChannelInfo> mChannelInfoList) {
        // The previous list is emptied before the reference is replaced, so anyone holding that
        // list object itself now sees it empty; copies from getChannelList are unaffected.
        this.mChannelInfoList.clear();
        this.mChannelInfoList = mChannelInfoList;
    }
    /**
     * 域名解析
     * @return false: 解析失败， true： 解析成功
     */
    private boolean getIpByDDNS(String domainIP) {
        // The first try passes the marker in the first name slot. If that fails, the second try
        // passes it in the second slot with the first one empty. Port and lengths are cast to
        // short, with the lengths taken from String.length().
        NET_DVR_RESOLVE_DEVICEINFO lpResolveInfo = new NET_DVR_RESOLVE_DEVICEINFO();
        boolean bRet = HCNetSDK.getInstance().NET_DVR_GetDVRIPByResolveSvr_EX(domainIP, (short)mDDNSPort, mDDNSMarker,
                (short)mDDNSMarker.length(), null, (short)0, lpResolveInfo);

        if (!bRet) {
            // 第二次用反序
            bRet = HCNetSDK.getInstance().NET_DVR_GetDVRIPByResolveSvr_EX(domainIP, (short)mDDNSPort,
                    "", (short)0, mDDNSMarker, (short)mDDNSMarker.length(), lpResolveInfo);

            if (!bRet) {
                int lastErrorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                setLastErrorCode(lastErrorCode);
                return false;
            }
        }

        // The resolved IP is read up to its first zero byte, and the resolved port replaces
        // mDevicePort, which the SDK login then uses.
        mParsedIp = netSDKBytesToString(lpResolveInfo.sGetIP);
        mDevicePort = lpResolveInfo.dwPort;

        return true;
    }

    /**
     * 根据域名获取IP地址(DNS解析)
     *
     * @param domain 域名
     * @return null: 转换失败; 否则为IP地址
     */
    private static String parseIpByAddress(String domain) {
        String ipStr = null;

        try {
            String addr = domain;
            if (domain.startsWith("http://")) {
                addr = domain.substring("http://".length());
            }

            // A literal IP string comes back as is, while a host name is resolved by DNS. On
            // UnknownHostException the method returns null, which both callers treat as a
            // resolution failure.
            InetAddress add = InetAddress.getByName(addr);
            ipStr = add.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return ipStr;
    }

    /**
     * 将字节转换为字符串
     *
     * @param bytes sdk字节数组
     * @return 第一个0字节之前的ASCII字符串
     */
    private String netSDKBytesToString(byte[] bytes) {
        // The length becomes the index of the first zero byte, or the whole array if there is
        // none. For example, 16 bytes with the first zero at index 11 yield an 11-character
        // string.
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            if (bytes[i] == 0) {
                length = i;
                break;
            }
        }

        // The result stays null only if the charset name is rejected.
        String str = null;
        try {
            str = new String(bytes, 0, length, "ASCII");
        } catch (UnsupportedEncodingException e) {
        }

        return str;
    }

    private class GetChannelNameThread extends Thread {
        @Override
        public void run() {
            // The volatile field is read on every pass, so if a later login swaps the list
            // mid-loop, the remaining indexes are read from the new list.
            for (int i = 0; i < mChannelInfoList.size(); ++i) {
                ChannelInfo channelInfo = mChannelInfoList.get(i);

                // Zero channels are appended last, so stopping at the first one ends the loop
                // after every analog and digital channel, and the zero channel keeps its resource
                // name.
                if (FinalInfo.CHANNEL_TYPE_ZERO == channelInfo.getChannelType()) {
                    break;
                }

                NET_DVR_PICCFG_V30 picCfg = new NET_DVR_PICCFG_V30();
                // Asks for the picture configuration of the channel's own number, using the
                // session handle current at that moment. A failed request leaves the channel's
                // two-digit name.
                boolean isSucc = HCNetSDK.getInstance().NET_DVR_GetDVRConfig(getUserID(),
                        1002, channelInfo.getChannelNo(), picCfg);

                if (isSucc) {
                    int channelNameLength = 0;
                    // The name field is zero-terminated: the bytes before the first zero are
                    // copied and decoded as GB2312, and an empty name changes nothing.
                    for (int j = 0; j < picCfg.sChanName.length; ++j) {
                        if (picCfg.sChanName[j] == 0) {
                            break;
                        }
                        ++channelNameLength;
                    }

                    if (channelNameLength > 0) {
                        byte[] channelNameBytes = new byte[channelNameLength];
                        System.arraycopy(picCfg.sChanName, 0, channelNameBytes, 0, channelNameLength);

                        try {
                            String channelName = new String(channelNameBytes, "GB2312");
                            channelInfo.setName(channelName);
                            channelInfo.setIsNameUpdated(true);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            // A decode failure skips only this channel and its database update.
                            continue;
                        }

                        // 更新通道数据库信息
                        GlobalAppManager.getInstance().getDbEngine().updateChannel(channelInfo);
                    }
                }
            }

            // 更新预览页面
            if (null != mOnUpdateChannelNameListener) {
                // Called once, after all channels, on this background thread rather than the main
                // thread.
                mOnUpdateChannelNameListener.onUpdateChannelName();
            }
        }

    }

    public void setOnline(boolean isOnLine) {
        mIsOnLine = isOnLine;
    }

    public boolean isOnLine() {
        return mIsOnLine;
    }

    public void setLastErrorCode(int errorCode) {
        mLastErrorCode = errorCode;
    }

    public int getLastErrorCode() {
        return mLastErrorCode;
    }

    /**
     * Returns the stored list itself, which may be null; getAlarmOutputs is the variant that never
     * returns null.
     */
    public ArrayList<AlarmInfo> getAlarmInfo(){
       return mAlarmInfo;
    }

    public void setAlarmInfo(ArrayList<AlarmInfo> info){
        mAlarmInfo = info;
    }

    /**
     * Holds the alarm output port count from the last successful login, and 0 before any.
     */
    public int getAlarmCount(){
        return mAlarmCount;
    }

    public void setZeroChannelCount(int num) {
        mZeroChannelCount = num;
    }

    public int getZeroChannelCount() {
        return mZeroChannelCount;
    }

    public void setStartZeroChannelNo(int num) {
        mStartZeroChannelNo = num;
    }

    public int getStartZeroChannelNo() {
        return mStartZeroChannelNo;
    }

    private synchronized void addPlayCount(){
        mPlayCount++;
    }

    private synchronized void subPlayCount(){
        mPlayCount--;

        if (mPlayCount == 0) {
            if (!mJudgeLogoutRunning) {
                mJudgeLogoutRunning = true;
            }
        }
    }

    private static final long LOGOUT_TIME = 15000;

    private class LogoutRunnable implements Runnable{

        @Override
        public void run() {
            if (mPlayCount == 0) {
                if (System.currentTimeMillis() - mLastActionTime < LOGOUT_TIME) {
                    GlobalApplication.getInstance().getHandler().postDelayed(new LogoutRunnable(), LOGOUT_TIME);
                }  else{
                    logout();
                    mJudgeLogoutRunning = false;
                }
            } else {
                mJudgeLogoutRunning = false;
            }
        }
    }

    public void refreshLastActionTime(){
        mLastActionTime = System.currentTimeMillis();
    }

    /*------------------------- 新界面（ui.control.*）使用的接口 -------------------------*/
    /** 设备来源：本地添加 */
    public static final int SOURCE_LOCAL = 0;

    public long getId() {
        return getID();
    }

    public void setId(long id) {
        setID(id);
    }

    public void setIpAddress(String address) {
        setAddress(address);
    }

    public void setServerAddress(String address) {
        setDDNSAddress(address);
    }

    public void setServerPort(int port) {
        setDDNSPort(port);
    }

    /**
     * setConnectionMode and setAddressType both write the registration mode, so whichever runs
     * last decides which address pair is used.
     */
    public void setConnectionMode(ConnectionType.Mode mode) {
        setRegMode(mode.getValue());
    }

    public void setAddressType(ConnectionType.AddressType type) {
        setRegMode(type.getValue());
    }

    /**
     * 设备来源（0本地设备，1萤石云设备）：程序的设备都是本地设备
     */
    public int getSourceType() {
        // Always SOURCE_LOCAL; getDeviceType returns this same value, not mType.
        return SOURCE_LOCAL;
    }

    public int getDeviceType() {
        return getSourceType();
    }

    public long getDeviceId() {
        return getID();
    }

    public String getDeviceName() {
        return getName();
    }

    public String getSerial() {
        return getSerialNo();
    }

    /**
     * 设备的地址：IP/域名方式为IP或域名，HiDDNS和IP Server方式为设备域名
     */
    public String getDomain() {
        // In IP/domain mode this is the entered address; otherwise it is the DDNS marker, not the
        // DDNS server address.
        return (FinalInfo.REG_MODE_IP_DOMAIN == mRegMode) ? mIpDomainAddress : mDDNSMarker;
    }

    /**
     * 按通道类型和通道号找设备的通道
     * @return 没有时为null
     */
    public ChannelInfo getChannel(int channelType, int channelNo) {
        // Searches a shallow copy, so the channel returned is the device's live object; the first
        // match in list order wins.
        for (ChannelInfo channelInfo : getChannelList()) {
            if (channelInfo.getChannelType() == channelType && channelInfo.getChannelNo() == channelNo) {
                return channelInfo;
            }
        }
        return null;
    }

    /**
     * 最近读到的报警输出；还没读过时为空列表
     */
    public ArrayList<AlarmInfo> getAlarmOutputs() {
        return (null != mAlarmInfo) ? mAlarmInfo : new ArrayList<AlarmInfo>();
    }

    /**
     * Each output carries two flags. isEnabled and setEnabled map to the open flag, while the
     * separate enable flag is reached only through isAlarmEnable and setAlarmEnable.
     */
    public static class AlarmInfo {
        /**
         * With this constructor the index stays 0.
         */
        public AlarmInfo(boolean enable, boolean open){
            mIsEnable = enable;
            mIsOpen = open;
        }

        public AlarmInfo(int index, boolean enable, boolean open){
            this(enable, open);
            mIndex = index;
        }

        /** 报警输出号（从0起） */
        public int getIndex(){
            return mIndex;
        }

        /** 报警输出是否开启 */
        public boolean isEnabled(){
            return isAlarmOpen();
        }

        public void setEnabled(boolean enabled){
            setAlarmOpen(enabled);
        }

        public void setAlarmEnable(boolean isAlarmEnable){
            mIsEnable = isAlarmEnable;
        }

        public boolean isAlarmEnable(){
            return mIsEnable;
        }

        public void setAlarmOpen(boolean isAlarmOpen){
            mIsOpen = isAlarmOpen;
        }

        public boolean isAlarmOpen(){
            return mIsOpen;
        }

        private int mIndex = 0;
        private boolean mIsEnable  = false;
        private boolean mIsOpen = false;


    }

    /**
     * Only one listener is held: a new call replaces the previous one, and null stops
     * notifications.
     */
    public void setOnUpdateChannelNameListener(OnUpdateChannelNameListener listener){
        mOnUpdateChannelNameListener = listener;
    }

    /**
     * onUpdateChannelName is called from the name thread once name fetching after a SUCC login has
     * finished.
     */
    public interface OnUpdateChannelNameListener{
        void onUpdateChannelName();
    }
}
