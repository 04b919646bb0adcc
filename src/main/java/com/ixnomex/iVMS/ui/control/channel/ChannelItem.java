package com.ixnomex.iVMS.ui.control.channel;

/**
 * One channel row of the channel lists. In the lists the "stream type" of a channel is its channel type.
 */
public abstract class ChannelItem {
    protected final int type; // 0 local device, 1 EZVIZ
    protected final long deviceId;
    protected final String serial;
    protected final int channelType;
    protected final int channelNo;
    protected final String name;
    protected final int status; // 1 device online

    private boolean selected = false;

    protected ChannelItem(int type, long deviceId, String serial, int channelType, int channelNo, String name,
            int status) {
        this.type = type;
        this.deviceId = deviceId;
        this.serial = serial;
        this.channelType = channelType;
        this.channelNo = channelNo;
        this.name = name;
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public int getSourceType() {
        return type;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getSerial() {
        return serial;
    }

    public int getChannelType() {
        return channelType;
    }

    public int getStreamType() {
        return channelType;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    // The lists pre-select a channel when it is in the remembered set
    public void setSelectable(boolean selected) {
        setSelected(selected);
    }

    public boolean isChecked() {
        return isSelected();
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    /** Whether both rows show the same channel (a favourite entry and its device's channel). */
    public boolean isSameChannel(ChannelItem other) {
        if (type != other.type || channelNo != other.channelNo || channelType != other.channelType) {
            return false;
        }
        if (0 == type) {
            return deviceId == other.deviceId;
        }
        return null == serial ? null == other.serial : serial.equals(other.serial);
    }
}
