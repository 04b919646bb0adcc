/*
 * Plays one local recording file through a PlayM4 Player port, tracking idle, playing and paused
 * in state. startPlay takes a port, opens the file, sets an end-of-file callback and starts
 * rendering, undoing the earlier steps when a later one fails so a failed start does not keep the
 * port; stopPlay closes the file and frees the port. Methods that use the port are synchronized
 * and return false or 0 while idle. The end-of-file event is posted to the main thread before the
 * listener is called.
 */
package com.ixnomex.iVMS.business.playback;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.ixnomex.iVMS.realplay.RealPlay;
import com.ixnomex.iVMS.util.Utility;

import org.MediaPlayer.PlayM4.Player;

import java.io.File;

/**
 * 本地录像文件的播放：播放、暂停/继续、定位、声音、抓图，播放结束时在主线程回调
 */
public class PlaybackManager {
    public static final int STATE_IDLE = 0;// 空闲
    public static final int STATE_PLAYING = 1;// 正在播放
    public static final int STATE_PAUSED = 2;// 暂停

    /**
     * 播放结束的回调（主线程）
     */
    public interface PlaybackListener {
        void onPlaybackFinished();
    }

    private final Player player = Player.getInstance();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * -1 means no port is held.
     */
    private int port = -1;
    private int state = STATE_IDLE;
    /**
     * Reflects whether playSound succeeded at start; the file plays even when sound does not open.
     */
    private boolean soundEnabled = false;
    private String filePath;
    private PlaybackListener playbackListener;

    public synchronized int getState() {
        return state;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    /**
     * 打开文件并在播放窗口上播放（打开声音）
     */
    public synchronized boolean startPlay(String path, SurfaceHolder holder) {
        // Only from idle, so a second start while playing returns false without touching the
        // current port.
        if (STATE_IDLE != state || null == path) {
            return false;
        }
        port = player.getPort();
        if (port < 0) {
            return false;
        }
        if (!player.openFile(port, path)) {
            player.freePort(port);
            port = -1;
            return false;
        }
        player.setFileEndCB(port, new Player.FileEndCallback() {
            @Override
            public void onFileEnd(int endPort) {
                // Posted so the listener always runs on the main thread, whatever thread calls
                // onFileEnd.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPlaybackEnd();
                    }
                });
            }
        });
        if (!player.play(port, holder)) {
            player.closeFile(port);
            player.freePort(port);
            port = -1;
            return false;
        }
        soundEnabled = player.playSound(port);
        filePath = path;
        state = STATE_PLAYING;
        return true;
    }

    private void onPlaybackEnd() {
        // State is re-checked on the main thread, so an end arriving after stopPlay is dropped.
        if (STATE_IDLE != getState() && null != playbackListener) {
            playbackListener.onPlaybackFinished();
        }
    }

    public synchronized void stopPlay() {
        if (STATE_IDLE == state) {
            return;
        }
        player.closeFile(port);
        player.freePort(port);
        port = -1;
        soundEnabled = false;
        state = STATE_IDLE;
    }

    public synchronized boolean pause() {
        if (STATE_PLAYING != state || !player.pause(port, true)) {
            return false;
        }
        state = STATE_PAUSED;
        return true;
    }

    public synchronized boolean resume() {
        if (STATE_PAUSED != state || !player.pause(port, false)) {
            return false;
        }
        state = STATE_PLAYING;
        return true;
    }

    public synchronized boolean enableSound() {
        // Sound can be toggled while paused as well as while playing.
        if (STATE_IDLE == state || !player.playSound(port)) {
            return false;
        }
        soundEnabled = true;
        return true;
    }

    public synchronized boolean disableSound() {
        if (STATE_IDLE == state || !player.stopSound()) {
            return false;
        }
        soundEnabled = false;
        return true;
    }

    public synchronized boolean isSoundEnabled() {
        return soundEnabled;
    }

    /** 文件总时长（秒） */
    public synchronized long getTotalTime() {
        // 0 while idle, since no file is open.
        return STATE_IDLE == state ? 0 : player.getFileTime(port);
    }

    /** 已播放时长（秒） */
    public synchronized int getPlayedTime() {
        return STATE_IDLE == state ? 0 : (int) player.getPlayedTime(port);
    }

    /**
     * 定位到文件的某一位置
     * @param fraction 0~1
     */
    public synchronized void seekTo(double fraction) {
        if (STATE_IDLE != state) {
            // Example: 0.5 asks the player to seek to the middle of the file.
            player.setPlayPos(port, (float) fraction);
        }
    }

    /**
     * 抓图，保存到图片目录
     */
    public boolean capture() {
        int capturePort;
        // Only the port is read under the lock; the capture call runs outside it so other calls
        // are not held up.
        synchronized (this) {
            if (STATE_IDLE == state) {
                return false;
            }
            capturePort = port;
        }
        String dir = Utility.getPicturePath();
        return null != dir && RealPlay.capturePictrue(player, capturePort, new File(dir, captureName() + ".jpeg"));
    }

    /**
     * 抓图文件名：沿用录像文件名（MCU_通道_设备_时间）中的通道名和设备名，时间为当前时间
     */
    private String captureName() {
        // Example: /x/MCU_Cam1_Door_123.mp4 gives base MCU_Cam1_Door_123, names Cam1_Door, split
        // 4, so getImageName("Cam1", "Door").
        String base = new File(filePath).getName().replaceFirst("\\.[^.]*$", "");
        String names = base.replaceFirst("^MCU_", "").replaceFirst("_\\d+$", "");
        int split = names.indexOf('_');
        // No underscore left: the whole string becomes the first name and the second is empty.
        if (split < 0) {
            return Utility.getImageName(names, "");
        }
        return Utility.getImageName(names.substring(0, split), names.substring(split + 1));
    }
}
