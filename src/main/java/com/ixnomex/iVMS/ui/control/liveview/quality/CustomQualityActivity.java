/*
 * Presents a popup for choosing the live-view stream type, resolution, frame rate and bitrate of
 * one device channel, then returns the choice to the caller. onCreate inflates the layout, and
 * initViews finds the channel from intent extras, loads its current settings into one
 * ChannelCompress per stream (slot 0 main, slot 1 sub) and calls applyCompress for the active
 * stream. applyCompress sets whether options can be edited, then buildGroups rebuilds the four
 * expandable groups from the channel's stream capability. Each child click goes through
 * selectOption, which edits the active ChannelCompress and calls applyCompress again. The confirm
 * button opens a ConfirmDialog whose positive button puts the chosen settings in the result
 * intent. onStart shows a shared mask view, and onPause and finish hide it.
 */
package com.ixnomex.iVMS.ui.control.liveview.quality;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.ixnomex.iVMS.entity.channel.CompressConfig;
import com.ixnomex.iVMS.entity.channel.StreamCapability;
import com.ixnomex.iVMS.quality.QualityChildInfo;
import com.ixnomex.iVMS.quality.QualityExpandableListAdapter;
import com.ixnomex.iVMS.quality.QualityGroupInfo;
import com.ixnomex.iVMS.quality.QualityGroupInfo.QualityGroupTypeEnum;
import com.ixnomex.iVMS.ui.component.ConfirmDialog;
import com.ixnomex.iVMS.ui.control.main.FragmentController;
import com.mobile.streamconfig.Bitrate;
import com.mobile.streamconfig.FrameRate;
import com.mobile.streamconfig.Resolution;

import java.util.ArrayList;
import java.util.List;

/**
 * 窗口自定义质量等级弹框 - Activity(Dialog)
 */
public class CustomQualityActivity extends Activity
{
    private View mainLayout; // 自定义质量等级弹框 - 主布局

    private RelativeLayout contentLayout; // 内容布局
    
    private RelativeLayout topLayout; // 灰色透明布局

    private View rightLayout; // 关闭布局

    private ExpandableListView qualityList; // 质量等级列表视图

    /**
     * Stays null when the intent extras are incomplete or no channel matches; applyCompress and
     * the group click listener check it before use.
     */
    private ChannelInfo channel; // 当前选中的通道

    /**
     * The code treats 1 as the sub-stream and any other value as the main stream. It is set in
     * initViews and changed by the stream group in selectOption, and the confirm handler compares
     * it with the channel's own stream type.
     */
    private int streamType; // 码流类型
    
    private QualityExpandableListAdapter adapter; // 列表适配器

    /**
     * The same list instance is handed to the adapter in bindViews, so buildGroups clears and
     * refills it in place. After a build its order is stream, resolution, frame rate, bitrate, and
     * the group click listener relies on index 0 being the stream group.
     */
    private List<QualityGroupInfo> groups = new ArrayList<QualityGroupInfo>(); // 列表数据

    /**
     * Slot 0 holds the main-stream settings and slot 1 the sub-stream settings; loadCompressConfig
     * fills slot 1 only when the channel supports a sub-stream. Both objects persist while the
     * popup is open, so switching stream keeps edits made to the other one.
     */
    private ChannelCompress[] channelCompress = new ChannelCompress[2]; // 下发的转码信息

    private TextView confirmButton; // 确定按钮

    /**
     * Built once by createDialog during bindViews and shown by the confirm button.
     */
    private ConfirmDialog dialog;

    private void initViews()
    {
        // Both layouts must be found before adjustLayout, which reads and resizes their layout
        // parameters.
        mainLayout = findViewById(R.id.main_layout);
        contentLayout = (RelativeLayout)findViewById(R.id.custom_quality_layout);
        
        /** 根据横竖屏调整布局 */
        adjustLayout();

        long deviceDbId = getIntent().getLongExtra("device_db_id", -1L); // 当前选中设备
        int channelId = getIntent().getIntExtra("channel_id", -1); // 当前选中通道
        int channelType = getIntent().getIntExtra("channel_type", -1); //当前选中通道的类型

        // -1 is the default returned for a missing extra, so the channel is looked up only when
        // all three were passed. Otherwise no views are bound and the popup shows its layout with
        // no listeners.
        if (-1 < deviceDbId && -1 < channelId && -1 < channelType)
        {
            DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceById(deviceDbId);
            // 找到目标通道
            channel = deviceInfo.getChannel(channelType, channelId);
            
            if(null != channel)
            {
                // Order matters: bindViews creates the adapter, list, button and dialog that
                // setListeners attaches to, and loadCompressConfig fills channelCompress before
                // applyCompress reads it.
                bindViews();
    
                setListeners();
    
                loadCompressConfig();
    
                // 码流信息
                streamType = channel.getStreamType();
                if (255 == streamType) // 码流类型为 255 时取默认码流类型
                {
                    streamType = channel.getDefaultStreamType();
                }
                // Picks the sub-stream settings when the resolved type is 1 and the main settings
                // otherwise; this builds the list for the first time.
                applyCompress((1 == streamType) ? channelCompress[1] : channelCompress[0]);
            }
        }

    }

    /**
     * 点击选择可选项
     * 
     * @param groupPosition 组位置
     * @param childPosition 可选项位置
     */
    private void selectOption(int groupPosition, int childPosition)
    {
        // groupPosition indexes the list built by buildGroups, and each child's value index is the
        // capability index of that option, or 0 and 1 for the stream group.
        QualityGroupInfo group = groups.get(groupPosition);

        int index; // 本次要修改的编号
        
        switch (group.getGroupType())
        {
            case STREAM: // 点击码流组选择码流
                // Switching stream only changes which ChannelCompress is shown; the stored
                // settings of both streams are left as they were.
                streamType = group.getChild().get(childPosition).getValueIndex();
                applyCompress((1 == streamType) ? channelCompress[1] : channelCompress[0]);
                break;
                
            case RESOLUTION: // 点击分辨率组选择分辨率
                // Each edit goes to the ChannelCompress of the active stream and is followed by
                // applyCompress. That call rebuilds every group, so the frame rate and bitrate
                // options follow the new resolution.
                index = groups.get(groupPosition).getChild().get(childPosition).getValueIndex();
                if (1 == streamType)
                {
                    channelCompress[1].setResolution(index);
                    applyCompress(channelCompress[1]);
                }
                else
                {
                    channelCompress[0].setResolution(index);
                    applyCompress(channelCompress[0]);
                }
                break;
                
            case FRAMERATE:
                index = group.getChild().get(childPosition).getValueIndex();
                if (1 == streamType)
                {
                    channelCompress[1].setFrameRate(index);
                    applyCompress(channelCompress[1]);
                }
                else
                {
                    channelCompress[0].setFrameRate(index);
                    applyCompress(channelCompress[0]);
                }
                break;
                
            case BITRATE:
                index = group.getChild().get(childPosition).getValueIndex();
                if (1 == streamType)
                {
                    channelCompress[1].setBitrate(index);
                    applyCompress(channelCompress[1]);
                }
                else
                {
                    channelCompress[0].setBitrate(index);
                    applyCompress(channelCompress[0]);
                }
                break;
                
            default:
                break;
        }
    }

    /**
     * 为 OPTION LIST 设置数据
     * 
     * @param streamType 码流类型
     * @param resolution 分辨率索引
     * @param frameRate 帧率索引
     * @param bitRate 码率索引
     * @param bitRateDomain 码率的值域
     */
    private void buildGroups(int streamType, int resolution, int frameRate, int bitRate, String bitRateDomain)
    {
        // Runs after every change through applyCompress, and the previous groups are dropped. When
        // the channel has no stream capability, the list is left empty.
        groups.clear();

        ArrayList<QualityChildInfo> children = new ArrayList<QualityChildInfo>();

        /** 1.BUILD STREAM GROUP */
        StreamCapability capability = channel.getStreamCapability();
        if (null != capability)
        {
            String mainStream = getString(R.string.kMainStream);
            String subStream = getString(R.string.kSubStream);
            String showStream = ""; // 当前选中的码流显示文字
            QualityChildInfo main = new QualityChildInfo(QualityGroupTypeEnum.STREAM, 0, mainStream);
            QualityChildInfo sub = null;
            // The selected stream follows streamType only when a sub-stream exists; without one
            // the main option is always the one marked selected.
            if(capability.hasSubStream()) // 支持次码流
            {                
                sub = new QualityChildInfo(QualityGroupTypeEnum.STREAM, 1, subStream);
                
                if(1 == streamType) // 当前选中次码流
                {
                    showStream = subStream;
                    sub.setSelected(true);
                }
                else // 当前选中主码流
                {
                    showStream = mainStream;
                    main.setSelected(true);
                }
            }
            else // 只支持主码流
            {
                showStream = mainStream;
                main.setSelected(true);
            }
            
            // The listed options depend on dual-stream mode. With it on, main and, if supported,
            // sub are offered. With it off a single option is offered: sub when supported, main
            // otherwise. For example, a single-stream channel that has a sub-stream lists only the
            // sub option.
            if (channel.isDualStreamEnabled()) // 主次码流
            {
                if(capability.hasSubStream()) // 支持次码流
                {
                    children.add(main);
                    children.add(sub);
                }
                else // 只支持主码流
                {
                    children.add(main);
                }
            } // 单码流
            else
            {
                if(capability.hasSubStream()) // 支持次码流
                {
                    children.add(sub);
                }
                else // 只支持主码流
                {
                    children.add(main);
                }
            }

            String showStreamGroupTitle = getString(R.string.kStreamType); // 码流组标题
            
            QualityGroupInfo groupStream = new QualityGroupInfo(showStreamGroupTitle, showStream, QualityGroupTypeEnum.STREAM, children);
            groups.add(groupStream);
    
            /** 2.BUILD RESOLUTION GROUP */
            String showResolution = "";
            children = new ArrayList<QualityChildInfo>();

            // Options come from the sub-stream resolution list when streamType is 1 and from the
            // main list otherwise. The option whose index equals the stored resolution is
            // selected, and its Resolution object drives the frame rate and bitrate groups below.
            // If none matches, selectedResolution stays null and those groups get no options and
            // empty values.
            Resolution[] res = null;
            Resolution selectedResolution = null;
            if (1 == streamType) // 次码流
            {
                res = capability.getSubResolutions();
                for (Resolution resolutionInfo : res)
                {
                    QualityChildInfo option = new QualityChildInfo(QualityGroupTypeEnum.RESOLUTION, resolutionInfo.getIndex(),
                        resolutionInfo.getName());
                    if (resolutionInfo.getIndex() == resolution)
                    {
                        option.setSelected(true);
                        showResolution = resolutionInfo.getName();
                        selectedResolution = resolutionInfo;
                    }
                    else
                    {
                        option.setSelected(false);
                    }
    
                    children.add(option);
                }
            }
            else
            {
                // 分辨率的可选项
                res = capability.getMainResolutions();
                for (Resolution resolutionInfo : res)
                {
                    QualityChildInfo option = new QualityChildInfo(QualityGroupTypeEnum.RESOLUTION, resolutionInfo.getIndex(),
                        resolutionInfo.getName());
                    if (resolutionInfo.getIndex() == resolution)
                    {
                        option.setSelected(true);
                        showResolution = resolutionInfo.getName();
                        selectedResolution = resolutionInfo;
                    }
                    else
                    {
                        option.setSelected(false);
                    }
    
                    children.add(option);
                }
            }

            String showResolutionGroupTitle = getString(R.string.kResolution); // 分辨率组标题
            
            QualityGroupInfo groupResolution = new QualityGroupInfo(showResolutionGroupTitle, showResolution, QualityGroupTypeEnum.RESOLUTION,
                children);
            groups.add(groupResolution);
    
            /** 3.BUID FRAME RATE GROUP */
            String showFrameRate = "";
            children = new ArrayList<QualityChildInfo>();
    
            FrameRate[] framerates = null;
            if (null != selectedResolution) // 当前选中的分辨率信息有效
            {
                framerates = selectedResolution.getFrameRates();
                if (null != framerates)
                {
                    for (FrameRate frameRateInfo : framerates)
                    {
                        QualityChildInfo option = new QualityChildInfo(QualityGroupTypeEnum.FRAMERATE, frameRateInfo.getIndex(),
                            frameRateInfo.getName());
                        if (frameRateInfo.getIndex() == frameRate)
                        {
                            option.setSelected(true);
                            showFrameRate = option.getValueName();
                        }
                        else
                        {
                            option.setSelected(false);
                        }
    
                        children.add(option);
                    }
                    // When the stored frame rate is not offered by this resolution, the first
                    // option is selected and written back into the active ChannelCompress. For
                    // example, with offered indices 3, 4 and 5 and a stored index 7, option 3
                    // becomes selected and the compress frame rate becomes 3.
                    if ("".equals(showFrameRate) && !children.isEmpty()) // 分辨率没有原帧率时取第一个
                    {
                        children.get(0).setSelected(true);
                        showFrameRate = children.get(0).getValueName();
                        ((1 == streamType) ? channelCompress[1] : channelCompress[0]).setFrameRate(children.get(0).getValueIndex());
                    }
                }
            }

            String showFrameRateGroupTitle = getString(R.string.kFrameRate); // 帧率组标题
            
            QualityGroupInfo groupFrameRate = new QualityGroupInfo(showFrameRateGroupTitle, showFrameRate,
                QualityGroupTypeEnum.FRAMERATE, children);
            groups.add(groupFrameRate);
    
            /** 4.BUILD BIT RATE GROUP */
            String showBitRate = "";
            children = new ArrayList<QualityChildInfo>();
    
            // Bitrate options also come from the selected resolution. An unmatched bitrate, unlike
            // frame rate, marks no option and leaves the ChannelCompress unchanged, so the group
            // shows the stored bitrate name passed in as bitRateDomain.
            Bitrate[] bitrates = null;
            if (null != selectedResolution) // 当前选中的分辨率信息有效
            {
                bitrates = selectedResolution.getBitrates();
                if (null != bitrates)
                {
                    for (Bitrate bitrateInfo : bitrates)
                    {
                        QualityChildInfo option = new QualityChildInfo(QualityGroupTypeEnum.BITRATE, bitrateInfo.getIndex(),
                            bitrateInfo.getName());
                        if (bitrateInfo.getIndex() == bitRate)
                        {
                            option.setSelected(true);
                            showBitRate = option.getValueName();
                        }
                        else
                        {
                            option.setSelected(false);
                        }
    
                        children.add(option);
                    }
                }

                // 没有匹配的码率可选项时, 显示当前的码率值域
                if ("".equals(showBitRate))
                {
                    showBitRate = bitRateDomain;
                }
            }

            String showBitRateGroupTitle = getString(R.string.kBitrate);
            
            QualityGroupInfo groupBitRate = new QualityGroupInfo(showBitRateGroupTitle, showBitRate, QualityGroupTypeEnum.BITRATE,
                children);
            
            groups.add(groupBitRate);
    
            /** 数据设置完毕，通知更新列表 */
            adapter.notifyDataSetChanged();
            /** 收起所有组列表 */
            for (int i = 0; i < groups.size(); i++)
            {
                // Every group is collapsed after a rebuild, so no open group keeps showing options
                // from the previous data.
                qualityList.collapseGroup(i);
            }
        }
    }

    /**
     * 设置频道的转码信息
     * 
     * @param compress 待转码的设施信息
     */
    private void applyCompress(ChannelCompress compress)
    {
        // 通道有效 && 支持次码流 && 非主次码流模式
        if(null != channel && channel.getStreamCapability().hasSubStream() && !channel.isDualStreamEnabled())
        {
            // Only in single-stream mode with sub-stream support does the chosen stream control
            // editing. The sub-stream unlocks the options and the confirm button, while the main
            // stream locks both and greys the button text. In any other mode these states are not
            // touched here.
            if(1 == compress.getStreamType()) // 选中次码流
            {
                adapter.setEditable(true);
                
                confirmButton.setEnabled(true);
                confirmButton.setTextColor(getResources().getColor(R.color.start_liveview_button_selector));
            }
            else // 选中主码流
            {
                adapter.setEditable(false);

                confirmButton.setEnabled(false);
                confirmButton.setTextColor(0xFF888888);
            }
        }
        
        // The list is rebuilt from the given settings whichever branch ran above.
        buildGroups(compress.getStreamType(), compress.getResolution(), compress.getFrameRate(), compress.getBitrate(), compress.getBitrateName());
    }

    /**
     * 转码信息
     */
    private void loadCompressConfig()
    {
        // Config entries are looked up by stream number, 0 for main and 1 for sub. A null entry
        // leaves that field of the new ChannelCompress as it was created.
        CompressConfig config = channel.getCompressConfig();
        ChannelCompress compress;

        // 初始化主码流转码信息
        compress = new ChannelCompress();
        compress.setStreamType(0);
        if (null != config.getResolution(0))
        {
            compress.setResolution(config.getResolution(0).getIndex());
        }
        if (null != config.getFrameRate(0))
        {
            compress.setFrameRate(config.getFrameRate(0).getIndex());
        }
        if (null != config.getBitrate(0))
        {
            compress.setBitrate(config.getBitrate(0).getIndex());
            // The bitrate name is kept with its index so buildGroups can display it when no
            // bitrate option matches.
            compress.setBitrateName(config.getBitrate(0).getName());
        }
        channelCompress[0] = compress;

        // 次码流转码信息
        if (channel.getStreamCapability().hasSubStream()) // 支持次码流
        {
            compress = new ChannelCompress();
            compress.setStreamType(1);
            if (null != config.getResolution(1))
            {
                compress.setResolution(config.getResolution(1).getIndex());
            }
            if (null != config.getFrameRate(1))
            {
                compress.setFrameRate(config.getFrameRate(1).getIndex());
            }
            if (null != config.getBitrate(1))
            {
                compress.setBitrate(config.getBitrate(1).getIndex());
                compress.setBitrateName(config.getBitrate(1).getName());
            }
            channelCompress[1] = compress;
        }
    }

    private void createDialog()
    {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);

        // 弹框标题
        builder.setTitle(getResources().getString(R.string.kPrompt));
        // 弹框内容
        builder.setMessage(R.string.kCustomizeQuality);
        // 弹框确认按钮
        builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener()
        {

            public void onClick(DialogInterface dialog, int which)
            {
                CustomQualityActivity.this.dialog.cancel();

                // The channel's own stream type, resolved the same way as in initViews, is the
                // baseline for deciding whether the user switched streams.
                int originalStreamType = channel.getStreamType();
                if (originalStreamType == 255) // 码流类型为 255 时取默认码流类型
                {
                    originalStreamType = channel.getDefaultStreamType();
                }

                // 本次修改目标码流
                ChannelCompress compress = (1 == streamType) ? channelCompress[1] : channelCompress[0];

                boolean streamTypeChanged = originalStreamType != streamType;

                // The result carries the active stream's ChannelCompress, including any edits and
                // any frame-rate fallback from buildGroups, plus whether the chosen stream type
                // differs from the channel's.
                Intent intent = new Intent();
                intent.putExtra("stream_type_changed", streamTypeChanged);
                intent.putExtra("show_channel_compress", compress);

                setResult(0, intent);

                // 退出 Activity
                finish();
            }
        });
        // 弹框取消按钮
        builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener()
        {

            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.kCancel, null);
        dialog = builder.create();
    }

    /**
     * 监听器初始化
     */
    private void setListeners()
    {
        // 当组列表状态发生变化时，收缩其他组列表
        qualityList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {

            public void onGroupExpand(int groupPosition)
            {
                // Keeps at most one group open: expanding one group collapses all the others.
                for (int i = 0; i < adapter.getGroupCount(); i++)
                {
                    if (groupPosition != i)
                    {
                        qualityList.collapseGroup(i);
                    }
                }

            }
        });
        
        // 当有组列表被选中时
        qualityList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {

            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {                
                // Outside single-stream mode with sub-stream support, group clicks are left to the
                // list's default expand behaviour.
                if (null == channel 
                    || !channel.getStreamCapability().hasSubStream()
                    || channel.isDualStreamEnabled())
                {
                    return false;
                }

                // 第一个组列表为码流选择组
                QualityGroupInfo group = groups.get(0);
                // Returning true consumes the click, so the group does not expand. While the
                // stream group shows the main stream, only group 0 can open, which keeps the other
                // settings read-only.
                if (getString(R.string.kMainStream).equals(group.getValueName())) // 位于主码流时，拦截码流组以外的组点击
                {
                    return 0 != groupPosition;
                }
                
                return false;
            }
        });
        
        // 当列表项被选中时
        qualityList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {

            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                int childPosition, long id)
            {
                // Returning false leaves the list's default child-click handling in place after
                // the selection has been applied.
                selectOption(groupPosition, childPosition);
                return false;
            }
        });
        
        // 按钮(确认)点击事件监听器
        confirmButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // The button only asks for confirmation; the result is produced by the dialog's
                // positive button.
                dialog.show();
            }
        });
        
        // 灰色透明区域的点击事件
        topLayout.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // Tapping the grey area, like the close button below, discards the edits and
                // returns RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        
        // 关闭按钮点击事件
        rightLayout.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * 弹框控件初始化
     */
    private void bindViews()
    {
        topLayout = (RelativeLayout) findViewById(R.id.top_layout); 
        rightLayout = findViewById(R.id.right_layout);
        
        // The adapter receives the groups list itself, which buildGroups later refills.
        adapter = new QualityExpandableListAdapter(this, groups);

        qualityList = (ExpandableListView) findViewById(R.id.quality_custom_expandablelistview);
        qualityList.setAdapter(adapter);

        confirmButton = (TextView) findViewById(R.id.custom_quality_confirm_btn);

        // The dialog is created here so it exists before setListeners wires the confirm button to
        // show it.
        createDialog();
    }

    /**
     * 根据横竖屏调整布局
     */
    private void adjustLayout()
    {
        ViewGroup.LayoutParams layout, contentLayoutParams;

        /** 调整整个 Activity 布局 */
        layout = mainLayout.getLayoutParams();
        contentLayoutParams = contentLayout.getLayoutParams();

        // In landscape the window goes fullscreen, the popup's width is set to the display height
        // in pixels, and the content height is set to the same value. In portrait the popup fills
        // the screen and the content gets a fixed height from resources.
        if (CustomApplication.getInstance().getStorageManager().isLandscape()) // 横屏
        {
            // 窗口全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // For example, on a 1920 by 1080 landscape display the popup becomes 1080 pixels wide
            // and the content 1080 pixels tall.
            layout.width = getResources().getDisplayMetrics().heightPixels;
            layout.height = ViewGroup.LayoutParams.MATCH_PARENT;

            contentLayoutParams.height = layout.width;

        }
        else
        // 竖屏
        {
            // 清除全屏样式
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layout.height = ViewGroup.LayoutParams.MATCH_PARENT;

            // 竖屏时设置固定大小
            contentLayoutParams.height =(int) getResources().getDimension(R.dimen.custom_quality_layout_height);
        }

        mainLayout.setLayoutParams(layout);
    }

    /**
     * Every exit through this override hides the shared mask first. overridePendingTransition is
     * called right after finish so it replaces the exit animation: push animations in landscape,
     * popup animations in portrait.
     */
    @Override
    public void finish()
    {
    	//隐藏灰色遮罩层
    	FragmentController.maskView.setVisibility(View.GONE);   
    	
        super.finish();

        if (CustomApplication.getInstance().getStorageManager().isLandscape()) // 横屏
        {
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        else
        // 竖屏
        {
            overridePendingTransition(R.anim.popup_show, R.anim.popup_dismiss);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back is handled like the close button: a cancelled result with no settings returned.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Re-sizes the popup for the new orientation before the framework handles the change.
        adjustLayout();

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, whose findViewById calls depend on it.
        setContentView(R.layout.quality_custom_pop_frame);

        initViews();

        // The registration is removed again in onDestroy.
        ActivityRegistry.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ActivityRegistry.getInstance().removeActivity(this);
    }

    @Override
    protected void onPause()
    {
    	//隐藏灰色遮罩层
    	FragmentController.maskView.setVisibility(View.GONE);  
    	
        // Calling super.finish here ends the popup whenever it loses the foreground. It bypasses
        // this class's finish override, so no custom exit animation is set on this path.
        super.finish(); 
        super.onPause();
    }

    @Override
    protected void onStart()
    {
    	//显示模态遮罩层
    	FragmentController.maskView.setBackgroundColor(getResources().getColor(R.color.mask_bg));
    	// The mask is shown on every start and hidden again by onPause and finish.
    	FragmentController.maskView.setVisibility(View.VISIBLE);        
    	
        super.onStart();
    }
}
