/*
 * Screen that lists every device from DeviceManager through AlarmSettingAdapter to set alarm push
 * per device. onCreate sets the layout before initViews, because initViews looks up the title-bar
 * views and the list. loadSettings then binds the adapter, and bindListeners makes the left
 * title-bar button close the screen.
 */
package com.ixnomex.iVMS.ui.control.alarm;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.DeviceManager;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;

import java.util.ArrayList;

/**
 * 报警设置
 *
 */
public class AlarmSettingActivity extends BaseActivity {
    /**
     * 报警设置列表
     */
    private ListView settingListView = null;
    /**
     * 设置列表的定制适配器
     */
    private AlarmSettingAdapter adapter = null;

    /**
     * 初始化控件
     */
    private void initViews() {
        leftButton.setBackgroundResource(R.drawable.back_selector);
        // INVISIBLE rather than GONE, so the right button keeps its space in the title bar while
        // only the left one responds.
        rightButton.setVisibility(View.INVISIBLE);
        centerTitle.setText(R.string.kAlarmPushSet);

        settingListView = (ListView) findViewById(R.id.alarm_setting_list);
    }

    /**
     * 加载设置
     */
    private void loadSettings() {
        ArrayList<DeviceInfo> deviceInfos = DeviceManager.getInstance().getDevices();
        // The adapter is given the device list as returned when the screen is created.
        adapter = new AlarmSettingAdapter(this, deviceInfos);

        // 为listView的适配器绑定一个定制的适配器
        settingListView.setAdapter(adapter);
    }

    /**
     * 绑定监听事件
     */
    private void bindListeners() {

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlarmSettingActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_setting_layout);
        initViews();
        loadSettings();
        bindListeners();
    }
}
