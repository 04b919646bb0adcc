/*
 * Binds a list of device alarm outputs to rows, each showing a name numbered from 1 and an on/off
 * mark. Tapping a row flips that output's enabled flag on the list's own object, then hands the
 * same object to the listener.
 */
package com.ixnomex.iVMS.ui.control.liveview.alarmOutput;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;

import java.util.ArrayList;

/**
 * 报警输出列表：点击一项切换其开关状态后通知监听者
 */
public class AlarmOutputAdapter extends BaseAdapter {

    public interface OnAlarmOutputClickListener {
        void onAlarmOutputClick(DeviceInfo.AlarmInfo output);
    }

    private final Context context;
    /**
     * The caller's list is held by reference, so flag changes made by taps show up in the caller's
     * objects.
     */
    private final ArrayList<DeviceInfo.AlarmInfo> outputs;
    private final OnAlarmOutputClickListener listener;

    public AlarmOutputAdapter(Context context, ArrayList<DeviceInfo.AlarmInfo> outputs,
            OnAlarmOutputClickListener listener) {
        this.context = context;
        this.outputs = outputs;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return outputs.size();
    }

    @Override
    public Object getItem(int position) {
        return outputs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; every child it shows is set again below.
        View view = (null != convertView) ? convertView
                : LayoutInflater.from(context).inflate(R.layout.alarm_output_item, parent, false);
        // Output indexes count from 0, and the name shows index + 1, so index 0 reads as output 1.
        final DeviceInfo.AlarmInfo output = outputs.get(position);
        ((TextView) view.findViewById(R.id.alarm_output_name)).setText(
                context.getString(R.string.live_alarm_output_name, output.getIndex() + 1));
        ((ImageView) view.findViewById(R.id.alarm_output_state)).setSelected(output.isEnabled());
        // Set on every bind, so a recycled row replaces the listener it had and always acts on its
        // current output.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag changes here; the row's mark is redrawn on the next getView. The
                // listener must be non-null or the tap throws.
                output.setEnabled(!output.isEnabled());
                listener.onAlarmOutputClick(output);
            }
        });
        return view;
    }
}
