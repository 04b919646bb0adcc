/*
 * Feeds an expandable list in which each group is a date and each child is a row of up to four
 * cells; rows are computed from the group's item list rather than stored. getChildView fills the
 * cells of a reused row layout, shows thumbnails only for pictures, marks videos, and shows the
 * selection flag in edit mode. Each cell click reports the group and the item's index within the
 * group.
 */
package com.ixnomex.iVMS.ui.control.images;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.entity.MediaGroup;
import com.ixnomex.iVMS.entity.MediaItem;

import java.util.List;

/**
 * 图片列表：每个日期一组，组内每行显示COLUMNS个缩略图
 */
public class ImagesAdapter extends BaseExpandableListAdapter {
    private static final int COLUMNS = 4;// 每行的缩略图数
    /**
     * Holds one view id per column of the row layout; its length must equal COLUMNS or
     * getChildView will index past its end.
     */
    private static final int[] CELL_IDS = {R.id.images_cell_1, R.id.images_cell_2, R.id.images_cell_3,
            R.id.images_cell_4};

    /**
     * 点击缩略图
     */
    public interface OnItemClickListener {
        /**
         * @param groupPosition 组索引
         * @param childPosition 组内图片的索引
         * @param flag 该图片的选中标记
         */
        void onItemClick(int groupPosition, int childPosition, ImageView flag);
    }

    private final PictureVideoFragment fragment;
    private final List<MediaGroup> groups;
    private OnItemClickListener onItemClickListener;

    public ImagesAdapter(PictureVideoFragment fragment, List<MediaGroup> groups) {
        this.fragment = fragment;
        this.groups = groups;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Rounds up: a group of 9 items gives (9 + 3) / 4 = 3 rows, the last holding one item, and
        // an empty group gives 0 rows.
        return (groups.get(groupPosition).getCount() + COLUMNS - 1) / COLUMNS;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * 一行的图片
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<MediaItem> items = groups.get(groupPosition).getItems();
        int start = childPosition * COLUMNS;
        // Row 2 of 9 items is subList(8, 9); the result is a view backed by the group's list.
        return items.subList(start, Math.min(start + COLUMNS, items.size()));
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
        // The ids are plain positions, which change when items are removed, so they are reported
        // as not stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.images_list_group_item, parent, false);
        }
        MediaGroup group = groups.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.images_group_date_textview)).setText(group.getDate());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.images_list_item, parent, false);
        }
        List<MediaItem> items = groups.get(groupPosition).getItems();
        for (int i = 0; i < COLUMNS; i++) {
            View cell = convertView.findViewById(CELL_IDS[i]);
            // This is the index within the whole group, not within the row, so the listener gets
            // the item position directly.
            final int index = childPosition * COLUMNS + i;
            if (index >= items.size()) {
                // INVISIBLE keeps the empty cell's width so the filled cells stay in their
                // columns; the listener is cleared because the row view may be reused.
                cell.setVisibility(View.INVISIBLE);
                cell.setOnClickListener(null);
                continue;
            }
            MediaItem item = items.get(index);
            cell.setVisibility(View.VISIBLE);
            ImageView thumbnailView = (ImageView) cell.findViewById(R.id.images_cell_thumbnail);
            Bitmap thumbnail = MediaItem.MediaType.PICTURE == item.getType()
                    ? ThumbnailCache.getInstance().getThumbnail(item.getPath()) : null;
            // Videos set a null bitmap so that a reused cell does not keep an older thumbnail.
            thumbnailView.setImageBitmap(thumbnail);
            cell.findViewById(R.id.images_cell_video_mark).setVisibility(
                    MediaItem.MediaType.VIDEO == item.getType() ? View.VISIBLE : View.GONE);
            final ImageView flag = (ImageView) cell.findViewById(R.id.images_cell_flag);
            flag.setVisibility(fragment.isInEditMode() && item.isSelected() ? View.VISIBLE : View.GONE);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onItemClickListener) {
                        onItemClickListener.onItemClick(groupPosition, index, flag);
                    }
                }
            });
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable as a whole; clicks are handled by the individual cells.
        return false;
    }
}
