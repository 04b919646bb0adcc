/*
 * Builds a six-button playback toolbar and sends each click through onAction to the one Player it
 * is bound to. LiveViewController rebinds it through setPlayer whenever the selected window
 * changes, and until the first setPlayer call every button and speed tap is ignored. The speed
 * labels, the quality text and the record, sound and play/pause buttons are refreshed from that
 * player's state. Captures show their saved path in a small pop-up for two seconds. The inner
 * QualityHelper and RecordHelper share the fragment, the container and the toolbar with the outer
 * class.
 */
package com.ixnomex.iVMS.ui.control.playback;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.playback.manager.PlaybackManager;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.ui.component.Toolbar;
import com.ixnomex.iVMS.ui.component.ToolbarContainer;
import com.ixnomex.iVMS.ui.control.common.ViewHelper;
import com.ixnomex.iVMS.ui.control.liveview.Player;
import com.ixnomex.iVMS.ui.control.playback.quality.PlaybackCustomQualityActivity;
import com.ixnomex.iVMS.ui.control.playback.quality.QualityInfo;
import com.ixnomex.iVMS.util.Utility;

import java.io.File;
import java.util.ArrayList;

/**
 * The playback toolbar (play/pause, capture, sound, quality) for the selected window, the panel that tells where
 * a capture was saved, and the quality panel's custom quality.
 */
public class ToolbarManager {
    /**
     * Request code under which showCustomQuality starts the custom quality activity.
     */
    private static final int REQUEST_CUSTOM_QUALITY = 999;
    /**
     * Milliseconds the capture path pop-up stays up before the delayed dismiss closes it.
     */
    private static final long PANEL_SHOW_TIME = 2000;
    /**
     * ARGB with alpha 0x80, so the bar is a half-transparent black over the picture.
     */
    private static final int LANDSCAPE_BG = 0x80000000;

    /**
     * ACTIONS and ICONS are paired by index in the constructor, so the two arrays must keep the
     * same length and order.
     */
    private static final Toolbar.Action[] ACTIONS = {Toolbar.Action.PLAY_PAUSE, Toolbar.Action.PLAY_SPEED,
            Toolbar.Action.CAPTURE_PIC, Toolbar.Action.RECORD, Toolbar.Action.SOUND, Toolbar.Action.QUALITY};

    private static final int[] ICONS = {R.drawable.playback_pause_selector, R.drawable.playback_speed_selector,
            R.drawable.liveview_capturepic_selector, R.drawable.liveview_record_selector,
            R.drawable.liveview_sound_selector, R.drawable.liveview_quality_selector};

    private final PlaybackFragment fragment;
    private final ToolbarContainer container;
    /**
     * Holds menuText and shows the file path after a successful capture.
     */
    private final PopupWindow menuPanel;
    private final TextView menuText;
    private final QualityHelper qualityHelper = new QualityHelper();
    private final RecordHelper recordHelper = new RecordHelper();

    /**
     * Null until setPlayer is first called; onAction and the speed buttons do nothing while it is
     * null.
     */
    private Player player;

    public ToolbarManager(PlaybackFragment fragment, ToolbarContainer container) {
        this.fragment = fragment;
        this.container = container;
        Context context = container.getContext();

        ArrayList<Toolbar.ItemData> items = new ArrayList<Toolbar.ItemData>();
        // Each list gets its own ItemData instances, so the two lists never share an item object.
        ArrayList<Toolbar.ItemData> sameItems = new ArrayList<Toolbar.ItemData>();
        for (int i = 0; i < ACTIONS.length; i++) {
            items.add(new Toolbar.ItemData(ACTIONS[i], ICONS[i]));
            sameItems.add(new Toolbar.ItemData(ACTIONS[i], ICONS[i]));
        }
        container.bindViews();
        // Each button gets an equal share of the screen width, e.g. 1080 px / 6 actions = 180 px.
        getToolbar().setItems(items, sameItems, context.getResources().getDisplayMetrics().widthPixels / ACTIONS.length);
        getToolbar().addItemClickListener(new Toolbar.ItemClickListener() {
            @Override
            public void onItemClick(Toolbar.ActionButton button) {
                onAction(button.getItemData().getAction());
            }
        });

        menuText = new TextView(context);
        menuText.setTextColor(0xffffffff);
        menuText.setBackgroundColor(0xcc000000);
        menuText.setPadding(16, 16, 16, 16);
        menuPanel = new PopupWindow(menuText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // One listener serves both the portrait quality panel and the landscape control bar, so
        // both open the same pop-up.
        View.OnClickListener customQuality = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qualityHelper.showCustomQuality();
            }
        };
        fragment.getQualityLayout().findViewById(R.id.playback_quality_custom).setOnClickListener(customQuality);
        fragment.getLandscapeControlBar().findViewById(R.id.playback_landscape_quality_custom)
                .setOnClickListener(customQuality);

        // 速度栏：减慢、恢复正常、加快一档
        for (View speedLayout : new View[] {fragment.getSpeedLayout(), fragment.getSpeedLayoutLandscape()}) {
            int[] ids = {R.id.playback_speed_slow, R.id.playback_speed_value, R.id.playback_speed_fast};
            for (int i = 0; i < ids.length; i++) {
                // Speed step comes from the button's position: slow (0) gives -1, the value label
                // (1) gives 0, fast (2) gives +1.
                final int step = i - 1;
                speedLayout.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != player) {
                            PlaybackManager.getInstance().changeSpeed(player, step);
                            // Both speed labels are rewritten from the manager's current speed,
                            // not from the step, so they show whatever the manager actually
                            // applied.
                            showSpeed();
                        }
                    }
                });
            }
        }
    }

    /** 速度档位的文字：1/16x ... 1x ... 16x */
    public static String getSpeedText(int speed) {
        // Speed is a power-of-two exponent: 3 gives 1<<3 = "8x", 0 gives "1x", and -2 gives "1/" +
        // (1<<2) = "1/4x".
        return (speed >= 0 ? String.valueOf(1 << speed) : "1/" + (1 << -speed)) + "x";
    }

    private void showSpeed() {
        // Reads the bound player's speed, so it must run after player is set; it updates the
        // portrait and landscape labels together.
        String text = getSpeedText(PlaybackManager.getInstance().getSpeed(player));
        ((TextView) fragment.getSpeedLayout().findViewById(R.id.playback_speed_value)).setText(text);
        ((TextView) fragment.getSpeedLayoutLandscape().findViewById(R.id.playback_speed_value)).setText(text);
    }

    public Toolbar getToolbar() {
        return container.getToolbar();
    }

    /** The panel above the toolbar that tells where a capture was saved. */
    public PopupWindow getMenuPanel() {
        return menuPanel;
    }

    public QualityHelper getQualityHelper() {
        return qualityHelper;
    }

    public RecordHelper getRecordHelper() {
        return recordHelper;
    }

    /** Over the picture in landscape: see-through. */
    public void setLandscape(boolean landscape) {
        if (landscape) {
            container.setBackgroundColor(LANDSCAPE_BG);
        } else {
            container.setBackgroundResource(R.drawable.liveview_control_bg);
        }
    }

    /** The toolbar works on this window and shows its state. */
    public void setPlayer(Player player) {
        this.player = player;
        // The play/pause button is shown as selected only while the window is paused.
        getToolbar().setActionSelected(Toolbar.Action.PLAY_PAUSE, Player.State.PAUSE == player.getState());
        getToolbar().setActionSelected(Toolbar.Action.SOUND, PlaybackManager.getInstance().isSoundOn(player));
        // A window with no channel never shows as recording.
        getToolbar().setActionSelected(Toolbar.Action.RECORD, null != player.getChannel() && player.getChannel().isRecording());
        showSpeed();
        // Keeps the quality panel on the same window as the toolbar.
        qualityHelper.setPlayer(player);
    }

    private void onAction(Toolbar.Action action) {
        if (null == player) {
            return;
        }
        switch (action) {
        case PLAY_PAUSE:
            if (Player.State.PLAYING == player.getState()) {
                PlaybackManager.getInstance().pause(player);
            } else if (Player.State.PAUSE == player.getState()) {
                PlaybackManager.getInstance().resume(player);
            } else {
                fragment.getLiveViewController().startPlay(player, player.getChannel(), true);
            }
            // The state is read again after the call, so the button reflects what the manager did.
            getToolbar().setActionSelected(Toolbar.Action.PLAY_PAUSE, Player.State.PAUSE == player.getState());
            break;
        case PLAY_SPEED:
            // 速度栏和画质栏只开一个
            boolean speedMode = !fragment.isPlaySpeedMode();
            // Quality mode is switched off before speed mode is toggled, so at most one panel is
            // open.
            fragment.setQualityMode(false);
            fragment.setPlaySpeedMode(speedMode);
            break;
        case CAPTURE_PIC:
            capture();
            break;
        case RECORD:
            // Whether this click starts or stops a recording depends on the channel's own
            // recording flag.
            if (null != player.getChannel() && player.getChannel().isRecording()) {
                recordHelper.stopRecord(player, true);
            } else {
                recordHelper.startRecord(player);
            }
            break;
        case SOUND:
            // setSoundOn returns the resulting sound state, and the button shows that result
            // rather than the requested one.
            boolean soundOn = PlaybackManager.getInstance().setSoundOn(player,
                    !PlaybackManager.getInstance().isSoundOn(player));
            getToolbar().setActionSelected(Toolbar.Action.SOUND, soundOn);
            break;
        case QUALITY:
            boolean qualityMode = !fragment.getQualityMode();
            // Speed mode is switched off before quality mode is toggled, so at most one panel is
            // open.
            fragment.setPlaySpeedMode(false);
            fragment.setQualityMode(qualityMode);
            break;
        default:
            break;
        }
    }

    private void capture() {
        // A capture is only attempted while the window is playing or paused; otherwise the click
        // does nothing.
        if (Player.State.PLAYING != player.getState() && Player.State.PAUSE != player.getState()) {
            return;
        }
        if (!Utility.isSDCardViable()) {
            CustomToast.makeText(container.getContext(), R.string.no_external_storagy, Toast.LENGTH_SHORT).show();
            return;
        }
        // The path is the picture folder, then "/", then a name built from the channel and device
        // names, then ".jpeg".
        File file = new File(Utility.getPicturePath() + "/"
                + Utility.getImageName(player.getChannel().getName(), player.getDevice().getName()) + ".jpeg");
        if (PlaybackManager.getInstance().capture(player, file)) {
            menuText.setText(file.getPath());
            // With bottom gravity, a y offset of the container's height places the pop-up just
            // above the toolbar.
            menuPanel.showAtLocation(container, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, container.getHeight());
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    menuPanel.dismiss();
                }
            }, PANEL_SHOW_TIME);
        }
    }

    /**
     * The quality panel of the selected window: its quality, and the custom quality pop-up (999).
     */
    public class QualityHelper {
        /**
         * Set together with the outer player through setPlayer, so it follows the selected window.
         */
        private Player qualityPlayer;
        /**
         * Set to true when the pop-up opens; it is only cleared when setShowing(false) is called.
         */
        private boolean showing = false;

        public void setPlayer(Player player) {
            qualityPlayer = player;
            TextView text = (TextView) fragment.getQualityLayout().findViewById(R.id.playback_quality_text);
            text.setText(describe(player));
        }

        /** Whether the custom quality pop-up is open (playback keeps going behind it). */
        public boolean isShowing() {
            return showing;
        }

        public void setShowing(boolean showing) {
            this.showing = showing;
        }

        /** The window's quality was changed: the panel closes and shows the new quality next time. */
        public void setChanged(boolean changed) {
            // A false argument leaves the panel open and the text unchanged.
            if (changed) {
                fragment.setQualityMode(false);
                setPlayer(qualityPlayer);
            }
        }

        void showCustomQuality() {
            // The pop-up only opens for a window that has a channel and is playing or paused.
            if (null == qualityPlayer || null == qualityPlayer.getChannel()
                    || (Player.State.PLAYING != qualityPlayer.getState() && Player.State.PAUSE != qualityPlayer.getState())) {
                return;
            }
            Intent intent = new Intent(fragment.getActivity(), PlaybackCustomQualityActivity.class);
            intent.putExtra("convert_device_db_id", qualityPlayer.getDevice().getID());
            intent.putExtra("convert_channel_id", qualityPlayer.getChannel().getChannelNo());
            intent.putExtra("convert_channel_type", qualityPlayer.getChannel().getChannelType());
            // showing is set before the activity starts, so it already reads true while the pop-up
            // is up.
            showing = true;
            fragment.startActivityForResult(intent, REQUEST_CUSTOM_QUALITY);
        }

        // "resolution / frame rate / bitrate" of a playing window
        private String describe(Player player) {
            // Idle windows and windows without a channel show empty text, and so does a channel
            // with no resolution.
            if (null == player || null == player.getChannel() || Player.State.IDLE == player.getState()) {
                return "";
            }
            QualityInfo quality = new QualityInfo(player.getChannel());
            if (null == quality.getResolution()) {
                return "";
            }
            // A missing frame rate or bitrate drops that part, e.g. resolution and bitrate alone
            // give "resolution / bitrate".
            return quality.getResolution().getName()
                    + (null == quality.getFrameRate() ? "" : " / " + quality.getFrameRate().getName())
                    + (null == quality.getBitrate() ? "" : " / " + quality.getBitrate().getName());
        }
    }

    /**
     * Recording of a window's playback into a file.
     */
    public class RecordHelper {
        void startRecord(Player player) {
            // The same state and storage checks as capture; the file goes to the picture folder
            // with an ".mp4" suffix.
            if (Player.State.PLAYING != player.getState() && Player.State.PAUSE != player.getState()) {
                return;
            }
            if (!Utility.isSDCardViable()) {
                CustomToast.makeText(container.getContext(), R.string.no_external_storagy, Toast.LENGTH_SHORT).show();
                return;
            }
            File file = new File(Utility.getPicturePath() + "/"
                    + Utility.getImageName(player.getChannel().getName(), player.getDevice().getName()) + ".mp4");
            if (PlaybackManager.getInstance().startRecord(player, file)) {
                // The record button is marked, and the path shown in a toast, only when the
                // manager reports that recording started.
                getToolbar().setActionSelected(Toolbar.Action.RECORD, true);
                CustomToast.makeText(container.getContext(), file.getPath(), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Ends the recording of the window's channel.
         *
         * @param showInfo show the window's play info again
         */
        public void stopRecord(Player player, boolean showInfo) {
            // Stops the recording and unmarks the button without checking whether a recording was
            // running. The toolbar passes showInfo as true to restore the window's play text.
            PlaybackManager.getInstance().stopRecord(player);
            getToolbar().setActionSelected(Toolbar.Action.RECORD, false);
            if (showInfo) {
                ViewHelper.showPlayerInfo(player, player.getDevice(), player.getChannel());
            }
        }
    }
}
