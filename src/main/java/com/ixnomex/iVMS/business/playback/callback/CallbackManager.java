/*
 * Turns playback events raised on any thread into Listener calls on the main thread by posting
 * each event to a main-looper Handler. The listener is read when the posted task runs, not when it
 * is posted, so a listener cleared in between is not called; the volatile field makes the newest
 * value visible to the main thread.
 */
package com.ixnomex.iVMS.business.playback.callback;

import android.os.Handler;
import android.os.Looper;

import com.ixnomex.iVMS.ui.control.liveview.Player;

import java.util.Calendar;

/**
 * 远程回放的回调：回放开始、当前回放时间、回放结束，在主线程通知监听者
 */
public class CallbackManager {

    public interface Listener {
        /** 收到码流头，窗口开始显示回放 */
        void onPlaybackStarted(Player player);

        /** 当前回放画面的时间，回放中约每秒一次 */
        void onPlayTime(Player player, Calendar time);

        /** 回放到了录像结束 */
        void onPlaybackFinished(Player player);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void notifyStarted(final Player player) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Copied to a local so the null check and the call see the same listener.
                Listener l = listener;
                if (null != l) {
                    l.onPlaybackStarted(player);
                }
            }
        });
    }

    public void notifyPlayTime(final Player player, final Calendar time) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Listener l = listener;
                if (null != l) {
                    l.onPlayTime(player, time);
                }
            }
        });
    }

    public void notifyFinished(final Player player) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Listener l = listener;
                if (null != l) {
                    l.onPlaybackFinished(player);
                }
            }
        });
    }
}
