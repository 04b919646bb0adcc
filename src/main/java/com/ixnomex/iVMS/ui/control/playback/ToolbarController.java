package com.ixnomex.iVMS.ui.control.playback;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.ui.component.Toolbar;

/**
 * The top bar of the playback page: its title and the button that opens the playback channel list.
 */
public class ToolbarController {
    private static final int REQUEST_CHANNEL_LIST = 111;
    private static final int LANDSCAPE_BG = 0x80000000;

    private final PlaybackFragment fragment;
    private final RelativeLayout topLayout;
    private final TextView title;

    public ToolbarController(final PlaybackFragment fragment, RelativeLayout topLayout) {
        this.fragment = fragment;
        this.topLayout = topLayout;
        title = (TextView) topLayout.findViewById(R.id.playback_title);
        title.setText(R.string.playback);
        topLayout.findViewById(R.id.playback_channel_list_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // playback keeps going behind the list; the list's choice is played on return
                fragment.setSkipRestore(true);
                fragment.startActivityForResult(new Intent(fragment.getActivity(), PlaybackChannelListActivity.class),
                        REQUEST_CHANNEL_LIST);
            }
        });
    }

    /**
     * Marks the toolbar item whose panel or mode is open (null: none) and names it in the title.
     */
    public void setSelectedItem(Toolbar.Action action) {
        Toolbar toolbar = fragment.getToolbarManager().getToolbar();
        toolbar.setActionSelected(Toolbar.Action.PLAY_SPEED, Toolbar.Action.PLAY_SPEED == action);
        toolbar.setActionSelected(Toolbar.Action.QUALITY, Toolbar.Action.QUALITY == action);
        toolbar.setActionSelected(Toolbar.Action.ENLARGE, Toolbar.Action.ENLARGE == action);
        title.setText(Toolbar.Action.QUALITY == action ? R.string.kImageQuality : R.string.playback);
    }

    public void setControlsVisible(boolean visible) {
        topLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** Over the picture in landscape: see-through. */
    public void setLandscape(boolean landscape) {
        if (landscape) {
            topLayout.setBackgroundColor(LANDSCAPE_BG);
        } else {
            topLayout.setBackgroundResource(R.drawable.liveview_top_bar);
        }
    }
}
