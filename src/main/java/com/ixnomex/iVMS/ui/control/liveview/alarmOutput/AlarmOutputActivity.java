/*
 * Shows a modal popup that lists one device's alarm outputs and lets the user switch each one.
 * onCreate reads the device id from the intent and loads that device's outputs. It then builds the
 * click listener and, after it, the adapter that uses the listener, and registers the activity.
 * onStart shows the shared mask view behind the popup, and each close path hides it again through
 * hideMaskAndClose. The popup's size follows the stored landscape flag, both at creation and on a
 * configuration change.
 */
package com.ixnomex.iVMS.ui.control.liveview.alarmOutput;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.ActivityRegistry;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.business.alarm.AlarmOutputBusiness;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.DeviceManager;
import com.ixnomex.iVMS.ui.control.main.FragmentController;
import com.ixnomex.iVMS.util.ErrorManager;

import java.util.ArrayList;

/**
 * 报警输出弹框
 *
 */
public class AlarmOutputActivity extends Activity
{
    private DeviceInfo device; // 报警输出所在的设备

    /**
     * Starts as an empty list so the adapter always has data, even when the intent has no device
     * id or no device is found. onCreate replaces it with the device's own list.
     */
    private ArrayList<DeviceInfo.AlarmInfo> outputs = new ArrayList<DeviceInfo.AlarmInfo>(); // 报警输出数据

    private View mainLayout = null; // 主布局(根布局)
    private LinearLayout alarmOutputLayout = null; // 报警输出内容布局

    private AlarmOutputAdapter adapter; // Adapter

    private ListView alarmListView;

    private RelativeLayout topLayout;

    private View rightLayout;

    /**
     * Must be built in setListeners before setupAdapter runs, because the adapter receives it when
     * it is constructed.
     */
    private AlarmOutputAdapter.OnAlarmOutputClickListener listener;


    /**
     * 设置监听
     */
    private void setListeners()
    {
        // 黑色透明区域的点击事件
        topLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });

        // 关闭按钮点击事件
        rightLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                finish();
            }
        });
        
        listener = new AlarmOutputAdapter.OnAlarmOutputClickListener()
        {
            @Override
            public void onAlarmOutputClick(DeviceInfo.AlarmInfo output)
            {
                // Each click is sent straight to the device. A false return means the change was
                // not applied, and the latest ErrorManager error code becomes the toast text.
                if (!AlarmOutputBusiness.getInstance().setAlarmOutput(device, output))
                {
                    // 设置失败, 恢复选中状态
                    for (DeviceInfo.AlarmInfo other : outputs)
                    {
                        if (other.getIndex() == output.getIndex())
                        {
                            output.setEnabled(!output.isEnabled());
                        }
                    }
                    
                    // 提示警告信息
                    CustomToast.show(AlarmOutputActivity.this, ErrorManager.getInstance().getErrorMessage(ErrorManager.getInstance().getLastErrorCode()), Toast.LENGTH_SHORT);
                }
                else
                {
                    // The list is redrawn to show the new state only when the device accepted the
                    // change.
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * 根据横竖屏调整布局
     */
    private void adjustLayout()
    {
        /** 调整整个 Activity 布局 */
        ViewGroup.LayoutParams layout = mainLayout.getLayoutParams();

        /** 调整 Activity 的内容布局 */
        ViewGroup.LayoutParams contentLayout = alarmOutputLayout.getLayoutParams();

        if (CustomApplication.getInstance().getStorageManager().isLandscape())
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // In landscape the popup is as wide as the display's height in pixels, and the content
            // is made square at that size. For example, a 1920x1080 landscape display gives a
            // popup 1080 pixels wide with content 1080 pixels tall.
            layout.width = getResources().getDisplayMetrics().heightPixels;
            layout.height = ViewGroup.LayoutParams.MATCH_PARENT;

            contentLayout.height = layout.width;

        }
        else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layout.height = ViewGroup.LayoutParams.MATCH_PARENT;

            // Portrait fills the window and uses a fixed content height taken from resources.
            contentLayout.height = (int) getResources().getDimension(R.dimen.alarm_output_layout_height);
        }

        mainLayout.setLayoutParams(layout);
    }

    /**
     * 生成Adapter
     */
    private void setupAdapter()
    {
        adapter = new AlarmOutputAdapter(this, outputs, listener);

        alarmListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 隐藏遮罩层并关闭
     */
    private void hideMaskAndClose()
    {
        // The mask is a static view shared through FragmentController, so it must be hidden here
        // or it stays over the main screen after the popup closes.
        FragmentController.maskView.setVisibility(View.GONE);
        setResult(RESULT_CANCELED);
        // Calls super.finish directly so that this method does not recurse into the overridden
        // finish below.
        super.finish();
    }

    @Override
    public void finish()
    {
        // The mask is hidden and the activity finished first. The exit animation is then chosen by
        // orientation: slide in landscape, popup in portrait.
        hideMaskAndClose();

        if (CustomApplication.getInstance().getStorageManager().isLandscape())
        {
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        else
        {
            overridePendingTransition(R.anim.popup_show, R.anim.popup_dismiss);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Sizes are recomputed from the stored landscape flag, not from newConfig.
        adjustLayout();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alarm_output_frame);

        // 主布局
        mainLayout = findViewById(R.id.main_layout);
        // 报警输出内容布局
        alarmOutputLayout = (LinearLayout) findViewById(R.id.alarm_output_layout);

        // Needs mainLayout and alarmOutputLayout, so it runs right after both are found.
        adjustLayout();
        
        alarmListView = (ListView) findViewById(R.id.alarm_output_listview);
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        rightLayout = findViewById(R.id.right_layout);
        
        long deviceDbId = getIntent().getLongExtra("device_db_id", -1);
        
        // -1 is the default when the extra is absent; in that case outputs stays empty.
        if(deviceDbId > -1L)
        {
            // 当前选中的设备
            device = DeviceManager.getInstance().getDeviceById(deviceDbId);
            
            /** 报警输出列表 */
            if (null != device)
            {
                outputs = device.getAlarmOutputs();
            }
        }

        // The order matters: setListeners creates listener, and setupAdapter then passes it to the
        // adapter.
        setListeners();
        setupAdapter();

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
        super.onPause();
        // Any pause, such as the screen turning off or another activity coming to the front,
        // closes the popup.
        hideMaskAndClose();
    }

    @Override
    protected void onStart()
    {
        // 显示模态遮罩层
        FragmentController.maskView.setBackgroundColor(getResources().getColor(R.color.mask_bg));
        // The mask is shown before super.onStart so it is already visible when the popup appears.
        // Its color is set each time because the view is shared.
        FragmentController.maskView.setVisibility(View.VISIBLE);

        super.onStart();
    }
}
