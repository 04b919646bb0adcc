/*
 * Lets the user choose which channels to play back and shows the start and end of the playback
 * time range in a list header. An intent extra picks one of two modes: in single-window mode a tap
 * on a channel stores it for that window and closes the screen; otherwise up to four channels are
 * checked and the start button stores them all with consecutive window indices. Results go to
 * PlaybackMemoryStore and the static selectionConfirmed flag. onCreate must build the views before
 * the listeners and load the groups last, because the loading step refreshes the adapter and the
 * start button that the earlier steps create. While the screen is shown, lifecycle calls and
 * screen on/off broadcasts switch the playback fragment's live view controller on and off.
 */
package com.ixnomex.iVMS.ui.control.playback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.business.login.LoginManager;
import com.ixnomex.iVMS.data.memory.PlaybackMemoryStore;
import com.ixnomex.iVMS.entity.PlaybackMemoryChannel;
import com.ixnomex.iVMS.component.CheckBoxImageView;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.ui.control.time.TimeUtils;
import com.ixnomex.iVMS.ui.control.channel.BaseChannelActivity;
import com.ixnomex.iVMS.ui.control.channel.BaseChannelGroup;
import com.ixnomex.iVMS.ui.control.channel.ChannelAdapter;
import com.ixnomex.iVMS.ui.control.channel.ChannelGroup;
import com.ixnomex.iVMS.ui.control.channel.ChannelItem;
import com.ixnomex.iVMS.ui.control.channel.ChannelSelectionHelper;
import com.ixnomex.iVMS.ui.control.channel.ChannelSelectionListener;
import com.ixnomex.iVMS.ui.control.channel.EzvizChannel;
import com.ixnomex.iVMS.ui.control.channel.LocalChannel;
import com.ixnomex.iVMS.ui.control.liveview.ScreenReceiver;
import com.ixnomex.iVMS.ui.control.main.FragmentController;

import java.util.ArrayList;

public class PlaybackChannelListActivity extends BaseChannelActivity implements ChannelSelectionListener {
    /**
     * Registered with the SDK manager in initListeners and unregistered in finish().
     */
    private ScreenReceiver screenReceiver;
    /**
     * Position of the single expanded group, or -1 when every group is collapsed; the group click
     * handler keeps at most one group open.
     */
    private int expandedGroup = -1;
    private LinearLayout timeStartLayout;
    private TextView timeStartValue;
    private LinearLayout timeEndLayout;
    private TextView timeEndValue;
    private View.OnClickListener clickListener;
    private LinearLayout timePickerLayout;
    private TimePickerController timePicker;
    private View timeStartMask;
    private View timeEndMask;
    private Button startButton;
    private View footerView;
    /**
     * Window slot taken from the intent extra; -1 means multi-channel mode, and any value from 0
     * up turns on singleWindowMode.
     */
    private int singleWindowIndex = -1;
    private boolean singleWindowMode = false;
    /**
     * Set true in onCreate and false in finish(), so onPause and onResume stop touching the
     * playback fragment once the screen is closing.
     */
    private boolean active = false;
    /**
     * These two flags stop the screen broadcast from running onPause or onResume a second time.
     * They are volatile because both the lifecycle and the receiver callback write them.
     */
    private volatile boolean screenOff = false;
    private volatile boolean resumed = false;
    private RelativeLayout listRoot;
    /**
     * Set to true only after a selection has been stored and the screen finished.
     */
    public static boolean selectionConfirmed = false;

    // Pauses or resumes playback when the screen is switched off or on.
    private void onScreenStateChanged(Intent calledIntent) {
        // On screen-on the activity calls its own onResume, but only when it is not already
        // resumed. On screen-off it calls onPause only when no pause has set screenOff yet.
        if (Intent.ACTION_SCREEN_ON.equals(calledIntent.getAction())) {
            if (!this.resumed) {
                this.onResume();
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(calledIntent.getAction()) && !this.screenOff) {
            this.onPause();
        }
    }

    /**
     * Each time label and its mask view act as one control. A first tap opens the picker for that
     * end and clears the other end's selection. A second tap on the same end hides the picker. A
     * tap on the end label while start is selected switches the picker to end editing, and the
     * picker stays visible.
     */
    private void onTimeLayoutClick(View clickedView) {
        if (clickedView != this.timeStartLayout && clickedView != this.timeStartMask) {
            if (clickedView == this.timeEndLayout || clickedView == this.timeEndMask) {
                if (!this.timeEndLayout.isSelected() && !this.timeEndMask.isSelected()) {
                    this.timePicker.setEditingStart(false);
                    this.timePicker.setVisibility(View.VISIBLE);
                    this.timeStartLayout.setSelected(false);
                    this.timeEndLayout.setSelected(true);
                    this.timeStartMask.setSelected(false);
                    this.timeEndMask.setSelected(true);
                } else {
                    this.timePicker.setVisibility(View.GONE);
                    this.timeEndLayout.setSelected(false);
                    this.timeEndMask.setSelected(false);
                }
            }
        } else if (!this.timeStartLayout.isSelected() && !this.timeStartMask.isSelected()) {
            this.timePicker.setEditingStart(true);
            this.timePicker.setVisibility(View.VISIBLE);
            this.timeStartLayout.setSelected(true);
            this.timeEndLayout.setSelected(false);
            this.timeStartMask.setSelected(true);
            this.timeEndMask.setSelected(false);
        } else {
            this.timePicker.setVisibility(View.GONE);
            this.timeStartLayout.setSelected(false);
            this.timeStartMask.setSelected(false);
        }
    }

    // Actions ALL and SOME clear the group's selection, action NO selects as many channels as the limit of four allows.
    private void onGroupCheckAction(ChannelGroup group, int action) {
        switch (action) {
            case CheckBoxImageView.ALL:
            case CheckBoxImageView.SOME:
                for (ChannelItem item : group.getChannels()) {
                    if (item.isChecked()) {
                        item.setChecked(false);
                        ChannelSelectionHelper.syncCheckState(item, this.allGroups);
                    }
                }
                updateStartButtonText();
                groupAdapter.notifyDataSetChanged();
                break;
            case CheckBoxImageView.NO:
                // Example: with 3 channels checked in other groups and 6 in this one, the limit is
                // 1, so only the first channel of the group is checked. If the others already hold
                // 4 or more, the limit is 0 or below and the loop checks nothing.
                int maxAllowedForGroup = 4 - countOtherSelected(group);
                int totalChannels = group.getChannelCount();
                if (maxAllowedForGroup > totalChannels) {
                    maxAllowedForGroup = totalChannels;
                }
                for (int i = 0; i < maxAllowedForGroup; i++) {
                    ChannelItem stateItem = group.getChannels().get(i);
                    stateItem.setChecked(true);
                    ChannelSelectionHelper.syncCheckState(stateItem, this.allGroups);
                }
                updateStartButtonText();
                groupAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Returns false only when four channels are already checked and the tapped one is unchecked; a
     * toast then explains the limit. In every other case the item's checked state is flipped,
     * mirrored into all groups, and the button count and list are refreshed.
     */
    private boolean toggleChannelSelection(int groupIndex, int childIndex) {
        boolean handled = false;
        ChannelItem item = allGroups.get(groupIndex).getChannels().get(childIndex);
        if (countSelectedChannels() >= 4 && !item.isChecked()) {
            CustomToast.makeText(this, getResources().getString(R.string.kSelectUpTo4Channels), Toast.LENGTH_SHORT).show();
        } else {
            if (item.isChecked()) {
                onGroupSelectionChanged(false, groupIndex, CheckBoxImageView.ALL);
            } else {
                onGroupSelectionChanged(false, groupIndex, CheckBoxImageView.NO);
            }
            // handled ends up as the inverse of the current state, so setChecked flips the item: a
            // checked item becomes unchecked and an unchecked one becomes checked.
            if (!item.isChecked()) {
                handled = true;
            }
            item.setChecked(handled);
            ChannelSelectionHelper.syncCheckState(item, allGroups);
            updateStartButtonText();
            groupAdapter.notifyDataSetChanged();
            handled = true;
        }
        return handled;
    }

    // Stores the chosen channel for the single playback window and closes the list.
    private void returnChannelResult(int groupIndex, int childIndex) {
        ChannelItem item = allGroups.get(groupIndex).getChannels().get(childIndex);
        // Local channels (source type 0) carry no device serial; any other source takes the serial
        // from its group, which is cast to ChannelGroup.
        PlaybackMemoryChannel playbackChannel = new PlaybackMemoryChannel(
                item.getSourceType(),
                item.getDeviceId(),
                0 == item.getSourceType() ? null : ((ChannelGroup) allGroups.get(groupIndex)).getDeviceSerial(),
                item.getChannelNo(),
                item.getChannelType(),
                singleWindowIndex
        );
        PlaybackMemoryStore.getInstance().saveChannel(playbackChannel);
        setResult(Activity.RESULT_OK);
        finish();
        // The flag is set after finish(); finish only schedules the close, so this line still
        // runs.
        PlaybackChannelListActivity.selectionConfirmed = true;
    }

    private void initViews() {
        channelListView = findViewById(R.id.playback_channel_expandablelistview);
        // The header holds the start and end time rows. It is added to the list before setAdapter,
        // the order older ListView versions need, so it stays at position 0.
        View headerView = LayoutInflater.from(this).inflate(R.layout.playback_channel_list_header_view, null);
        timeStartLayout = headerView.findViewById(R.id.time_start_layout);
        timeStartValue = headerView.findViewById(R.id.time_start_value);
        timeEndLayout = headerView.findViewById(R.id.time_end_layout);
        timeEndValue = headerView.findViewById(R.id.time_end_value);
        TextView timeStartKey = headerView.findViewById(R.id.time_start_key);
        // Each label is the localized word followed by a colon.
        timeStartKey.setText(String.format("%s%s", getString(R.string.kStartTime), ":"));
        TextView timeEndKey = headerView.findViewById(R.id.time_end_key);
        timeEndKey.setText(String.format("%s%s", getString(R.string.kEndTime), ":"));
        channelListView.addHeaderView(headerView);
        timePickerLayout = findViewById(R.id.time_picker_layout);
        timeStartMask = findViewById(R.id.time_start_layout_mask);
        timeEndMask = findViewById(R.id.time_end_layout_mask);
        startButton = findViewById(R.id.playback_start_btn);
        footerView = LayoutInflater.from(this).inflate(R.layout.channel_list_booter_view, null, false);
        // The base class's right title button has no use here, but it is kept in the layout as
        // INVISIBLE.
        rightButton.setVisibility(View.INVISIBLE);
        updateTimeLabels();
        // This needs listRoot and startButton, so it runs after onCreate has set the content view
        // and after startButton is found above.
        updateLayoutForOrientation();
        // singleWindowMode is already final here, since onCreate sets it before calling initViews.
        groupAdapter = new ChannelAdapter(this, allGroups, singleWindowMode);
        groupAdapter.setSelectionListener(this);
        channelListView.setAdapter(groupAdapter);
    }

    private void updateLayoutForOrientation() {
        // The layout uses the app storage manager's landscape flag, not the Configuration object,
        // to decide the orientation.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.listRoot.getLayoutParams();
        if (CustomApplication.getInstance().getStorageManager().isLandscape()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            FragmentController.maskView.setVisibility(View.VISIBLE);
            FragmentController.maskView.setBackgroundColor(getResources().getColor(R.color.mask_bg));
            // In landscape the list is as wide as the display's heightPixels value. The shared
            // mask view from FragmentController is shown behind it, and the title bar and start
            // button are hidden.
            layoutParams.width = getResources().getDisplayMetrics().heightPixels;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // The footer appears only in portrait multi-channel mode, under the start button area;
            // every other case removes it.
            channelListView.removeFooterView(footerView);
            titleBar.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            FragmentController.maskView.setVisibility(View.GONE);
            if (singleWindowMode) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                centerTitle.setText(R.string.kSelectChannel);
                channelListView.removeFooterView(footerView);
                titleBar.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.GONE);
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                centerTitle.setText(R.string.kListChannel);
                channelListView.addFooterView(footerView);
                titleBar.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initListeners() {
        // One listener handles every clickable view. The left button closes the screen with
        // RESULT_OK. The start button confirms the selection. A tap on the picker area, or on a
        // time control, is ignored while the picker reports busy.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == PlaybackChannelListActivity.this.leftButton) {
                    PlaybackChannelListActivity.this.setResult(Activity.RESULT_OK);
                    PlaybackChannelListActivity.this.finish();
                } else if (view != PlaybackChannelListActivity.this.timeStartLayout &&
                        view != PlaybackChannelListActivity.this.timeEndLayout &&
                        view != PlaybackChannelListActivity.this.timeStartMask &&
                        view != PlaybackChannelListActivity.this.timeEndMask) {
                    if (view == PlaybackChannelListActivity.this.startButton) {
                        PlaybackChannelListActivity.this.confirmSelection();
                    } else if (view == PlaybackChannelListActivity.this.timePickerLayout &&
                            !PlaybackChannelListActivity.this.timePicker.isBusy()) {
                        PlaybackChannelListActivity.this.resetTimeSelection();
                    }
                } else if (!PlaybackChannelListActivity.this.timePicker.isBusy()) {
                    PlaybackChannelListActivity.this.onTimeLayoutClick(view);
                    // Scrolls back to the header so the time rows and the picker stay in view.
                    PlaybackChannelListActivity.this.channelListView.setSelection(0);
                }
            }
        };
        leftButton.setOnClickListener(clickListener);
        timeStartLayout.setOnClickListener(clickListener);
        timeEndLayout.setOnClickListener(clickListener);
        startButton.setOnClickListener(clickListener);
        timeStartMask.setOnClickListener(clickListener);
        timeEndMask.setOnClickListener(clickListener);
        timePickerLayout.setOnClickListener(clickListener);
        channelListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                // A group holding a single channel is toggled directly instead of being expanded.
                if (allGroups.get(groupPosition).getChannelCount() == 1 && allGroups.get(groupPosition) instanceof ChannelGroup) {
                    BaseChannelGroup baseChannelGroup = allGroups.get(groupPosition);
                    // The check type is rebuilt from the group's state: all checked gives ALL,
                    // some gives SOME, none gives NO. onGroupCheckAction then turns ALL or SOME
                    // into a clear and NO into a fill.
                    CheckBoxImageView checkImageView = parent.findViewById(R.id.channel_listitem_state_imageview);
                    if (baseChannelGroup.isAllChecked()) {
                        checkImageView.setCheckBoxType(CheckBoxImageView.ALL);
                    } else if (baseChannelGroup.hasCheckedChannel()) {
                        checkImageView.setCheckBoxType(CheckBoxImageView.SOME);
                    } else {
                        checkImageView.setCheckBoxType(CheckBoxImageView.NO);
                    }
                    if (!singleWindowMode) {
                        onGroupSelectionChanged(true, groupPosition, checkImageView.getCheckBoxType());
                    } else {
                        // In single-window mode the lone channel, index 0, is returned at once.
                        returnChannelResult(groupPosition, 0);
                    }
                } else if (-1 == expandedGroup) {
                    channelListView.expandGroup(groupPosition);
                    channelListView.setSelectedGroup(groupPosition);
                    expandedGroup = groupPosition;
                } else if (groupPosition == expandedGroup) {
                    channelListView.collapseGroup(expandedGroup);
                    expandedGroup = -1;
                } else {
                    channelListView.collapseGroup(expandedGroup);
                    channelListView.expandGroup(groupPosition);
                    channelListView.setSelectedGroup(groupPosition);
                    expandedGroup = groupPosition;
                }
                // Returning true consumes the click, so the list never expands or collapses on its
                // own; only the code above changes expandedGroup.
                return true;
            }
        });
        channelListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                if (singleWindowMode) {
                    returnChannelResult(groupPosition, childPosition);
                } else {
                    toggleChannelSelection(groupPosition, childPosition);
                }
                // Returning false leaves the list's default child handling in place after the
                // selection change.
                return false;
            }
        });
        screenReceiver = new ScreenReceiver() {
            @Override
            public void onReceive(Context context, Intent calledIntent) {
                PlaybackChannelListActivity.this.onScreenStateChanged(calledIntent);
            }
        };
        // The receiver is registered through the SDK manager rather than the Context; finish()
        // unregisters it the same way.
        CustomApplication.getInstance().getSdkManager().registerListener(screenReceiver);
        LoginManager.getInstance().addListener(loginListener);
        // Lets the base class reload the groups when it asks for a refresh; this leads back to the
        // loadGroups override below.
        super.bindRefreshCallback();
    }

    private void initTimePicker() {
        // This runs after initListeners. The click handlers read timePicker only when a click
        // arrives, so the controller exists by then.
        timePicker = new TimePickerController(this);
    }

    /**
     * Closes the picker and clears the selected state of both time controls and both masks.
     */
    private void resetTimeSelection() {
        timePicker.setVisibility(View.GONE);
        timeStartLayout.setSelected(false);
        timeEndLayout.setSelected(false);
        timeStartMask.setSelected(false);
        timeEndMask.setSelected(false);
    }

    private void confirmSelection() {
        // With nothing checked a toast asks for at least one channel, and the screen stays open.
        if (countSelectedChannels() == 0) {
            CustomToast.makeTextFromResource(this, R.string.kSelectAtLeastOneChannel, Toast.LENGTH_SHORT).show();
        } else {
            saveSelectedChannels();
            setResult(Activity.RESULT_OK);
            finish();
            PlaybackChannelListActivity.selectionConfirmed = true;
        }
    }

    @Override
    protected void loadGroups() {
        // The three lists are emptied before the base class fills them again, so a reload does not
        // add duplicate groups.
        allGroups.clear();
        localGroups.clear();
        ezvizGroups.clear();
        super.loadGroups();
        groupAdapter.notifyDataSetChanged();
        // The start button's count is refreshed to match the reloaded check states.
        updateStartButtonText();
    }

    @Override
    public void onGroupSelectionChanged(boolean byGroupClick, int groupIndex, int newCheckType) {
        // Only group-header taps are handled; calls with byGroupClick false do nothing here.
        if (byGroupClick) {
            BaseChannelGroup group = allGroups.get(groupIndex);
            int currentSelectedCount = countSelectedChannels();
            // A toast warns when a group with nothing checked would go past four, for example 2
            // checked plus a 3-channel group gives 5. onGroupCheckAction still runs and checks as
            // many as fit, here 2.
            if (!group.hasCheckedChannel() && currentSelectedCount + group.getChannelCount() > 4) {
                CustomToast.makeText(this, getResources().getString(R.string.kSelectUpTo4Channels), Toast.LENGTH_SHORT).show();
            }
            if (group instanceof ChannelGroup) {
                onGroupCheckAction((ChannelGroup) group, newCheckType);
            }
        }
    }

    @Override
    protected boolean isItemSelectable(ChannelItem item) {
        return ChannelSelectionHelper.isSelectable(item);
    }

    // Local channels are stored with type 0, cloud channels with type 1; the window index follows the selection order.
    protected void saveSelectedChannels() {
        ArrayList<PlaybackMemoryChannel> playbackChannelList = new ArrayList<>();
        int windowIndex = 0;

        // Local groups are walked before cloud groups, so local channels take the lower window
        // indices. For example, 2 local and 1 cloud selection get windows 0, 1 and 2.
        for (ChannelGroup localGroup : localGroups) {
            for (ChannelItem item : localGroup.getChannels()) {
                LocalChannel localChannel = (LocalChannel) item;
                if (localChannel.isChecked()) {
                    PlaybackMemoryChannel playbackChannel = new PlaybackMemoryChannel(
                            0,
                            localChannel.getDeviceId(),
                            null,
                            localChannel.getChannelNo(),
                            localChannel.getChannelType(),
                            windowIndex
                    );
                    playbackChannelList.add(playbackChannel);
                    windowIndex++;
                }
            }
        }

        for (ChannelGroup remoteGroup : ezvizGroups) {
            for (ChannelItem item : remoteGroup.getChannels()) {
                EzvizChannel cloudChannel = (EzvizChannel) item;
                if (cloudChannel.isChecked()) {
                    PlaybackMemoryChannel playbackChannel = new PlaybackMemoryChannel(
                            1,
                            cloudChannel.getDeviceId(),
                            remoteGroup.getDeviceSerial(),
                            cloudChannel.getChannelNo(),
                            cloudChannel.getChannelType(),
                            windowIndex
                    );
                    playbackChannelList.add(playbackChannel);
                    windowIndex++;
                }
            }
        }

        // When nothing is checked the store is not called, so whatever it held before stays
        // unchanged.
        if (playbackChannelList.size() > 0) {
            PlaybackMemoryStore.getInstance().saveChannels(playbackChannelList);
        }
    }

    public void updateStartButtonText() {
        // Produces the localized label followed by the count in brackets, for example "label(3)"
        // with three channels checked.
        StringBuffer buttonBuffer = new StringBuffer();
        buttonBuffer.append(getResources().getString(R.string.kStartPlayback))
                .append("(").append(countSelectedChannels()).append(")");
        startButton.setText(buttonBuffer.toString());
    }

    @Override
    public void finish() {
        // Clearing active first means the onPause that follows finish leaves the playback
        // fragment's controller alone.
        this.active = false;
        CustomApplication.getInstance().getSdkManager().unregisterListener(this.screenReceiver);
        super.finish();
    }

    public void updateTimeLabels() {
        // TimeUtils.getTimeRange() is read twice: element 0 is the start and element 1 is the end.
        String startTimeFormatted = TimeUtils.formatTime(TimeUtils.getTimeRange()[0]);
        timeStartValue.setText(startTimeFormatted);
        String endTimeFormatted = TimeUtils.formatTime(TimeUtils.getTimeRange()[1]);
        timeEndValue.setText(endTimeFormatted);
        timePickerLayout.invalidate();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open picker; only a second press leaves the screen with
        // RESULT_CANCELED.
        if (timePicker.getVisibility() == View.VISIBLE) {
            resetTimeSelection();
        } else {
            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout is rebuilt before the superclass call, so size, fullscreen flag, title bar
        // and footer follow the new orientation.
        updateLayoutForOrientation();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root is inflated by hand so updateLayoutForOrientation can resize it through
        // listRoot.
        listRoot = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.playback_channel_list_activity, null);
        setContentView(listRoot);
        singleWindowIndex = getIntent().getIntExtra("selected_single_window_index", -1);
        // Single-window mode lets the screen rotate freely, while multi-channel mode is locked to
        // portrait.
        if (singleWindowIndex > -1) {
            singleWindowMode = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // active is set before the init calls so lifecycle callbacks during setup see the screen
        // as open.
        active = true;
        initViews();
        initListeners();
        initTimePicker();
        loadGroups();
    }

    @Override
    protected void onPause() {
        // The live view controller of PlaybackFragment.instance is deactivated only on the first
        // pause, while the screen is open and the fragment exists. screenOff is then set, so a
        // following screen-off broadcast does not pause again.
        if (!screenOff && active && PlaybackFragment.instance != null) {
            PlaybackFragment.instance.getLiveViewController().setActive(false);
        }
        super.onPause();
        resumed = false;
        screenOff = true;
    }

    @Override
    protected void onResume() {
        // The controller is reactivated only when not already resumed. The flags then mark the
        // screen as running, so a following screen-on broadcast does not resume twice.
        if (!resumed && active && PlaybackFragment.instance != null) {
            PlaybackFragment.instance.getLiveViewController().setActive(true);
        }
        super.onResume();
        resumed = true;
        screenOff = false;
    }
}
