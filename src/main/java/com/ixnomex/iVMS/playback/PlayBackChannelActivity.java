/*
 * Lets the user pick one device channel and a start and end time for playback, and stores the
 * choice as the global playback selection. The list holds two time rows at positions 0 and 1, then
 * one group per device from position 2, with each channel as a child. The same list object is
 * shared with the adapter, so each click handler edits the selection flags in place and then calls
 * notifyDataSetChanged to redraw. Tapping a time row opens a picker for a result. When the picker
 * returns, updateDisplay writes the re-read default search times into the visible rows and into
 * the adapter.
 */
package com.ixnomex.iVMS.playback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.channelmanager.SelectedItemInfo;
import com.ixnomex.iVMS.channelmanager.ShowChannelInfo;
import com.ixnomex.iVMS.channelmanager.ShowChildInfo;
import com.ixnomex.iVMS.channelmanager.ShowDeviceInfo;
import com.ixnomex.iVMS.channelmanager.ShowGroupInfo;
import com.ixnomex.iVMS.component.BaseActivity;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.playback.PlayBackChannelExpandableListAdapter.OnGroupItemRadioBoxClickListener;
import com.ixnomex.iVMS.util.FinalInfo;
import com.ixnomex.iVMS.util.FinalInfo.GROUPTYPE;

import java.util.ArrayList;
import java.util.List;

public class PlayBackChannelActivity extends BaseActivity {

	/**
	 * Log tag for this screen.
	 */
	public static final String TAG = "PlayBackChannelActivity";

	/** 根据该key和{@link BaseActivity#startActivityForResult(Intent, int)}
	 * 中的int值来判断是否是从本类中发出的requestCode
	 */
	public static final String FROM_PLAYBACKCHANNELACTIVITY_KEY = "from_playbackchannelactivity";

	/**
	 * Group positions of the two time rows; END_DATE is also passed to finishActivity, where it
	 * acts as request code 1.
	 */
	private static final int START_DATE = 0;
	private static final int END_DATE = 1;

	private TextView mStartDateText;
	private TextView mEndDateText;
	private ExpandableListView mListView;
	private Button mPlayBackBtn;
	private PlayBackChannelExpandableListAdapter mAdapter;

	private List<ShowGroupInfo> mListData = new ArrayList<ShowGroupInfo>();

	private View mStartDateView;
	private View mEndDateView;

	/**
	 * Group position of the one multi-channel device that is expanded, or -1 when none is; this
	 * keeps at most one device open at a time.
	 */
	private int mExpandedGroupPosition = -1;

	/**
	 * Set just before the picker is launched, so getDateAndTime knows whether the start or the end
	 * time is being edited.
	 */
	private int mGroupPosition; // 时间选择组的位置，0开始时间，1结束时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_activity);
		super.setToolbarVisible(false);
		super.setUnderBarVisible(true);
		super.getLeftButton().setVisibility(View.GONE);
		// Order matters: initListData needs mListView from findViews, and setListeners needs
		// mAdapter from initListData.
		findViews();
		initListData();
		setListeners();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one getDateAndTime passes to startActivityForResult; a result with
		// no data intent is ignored.
		if (data != null && 1 == requestCode) {
			// Finishes any activity this one started with request code 1, which is the time
			// picker.
			finishActivity(END_DATE);
			updateDisplay();
		}
	}

	private void findViews() {
		findViewById(R.id.base_content).setBackgroundResource(
				R.drawable.list_view_bg);
		setTitle(R.string.channel_title);
		getRightButton().setBackgroundResource(
				R.drawable.channel_backbutton_selector);
		getRightButton().setText(R.string.live_back);
		getUnderBarRightButton().setBackgroundResource(
				R.drawable.list_right_bg);
		mPlayBackBtn = super.getUnderBarCenterButton();
		mPlayBackBtn.setText(R.string.playback_start);
		mListView = (ExpandableListView) findViewById(R.id.channel_expandablelistview);
	}

	/**
	 * Rebuilds the group list from scratch: the two time rows first, then one group per device in
	 * global device-list order. A device at index 0 in the global list therefore ends up at group
	 * position 2.
	 */
	private void initListData() {
		mListData.clear();
		// Time rows are built with a null child argument, which is why the selection loops below
		// start at index 2.
		ShowGroupInfo startTime = new ShowGroupInfo("", null,
				GROUPTYPE.PLAY_BACK_START_TIME);
		mListData.add(startTime);
		ShowGroupInfo endTime = new ShowGroupInfo("", null,
				GROUPTYPE.PLAY_BACK_END_TIME);
		mListData.add(endTime);
		for (int i = 0; i < GlobalAppManager.getInstance().getDeviceList()
				.size(); i++) {
			DeviceInfo device = GlobalAppManager.getInstance().getDeviceList()
					.get(i);
			ShowDeviceInfo group = createShowDeviceData(device);
			mListData.add(group);
		}
		mAdapter = new PlayBackChannelExpandableListAdapter(this, mListData);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	private void setListeners() {
		mAdapter.setmGroupRadioBoxClickListener(new OnGroupItemRadioBoxClickListener() {

			@Override
			public void onRadioBoxClick(int groupPosition, boolean isSelected) {
				
				ShowGroupInfo group = mListData.get(groupPosition);
				if (group.getChild() == null || 0 == group.getChild().size()
						|| isSelected) { // 回放界面选中通道的话，就不会再取消操作
					return;
				}
				// Clears every channel flag so that only one channel in the whole list is selected
				// at once.
				for (int i = 2; i < mListData.size(); i++) {
					ShowGroupInfo g = mListData.get(i);
					for (ShowChildInfo c : g.getChild()) {
						c.setItemSelected(false);
					}
				}
				// Tapping a device's radio box always selects that device's first channel.
				ShowChildInfo child = group.getChild().get(0);
				child.setItemSelected(true);
				SelectedItemInfo selectedInfo = new SelectedItemInfo(
						child.getDeviceID(), child.getChannelType(),
						child.getChannelNo());
				GlobalAppManager.getInstance().setPlayBackSelectedItem(
						selectedInfo);
				mAdapter.notifyDataSetChanged();
			}
		});

		mListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Positions 0 and 1 are the time rows: they open the picker, and returning false
				// leaves the default group handling in place.
				if (2 > groupPosition) {
					mGroupPosition = groupPosition;
					getDateAndTime(v);
					return false;
				}
				// 判断是否是单通道设备。
				if (mListData.get(groupPosition).getChildSize() == 1) {
					// A single-channel device is selected by tapping its group row, and returning
					// true stops it from expanding.
					ShowGroupInfo groupData = mListData.get(groupPosition);
					for (int i = 2; i < mListData.size(); i++) {
						ShowGroupInfo g = mListData.get(i);
						for (ShowChildInfo info : g.getChild()) {
							info.setItemSelected(false);
						}
					}
					ShowChildInfo child = groupData.getChild().get(0);
					child.setItemSelected(true);
					SelectedItemInfo selectedInfo = new SelectedItemInfo(
							child.getDeviceID(), child.getChannelType(),
							child.getChannelNo());
					GlobalAppManager.getInstance().setPlayBackSelectedItem(
							selectedInfo);
					mAdapter.notifyDataSetChanged();
					return true;
				}

				// Accordion for multi-channel devices. For example, with group 3 open, tapping 5
				// collapses 3, expands 5 and stores 5; tapping 5 again collapses it and stores -1.
				if (-1 == mExpandedGroupPosition) {
					mListView.expandGroup(groupPosition);
					mListView.setSelectedGroup(groupPosition);
					mExpandedGroupPosition = groupPosition;
				} else if (groupPosition == mExpandedGroupPosition) {
					mListView.collapseGroup(mExpandedGroupPosition);
					mExpandedGroupPosition = -1;
				} else {
					mListView.collapseGroup(mExpandedGroupPosition);
					mListView.expandGroup(groupPosition);
					mListView.setSelectedGroup(groupPosition);
					mExpandedGroupPosition = groupPosition;
				}

				return true;
			}
		});

		mListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Selecting a child clears every other channel flag, as the radio-box path does,
				// so the selection stays single.
				ShowGroupInfo group = mListData.get(groupPosition);
				ShowChildInfo child = group.getChild().get(childPosition);
				for (int i = 2; i < mListData.size(); i++) {
					ShowGroupInfo g = mListData.get(i);
					for (ShowChildInfo info : g.getChild()) {
						info.setItemSelected(false);
					}
				}
				child.setItemSelected(true);
				SelectedItemInfo selectedInfo = new SelectedItemInfo(
						child.getDeviceID(), child.getChannelType(),
						child.getChannelNo());
				GlobalAppManager.getInstance().setPlayBackSelectedItem(
						selectedInfo);
				mAdapter.notifyDataSetChanged();
				return false;
			}
		});

		super.getRightButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPlayBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Looks the stored selection up in the current device list. It takes the first
				// device with a matching ID and a channel with the same type and number, then
				// stores a selection rebuilt from that channel before returning RESULT_OK.
				SelectedItemInfo select = GlobalAppManager.getInstance()
						.getPlayBackSelectedItem();
				if (select != null) {
					ChannelInfo channel = null;
					for (DeviceInfo d : GlobalAppManager
							.getInstance().getDeviceList()) {
						if (d.getID() == select.getDeviceID()) {
							for (ChannelInfo c : d.getChannelList()) {
								if (c.getChannelType() == select
										.getChannelType()
										&& c.getChannelNo() == select
												.getChannelNo()) {
									channel = c;
									break;
								}
							}
							// 只查找第一个ID相同的设备
							break;
						}
					}
					SelectedItemInfo selectedInfo = new SelectedItemInfo(
							channel.getDeviceID(), channel.getChannelType(),
							channel.getChannelNo());
					GlobalAppManager.getInstance().setPlayBackSelectedItem(
							selectedInfo);
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					CustomToast.makeText(PlayBackChannelActivity.this,
							R.string.channel_no_selected, Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	/**
	 * Channels whose type equals CHANNEL_TYPE_ZERO are left out of the device group. A channel
	 * that matches the current global selection starts out flagged, so the earlier choice still
	 * shows when the screen opens.
	 */
	private ShowDeviceInfo createShowDeviceData(DeviceInfo device) {
		ArrayList<ShowChildInfo> channelList = new ArrayList<ShowChildInfo>();

		for (int i = 0; i < device.getChannelList().size(); i++) {
			ChannelInfo channel = device.getChannelList().get(i);
			// 过滤通道类型为3的通道
			if (FinalInfo.CHANNEL_TYPE_ZERO != channel.getChannelType()) {
				String channelName = ChannelInfo.getChannelName(channel.getChannelType(),
						channel.getName(), channel.isNameUpdated());
				ShowChannelInfo child = new ShowChannelInfo(device.getID(),
						channel.getChannelType(), channel.getChannelNo(),
						channelName);
				// 判断该通道是否是 已选项
				if (checkChannelSelected(child)) {
					child.setItemSelected(true);
				}
				channelList.add(child);
			}
		}
		ShowDeviceInfo group = new ShowDeviceInfo(device.getID(),
				device.getName(), channelList, GROUPTYPE.DEVICE,
				device.isOnLine());
		return group;
	}

	/**
	 * 判断是否是以选中的通道，如果设备、通道ID相同则认为已经选中
	 * 
	 * @param child
	 */
	private boolean checkChannelSelected(ShowChildInfo child) {

		SelectedItemInfo mSelectedChild = GlobalAppManager.getInstance()
				.getPlayBackSelectedItem();
		if (mSelectedChild != null) {
			if (child.getDeviceID() == mSelectedChild.getDeviceID()
					&& child.getChannelType() == mSelectedChild
							.getChannelType()
					&& child.getChannelNo() == mSelectedChild.getChannelNo())
				return true; // 如果设备ID、类型、通道号都一样，说明这个通道选中了
			else
				return false;
		} else { // 没有已选中的通道就返回false
			return false;
		}
	}

	/**
	 * Reads both default search times, formats them and writes them straight into any time row
	 * that is on screen. It also hands them to the adapter, so rows drawn later show the new
	 * values instead of the ones computed at construction.
	 */
	void updateDisplay() {
		mStartDateView = getVisibleGroupView(START_DATE);
		mEndDateView = getVisibleGroupView(END_DATE);

		String sStartTime = TimeBarShowInfo
				.createTimeString(TimeBarShowInfo.getDefualtSearchTime()[0]);
		if (mStartDateView != null) {
			mStartDateText = (TextView) mStartDateView
					.findViewById(R.id.playback_start_end_time);
			mStartDateText.setText(sStartTime);
		}
		mAdapter.setRefreshStartDate(sStartTime);
		String sStopTime = TimeBarShowInfo
				.createTimeString(TimeBarShowInfo.getDefualtSearchTime()[1]);
		if (mEndDateView != null) {
			mEndDateText = (TextView) mEndDateView
					.findViewById(R.id.playback_start_end_time);
			mEndDateText.setText(sStopTime);
		}
		mAdapter.setRefreshEndDate(sStopTime);
	}

	/**
	 * Turns a group position into a flat list position and makes it relative to the first visible
	 * row. For example, if group 1 is flat position 1 and the first visible position is 0, the
	 * result is child 1. If the list has scrolled so that the first visible position is 3, the
	 * index is -2 and getChildAt returns null.
	 */
	private View getVisibleGroupView(int groupPosition) {
		int flat = mListView.getFlatListPosition(ExpandableListView
				.getPackedPositionForGroup(groupPosition));
		return mListView.getChildAt(flat - mListView.getFirstVisiblePosition());
	}

	private void getDateAndTime(View v) {
		// Puts this activity in a static field of the picker class before the picker is launched.
		WheelPickerActivity.mPlayBackChannelActivity = this;
		Intent intent = new Intent();
		int[] locationArray = new int[2];
		v.getLocationOnScreen(locationArray);
		int width = v.getMeasuredWidth();
		int height = v.getMeasuredHeight();
		// The tapped row's screen x, screen y, width and height are passed to the picker under the
		// key "postion".
		int[] positionArray = { locationArray[0], locationArray[1], width,
				height };

		intent.setClass(this, WheelPickerActivity.class);
		intent.putExtra("postion", positionArray);
		if (END_DATE == mGroupPosition) {
			intent.putExtra("is_start_time", false);
			// The current default end time, index 1, is sent for the end row, and index 0 for the
			// start row.
			intent.putExtra("request_time", TimeBarShowInfo.getDefualtSearchTime()[1]);
		} else if (START_DATE == mGroupPosition) {
			intent.putExtra("is_start_time", true);
			intent.putExtra("request_time", TimeBarShowInfo.getDefualtSearchTime()[0]);
		}
		
		finishActivity(END_DATE);
		intent.putExtra(FROM_PLAYBACKCHANNELACTIVITY_KEY, true);
		startActivityForResult(intent, 1);
	}
}
