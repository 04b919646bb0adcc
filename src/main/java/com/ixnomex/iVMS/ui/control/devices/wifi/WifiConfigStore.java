/*
 * Holds the serial, Wi-Fi name and password entered across the steps of the Wi-Fi add-device flow
 * in one process-wide instance, so later steps can read what earlier steps set. The values start
 * as empty strings and stay until they are overwritten, including across later runs of the flow.
 */
package com.ixnomex.iVMS.ui.control.devices.wifi;

/**
 * Wi-Fi添加设备向导各步输入的信息：设备序列号、Wi-Fi名称和密码
 */
public class WifiConfigStore
{
    private static WifiConfigStore instance = null;
    
    private String serialNo = "";
    private String wifiName = "";
    private String wifiPassword = "";
    
    /**
     * Synchronized so that two threads making the first call cannot create two instances.
     */
    public static synchronized WifiConfigStore getInstance()
    {
        if (null == instance)
        {
            instance = new WifiConfigStore();
        }
        return instance;
    }
    
    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private WifiConfigStore()
    {
    }
    
    public String getSerialNo()
    {
        return serialNo;
    }
    
    public void setSerialNo(String serialNo)
    {
        this.serialNo = serialNo;
    }
    
    public String getWifiName()
    {
        return wifiName;
    }
    
    public void setWifiName(String wifiName)
    {
        this.wifiName = wifiName;
    }
    
    public String getWifiPassword()
    {
        return wifiPassword;
    }
    
    public void setWifiPassword(String wifiPassword)
    {
        this.wifiPassword = wifiPassword;
    }
}
