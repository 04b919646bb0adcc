/*
 * Shows a popup where the user picks the resolution, frame rate and bitrate for one playback
 * channel. On creation it reads device and channel ids from the launching intent, looks the
 * channel up, and seeds a working selection from the channel's stored choice or from defaults. It
 * then fills three expandable groups whose child lists come from the channel's quality options.
 * Each child click writes the picked value into the selection and rebuilds all groups, because the
 * frame rate and bitrate lists depend on the chosen resolution. Confirm returns the selection with
 * a changed flag; back, the outer areas and pausing close the popup, and a shared mask view is
 * shown on start and hidden on close.
 */
package com.ixnomex.iVMS.ui.control.playback.quality;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.ActivityRegistry;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.DeviceManager;
import com.ixnomex.iVMS.entity.QualityOptions;
import com.ixnomex.iVMS.quality.QualityChildInfo;
import com.ixnomex.iVMS.quality.QualityExpandableListAdapter;
import com.ixnomex.iVMS.quality.QualityGroupInfo;
import com.ixnomex.iVMS.quality.QualityGroupInfo.QualityGroupTypeEnum;
import com.ixnomex.iVMS.ui.control.liveview.quality.ChannelCompress;
import com.ixnomex.iVMS.ui.control.main.FragmentController;
import com.ixnomex.iVMS.ui.control.playback.PlaybackFragment;
import com.mobile.streamconfig.Bitrate;
import com.mobile.streamconfig.FrameRate;
import com.mobile.streamconfig.Resolution;

import java.util.ArrayList;
import java.util.List;

public class PlaybackCustomQualityActivity extends Activity {
    /**
     * The adapter holds this same list instance, so refreshQualityGroups clears and refills it in
     * place; assigning a new list here would leave the adapter showing stale groups.
     */
    private List<QualityGroupInfo>  groups  = new ArrayList<QualityGroupInfo>();
    private View                mainLayout;
    private RelativeLayout      customLayout;
    private RelativeLayout      topLayout;
    private View                rightLayout;
    private TextView            confirmButton;
    private QualityExpandableListAdapter      qualityAdapter;
    private ExpandableListView  expandableList;
    /**
     * Holds value indices, not list positions; buildSelectedQuality replaces it, and
     * refreshQualityGroups may overwrite its frame rate.
     */
    private ChannelCompress     selectedQuality  = new ChannelCompress();
    private DeviceInfo          device;
    private ChannelInfo         channel;
    /**
     * Set true at the end of onCreate and cleared in finish; onDestroy disables the live view
     * controller only while it is still true.
     */
    private boolean             popupShown       = false;

    /**
     * Views and layout size are set up before the extras are checked, so the popup is laid out
     * even when the lookup fails; listeners are bound only once a channel is found, so with bad
     * extras only back and pause close it.
     */
    private void initData() {
        initViews();
        updateLayoutSize();
        long deviceDbId = getIntent().getLongExtra("convert_device_db_id", -1);
        int channelId = getIntent().getIntExtra("convert_channel_id", -1);
        int streamType = getIntent().getIntExtra("convert_channel_type", -1);
        // Each extra defaults to -1 when absent, so one missing value stops initialisation here.
        if (deviceDbId < 0 || channelId < 0 || streamType < 0) {
            return;
        }
        device = DeviceManager.getInstance().getDeviceById(deviceDbId);
        if (device == null) {
            return;
        }
        // The stream type is passed before the channel id.
        channel = device.getChannel(streamType, channelId);
        if (channel != null) {
            bindListeners();
            buildSelectedQuality();
            refreshQualityGroups();
        }
    }

    /**
     * Maps a list position to the value index stored in the tapped child and rebuilds the groups;
     * e.g. resolution child 2 carrying index 5 sets resolution 5, and the rebuild may then reset
     * the frame rate if resolution 5 does not offer the current one.
     */
    private void selectQuality(int groupPosition, int childPosition) {
        QualityGroupInfo parentGroup = groups.get(groupPosition);
        QualityGroupTypeEnum type = parentGroup.getGroupType();
        switch (type) {
            case RESOLUTION:
                int value = groups.get(groupPosition).getChild().get(childPosition).getValueIndex();

                selectedQuality.setResolution(value);
                refreshQualityGroups();
                break;
            case FRAMERATE:
                value = parentGroup.getChild().get(childPosition).getValueIndex();
                selectedQuality.setFrameRate(value);
                refreshQualityGroups();
                break;
            case BITRATE:
                value = parentGroup.getChild().get(childPosition).getValueIndex();
                selectedQuality.setBitrate(value);
                refreshQualityGroups();
                break;
        }
    }

    /**
     * A null stored choice or a negative resolution counts as nothing chosen, and defaults from
     * QualityInfo are used. The result is always a new object, so changes made in this popup do
     * not touch the channel's stored ChannelCompress, which confirm compares against.
     */
    private void buildSelectedQuality() {
        QualityInfo defaultQuality = new QualityInfo(channel);
        ChannelCompress selected = channel.getSelectedQuality();
        ChannelCompress qualitySelection = new ChannelCompress();
        if (selected == null || selected.getResolution() < 0) { // none chosen yet
            qualitySelection.setResolution(defaultQuality.getResolution().getIndex());
            qualitySelection.setFrameRate(defaultQuality.getFrameRate().getIndex());
            qualitySelection.setBitrate(defaultQuality.getBitrate().getIndex());
            qualitySelection.setBitrateName(defaultQuality.getBitrate().getName());
        } else {
            qualitySelection.setResolution(selected.getResolution());
            qualitySelection.setFrameRate(selected.getFrameRate());
            qualitySelection.setBitrate(selected.getBitrate());
            // The stored label gets a "K" suffix, e.g. "512" becomes "512K"; this name is only
            // shown as the bitrate header when the stored index is not among the offered bitrates.
            qualitySelection.setBitrateName(selected.getBitrateLabel() + "K");
        }
        this.selectedQuality = qualitySelection;
    }

    private void initViews() {
        mainLayout = findViewById(R.id.main_layout);
        customLayout = (RelativeLayout) findViewById(R.id.custom_quality_layout);
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        rightLayout = findViewById(R.id.right_layout);

        // The adapter is given the still-empty list; it is filled later by refreshQualityGroups.
        qualityAdapter = new QualityExpandableListAdapter(this, groups);

        expandableList = (ExpandableListView) findViewById(R.id.quality_custom_expandablelistview);
        expandableList.setAdapter(qualityAdapter);
        confirmButton = (TextView) findViewById(R.id.custom_quality_confirm_btn);
    }

    private void bindListeners() {
        // Collapses every other group on expand, so at most one group is open at a time.
        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < qualityAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        expandableList.collapseGroup(i);
                    }
                }
            }
        });
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                selectQuality(groupPosition, childPosition);
                // Returning false leaves the click unconsumed, so the list's own default handling
                // still runs.
                return false;
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts as changed when there is no stored choice or any of the three indices
                // differs; the bitrate name is not compared. E.g. stored 3/2/1 against selected
                // 3/2/4 gives true.
                boolean streamChanged = channel.getSelectedQuality() == null
                        || channel.getSelectedQuality().getResolution() != selectedQuality.getResolution()
                        || channel.getSelectedQuality().getFrameRate() != selectedQuality.getFrameRate()
                        || channel.getSelectedQuality().getBitrate() != selectedQuality.getBitrate();
                Intent intent = new Intent();
                intent.putExtra("convert_stream_type_changed", streamChanged);
                intent.putExtra("convert_show_channel_compress", selectedQuality);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // Taps on the area above or beside the panel cancel without returning a selection.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Rebuilds the groups in a fixed order: resolution, frame rate, bitrate. The frame rate and
     * bitrate children come from the resolution whose index matches the selection, so that index
     * must be among the channel's options.
     */
    private void refreshQualityGroups() {
        if (selectedQuality == null) {
            return;
        }

        int selectedResolution = selectedQuality.getResolution();
        int selectedFrameRate = selectedQuality.getFrameRate();
        int selectedBitrate = selectedQuality.getBitrate();
        String bitrateLabel = selectedQuality.getBitrateName();
        groups.clear();

        QualityOptions options = new QualityOptions(channel);
        if (options == null) {
            return;
        }
        ArrayList<QualityChildInfo> items = new ArrayList<QualityChildInfo>();
        String resolutionLabel = "";

        Resolution[] allResolutions = options.getResolutions();
        Resolution chosenResolution = null;
        Resolution[] allRes = allResolutions;
        for (int j = 0; j < allRes.length; j++) {
            Resolution resolution = allRes[j];
            QualityChildInfo item = new QualityChildInfo(QualityGroupTypeEnum.RESOLUTION, resolution.getIndex(), resolution.getName());
            // Matches by value index, not by array position.
            if (resolution.getIndex() == selectedResolution) {
                item.setSelected(true);
                resolutionLabel = resolution.getName();
                chosenResolution = resolution;
            } else {
                item.setSelected(false);
            }
            items.add(item);
        }

        String title = getString(R.string.kResolution);
        QualityGroupInfo group = new QualityGroupInfo(title, resolutionLabel, QualityGroupTypeEnum.RESOLUTION, items);
        groups.add(group);

        // chosenResolution is the one matched above; its own frame rate and bitrate lists are
        // offered.
        FrameRate[] allFrameRates = chosenResolution.getFrameRates();
        items = new ArrayList<QualityChildInfo>();
        String frameRateName = "";
        FrameRate[] frameRateArray = allFrameRates;
        int i = frameRateArray.length;
        for (int frameIndex = 0; frameIndex < i; frameIndex++) {
            FrameRate frameRate = frameRateArray[frameIndex];
            QualityChildInfo item = new QualityChildInfo(QualityGroupTypeEnum.FRAMERATE, frameRate.getIndex(), frameRate.getName());
            if (frameRate.getIndex() == selectedFrameRate) {
                item.setSelected(true);
                frameRateName = item.getValueName();
            } else {
                item.setSelected(false);
            }
            items.add(item);
        }
        // If the selected frame rate is not offered, e.g. index 7 against offers 0 to 4, the first
        // offer is marked and written back into selectedQuality, so confirm returns a value this
        // resolution supports.
        if ("".equals(frameRateName) && !items.isEmpty()) { // the resolution lacks the frame rate: its first one
            items.get(0).setSelected(true);
            frameRateName = items.get(0).getValueName();
            selectedQuality.setFrameRate(items.get(0).getValueIndex());
        }
        title = getString(R.string.kFrameRate);
        group = new QualityGroupInfo(title, frameRateName, QualityGroupTypeEnum.FRAMERATE, items);
        groups.add(group);

        Bitrate allBitrates[] = chosenResolution.getBitrates();
        items = new ArrayList<QualityChildInfo>();
        String selectedBitrateLabel = "";
        Bitrate[] bitrateArray = allBitrates;
        i = bitrateArray.length;
        for (int bitrateIndex = 0; bitrateIndex < i; bitrateIndex++) {
            Bitrate bitrate = bitrateArray[bitrateIndex];
            QualityChildInfo item = new QualityChildInfo(QualityGroupTypeEnum.BITRATE, bitrate.getIndex(), bitrate.getName());
            if (bitrate.getIndex() == selectedBitrate) {
                item.setSelected(true);
                selectedBitrateLabel = item.getValueName();
            } else {
                item.setSelected(false);
            }
            items.add(item);
        }
        // Bitrate has no such fallback: no child is marked, the header shows the stored name, and
        // selectedQuality keeps its old bitrate index.
        String bitrateText = !"".equals(selectedBitrateLabel) ? selectedBitrateLabel : bitrateLabel;
        title = getString(R.string.kBitrate);
        group = new QualityGroupInfo(title, bitrateText, QualityGroupTypeEnum.BITRATE, items);
        groups.add(group);

        // The adapter is notified only once all three groups are added; collapsing afterwards
        // shows the rebuilt list closed after every pick.
        qualityAdapter.notifyDataSetChanged();
        for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
            expandableList.collapseGroup(groupIndex);
        }
    }

    /**
     * In landscape the window goes fullscreen, the main layout's width is set to the display
     * height in pixels, and the panel's height is set to that same value. In portrait the main
     * layout fills the parent and the panel uses a fixed dimension height. Called at start and on
     * every configuration change.
     */
    private void updateLayoutSize() {
        ViewGroup.LayoutParams mainParams = mainLayout.getLayoutParams();
        ViewGroup.LayoutParams customParams = customLayout.getLayoutParams();
        if (CustomApplication.getInstance().getStorageManager().isLandscape()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int screenWidth = getResources().getDisplayMetrics().heightPixels;

            mainParams.width = screenWidth;
            mainParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            customParams.height = mainParams.width;
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mainParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mainParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            int customHeight = (int) getResources().getDimension(R.dimen.custom_quality_layout_height);
            customParams.height = customHeight;
        }
        mainLayout.setLayoutParams(mainParams);
    }

    /**
     * Every close path passes through here, so the shared mask is hidden once. The exit animation
     * is chosen by orientation and set after super.finish, as the platform expects for the closing
     * transition.
     */
    @Override
    public void finish() {
        popupShown = false;
        FragmentController.maskView.setVisibility(View.GONE);
        super.finish();
        if (CustomApplication.getInstance().getStorageManager().isLandscape()) {
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            overridePendingTransition(R.anim.popup_show, R.anim.popup_dismiss);
        }
    }

    /**
     * Back is treated as a cancel, so the caller gets RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateLayoutSize();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The content view must be set before initData, because initViews looks its views up. If the
     * playback fragment is not in quality mode, the popup cancels and closes right after setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quality_custom_pop_frame);
        initData();
        ActivityRegistry.getInstance().register(this);
        if (!PlaybackFragment.instance.getQualityMode()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        popupShown = true;
    }

    /**
     * Unregisters from the registry that onCreate registered with, keeping the two calls paired.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityRegistry.getInstance().unregister(this);
        if (popupShown) {
            PlaybackFragment.instance.getLiveViewController().setEnabled(false);
        }
    }

    /**
     * Hides the mask and closes the popup whenever it leaves the foreground. Calling super.finish
     * skips this class's finish, so no exit animation is set and popupShown is not cleared on this
     * path.
     */
    @Override
    protected void onPause() {
        FragmentController.maskView.setVisibility(View.GONE);
        super.finish();
        super.onPause();
    }

    /**
     * Shows the shared mask in the mask colour behind the popup; finish and onPause hide it again.
     */
    @Override
    protected void onStart() {
        FragmentController.maskView.setBackgroundColor(getResources().getColor(R.color.mask_bg));
        FragmentController.maskView.setVisibility(View.VISIBLE);
        super.onStart();
    }
}
