/*
 * Binds a list of channel groups to an expandable list: each group becomes a header row and each
 * of its channels a child row, both inflated from the same row layout. Every row carries its kind
 * and its data object as view tags for whoever handles clicks on it. Group check boxes show all,
 * some or none of their channels selected, and a tap on one is passed to the selection listener
 * together with the state the box showed before the tap.
 */
package com.ixnomex.iVMS.ui.control.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.common.types.ChannelTypes.ChannelTag;
import com.ixnomex.iVMS.component.CheckBoxImageView;
import com.ixnomex.iVMS.ui.control.channel.favorite.FavoriteChannelItem;
import com.ixnomex.iVMS.ui.control.channel.favorite.FavoriteGroup;

import java.util.List;

/**
 * Rows of the channel lists: groups (favourites, devices) with their channels and check boxes.
 * In select mode (one channel for one window) no check boxes are shown.
 */
public class ChannelAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    /**
     * Held by reference, not copied: every count and row is read from the caller's list at the
     * moment the list asks for it.
     */
    private final List<BaseChannelGroup> groups;
    private final boolean selectMode;
    /**
     * May stay null; taps on a group check box then do nothing.
     */
    private ChannelSelectionListener selectionListener;

    public ChannelAdapter(Context context, List<BaseChannelGroup> groups, boolean selectMode) {
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.selectMode = selectMode;
    }

    public void setSelectionListener(ChannelSelectionListener listener) {
        selectionListener = listener;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // getChild indexes getChannels() with the same positions, so getChannelCount must match
        // the size of that list.
        return groups.get(groupPosition).getChannelCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChannels().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so child ids repeat in every group (0, 1, ... each time); with
        // hasStableIds false the list does not rely on them staying the same across changes.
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
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group and child rows share one layout, so each bind sets background, tags, visibility
        // and text itself and a reused row keeps nothing from its last use.
        View row = (null == convertView) ? inflater.inflate(R.layout.channel_list_item, null) : convertView;
        BaseChannelGroup group = groups.get(groupPosition);
        row.setBackgroundResource(R.drawable.list_view_equipment_bg);

        // Only a device group with exactly one channel counts as single: its arrow is hidden
        // (INVISIBLE keeps its space) and it gets the channel icon; a favourite with one channel
        // still shows the arrow.
        boolean singleChannel = 1 == group.getChannelCount() && group instanceof ChannelGroup;
        ImageView expandImage = (ImageView) row.findViewById(R.id.channel_fold_unfold_imageview);
        expandImage.setVisibility(singleChannel ? View.INVISIBLE : View.VISIBLE);
        expandImage.setBackgroundResource(isExpanded ? R.drawable.list_put_open : R.drawable.list_put_away);

        ImageView icon = (ImageView) row.findViewById(R.id.channel_listitem_icon);
        TextView subtitle = (TextView) row.findViewById(R.id.channel_listitem_text_1);
        if (group instanceof FavoriteGroup) {
            // The type tag tells click handlers whether the row is a favourite, a device or a
            // channel; the data tag set below holds the group or item itself.
            row.setTag(R.id.channel_type_key, ChannelTag.FAVORITE);
            icon.setBackgroundResource(R.drawable.list_collection_channel);
            subtitle.setVisibility(View.GONE);
        } else {
            row.setTag(R.id.channel_type_key, ChannelTag.DEVICE);
            // Status 1 means online; any other value picks the greyed icon.
            boolean online = 1 == ((ChannelGroup) group).getStatus();
            if (singleChannel) {
                icon.setBackgroundResource(online ? R.drawable.list_equipment_channel : R.drawable.list_equipment_channel_dis);
            } else {
                icon.setBackgroundResource(online ? R.drawable.list_equipment : R.drawable.list_equipment_dis);
            }
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(((ChannelGroup) group).getAddress());
        }
        row.setTag(R.id.channel_item_data_key, group);

        ((TextView) row.findViewById(R.id.channel_listitem_text_0)).setText(group.getName());

        final CheckBoxImageView checkBox = (CheckBoxImageView) row.findViewById(R.id.channel_listitem_state_imageview);
        // All selected is checked before partially selected; a group with neither shows an empty
        // box.
        if (group.isAllSelected()) {
            checkBox.setCheckBoxType(CheckBoxImageView.ALL);
        } else if (group.isPartiallySelected()) {
            checkBox.setCheckBoxType(CheckBoxImageView.SOME);
        } else {
            checkBox.setCheckBoxType(CheckBoxImageView.NO);
        }
        View checkLayout = row.findViewById(R.id.channel_listitem_state_layout);
        // INVISIBLE rather than GONE keeps the row's layout the same in both modes.
        checkLayout.setVisibility(selectMode ? View.INVISIBLE : View.VISIBLE);
        // A new listener is set on each bind, so a reused row reports its current groupPosition;
        // the state passed is the one shown before the tap, and the listener works out the new
        // selection from it.
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != selectionListener) {
                    selectionListener.onGroupSelectionChanged(true, groupPosition, checkBox.getCheckBoxType());
                }
            }
        });
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        View row = (null == convertView) ? inflater.inflate(R.layout.channel_list_item, null) : convertView;
        BaseChannelGroup group = groups.get(groupPosition);
        ChannelItem item = group.getChannels().get(childPosition);
        // Child rows get a transparent background in place of the group background, reset on every
        // bind because rows are reused.
        row.setBackgroundResource(android.R.color.transparent);
        row.setTag(R.id.channel_type_key, ChannelTag.CHANNEL);
        row.setTag(R.id.channel_item_data_key, item);

        row.findViewById(R.id.channel_fold_unfold_imageview).setVisibility(View.INVISIBLE);
        boolean online = 1 == item.getStatus();
        row.findViewById(R.id.channel_listitem_icon).setBackgroundResource(
                online ? R.drawable.list_channel : R.drawable.list_channel_dis);

        TextView nameText = (TextView) row.findViewById(R.id.channel_listitem_text_0);
        TextView channelText = (TextView) row.findViewById(R.id.channel_listitem_text_1);
        // A favourite entry shows its device name as the title and the channel name below it; a
        // device channel shows only its name, since the device already appears on its group row.
        if (item instanceof FavoriteChannelItem) {
            nameText.setText(((FavoriteChannelItem) item).getDeviceName());
            channelText.setVisibility(View.VISIBLE);
            channelText.setText(item.getName());
        } else {
            nameText.setText(item.getName());
            channelText.setVisibility(View.GONE);
        }

        CheckBoxImageView checkBox = (CheckBoxImageView) row.findViewById(R.id.channel_listitem_state_imageview);
        // The child box only displays state; toggling a channel is left to clicks on the row
        // itself, which isChildSelectable allows.
        checkBox.setClickable(false);
        // A child is either ALL or NO; SOME applies only to groups.
        checkBox.setCheckBoxType(item.isSelected() ? CheckBoxImageView.ALL : CheckBoxImageView.NO);
        row.findViewById(R.id.channel_listitem_state_layout).setVisibility(selectMode ? View.INVISIBLE : View.VISIBLE);
        return row;
    }
}
