package com.ixnomex.iVMS.ui.control.playback;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.message.MessageCenter;
import com.ixnomex.iVMS.business.playback.callback.CallbackManager;
import com.ixnomex.iVMS.business.playback.manager.PlaybackManager;
import com.ixnomex.iVMS.data.memory.PlaybackMemoryStore;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.DeviceManager;
import com.ixnomex.iVMS.entity.PlaybackMemoryChannel;
import com.ixnomex.iVMS.ui.control.common.ViewHelper;
import com.ixnomex.iVMS.ui.control.liveview.Player;
import com.ixnomex.iVMS.ui.control.liveview.WindowView;
import com.ixnomex.iVMS.ui.control.time.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The playback windows (at most four): their layout and selection, and the playback of the remembered channels
 * (PlaybackMemoryStore) over the chosen time range (TimeUtils).
 */
public class LiveViewController {
    private static final int MAX_WINDOWS = 4;

    private final PlaybackFragment fragment;
    private final FrameLayout windowGroup;
    private final ArrayList<Player> players = new ArrayList<Player>();
    // the time each window played last, where a restart goes on from
    private final Calendar[] playTimes = new Calendar[MAX_WINDOWS];

    private int layoutMode = 2; // windows per row
    private int selectedIndex = 0;
    private int laidOutWidth = 0, laidOutHeight = 0;

    private boolean landscape = false;
    private boolean loaded = false;
    private boolean stopped = false;
    private boolean resumeOnActive = false;
    private boolean configChanging = false;
    private boolean enabled = true;

    public LiveViewController(PlaybackFragment fragment, FrameLayout windowGroup) {
        this.fragment = fragment;
        this.windowGroup = windowGroup;

        LayoutInflater inflater = LayoutInflater.from(windowGroup.getContext());
        for (int i = 0; i < MAX_WINDOWS; i++) {
            final int index = i;
            WindowView view = (WindowView) inflater.inflate(R.layout.live_window_item, windowGroup, false);
            windowGroup.addView(view);
            view.setWindowSerial(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onWindowClick(index);
                }
            });
            players.add(new Player(view));
        }
        players.get(selectedIndex).getWindowView().getWindowLayout().setViewSelected(true);

        windowGroup.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                if (right - left != laidOutWidth || bottom - top != laidOutHeight) {
                    LiveViewController.this.windowGroup.post(new Runnable() {
                        @Override
                        public void run() {
                            layoutWindows();
                        }
                    });
                }
            }
        });

        PlaybackManager.getInstance().setMessageListener(new MessageCenter.Listener() {
            @Override
            public void onMessage(int what, Object data) {
                if (PlaybackManager.MSG_PLAY_FAIL == what) {
                    Player player = (Player) data;
                    ViewHelper.showPlayError(player, player.getDevice().getName(), player.getChannel().getChannelNo(),
                            PlaybackManager.getInstance().getErrorCode(player), true);
                    refreshSelected(player);
                }
            }
        });
        PlaybackManager.getInstance().setCallbackListener(new CallbackManager.Listener() {
            @Override
            public void onPlaybackStarted(Player player) {
                ViewHelper.showPlayerInfo(player, player.getDevice(), player.getChannel());
                refreshSelected(player);
            }

            @Override
            public void onPlayTime(Player player, Calendar time) {
                if (!players.contains(player)) {
                    return; // a window of an earlier page
                }
                playTimes[players.indexOf(player)] = time;
                if (player == getSelectedPlayer()) {
                    LiveViewController.this.fragment.getTimebarController().setCurrentTime(time);
                }
            }

            @Override
            public void onPlaybackFinished(Player player) {
                PlaybackManager.getInstance().stopPlayback(player);
                ViewHelper.showPlayMessage(player, player.getDevice().getName(), player.getChannel().getChannelNo(),
                        R.string.playback_finish, true);
                refreshSelected(player);
            }
        });
    }

    // ---------------- windows ----------------

    public Player getSelectedPlayer() {
        return players.get(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    /** Lays the windows out: mode 1 shows the window at index alone, mode 2 all four. */
    public void setLayout(int mode, int index) {
        layoutMode = mode;
        selectWindow(index);
        layoutWindows();
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    /** Lays the windows out again for the size the window group has now. */
    public void updateLayout() {
        laidOutWidth = 0;
        windowGroup.requestLayout();
    }

    /** Whether the windows take taps (not while a pop-up is over them). */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setConfigChanging(boolean configChanging) {
        this.configChanging = configChanging;
    }

    private void onWindowClick(int index) {
        if (!enabled) {
            return;
        }
        if (index == selectedIndex && landscape) {
            // full screen: a tap shows or hides the controls
            fragment.toggleRefresh();
        } else {
            selectWindow(index);
            if (null == players.get(index).getDevice()) {
                // an empty window: the list picks its channel, which setActive loads on return
                fragment.setSkipRestore(true);
                fragment.startActivityForResult(new Intent(fragment.getActivity(), PlaybackChannelListActivity.class)
                        .putExtra("selected_single_window_index", index), 111);
            }
        }
    }

    private void selectWindow(int index) {
        players.get(selectedIndex).getWindowView().getWindowLayout().setViewSelected(false);
        selectedIndex = index;
        players.get(index).getWindowView().getWindowLayout().setViewSelected(true);
        refreshSelected(players.get(index));
    }

    // the toolbar and the timebar follow the selected window
    private void refreshSelected(Player player) {
        if (player != getSelectedPlayer() || null == fragment.getToolbarManager()) {
            return;
        }
        fragment.getToolbarManager().setPlayer(player);
        fragment.getTimebarController().setPlayer(player, playTimes[selectedIndex]);
    }

    private void layoutWindows() {
        int width = windowGroup.getWidth();
        int height = windowGroup.getHeight();
        if (0 == width || 0 == height) {
            return;
        }
        laidOutWidth = width;
        laidOutHeight = height;
        int windowWidth = width / layoutMode;
        int windowHeight = height / layoutMode;
        for (int i = 0; i < players.size(); i++) {
            WindowView view = players.get(i).getWindowView();
            if (1 == layoutMode && i != selectedIndex) {
                view.setVisibility(View.GONE);
                continue;
            }
            int cell = (1 == layoutMode) ? 0 : i;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(windowWidth, windowHeight);
            params.leftMargin = (cell % layoutMode) * windowWidth;
            params.topMargin = (cell / layoutMode) * windowHeight;
            view.setWindowSize(windowWidth, windowHeight);
            view.setLayoutParams(params);
            view.setVisibility(View.VISIBLE);
        }
    }

    // ---------------- playback ----------------

    /**
     * Plays the window's channel over the chosen time range.
     *
     * @param resume go on from where the window played last
     * @return false when the window has no device
     */
    public boolean startPlay(Player player, ChannelInfo channel, boolean resume) {
        if (null == player.getDevice() || null == channel) {
            return false;
        }
        int index = players.indexOf(player);
        player.setChannel(channel);
        Calendar[] range = TimeUtils.getTimeRange();
        Calendar start = (resume && null != playTimes[index]) ? playTimes[index] : range[0];
        ViewHelper.resetPlayerView(player);
        PlaybackManager.getInstance().startPlayback(player, start, range[1]);
        refreshSelected(player);
        return true;
    }

    /** Plays the selected window from the time picked on the timebar. */
    public void seekTo(Calendar time) {
        Player player = getSelectedPlayer();
        playTimes[selectedIndex] = time;
        startPlay(player, player.getChannel(), true);
    }

    /**
     * Stops the window's playback.
     *
     * @param keepInfo leave the window's text as it is (else cleared)
     */
    public void stopPlay(Player player, boolean keepInfo) {
        PlaybackManager.getInstance().stopPlayback(player);
        if (!keepInfo) {
            player.getWindowView().getWindowInfoText().setText(" ");
            player.getWindowView().getProgressBar().setVisibility(View.INVISIBLE);
        }
        refreshSelected(player);
    }

    /** After the selected window started again (new quality): its controls show the new state. */
    public void resetPlayState() {
        refreshSelected(getSelectedPlayer());
    }

    /** Stopped: the windows stop and are not played again when the page comes back. */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
        if (stopped) {
            resumeOnActive = false;
            stopAll();
        }
    }

    /**
     * The page is shown or hidden: hidden, the windows stop; shown, they play the channels newly chosen in the
     * channel list, or the remembered ones the first time, or again those they played before.
     */
    public void setActive(boolean active) {
        if (configChanging) {
            return;
        }
        if (!active) {
            for (Player player : players) {
                if (Player.State.PLAYING == player.getState() || Player.State.PAUSE == player.getState()
                        || Player.State.REQUESTING == player.getState()) {
                    resumeOnActive = true;
                }
            }
            stopAll();
            return;
        }
        enabled = true;
        if (PlaybackChannelListActivity.selectionConfirmed || !loaded) {
            PlaybackChannelListActivity.selectionConfirmed = false;
            stopped = false;
            loadChannels();
        } else if (resumeOnActive && !stopped) {
            resumeOnActive = false;
            for (Player player : players) {
                startPlay(player, player.getChannel(), true);
            }
        }
    }

    private void stopAll() {
        for (Player player : players) {
            if (Player.State.IDLE != player.getState()) {
                stopPlay(player, false);
            }
        }
    }

    // the windows take the remembered channels; several share the page, one fills it
    private void loadChannels() {
        loaded = true;
        resumeOnActive = false;
        for (int i = 0; i < players.size(); i++) {
            stopPlay(players.get(i), false);
            players.get(i).setDevice(null);
            players.get(i).setChannel(null);
            playTimes[i] = null;
        }
        ArrayList<PlaybackMemoryChannel> channels = PlaybackMemoryStore.getInstance().getChannels();
        int first = -1;
        for (PlaybackMemoryChannel stored : channels) {
            int index = stored.getWindowIndex();
            if (index < 0 || index >= MAX_WINDOWS) {
                continue;
            }
            first = (first < 0) ? index : Math.min(first, index);
            Player player = players.get(index);
            // only local devices record; EZVIZ channels are not played back
            DeviceInfo device = (0 == stored.getSourceType())
                    ? DeviceManager.getInstance().getDeviceById(stored.getDeviceId()) : null;
            ChannelInfo channel = (null == device) ? null
                    : device.getChannel(stored.getChannelType(), stored.getChannelNo());
            if (null == channel) {
                ViewHelper.showPlayMessage(player, "", stored.getChannelNo(), R.string.kPlayFail, true);
                continue;
            }
            player.setDevice(device);
            startPlay(player, channel, false);
        }
        layoutMode = (channels.size() > 1) ? 2 : 1;
        setLayout(layoutMode, (first < 0) ? 0 : first);
    }
}
