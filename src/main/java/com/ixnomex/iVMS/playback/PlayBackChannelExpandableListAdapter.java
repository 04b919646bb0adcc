/*
 * Builds the rows of the playback channel list from the group list it shares with the activity. It
 * draws two time rows, device groups and channel children. Each time row shows its refreshed time
 * string when one has been set, or else the default time formatted when the adapter was built.
 * Device rows show online state, fold state and a radio box whose taps go to a listener. Channel
 * rows show their selection flag, and the activity handles the clicks on them.
 */
package com.ixnomex.iVMS.playback;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.channelmanager.ShowChildInfo;
import com.ixnomex.iVMS.channelmanager.ShowDeviceInfo;
import com.ixnomex.iVMS.channelmanager.ShowGroupInfo;
import com.ixnomex.iVMS.util.FinalInfo.GROUPTYPE;

import java.util.List;

public class PlayBackChannelExpandableListAdapter extends
		BaseExpandableListAdapter {

	/**
	 * Row kinds stored as view tags under channel_type_key.
	 */
	private enum ITEM_ENUM {
		PLAY_BACK_START_TIME, PLAY_BACK_END_TIME, DEVICE, DEVICE_CHANNEL
	}

	private LayoutInflater mLayoutInflater;
	/**
	 * This is the same list object the activity edits, so changes there appear after
	 * notifyDataSetChanged.
	 */
	private List<ShowGroupInfo> mGroupList;
	private Context mContext;
	private String mStartDate;
	private String mEndDate;

	/**
	 * Null until updateDisplay sets them; while null, the defaults computed at construction are
	 * shown instead.
	 */
	private String mRefreshStartDate;
	private String mRefreshEndDate;

	/**
	 * Must be set before a device radio box is tapped; the activity sets it in setListeners.
	 */
	private OnGroupItemRadioBoxClickListener mGroupRadioBoxClickListener;

	public void setRefreshStartDate(String refreshStartDate) {
		this.mRefreshStartDate = refreshStartDate;
	}

	public void setRefreshEndDate(String refreshEndDate) {
		this.mRefreshEndDate = refreshEndDate;
	}

	public PlayBackChannelExpandableListAdapter(Context context,
			List<ShowGroupInfo> groupListData) {
		mContext = context;
		mGroupList = groupListData;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Computes the default time strings once, at construction.
		getCurrentDate();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroupList.get(groupPosition).getChild().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// IDs are positions and hasStableIds is false, so IDs are not kept when the list changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// Every child uses the same layout, so a recycled view can be reused as it is.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.playback_devicelist_item, null);
		}
		bindChildView(convertView, groupPosition, childPosition, isLastChild);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mGroupList.get(groupPosition).getChildSize();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// 每次都根据类型创建不同的布局
		if (2 > groupPosition) {
			convertView = mLayoutInflater.inflate(
					R.layout.playback_listitem_datepicker, null);
			
			( (ImageView)convertView.findViewById(R.id.playback_fold_unfold)).setBackgroundResource(R.drawable.list_put_away);
			
			LinearLayout leftTitleLayout = (LinearLayout) convertView
					.findViewById(R.id.playbackchannel_timeitem_title_layout);

			TextView leftTitleView = 
					(TextView) convertView.findViewById(R.id.playback_start_end_txt);
			Paint paint = new Paint();
			// Both time rows measure the start-title string, so they get the same title column
			// width: the text width in the title's font size plus 10 px.
			String sLeftTitle = mContext.getResources().getString(R.string.playback_start_searchtime);
			Rect rect = new Rect();
			paint.setTextSize(leftTitleView.getTextSize());
			paint.getTextBounds(sLeftTitle, 0, sLeftTitle.length(), rect);
			
			LayoutParams params = (LayoutParams) leftTitleLayout.getLayoutParams();
			params.width = rect.right - rect.left + 10;
		} else {
			convertView = mLayoutInflater.inflate(
					R.layout.playback_devicelist_item, null);
		}
		bindGroupView(groupPosition, convertView, isExpanded,
				mGroupList.get(groupPosition));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private void bindGroupView(final int groupPosition, View convertView,
			boolean isExpanded, final ShowGroupInfo groupData) {
		convertView.setBackgroundResource(R.drawable.list_view_equipment_bg);

		GROUPTYPE groupType = groupData.getGroupType();
		if (GROUPTYPE.PLAY_BACK_START_TIME == groupType) {
			convertView.setTag(R.id.channel_type_key,
					ITEM_ENUM.PLAY_BACK_START_TIME);
			ImageView startCalendar = ((ImageView) convertView
					.findViewById(R.id.playback_calendar));
			startCalendar.setBackgroundResource(R.drawable.list_starttime);
			TextView startText = ((TextView) convertView
					.findViewById(R.id.playback_start_end_txt));
			startText.setText(R.string.playback_start_searchtime);
			TextView startDate = ((TextView) convertView
					.findViewById(R.id.playback_start_end_time));
			// Prefers the refreshed time from updateDisplay and falls back to the value computed
			// at construction.
			if (mRefreshStartDate == null) {
				startDate.setText(mStartDate);
			} else {
				startDate.setText(mRefreshStartDate);
			}
		} else if (GROUPTYPE.PLAY_BACK_END_TIME == groupType) {
			convertView.setTag(R.id.channel_type_key,
					ITEM_ENUM.PLAY_BACK_END_TIME);
			ImageView endCalendar = ((ImageView) convertView
					.findViewById(R.id.playback_calendar));
			endCalendar.setBackgroundResource(R.drawable.list_endtime);
			TextView startText = ((TextView) convertView
					.findViewById(R.id.playback_start_end_txt));
			startText.setText(R.string.playback_stop_searchtime);
			TextView endDate = ((TextView) convertView
					.findViewById(R.id.playback_start_end_time));
			if (mRefreshEndDate == null) {
				endDate.setText(mEndDate);
			} else {
				endDate.setText(mRefreshEndDate);
			}
			
		} else if (GROUPTYPE.DEVICE == groupType) {
			if (groupData instanceof ShowDeviceInfo) {
				ImageView image = (ImageView) convertView
						.findViewById(R.id.playback_channel_listitem_icon);
				convertView
						.setTag(R.id.channel_type_key, ITEM_ENUM.DEVICE);
				ShowDeviceInfo deviceData = (ShowDeviceInfo) groupData;
				// 如果该下只有1个通道，则不显示折叠框
				if (1 == groupData.getChildSize()) {
					((ImageView) convertView
							.findViewById(R.id.playback_channel_fold_unfold_imageview))
							.setVisibility(View.INVISIBLE);
					if (deviceData.isOnLine()) {
						image.setBackgroundResource(R.drawable.list_equipment_channel);
					} else {
						image.setBackgroundResource(R.drawable.list_equipment_channel_dis);
					}
				} else {
					ImageView plusImage = ((ImageView) convertView
							.findViewById(R.id.playback_channel_fold_unfold_imageview));

					plusImage.setVisibility(View.VISIBLE);
					if (isExpanded) {
						plusImage
								.setBackgroundResource(R.drawable.list_put_open);
					} else {
						plusImage
								.setBackgroundResource(R.drawable.list_put_away);
					}
					if (deviceData.isOnLine()) {
						image.setBackgroundResource(R.drawable.list_equipment);
					} else {
						image.setBackgroundResource(R.drawable.list_equipment_dis);
					}
				}

				
				( (TextView) convertView.findViewById(R.id.playback_channel_listitem_text_0) ).setText(groupData.getName());

				ImageView listItemState = (ImageView) convertView
						.findViewById(R.id.playback_channel_listitem_state_imageview);
				// Filled when any channel of this device is flagged as selected.
				if (groupData.isHaveChannelSelected()) {
					listItemState
							.setBackgroundResource(R.drawable.list_radiobox_full);
				} else {
					listItemState
							.setBackgroundResource(R.drawable.list_radiobox_empty);
				}
				listItemState.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends the device's selection state at tap time, so the listener can
						// ignore a tap on a device that is already selected.
						mGroupRadioBoxClickListener
								.onRadioBoxClick(groupPosition,
										groupData.isHaveChannelSelected());
					}
				});

				convertView
						.setTag(R.id.channel_item_data_key, groupData);
			}

		}
	}

	/**
	 * Group positions 0 and 1 get no radio-box state. Each child row is tagged with its data under
	 * channel_item_data_key.
	 */
	private void bindChildView(View convertView, int groupPosition,
			int childPosition, boolean isLastChild) {
		ShowGroupInfo groupData = mGroupList.get(groupPosition);
		final ShowChildInfo childData = groupData.getChild().get(
				childPosition);
		// 因为是子项，因此折叠图片部分是不显示
		((ImageView) convertView
				.findViewById(R.id.playback_channel_fold_unfold_imageview))
				.setVisibility(View.INVISIBLE);
		ImageView icon = (ImageView) convertView
				.findViewById(R.id.playback_channel_listitem_icon);
		if (groupData instanceof ShowDeviceInfo) {
			ShowDeviceInfo tmpDevInfo = (ShowDeviceInfo) groupData;
			if (tmpDevInfo.isOnLine()) {
				icon.setBackgroundResource(R.drawable.list_channel);
			} else {
				icon.setBackgroundResource(R.drawable.list_channel_dis);
			}
		} else {
			icon.setBackgroundResource(R.drawable.list_channel);
		}
		TextView deviceName = (TextView) convertView
				.findViewById(R.id.playback_channel_listitem_text_0);
		deviceName.setText(childData.getName());
		// 设备组下的通道才设置单选框状态
		if (groupPosition > 1) {
			ImageView radioBox = ((ImageView) convertView
					.findViewById(R.id.playback_channel_listitem_state_imageview));
			// Not clickable, so a tap falls through to the list's child click handler, which
			// performs the selection.
			radioBox.setClickable(false); // 由于是子项，因此设置为不能点击,由下层处理
			if (!childData.isItemSelected()) {
				radioBox.setBackgroundResource(R.drawable.list_radiobox_empty);
			}else{
				radioBox.setBackgroundResource(R.drawable.list_radiobox_full);
			}
		}

		convertView.setTag(R.id.channel_item_data_key, childData);
	}

	/**
	 * Index 0 of the default search time is the start and index 1 is the end.
	 */
	private void getCurrentDate() {
		mStartDate = TimeBarShowInfo
				.createTimeString(TimeBarShowInfo.getDefualtSearchTime()[0]);
		mEndDate = TimeBarShowInfo
				.createTimeString(TimeBarShowInfo.getDefualtSearchTime()[1]);
	}

	/**
	 * Implemented by the activity to handle taps on a device row's radio box.
	 */
	public interface OnGroupItemRadioBoxClickListener {
		public void onRadioBoxClick(int groupPosition, boolean isSelected);
	}

	public void setmGroupRadioBoxClickListener(
			OnGroupItemRadioBoxClickListener mGroupRadioBoxClickListener) {
		this.mGroupRadioBoxClickListener = mGroupRadioBoxClickListener;
	}

}
