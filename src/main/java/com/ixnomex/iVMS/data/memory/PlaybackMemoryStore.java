/*
 * Singleton list of channels chosen for remote playback, keyed by window index. saveChannel
 * replaces whatever a window held, saveChannels replaces the whole list, and getChannels returns a
 * copy, all under the instance lock.
 */
package com.ixnomex.iVMS.data.memory;

import com.ixnomex.iVMS.entity.PlaybackMemoryChannel;

import java.util.ArrayList;

/**
 * 远程回放的通道集合（回放通道列表选中的通道，按窗口索引回放）
 */
public class PlaybackMemoryStore
{
    private static PlaybackMemoryStore instance = null;

    private final ArrayList<PlaybackMemoryChannel> channels = new ArrayList<PlaybackMemoryChannel>();

    public static synchronized PlaybackMemoryStore getInstance()
    {
        if (null == instance)
        {
            instance = new PlaybackMemoryStore();
        }
        return instance;
    }

    private PlaybackMemoryStore()
    {
    }

    /** 替换整个通道集合 */
    public synchronized void saveChannels(ArrayList<PlaybackMemoryChannel> list)
    {
        channels.clear();
        // The list must not be null.
        channels.addAll(list);
    }

    /** 保存一个窗口的通道，替换该窗口原来的通道 */
    public synchronized void saveChannel(PlaybackMemoryChannel channel)
    {
        // removeChannel re-enters the same lock, so the removal and the add happen as one step;
        // afterwards the window has exactly this channel.
        removeChannel(channel.getWindowIndex());
        channels.add(channel);
    }

    public synchronized ArrayList<PlaybackMemoryChannel> getChannels()
    {
        return new ArrayList<PlaybackMemoryChannel>(channels);
    }

    public synchronized void removeChannel(int windowIndex)
    {
        // The loop walks backwards so that removals do not skip neighbours; every entry with that
        // window index is removed.
        for (int i = channels.size() - 1; i >= 0; i--)
        {
            if (channels.get(i).getWindowIndex() == windowIndex)
            {
                channels.remove(i);
            }
        }
    }
}
