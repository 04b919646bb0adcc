/*
 * Shows a list of QualityGroupInfo as an expandable list. Each group row shows the group name and
 * its current value. Each child row shows a value name and a filled or empty radio image, chosen
 * by its selected flag. setEditable(false) disables every group except the STREAM type, for both
 * group rows and child selection, and notifyDataSetChanged redraws the visible rows.
 */
package com.ixnomex.iVMS.quality;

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
 * 自定义画质列表: 组为码流类型/分辨率/帧率/码率, 子项为可选的值.
 */
public class QualityExpandableListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mLayoutInflater;
	private List<QualityGroupInfo> mGroupList;
	/**
	 * True by default, so every group is editable until setEditable(false) is called.
	 */
	private boolean mEditable = true;

	public QualityExpandableListAdapter(Context context, List<QualityGroupInfo> groupList) {
		mGroupList = groupList;
		mLayoutInflater = LayoutInflater.from(context);
	}

	/** 不可编辑时只有码流组可选 */
	public void setEditable(boolean editable) {
		mEditable = editable;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mGroupList.get(groupPosition).getChild().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroupList.get(groupPosition).getChild().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions that shift when the list changes; hasStableIds returns false to
		// match.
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
		if (convertView == null) {
			// Inflated only when no recycled row is given; the lines below re-bind every field
			// either way.
			convertView = mLayoutInflater.inflate(R.layout.quality_list_groupitem_layout, parent, false);
		}
		QualityGroupInfo group = mGroupList.get(groupPosition);
		// 左边组名, 右边当前值
		TextView nameView = (TextView) convertView.findViewById(R.id.quality_custom_list_left_textview);
		TextView valueView = (TextView) convertView.findViewById(R.id.quality_custom_list_right_textview);
		nameView.setText(group.getGroupName());
		valueView.setText(group.getValueName());
		// Disables the row for a non-STREAM group while the adapter is not editable.
		convertView.setEnabled(isGroupEditable(group));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.quality_list_childitem_layout, parent, false);
		}
		// Name and radio image are set on every call, because a recycled row may still show
		// another child.
		QualityChildInfo child = mGroupList.get(groupPosition).getChild().get(childPosition);
		TextView nameView = (TextView) convertView.findViewById(R.id.quality_custom_list_left_textview);
		ImageView radioView = (ImageView) convertView.findViewById(R.id.quality_custom_list_radio_imgaview);
		nameView.setText(child.getValueName());
		// 选中项显示实心圆
		radioView.setBackgroundResource(child.isSelected() ? R.drawable.list_radiobox_full
				: R.drawable.list_radiobox_empty);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children of a disabled group cannot be selected, which matches the disabled group row.
		return isGroupEditable(mGroupList.get(groupPosition));
	}

	private boolean isGroupEditable(QualityGroupInfo group) {
		// A STREAM group stays editable even when mEditable is false.
		return mEditable || QualityGroupInfo.QualityGroupTypeEnum.STREAM == group.getGroupType();
	}
}
