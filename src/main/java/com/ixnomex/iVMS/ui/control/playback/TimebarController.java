package com.ixnomex.iVMS.ui.control.playback;

import android.widget.FrameLayout;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.playback.manager.PlaybackManager;
import com.ixnomex.iVMS.component.TimeBar;
import com.ixnomex.iVMS.playback.FileSearch;
import com.ixnomex.iVMS.ui.control.liveview.Player;

import java.util.Calendar;

/**
 * The timebar of the selected window: its recordings and the time being played; a time picked on it plays
 * the window from there.
 */
public class TimebarController {
    private static final int LANDSCAPE_BG = 0x80000000;

    private final FrameLayout timebarLayout;
    private final TimeBar timeBar;

    public TimebarController(final PlaybackFragment fragment, FrameLayout timebarLayout) {
        this.timebarLayout = timebarLayout;
        timeBar = (TimeBar) timebarLayout.findViewById(R.id.playback_timebar);
        timeBar.setTimeBarCallback(new TimeBar.TimePickedCallBack() {
            @Override
            public void onTimePickedCallback(Calendar currentTime) {
                if (null != fragment.getPlayer().getChannel()) {
                    fragment.getLiveViewController().seekTo(currentTime);
                }
            }
        });
    }

    /** Shows the recordings of the window, at the time it played last (else at the first recording). */
    public void setPlayer(Player player, Calendar playTime) {
        timeBar.reset();
        FileSearch fileSearch = PlaybackManager.getInstance().getFileSearch(player);
        if (null != player.getChannel() && null != fileSearch.getFileList()) {
            timeBar.addFileInfoList(fileSearch.getFileList());
            timeBar.setCurrentTime(null != playTime ? playTime : fileSearch.getFirstFileStartTime());
        }
    }

    public void setCurrentTime(Calendar time) {
        timeBar.setCurrentTime(time);
    }

    /** Over the picture in landscape: see-through. */
    public void setLandscape(boolean landscape) {
        if (landscape) {
            timebarLayout.setBackgroundColor(LANDSCAPE_BG);
        } else {
            timebarLayout.setBackgroundResource(R.drawable.liveview_control_bg);
        }
    }
}
