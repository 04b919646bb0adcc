/*
 * Singleton list of channels chosen for live view, each tied to a window index. setChannels and
 * save replace the whole list, while addChannel first removes any entry that shares the window or
 * the channel and then appends. All access goes through the instance lock, and getChannels returns
 * a copy.
 */
package com.ixnomex.iVMS.data.memory;

import com.ixnomex.iVMS.entity.MemoryChannel;

import java.util.ArrayList;

/**
 * 实时预览的通道集合（通道列表选中的通道，按窗口索引播放）
 */
public class MemoryChannelStore
{
    private static MemoryChannelStore instance = null;

    private final ArrayList<MemoryChannel> channels = new ArrayList<MemoryChannel>();

    public static synchronized MemoryChannelStore getInstance()
    {
        if (null == instance)
        {
            instance = new MemoryChannelStore();
        }
        return instance;
    }

    private MemoryChannelStore()
    {
    }

    public synchronized void clear()
    {
        channels.clear();
    }

    public synchronized int getChannelCount()
    {
        return channels.size();
    }

    /** 替换整个通道集合 */
    public synchronized void setChannels(ArrayList<MemoryChannel> list)
    {
        channels.clear();
        // A null list simply empties the store.
        if (null != list)
        {
            channels.addAll(list);
        }
    }

    public void save(ArrayList<MemoryChannel> list)
    {
        // Same as setChannels; the lock is taken there.
        setChannels(list);
    }

    public synchronized ArrayList<MemoryChannel> getChannels()
    {
        return new ArrayList<MemoryChannel>(channels);
    }

    /** 查找已保存的同一通道 */
    public synchronized MemoryChannel findChannel(MemoryChannel channel)
    {
        // isSameChannel decides the match, and the stored object, not the argument, is returned.
        for (MemoryChannel stored : channels)
        {
            if (stored.isSameChannel(channel))
            {
                return stored;
            }
        }
        return null;
    }

    /** 某个窗口的通道 */
    public synchronized MemoryChannel getChannel(int windowIndex)
    {
        // Returns the first entry for that window, or null when the window has no channel.
        for (MemoryChannel stored : channels)
        {
            if (stored.getWindowIndex() == windowIndex)
            {
                return stored;
            }
        }
        return null;
    }

    /** 加入通道：替换同一窗口的通道，同一通道只保留一份 */
    public synchronized void addChannel(MemoryChannel channel)
    {
        // The loop walks backwards so that removing an element does not shift entries still to be
        // checked. Example: the store holds A at window 0 and B at window 1; adding B' (same
        // channel as B) at window 0 removes both, leaving only B'.
        for (int i = channels.size() - 1; i >= 0; i--)
        {
            MemoryChannel stored = channels.get(i);
            if (stored.getWindowIndex() == channel.getWindowIndex() || stored.isSameChannel(channel))
            {
                channels.remove(i);
            }
        }
        // The new channel goes to the end, so list order follows insertion, not window index.
        channels.add(channel);
    }
}
