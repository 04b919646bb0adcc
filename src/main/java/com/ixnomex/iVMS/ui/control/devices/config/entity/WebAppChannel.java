/*
 * Holds one channel entry: its number, display name and enabled flag. Defaults are -1, an empty
 * name and enabled. The setters accept any value without checks.
 */
package com.ixnomex.iVMS.ui.control.devices.config.entity;

public class WebAppChannel {

    private int mChannelNo = -1;
    private String mName = "";
    private boolean mEnable = true;

    public int getChannelNo() {
        return mChannelNo;
    }

    public String getName() {
        return mName;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setChannelNo(int channelNo) {
        mChannelNo = channelNo;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public void setName(String name) {
        mName = name;
    }
}
