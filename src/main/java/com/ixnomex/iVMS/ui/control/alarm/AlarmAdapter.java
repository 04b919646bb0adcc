/*
 * Binds a linked list of AlarmInfo to list rows. Each row shows the alarm's content, its time as
 * yyyy-MM-dd HH:mm:ss, and an unread marker. Unread alarms are bold and show the marker; read
 * alarms use normal weight and hide it. Row ids come from each alarm's own id, and setAlarms swaps
 * in a new list and redraws.
 */
package com.ixnomex.iVMS.ui.control.alarm;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.entity.AlarmInfo;

import java.util.LinkedList;

/**
 * 报警信息列表：内容、时间，未读的加粗并显示标记
 */
public class AlarmAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Not final because setAlarms replaces it. A positional get on a LinkedList walks the list, so
     * each lookup takes up to n steps.
     */
    private LinkedList<AlarmInfo> alarms;

    public AlarmAdapter(Context context, LinkedList<AlarmInfo> alarms) {
        this.context = context;
        this.alarms = alarms;
    }

    /** 更换报警信息列表并刷新 */
    public void setAlarms(LinkedList<AlarmInfo> alarms) {
        this.alarms = alarms;
        notifyDataSetChanged();
    }

    public AlarmInfo getAlarm(int position) {
        return alarms.get(position);
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public Object getItem(int position) {
        return getAlarm(position);
    }

    @Override
    public long getItemId(int position) {
        return getAlarm(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (null == view) {
            // Inflated only when no recycled row is given.
            view = LayoutInflater.from(context).inflate(R.layout.alarm_list_item, parent, false);
        }
        AlarmInfo alarm = getAlarm(position);
        TextView contentText = (TextView) view.findViewById(R.id.alarm_item_content_textview);
        TextView timeText = (TextView) view.findViewById(R.id.alarm_item_time_textview);
        ImageView unreadImage = (ImageView) view.findViewById(R.id.alarm_item_unread_imageview);

        contentText.setText(alarm.getContent());
        // A null typeface with a style keeps the default font family and changes only the weight;
        // a recycled row is reset to normal or bold either way.
        contentText.setTypeface(null, alarm.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        timeText.setText(DateFormat.format("yyyy-MM-dd HH:mm:ss", alarm.getTime()));
        // INVISIBLE keeps the marker's space, so read and unread rows line up.
        unreadImage.setVisibility(alarm.isRead() ? View.INVISIBLE : View.VISIBLE);
        return view;
    }
}
