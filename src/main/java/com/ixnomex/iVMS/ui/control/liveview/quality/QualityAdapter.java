package com.ixnomex.iVMS.ui.control.liveview.quality;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnomex.iVMS.R;

import java.util.List;

/**
 * 自定义画质列表：组显示标题和当前值，子项为可选项；不可编辑时只有码流组可选
 */
public class QualityAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    private final List<QualityGroup> groups;
    private boolean editable = true;

    public QualityAdapter(Context context, List<QualityGroup> groups) {
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = (null != convertView) ? convertView
                : inflater.inflate(R.layout.quality_list_groupitem_layout, parent, false);
        QualityGroup group = groups.get(groupPosition);
        ((TextView) view.findViewById(R.id.quality_custom_list_left_textview)).setText(group.getTitle());
        ((TextView) view.findViewById(R.id.quality_custom_list_right_textview)).setText(group.getValue());
        view.setEnabled(isGroupEditable(group));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        View view = (null != convertView) ? convertView
                : inflater.inflate(R.layout.quality_list_childitem_layout, parent, false);
        QualityOption option = groups.get(groupPosition).getChildren().get(childPosition);
        ((TextView) view.findViewById(R.id.quality_custom_list_left_textview)).setText(option.getName());
        ((ImageView) view.findViewById(R.id.quality_custom_list_radio_imgaview)).setImageResource(
                option.isSelected() ? R.drawable.list_radiobox_full : R.drawable.list_radiobox_empty);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return isGroupEditable(groups.get(groupPosition));
    }

    private boolean isGroupEditable(QualityGroup group) {
        return editable || QualityGroup.Type.STREAM == group.getType();
    }
}
