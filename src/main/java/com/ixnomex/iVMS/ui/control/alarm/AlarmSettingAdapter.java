/*
 * Lists devices, each with its name and a switch image that shows its message push flag, where 1
 * means on. Tapping the switch flips the flag between 0 and 1, saves the device through
 * DeviceManager.modifyDevice, and redraws the image. Row ids are the devices' ids.
 */
package com.ixnomex.iVMS.ui.control.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.DeviceManager;

import java.util.List;

/**
 * 报警推送设置列表：每个设备一个推送开关（DeviceInfo的消息推送标志）
 */
public class AlarmSettingAdapter extends BaseAdapter {
    private final Context context;
    private final List<DeviceInfo> devices;

    public AlarmSettingAdapter(Context context, List<DeviceInfo> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return devices.get(position).getID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.alarm_setting_item, parent, false);
        }
        // Final so the click listener below can capture this row's device. A new listener is set
        // on every bind, so a recycled row never toggles its old device.
        final DeviceInfo device = devices.get(position);
        TextView nameText = (TextView) view.findViewById(R.id.alarm_setting_device_name_textview);
        final ImageView switchImage = (ImageView) view.findViewById(R.id.alarm_setting_switch_imageview);

        nameText.setText(device.getName());
        updateSwitch(switchImage, device);
        switchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换推送开关并保存设备
                device.setMsgPushRcvFlag(1 == device.getMsgPushRcvFlag() ? 0 : 1);
                // The flag is flipped and saved before the image is redrawn, so the image matches
                // what was saved; any value other than 1 flips to 1.
                DeviceManager.getInstance().modifyDevice(device);
                updateSwitch(switchImage, device);
            }
        });
        return view;
    }

    private void updateSwitch(ImageView switchImage, DeviceInfo device) {
        // Only a flag of exactly 1 shows the on image; every other value shows off.
        switchImage.setImageResource(1 == device.getMsgPushRcvFlag() ? R.mipmap.switch_on_btn : R.mipmap.switch_off_btn);
    }
}
