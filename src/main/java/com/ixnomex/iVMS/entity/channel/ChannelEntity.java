/*
 * Minimal channel view shared by channel types: a display name and a channel number.
 */
package com.ixnomex.iVMS.entity.channel;

/**
 * 收藏夹能解析到的通道（本地设备通道 devicemanager.ChannelInfo，或萤石通道）
 */
public interface ChannelEntity {
    String getName();

    int getChannelNo();
}
