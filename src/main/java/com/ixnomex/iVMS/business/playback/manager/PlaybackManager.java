/*
 * Runs remote playback per window, keeping one Session per Player in a map filled on demand.
 * startPlayback and stopPlayback bump the session's generation on the caller's thread and do the
 * SDK work on a pool thread holding the session lock, so a request superseded before it runs does
 * nothing and the result of a superseded start is dropped on the main thread. play logs in,
 * re-binds the channel, searches files and waits for the stream; onPlayFinished then marks the
 * window playing and starts one shared daemon timer that reports play time and end for every
 * playing window.
 */
package com.ixnomex.iVMS.business.playback.manager;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.ixnomex.iVMS.business.message.MessageCenter;
import com.ixnomex.iVMS.business.playback.callback.CallbackManager;
import com.ixnomex.iVMS.business.player.display.PreviewManager;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.playback.FileSearch;
import com.ixnomex.iVMS.playback.PlayBack;
import com.ixnomex.iVMS.ui.control.liveview.Player;
import com.hikvision.netsdk.HCNetSDK;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 远程回放：在播放窗口中按时间回放设备通道的录像（登录设备、查找录像文件、playback.PlayBack 按时间回放）。
 * 开始回放在后台进行；失败通过 MessageCenter.Listener（MSG_PLAY_FAIL），开始、回放时间和结束通过
 * CallbackManager.Listener 在主线程通知
 */
public class PlaybackManager {
    /** 回放失败：消息数据为窗口，错误码见 getErrorCode */
    public static final int MSG_PLAY_FAIL = 1;
    /** 回放速度档位 -MAX_SPEED（1/16 倍）到 MAX_SPEED（16 倍），0 为正常速度 */
    public static final int MAX_SPEED = 4;

    private static final int ERROR_SURFACE_INVALID = 8002;
    private static final int ERROR_PLAY_TIMEOUT = 8011;
    /**
     * Value of getPlaybackPos treated as the end of the recording.
     */
    private static final int PLAYBACK_POS_END = 100;
    /**
     * Timer period and first delay, in milliseconds.
     */
    private static final long PROGRESS_INTERVAL = 1000;

    private static PlaybackManager instance = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final CallbackManager callbackManager = new CallbackManager();

    private volatile MessageCenter.Listener messageListener;

    /**
     * Guarded by this manager's lock; entries are not removed, so a window keeps its Session
     * across plays.
     */
    private final HashMap<Player, Session> sessions = new HashMap<Player, Session>();

    /**
     * Null until the first successful start; later starts reuse the same timer.
     */
    private Timer progressTimer;

    // 一个窗口的回放
    private static class Session {
        final PlayBack playBack = new PlayBack();
        final FileSearch fileSearch = new FileSearch();
        // 每次开始/停止请求加一，过期的后台结果被丢弃
        volatile int generation = 0;
        /**
         * Set by the timer when the end position is reached, so the end is reported once per play.
         */
        volatile boolean finished = false;
        volatile int errorCode = 0;
        // 回放开始时声音关闭
        volatile boolean soundOn = false;
        volatile int speed = 0;
    }

    public static synchronized PlaybackManager getInstance() {
        if (null == instance) {
            instance = new PlaybackManager();
        }
        return instance;
    }

    private PlaybackManager() {
    }

    public void setMessageListener(MessageCenter.Listener listener) {
        messageListener = listener;
    }

    public void setCallbackListener(CallbackManager.Listener listener) {
        callbackManager.setListener(listener);
    }

    /**
     * 在窗口中回放其设备通道（player.getDevice()/getChannel()）从 start 到 stop 的录像（后台）
     */
    public void startPlayback(final Player player, final Calendar start, final Calendar stop) {
        final Session session = getSession(player);
        // Incremented here on the calling thread, so any queued task holding an older value gives
        // up.
        final int gen = ++session.generation;
        // The window shows requesting at once, before the background work starts.
        player.setState(Player.State.REQUESTING);
        stopRecordFlag(player);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The session lock serializes starts and stops of one window, so an older task
                // finishes before a newer one runs.
                synchronized (session) {
                    if (gen != session.generation) {
                        return;
                    }
                    // Any earlier playback of this window is stopped and the per-play flags reset
                    // before the new one starts.
                    session.playBack.stopPlay();
                    session.finished = false;
                    session.soundOn = false;
                    session.speed = 0;
                    final int errorCode = play(session, player, start, stop);
                    // Posted while still holding the lock; the generation is checked again on the
                    // main thread since a stop may have arrived in between.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPlayFinished(session, gen, player, errorCode);
                        }
                    });
                }
            }
        });
    }

    /** 停止窗口的回放（后台） */
    public void stopPlayback(Player player) {
        final Session session = getSession(player);
        final int gen = ++session.generation;
        // The window state changes at once; the SDK stop follows in the background.
        player.setState(Player.State.IDLE);
        session.soundOn = false;
        stopRecordFlag(player);
        final ChannelInfo channel = player.getChannel();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (session) {
                    // 之后又开始了回放：由它先停止
                    if (gen != session.generation) {
                        return;
                    }
                    // The channel's playing flag is cleared only if a playback was actually
                    // running.
                    if (session.playBack.isPlaying() && null != channel) {
                        channel.setPlaying(false);
                    }
                    session.playBack.stopPlay();
                }
            }
        });
    }

    public boolean pause(Player player) {
        // The window state is checked first, so the SDK is not asked to pause while requesting or
        // failed.
        if (Player.State.PLAYING != player.getState() || !getSession(player).playBack.pause()) {
            return false;
        }
        player.setState(Player.State.PAUSE);
        return true;
    }

    public boolean resume(Player player) {
        if (Player.State.PAUSE != player.getState() || !getSession(player).playBack.resume()) {
            return false;
        }
        player.setState(Player.State.PLAYING);
        return true;
    }

    /** 打开/关闭回放声音，返回声音是否打开 */
    public boolean setSoundOn(Player player, boolean on) {
        Session session = getSession(player);
        if (on) {
            // Stores whether the sound really opened, so a failed open reads as off.
            session.soundOn = session.playBack.openSound();
        } else {
            session.playBack.stopSound();
            session.soundOn = false;
        }
        return session.soundOn;
    }

    public boolean isSoundOn(Player player) {
        return getSession(player).soundOn;
    }

    /** 加快（step 1）、减慢（-1）一档或恢复正常速度（0），返回回放的速度档位 */
    public int changeSpeed(Player player, int step) {
        Session session = getSession(player);
        // Example: speed 3 with step 1 gives 4, step 1 again stays 4 by clamping, step -1 gives 3;
        // step 0 always gives 0.
        int speed = (0 == step) ? 0 : Math.max(-MAX_SPEED, Math.min(MAX_SPEED, session.speed + step));
        // The SDK is called only while playing or paused, and only if the level moves or a reset
        // is asked; at a limit nothing is sent.
        if ((Player.State.PLAYING == player.getState() || Player.State.PAUSE == player.getState())
                && (speed != session.speed || 0 == step)) {
            // Each step sends one faster or slower command; the stored level changes only if the
            // SDK accepts it.
            int code = (0 == step) ? HCNetSDK.NET_DVR_PLAYNORMAL
                    : (step > 0 ? HCNetSDK.NET_DVR_PLAYFAST : HCNetSDK.NET_DVR_PLAYSLOW);
            if (session.playBack.changeSpeed(code)) {
                session.speed = speed;
            }
        }
        return session.speed;
    }

    public int getSpeed(Player player) {
        return getSession(player).speed;
    }

    /** 开始录像：回放的码流写入文件 */
    public boolean startRecord(Player player, File file) {
        if (!getSession(player).playBack.startSave(file.getPath())) {
            return false;
        }
        // The channel's recording flag is set only after saving has started.
        player.getChannel().setRecording(true);
        return true;
    }

    public void stopRecord(Player player) {
        getSession(player).playBack.stopSave();
        stopRecordFlag(player);
    }

    // 回放停止时录像也结束
    private void stopRecordFlag(Player player) {
        // The null check covers a window with no channel bound.
        if (null != player.getChannel()) {
            player.getChannel().setRecording(false);
        }
    }

    /** 回放抓图 */
    public boolean capture(Player player, File file) {
        return getSession(player).playBack.capturePictrue(file);
    }

    /** 窗口最近一次回放失败的错误码 */
    public int getErrorCode(Player player) {
        return getSession(player).errorCode;
    }

    /** 窗口最近一次查找到的录像文件 */
    public FileSearch getFileSearch(Player player) {
        return getSession(player).fileSearch;
    }

    /**
     * Synchronized on the manager, which the timer also locks while copying the map.
     */
    private synchronized Session getSession(Player player) {
        Session session = sessions.get(player);
        if (null == session) {
            session = new Session();
            sessions.put(player, session);
        }
        return session;
    }

    // 工作线程：返回 0 成功，否则错误码
    private int play(Session session, Player player, Calendar start, Calendar stop) {
        DeviceInfo device = player.getDevice();
        ChannelInfo channel = player.getChannel();
        // A non-zero login result is returned as the error code unchanged.
        int loginError = PreviewManager.getInstance().login(device);
        if (0 != loginError) {
            return loginError;
        }
        // 登录会重建通道列表
        for (ChannelInfo c : device.getChannelList()) {
            if (c.getChannelType() == channel.getChannelType() && c.getChannelNo() == channel.getChannelNo()) {
                channel = c;
                player.setChannel(c);
                break;
            }
        }
        // On failure the search's own info code becomes the error.
        if (!session.fileSearch.searchFile(device.getUserID(), channel.getChannelNo(), start, stop)) {
            return session.fileSearch.getLastInfoCode();
        }
        channel.setHavePlayFile(true);
        channel.getAbility(); // 画质设置要用到通道的码流能力
        // Checked before the SDK is asked to render into the view.
        if (!player.getWindowView().getSurfaceView().getHolder().getSurface().isValid()) {
            return ERROR_SURFACE_INVALID;
        }
        if (!session.playBack.startPlay(device.getUserID(), channel.getChannelNo(), start, stop,
                player.getWindowView().getSurfaceView())) {
            return HCNetSDK.getInstance().NET_DVR_GetLastError();
        }
        // Polls every 100 ms for at most 200 tries, about 20 seconds; an interrupt ends the wait
        // early.
        for (int i = 0; i < 200 && !session.playBack.isPlayBackActionFinish(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        // Not playing after the wait counts as timeout, and the half-started playback is stopped.
        if (!session.playBack.isPlaying()) {
            session.playBack.stopPlay();
            return ERROR_PLAY_TIMEOUT;
        }
        channel.setPlaying(true);
        return 0;
    }

    private void onPlayFinished(Session session, int gen, Player player, int errorCode) {
        // Result of a superseded start: the window state and error code are left alone.
        if (gen != session.generation) {
            return;
        }
        if (0 == errorCode) {
            player.setState(Player.State.PLAYING);
            callbackManager.notifyStarted(player);
            // Only the first call creates the timer; it then serves every window.
            startProgressTimer();
        } else {
            player.setState(Player.State.FAIL);
            // Kept for getErrorCode; the message itself carries only the window.
            session.errorCode = errorCode;
            MessageCenter.Listener l = messageListener;
            if (null != l) {
                l.onMessage(MSG_PLAY_FAIL, player);
            }
        }
    }

    // 回放中的窗口每秒报告回放时间，回放到录像结束时报告结束
    private synchronized void startProgressTimer() {
        if (null != progressTimer) {
            return;
        }
        progressTimer = new Timer("PlaybackProgress", true);
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                HashMap<Player, Session> playing;
                synchronized (PlaybackManager.this) {
                    // Copied under the manager lock so windows added meanwhile do not disturb the
                    // loop.
                    playing = new HashMap<Player, Session>(sessions);
                }
                for (Player player : playing.keySet()) {
                    Session session = playing.get(player);
                    // Paused, failed and already finished windows are skipped, so a paused window
                    // gets no time updates.
                    if (Player.State.PLAYING != player.getState() || session.finished) {
                        continue;
                    }
                    Calendar time = session.playBack.getOSDTime();
                    if (null != time) {
                        callbackManager.notifyPlayTime(player, time);
                    }
                    // Example: a position of 100 sets finished and reports the end once; the next
                    // start clears finished.
                    if (PLAYBACK_POS_END == session.playBack.getPlaybackPos()) {
                        session.finished = true;
                        callbackManager.notifyFinished(player);
                    }
                }
            }
        }, PROGRESS_INTERVAL, PROGRESS_INTERVAL);
    }
}
