/*
 * One live-preview window. play and stop update the UI state on the calling thread, then run
 * login, stream start and stream stop on a pool thread under playLock. A generation counter,
 * raised by every play and stop, lets each background task and its main-thread result drop
 * themselves once a newer request exists. pending counts queued and running tasks, so isStopped
 * can tell when all work has drained. State changes go through changeState, which notifies the
 * optional listener.
 */
package com.ixnomex.iVMS.ui.control.liveview;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ixnomex.iVMS.business.device.intercom.IntercomManager;
import com.ixnomex.iVMS.business.player.display.PreviewManager;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.entity.MemoryChannel;
import com.ixnomex.iVMS.realplay.RealPlay;
import com.ixnomex.iVMS.ui.control.common.ViewHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 实时预览的一个窗口：登录设备、实时播放（RealPlay）、声音、对讲状态
 */
public class LiveWindow extends Player {

    public interface OnSelectChangedListener {
        void onSelectChanged(LiveWindow window, boolean isSelected);
    }

    interface OnStateChangedListener {
        void onStateChanged(LiveWindow window);
    }

    /**
     * Brings background results back to the main thread, where onPlayFinished updates views.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final int index;

    private final RealPlay realPlay = new RealPlay();

    /**
     * Keeps startPlay and stopStream from overlapping, so login, preview start and preview stop
     * for this window's RealPlay run one at a time.
     */
    private final Object playLock = new Object();

    // 每次播放/停止请求加一，过期的后台结果被丢弃
    private volatile int generation = 0;

    /**
     * Raised before a task is queued and lowered in a finally when it ends, so it covers waiting
     * tasks as well as running ones.
     */
    private final AtomicInteger pending = new AtomicInteger();

    // 正在播放的通道（后台线程持锁访问）
    private ChannelInfo playingChannel;

    private MemoryChannel memoryChannel;

    private boolean voiceTalking = false;

    private boolean audioEnabled = false;

    private OnStateChangedListener stateListener;

    public LiveWindow(WindowView windowView, int index) {
        super(windowView);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public ChannelInfo getChannelInfo() {
        return getChannel();
    }

    public MemoryChannel getMemoryChannel() {
        return memoryChannel;
    }

    public void setMemoryChannel(MemoryChannel memoryChannel) {
        this.memoryChannel = memoryChannel;
    }

    public RealPlay getRealPlay() {
        return realPlay;
    }

    void setOnStateChangedListener(OnStateChangedListener listener) {
        stateListener = listener;
    }

    /** 登录设备并开始实时播放（后台） */
    public void play(final DeviceInfo device, final ChannelInfo channel) {
        // Taken before any work, so a later play or stop supersedes this one. Play (gen 1)
        // followed by stop (gen 2) makes the queued play task return without starting.
        final int gen = ++generation;
        setDevice(device);
        setChannel(channel);
        changeState(State.REQUESTING);
        getWindowView().getProgressBar().setVisibility(View.VISIBLE);
        // device and channel must be non-null, because their names are read at once.
        getWindowView().getWindowInfoText().setText(device.getName() + "-" + channel.getName());

        runInBackground(new Runnable() {
            @Override
            public void run() {
                synchronized (playLock) {
                    // Checked again under the lock, since a newer request may have arrived while
                    // this task waited for it.
                    if (gen != generation) {
                        return;
                    }
                    final int errorCode = startPlay(device, channel);
                    // The result is posted even if a newer request arrived meanwhile;
                    // onPlayFinished checks the generation again.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPlayFinished(gen, errorCode);
                        }
                    });
                }
            }
        });
    }

    /** 停止播放（后台） */
    public void stop() {
        // Raised before the early return below, so even a stop that does nothing else invalidates
        // any queued play.
        final int gen = ++generation;
        if (State.IDLE == getState() && !realPlay.isPlaying()) {
            return;
        }
        // Voice talk and the audio flag are cleared on the calling thread. stopSound is not called
        // here; the stream stop follows on the worker.
        if (voiceTalking) {
            IntercomManager.getInstance().stopTalk();
            setVoiceTalking(false);
        }
        audioEnabled = false;
        changeState(State.IDLE);
        getWindowView().getProgressBar().setVisibility(View.INVISIBLE);
        getWindowView().getWindowInfoText().setText(" ");

        runInBackground(new Runnable() {
            @Override
            public void run() {
                synchronized (playLock) {
                    // 之后又有播放请求时由它先停止
                    if (gen == generation) {
                        stopStream();
                    }
                }
            }
        });
    }

    /** 没有正在进行的请求且已停止播放 */
    public boolean isStopped() {
        // Both checks are needed, because after stop the state is already IDLE while its task may
        // still be pending or running.
        return 0 == pending.get() && !realPlay.isPlaying();
    }

    public boolean isVoiceTalking() {
        return voiceTalking;
    }

    public void setVoiceTalking(boolean voiceTalking) {
        this.voiceTalking = voiceTalking;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    /** 打开/关闭窗口的声音 */
    public void setAudioEnabled(boolean enabled) {
        if (enabled) {
            // The flag follows openSound's result, so a failed open leaves sound marked off.
            audioEnabled = realPlay.openSound();
        } else {
            realPlay.stopSound();
            audioEnabled = false;
        }
    }

    // 工作线程, 持锁
    private void stopStream() {
        // Passes the channel from the last successful start, or null when none is recorded.
        PreviewManager.getInstance().stopPreview(realPlay, playingChannel);
        playingChannel = null;
    }

    // 工作线程, 持锁: 返回 0 成功, 否则错误码
    private int startPlay(DeviceInfo device, ChannelInfo channel) {
        // Any earlier stream is stopped first, so a play that follows another play needs no
        // separate stop.
        stopStream();
        int errorCode = PreviewManager.getInstance().login(device);
        // A failed login returns its code unchanged, and no preview is started.
        if (0 != errorCode) {
            return errorCode;
        }
        // 登录后通道列表可能已重建
        ChannelInfo current = device.getChannel(channel.getChannelType(), channel.getChannelNo());
        // When no channel matches by type and number, the caller's channel object is used as is.
        if (null != current) {
            channel = current;
            // Written from the worker thread. Player's fields are volatile, so the main thread
            // sees the new channel.
            setChannel(current);
        }
        errorCode = PreviewManager.getInstance().startPreview(realPlay, getWindowView().getSurfaceView(), device, channel);
        if (0 == errorCode) {
            // Set only on success, so after a failed start the next stopStream receives null.
            playingChannel = channel;
        }
        return errorCode;
    }

    private void onPlayFinished(int gen, int errorCode) {
        // Drops results of superseded requests, so an old play cannot switch a window that was
        // stopped since then to PLAYING.
        if (gen != generation) {
            return;
        }
        if (0 == errorCode) {
            changeState(State.PLAYING);
            ViewHelper.showPlayerInfo(this, getDevice(), getChannel());
        } else {
            changeState(State.FAIL);
            // The device name and channel number come from the current fields, which may hold the
            // channel rebuilt after login.
            ViewHelper.showPlayError(this, getDevice().getName(), getChannel().getChannelNo(), errorCode, true);
        }
    }

    private void changeState(State state) {
        setState(state);
        if (null != stateListener) {
            stateListener.onStateChanged(this);
        }
    }

    private void runInBackground(final Runnable task) {
        pending.incrementAndGet();
        // Uses the shared AsyncTask thread pool, so tasks may run in parallel. Order within one
        // window comes from playLock and the generation check, not from the executor.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    pending.decrementAndGet();
                }
            }
        });
    }
}
