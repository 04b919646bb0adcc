/*
 * Drives the live-view quality picker on the real-play screen: four preset buttons (clear,
 * balance, fluent, custom), shown in a portrait frame or in the landscape toolbar, plus a custom
 * pop panel whose expandable list offers stream type, resolution, frame rate and bitrate.
 * initCustomListData must run before the panel is used, because it stores the window and channel,
 * builds a CurStreamInfo snapshot and fills the list. Each tap on a list child rebuilds all four
 * indexes from the tapped value and the snapshot, updates the snapshot, then regenerates the list.
 * The set button passes the snapshot to a registered listener, and preset buttons report to
 * another; both listeners must be set before the user clicks.
 */
package com.ixnomex.iVMS.quality;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.component.LandscapeToolbar;
import com.ixnomex.iVMS.component.LandscapeToolbar.QualityClickListener;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.ChannelInfo.ChannelStreamInfo;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.quality.QualityGroupInfo.QualityGroupTypeEnum;
import com.ixnomex.iVMS.realplay.RealPlayActivity;
import com.ixnomex.iVMS.realplay.WindowStruct;
import com.mobile.streamconfig.Bitrate;
import com.mobile.streamconfig.FrameRate;
import com.mobile.streamconfig.Resolution;

import java.util.ArrayList;
import java.util.List;

public class QualityControl {
	private String TAG = "QualityControl";
	private RealPlayActivity mRealActivity;
	private OnQualityButtonClickListener mQualityButtonClickListener;
	private OnCustomSetButtonClickListener mSetListener;
	private Handler mHandler;

	/**
	 * Snapshot of the selection being edited in the custom panel: the active stream and the
	 * resolution, frame rate and bitrate objects for the main and sub streams, each found by index
	 * in the channel's ability tables. When no listed bitrate has the stored index, the bitrate
	 * object is null and the matching custom name and value hold the device's raw bitrate instead.
	 * The class is an inner (non-static) class so it can read strings through mRealActivity.
	 */
	public class CurStreamInfo{
		/**
		 * Set by updateInfo: 0 is the main stream and 1 the sub stream, which are the only two
		 * values given a caption.
		 */
		private int mStreamType = 0;
		private String mStreamStr = "";
		private Resolution mMainResolution;
		private Resolution mSubResolution;
		private FrameRate mMainFrameRate;
		private FrameRate mSubFrameRate;
		private Bitrate mMainBitrate;
		private Bitrate mSubBitrate;
		private String mCustomSubBitrateName;
		private int mCustomSubBitrateValue;
		private String mCustomMainBitrateName;
		private int mCustomMainBitrateValue;

		public CurStreamInfo(ChannelInfo channel){
			initInfo(channel);
		}

		/**
		 * Always loads the main stream first. It loads the sub stream only when the device
		 * supports one and the channel is currently playing it, so mStreamType ends as 1 in that
		 * case and 0 otherwise. When the channel plays the main stream, the sub fields stay as
		 * they were, which is null on first construction.
		 */
		public void initInfo(ChannelInfo channel){
			int streamType = 0;
			ChannelStreamInfo streamInfo = channel.getAbilityAndStreamInfo();
			int resolutinoIndex = 0;
			int framerateIndex = 0;
			int bitrateIndex = 0;
			resolutinoIndex = streamInfo.getCurStreamPara().GetResolution(streamType);
			framerateIndex = streamInfo.getCurStreamPara().GetFrameRate(streamType);
			bitrateIndex = streamInfo.getCurStreamPara().GetBitrate(streamType);
			updateInfo(channel, streamType, resolutinoIndex, framerateIndex, bitrateIndex);

			if (channel.getAbilityAndStreamInfo().isAbilitySupportSubStream() && 1 == channel.getStreamType()) {
				streamType = 1;
				resolutinoIndex = streamInfo.getCurStreamPara().GetResolution(streamType);
				framerateIndex = streamInfo.getCurStreamPara().GetFrameRate(streamType);
				bitrateIndex = streamInfo.getCurStreamPara().GetBitrate(streamType);
				updateInfo(channel, streamType, resolutinoIndex, framerateIndex, bitrateIndex);
			}
		}

		/**
		 * Resolution is looked up first because the frame-rate and bitrate lists come from the
		 * chosen resolution. Any streamType other than 0 uses the sub tables, although mStreamStr
		 * is only updated for 0 or 1.
		 */
		public void updateInfo(ChannelInfo channel, int streamType, int resolutionIndex, int framerateIndex, int bitrateIndex) {
			ChannelStreamInfo streamInfo = channel.getAbilityAndStreamInfo();
			mStreamType = streamType;
			if (streamType == 0) {
				mStreamStr = mRealActivity.getString(R.string.main_stream);
			}
			else if (1 == streamType) {
				mStreamStr = mRealActivity.getString(R.string.sub_stream);
			}

			if (streamType == 0) {
				Resolution[] mainResolutions = streamInfo.getAbilityMainResolutions();
				// The loop does not break, so the last match wins. If nothing matches, the field
				// keeps its previous value.
				for (Resolution r : mainResolutions) {
					if (r.getIndex() == resolutionIndex) {
						mMainResolution = r;
					}
				}
			}
			else{
				Resolution[] subResolutions = streamInfo.getAbilitySubResolutions();
				for (Resolution r : subResolutions) {
					if (r.getIndex() == resolutionIndex) {
						mSubResolution = r;
					}
				}
			}

			if (streamType == 0) {
				// Defaults to the resolution's first frame rate, so an index that the new
				// resolution doesn't offer still yields a valid rate. This needs the array to have
				// at least one entry.
				mMainFrameRate = mMainResolution.getFrameRates()[0];
				for (FrameRate f : mMainResolution.getFrameRates()) {
					if (f.getIndex() == framerateIndex) {
						mMainFrameRate = f;
					}
				}
			}
			else {
				mSubFrameRate = mSubResolution.getFrameRates()[0];
				for (FrameRate f : mSubResolution.getFrameRates()) {
					if (f.getIndex() == framerateIndex) {
						mSubFrameRate = f;
					}
				}
			}

			if (streamType == 0) {
				// Reset to null so that a bitrate from an earlier resolution can't survive. Null
				// then marks the custom case below.
				mMainBitrate = null;
				for (Bitrate b : mMainResolution.getBitrates()) {
					if (b.getIndex() == bitrateIndex) {
						mMainBitrate = b;
					}
				}

				// No predefined bitrate matched: fall back to the device's custom bitrate value
				if(mMainBitrate == null){
					// The value comes from the device's current stream parameters, not from
					// bitrateIndex. For example, a value of 3000 gives the name made of the
					// live_custom string, a space and 3000.
					mCustomMainBitrateValue = streamInfo.getCurStreamPara().GetBitrateValue(streamType);
					mCustomMainBitrateName = mRealActivity.getResources().getString(R.string.live_custom) + " " + mCustomMainBitrateValue;
				}
			}
			else {
				mSubBitrate = null;
				for (Bitrate b : mSubResolution.getBitrates()) {
					if (b.getIndex() == bitrateIndex) {
						mSubBitrate = b;
					}
				}

				// Same custom fallback for the sub stream, read from stream type 1's parameters.
				if(mSubBitrate == null){
					mCustomSubBitrateValue = streamInfo.getCurStreamPara().GetBitrateValue(streamType);
					mCustomSubBitrateName = mRealActivity.getResources().getString(R.string.live_custom) + " " + mCustomSubBitrateValue;
				}
			}
		}

		public int getStreamType() {
			return mStreamType;
		}

		public String getStreamStr() {
			return mStreamStr;
		}

		public Resolution getSubResolution() {
			return mSubResolution;
		}

		public Resolution getMainResolution() {
			return mMainResolution;
		}

		public FrameRate getSubFrameRate() {
			return mSubFrameRate;
		}

		public FrameRate getMainFrameRate() {
			return mMainFrameRate;
		}

		public Bitrate getSubBitrate() {
			return mSubBitrate;
		}

		public Bitrate getMainBitrate() {
			return mMainBitrate;
		}

		public int getCustomSubBitrateValue() {
			return mCustomSubBitrateValue;
		}

		public String getCustomSubBitrateName() {
			return mCustomSubBitrateName;
		}

		public int getCustomMainBitrateValue() {
			return mCustomMainBitrateValue;
		}

		public String getCustomMainBitrateName() {
			return mCustomMainBitrateName;
		}
	}

	private LandscapeToolbar mLandControlbar;
	private LinearLayout mPortraitQualityFrame;
	private Button mClearButton;
	private Button mBalanceButton;
	private Button mFluentButton;
	private Button mCustomButton;

	private Button mCustomSetButton;
	private Button mCustomCancleButton;

	private RelativeLayout mCustomPopFrame;
	private LinearLayout mQualityCustomPopPanel;
	private ExpandableListView mCustomListView;
	private QualityExpandableListAdapter mAdapter;
	private boolean mIsQualityOpen = false;
	private int mCurrentQualityLevel = 0;
	/**
	 * Shared by reference with mAdapter. createListData clears and refills this same list in fixed
	 * group order (stream, resolution, frame rate, bitrate), and customListChildClickAction
	 * indexes into it by groupPosition.
	 */
	private List<QualityGroupInfo> mListData = new ArrayList<QualityGroupInfo>();
	private WindowStruct mWindowStruct;
	private ChannelInfo mChannelInfo;
	private CurStreamInfo mCurrentStreamInfo;
	/**
	 * Only a flag: it is set by callers and cleared by the set, cancel and backdrop-touch
	 * handlers.
	 */
	private boolean mIsCustomOpen;

	/**
	 * Views are looked up and listeners attached at once, so the activity's layout must already
	 * contain every id used in findView.
	 */
	public QualityControl(RealPlayActivity activity) {
		this.mRealActivity = activity;
		this.mHandler = activity.getLiveHandler();
		findView(activity);
		setListener();
	}


	private void findView(Activity activity) {
		mPortraitQualityFrame = (LinearLayout) activity.findViewById(R.id.quality_frame);
		mLandControlbar = (LandscapeToolbar) activity.findViewById(R.id.landscape_liveview_control_frame);

		mClearButton = (Button) activity.findViewById(R.id.quality_clear_button);
		mBalanceButton = (Button) activity.findViewById(R.id.quality_balance_button);
		mFluentButton = (Button) activity.findViewById(R.id.quality_fluent_button);
		mCustomButton = (Button) activity.findViewById(R.id.quality_custom_button);
		mCustomPopFrame = (RelativeLayout) activity.findViewById(R.id.quality_custom_pop_frame);
		mQualityCustomPopPanel = (LinearLayout) activity.findViewById(R.id.quality_custom_pop_panel);
		// The adapter is bound to mListData itself, which stays empty until initCustomListData
		// fills it.
		mAdapter = new QualityExpandableListAdapter(activity, mListData);
		mCustomListView = (ExpandableListView) activity.findViewById(R.id.quality_custom_expandablelistview);
		mCustomListView.setAdapter(mAdapter);
		mCustomSetButton = (Button) activity.findViewById(R.id.quality_custom_pop_leftbutton);
		mCustomCancleButton = (Button) activity.findViewById(R.id.quality_custom_pop_rightbutton);
	}

	/**
	 * The list is built from channel.getStreamType(), while CurStreamInfo also checks sub-stream
	 * support. The snapshot is created first because createListData reads its custom bitrate names
	 * when no bitrate child matches.
	 */
	public void initCustomListData(WindowStruct window, ChannelInfo channel){
		this.mWindowStruct = window;
		this.mChannelInfo = channel;
		ChannelStreamInfo streamInfo = channel.getAbilityAndStreamInfo();
		int streamType = channel.getStreamType();
		int resolutinoIndex = streamInfo.getCurStreamPara().GetResolution(streamType);
		int framerateIndex = streamInfo.getCurStreamPara().GetFrameRate(streamType);
		int bitrateIndex = streamInfo.getCurStreamPara().GetBitrate(streamType);
		mCurrentStreamInfo = new CurStreamInfo(mChannelInfo);
		createListData(channel, streamType, resolutinoIndex, framerateIndex, bitrateIndex);
	}

	private void setListener() {
		// One listener serves all four portrait buttons, and the receiver tells them apart by the
		// view passed in. It calls mQualityButtonClickListener directly, so that listener must
		// already be set.
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				mQualityButtonClickListener.onPortraitQualityButtonClickListener(v);
			}
		};
		mClearButton.setOnClickListener(listener);
		mBalanceButton.setOnClickListener(listener);
		mFluentButton.setOnClickListener(listener);
		mCustomButton.setOnClickListener(listener);

		// Landscape toolbar quality clicks reach the same callback, so one receiver handles both
		// orientations.
		mLandControlbar.setOnQualityClickListener(new QualityClickListener() {
			@Override
			public void qualityClick(View bt) {
				mQualityButtonClickListener.onPortraitQualityButtonClickListener(bt);
			}
		});

		mCustomListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				customListChildClickAction(groupPosition, childPosition);
				// Returning false reports the click as not handled, leaving any default
				// ExpandableListView handling in place.
				return false;
			}
		});

		mCustomSetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener receives the snapshot object itself before the panel closes, so any
				// later list edits change that same instance.
				mSetListener.onCustomSetButtonClick(mWindowStruct, mChannelInfo, mCurrentStreamInfo);
				showCustomPopFrame(false);
				setIsCustomOpen(false);
			}
		});

		mCustomCancleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCustomPopFrame(false);
				setIsCustomOpen(false);
			}
		});

		// A touch anywhere the frame receives it closes the panel like cancel does. Returning true
		// consumes the event.
		mCustomPopFrame.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showCustomPopFrame(false);
				setIsCustomOpen(false);
				return true;
			}
		});
	}

	/**
	 * In each case the tapped child supplies one index and the others come from the snapshot; a
	 * stream switch instead uses the device's stored values for that stream. updateInfo then
	 * refreshes the snapshot, and createListData rebuilds and collapses every group.
	 */
	private void customListChildClickAction(int groupPosition, int childPosition){
		QualityGroupInfo ginfo = mListData.get(groupPosition);
		int streamType = 0;
		int resolutionIndex = 0;
		int framerateIndex = 0;
		int bitrateIndex = 0;
		QualityChildInfo currentChild = null;
		switch (ginfo.getGroupType()) {
		case STREAM:
			currentChild = mListData.get(groupPosition).getChild().get(childPosition);
			// Stream children were created with the stream type (0 or 1) as their value index.
			streamType = currentChild.getValueIndex();
			ChannelStreamInfo streamInfo = mChannelInfo.getAbilityAndStreamInfo();
			// Switching streams loads that stream's stored device parameters instead of carrying
			// over the other stream's choices.
			resolutionIndex = streamInfo.getCurStreamPara().GetResolution(streamType);
			framerateIndex = streamInfo.getCurStreamPara().GetFrameRate(streamType);
			bitrateIndex = streamInfo.getCurStreamPara().GetBitrate(streamType);
			mCurrentStreamInfo.updateInfo(mChannelInfo, streamType, resolutionIndex, framerateIndex, bitrateIndex);
			createListData(mChannelInfo, streamType, resolutionIndex, framerateIndex, bitrateIndex);
			break;
		case RESOLUTION:
			currentChild = mListData.get(groupPosition).getChild().get(childPosition);
			streamType = mCurrentStreamInfo.getStreamType();
			resolutionIndex = currentChild.getValueIndex(); 
			// When the bitrate is in the custom state, the raw custom bitrate value is passed in
			// the index slot and is then compared with bitrate indexes in updateInfo and
			// createListData.
			if (1 == streamType) {
				framerateIndex = mCurrentStreamInfo.getSubFrameRate().getIndex();
				if (mCurrentStreamInfo.getSubBitrate() != null) {
					bitrateIndex = mCurrentStreamInfo.getSubBitrate().getIndex();	
				}
				else{
					bitrateIndex = mCurrentStreamInfo.getCustomSubBitrateValue();
				}
			}
			else{
				framerateIndex = mCurrentStreamInfo.getMainFrameRate().getIndex();
				if (mCurrentStreamInfo.getMainBitrate() != null) {
					bitrateIndex = mCurrentStreamInfo.getMainBitrate().getIndex();	
				}
				else{
					bitrateIndex = mCurrentStreamInfo.getCustomMainBitrateValue();
				}
			}
			mCurrentStreamInfo.updateInfo(mChannelInfo, streamType, resolutionIndex, framerateIndex, bitrateIndex);
			// updateInfo may have replaced the frame rate with the new resolution's first entry.
			// For example, if the old index is 5 but the new resolution offers only 0 to 3, the
			// snapshot takes the first entry. Re-reading the index here lets the list mark the
			// rate that was actually stored.
			framerateIndex = (1 == streamType ? mCurrentStreamInfo.getSubFrameRate() : mCurrentStreamInfo.getMainFrameRate()).getIndex();
			createListData(mChannelInfo, streamType, resolutionIndex, framerateIndex, bitrateIndex);
			break;
		case FRAMERATE:
			currentChild = mListData.get(groupPosition).getChild().get(childPosition);
			streamType = mCurrentStreamInfo.getStreamType();
			if (streamType == 0) {
				resolutionIndex = mCurrentStreamInfo.getMainResolution().getIndex();
			}
			else{
				resolutionIndex = mCurrentStreamInfo.getSubResolution().getIndex();
			}
			// Only the frame rate changes here; the resolution stays, so the frame-rate list
			// offered is the same.
			framerateIndex = currentChild.getValueIndex();
			if (streamType == 0) {
				if (mCurrentStreamInfo.getMainBitrate() != null) {
					bitrateIndex = mCurrentStreamInfo.getMainBitrate().getIndex();	
				}
				else{
					bitrateIndex = mCurrentStreamInfo.getCustomMainBitrateValue();
				}
			}
			else{
				if (mCurrentStreamInfo.getSubBitrate() != null) {
					bitrateIndex = mCurrentStreamInfo.getSubBitrate().getIndex();	
				}
				else{
					bitrateIndex = mCurrentStreamInfo.getCustomSubBitrateValue();
				}
			}
			mCurrentStreamInfo.updateInfo(mChannelInfo, streamType, resolutionIndex, framerateIndex, bitrateIndex);
			createListData(mChannelInfo, streamType, resolutionIndex, framerateIndex, bitrateIndex);
			break;
		case BITRATE:
			currentChild = mListData.get(groupPosition).getChild().get(childPosition);
			streamType = mCurrentStreamInfo.getStreamType();
			if (1 == streamType) {
				resolutionIndex = mCurrentStreamInfo.getSubResolution().getIndex();
				framerateIndex = mCurrentStreamInfo.getSubFrameRate().getIndex();
			}
			else{
				resolutionIndex = mCurrentStreamInfo.getMainResolution().getIndex();
				framerateIndex = mCurrentStreamInfo.getMainFrameRate().getIndex();
			}
			// The tapped index comes from the current resolution's list, so updateInfo finds it
			// and the custom state ends.
			bitrateIndex = currentChild.getValueIndex();
			mCurrentStreamInfo.updateInfo(mChannelInfo, streamType, resolutionIndex, framerateIndex, bitrateIndex);
			createListData(mChannelInfo, streamType, resolutionIndex, framerateIndex, bitrateIndex);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Sets the flag and shows only the view for the current orientation.
	 */
	public void openQuality() {
		setQualityOpen(true);
		this.showQualityFrame();
	}

	public void closeQuaity() {
		setQualityOpen(false);
		this.hideQualityFrame();
	}

	public void showQualityFrame() {
		// Orientation is read at call time, and only that orientation's view changes; the other
		// view keeps its visibility.
		if (GlobalApplication.getInstance().isLandScape()) {
			mLandControlbar.showQualityControlBar();			
		}
		else{
			mPortraitQualityFrame.setVisibility(View.VISIBLE);
		}
	}

	public void hideQualityFrame() {
		if (GlobalApplication.getInstance().isLandScape()) {
			mLandControlbar.hideQualitybar();
		}
		else{
			mPortraitQualityFrame.setVisibility(View.GONE);
		}
	}

	/**
	 * 0 selects clear, 1 balance, 2 fluent and 3 custom. Any other value leaves every portrait
	 * button unselected, while the landscape toolbar gets the same index to handle itself.
	 */
	public void setQualityLevel(int qualityIndex){
		unSelectedAllButton();
		mLandControlbar.setQualityLevel(qualityIndex);
		switch (qualityIndex) {
		case 0:
			mClearButton.setSelected(true);
			break;
		case 1:
			mBalanceButton.setSelected(true);
			break;
		case 2:
			mFluentButton.setSelected(true);
			break;
		case 3:
			mCustomButton.setSelected(true);
			break;
		default:
			break;
		}
	}

	/**
	 * The portrait and landscape copies of a button are enabled together so both orientations
	 * agree. The three methods below follow the same pattern.
	 */
	public void supportClear(boolean isSupport){
		mClearButton.setEnabled(isSupport);
		mLandControlbar.getClearButton().setEnabled(isSupport);
	}

	public void supportBalance(boolean isSupport){
		mBalanceButton.setEnabled(isSupport);
		mLandControlbar.getBalanceButton().setEnabled(isSupport);
	}

	public void supportFluent(boolean isSupport){
		mFluentButton.setEnabled(isSupport);
		mLandControlbar.getFluentButton().setEnabled(isSupport);
	}

	public void supportCustom(boolean isSupport){
		mCustomButton.setEnabled(isSupport);
		mLandControlbar.getCustomButton().setEnabled(isSupport);
	}

	private void unSelectedAllButton(){
		mClearButton.setSelected(false);
		mBalanceButton.setSelected(false);
		mFluentButton.setSelected(false);
		mCustomButton.setSelected(false);
	}

	public void setQualityOpen(boolean b) {
		mIsQualityOpen = b;
	}

	public boolean isQuaityOpen() {
		return mIsQualityOpen;
	}

	public void setPortraitQualityButtonClickListener(OnQualityButtonClickListener listner) {
		mQualityButtonClickListener = listner;
	}

	public void setCustomSetButtonListener(OnCustomSetButtonClickListener listner) {
		mSetListener = listner;
	}

	/**
	 * GONE, unlike INVISIBLE, takes the frame out of layout so it gets no touches while hidden.
	 */
	public void showCustomPopFrame(boolean b) {
		if (b) {
			mCustomPopFrame.setVisibility(View.VISIBLE);
		}
		else{
			mCustomPopFrame.setVisibility(View.GONE);
		}
	}

	public void setIsCustomOpen(boolean b) {
		mIsCustomOpen = b;
	}

	public boolean isCustomOpen() {
		return mIsCustomOpen;
	}

	/**
	 * Each child carries its index and name, and only the child matching the given index is
	 * selected; the group's value name shows that selection. A resolution must match, because the
	 * frame-rate and bitrate children are read from curResolution.
	 */
	private void createListData(ChannelInfo channel, int streamType, int resolutionIndex, int framerateIndex, int bitrateIndex){
		mListData.clear();

		ArrayList<QualityChildInfo> childInfoList = new ArrayList<QualityChildInfo>();
		QualityChildInfo childInfo1 = null;
		QualityChildInfo childInfo2 = null;
		String valueName = "";
		// The caption defaults to main stream and changes only when a sub stream is supported and
		// selected. The sub option appears only when the device supports one.
		valueName = mRealActivity.getString(R.string.main_stream);
		childInfo1 = new QualityChildInfo(QualityGroupTypeEnum.STREAM, 0, mRealActivity.getString(R.string.main_stream));
		childInfoList.add(childInfo1);
		if (channel.getAbilityAndStreamInfo().isAbilitySupportSubStream()) {
			childInfo2 = new QualityChildInfo(QualityGroupTypeEnum.STREAM, 1, mRealActivity.getString(R.string.sub_stream));
			childInfoList.add(childInfo2);
			if (1 == streamType) {
				valueName = mRealActivity.getString(R.string.sub_stream);
				childInfo2.setSelected(true);
			}
			else {
				childInfo1.setSelected(true);
			}
		}
		else {
			childInfo1.setSelected(true);
		}
		QualityGroupInfo sGroup = new QualityGroupInfo(mRealActivity.getString(R.string.stream_type), valueName, QualityGroupTypeEnum.STREAM, childInfoList);
		mListData.add(sGroup);

		valueName = "";
		QualityChildInfo cInfo = null;
		Resolution[] rArray = null;
		Resolution curResolution = null;
		childInfoList = new ArrayList<QualityChildInfo>();
		if (1 == streamType) {
			rArray = channel.getAbilityAndStreamInfo().getAbilitySubResolutions();
		}
		else{
			rArray = channel.getAbilityAndStreamInfo().getAbilityMainResolutions();
		}

		// Example: with indexes [0,1,2] and resolutionIndex 1, only the second child is selected,
		// and valueName and curResolution come from that resolution.
		for (Resolution r : rArray) {
			cInfo = new QualityChildInfo(QualityGroupTypeEnum.RESOLUTION, r.getIndex(), r.getName());
			if (r.getIndex() == resolutionIndex) {
				cInfo.setSelected(true);
				valueName = r.getName();
				curResolution = r;
			}
			else{
				cInfo.setSelected(false);
			}
			childInfoList.add(cInfo);
		}
		QualityGroupInfo rGroup = new QualityGroupInfo(mRealActivity.getString(R.string.resolution), valueName, QualityGroupTypeEnum.RESOLUTION, childInfoList);
		mListData.add(rGroup);

		valueName = "";
		childInfoList = new ArrayList<QualityChildInfo>();
		// Both branches list curResolution's frame rates, and the stream choice was already
		// applied when rArray was picked.
		if(1 == streamType){
			FrameRate[] fArray = curResolution.getFrameRates();
			for (FrameRate f : fArray) {
				cInfo = new QualityChildInfo(QualityGroupTypeEnum.FRAMERATE, f.getIndex(), f.getName());
				if(cInfo.getValueIndex() == framerateIndex){
					cInfo.setSelected(true);
					valueName = cInfo.getValueName();
				}
				else {
					cInfo.setSelected(false);
				}
				childInfoList.add(cInfo);
			}

		}
		else{
			FrameRate[] fArray = curResolution.getFrameRates();
			for (FrameRate f : fArray) {
				cInfo = new QualityChildInfo(QualityGroupTypeEnum.FRAMERATE, f.getIndex(), f.getName());
				if(cInfo.getValueIndex() == framerateIndex){
					cInfo.setSelected(true);
					valueName = cInfo.getValueName();
				}
				else {
					cInfo.setSelected(false);
				}
				childInfoList.add(cInfo);
			}

		}

		QualityGroupInfo fGroup = new QualityGroupInfo(mRealActivity.getString(R.string.frame), valueName, QualityGroupTypeEnum.FRAMERATE, childInfoList);
		mListData.add(fGroup);

		valueName = "";
		childInfoList = new ArrayList<QualityChildInfo>();
		if(1 == streamType){
			Bitrate[] bArray = curResolution.getBitrates();
			for (Bitrate b : bArray) {
				cInfo = new QualityChildInfo(QualityGroupTypeEnum.BITRATE, b.getIndex(), b.getName());
				if(b.getIndex() == bitrateIndex){
					cInfo.setSelected(true);
					valueName = cInfo.getValueName();
				}
				else {
					cInfo.setSelected(false);
				}
				childInfoList.add(cInfo);
			}

			// No bitrate child matched, which is the custom state, so the caption shows the
			// snapshot's custom name and no child is selected. This depends on valueName having
			// been reset to an empty string before the loop.
			if ("".equals(valueName)) {
				valueName = mCurrentStreamInfo.getCustomSubBitrateName();
			}
		}
		else{
			Bitrate[] bArray = curResolution.getBitrates();
			for (Bitrate b : bArray) {
				cInfo = new QualityChildInfo(QualityGroupTypeEnum.BITRATE, b.getIndex(), b.getName());
				if(b.getIndex() == bitrateIndex){
					cInfo.setSelected(true);
					valueName = cInfo.getValueName();
				}
				else {
					cInfo.setSelected(false);
				}
				childInfoList.add(cInfo);
			}


			if ("".equals(valueName)) {
				valueName = mCurrentStreamInfo.getCustomMainBitrateName();
			}
		}

		QualityGroupInfo bGroup = new QualityGroupInfo(mRealActivity.getString(R.string.bitrate), valueName, QualityGroupTypeEnum.BITRATE, childInfoList);
		mListData.add(bGroup);

		// The adapter is told about the refill, then every group is collapsed so the list reopens
		// closed after each tap.
		mAdapter.notifyDataSetChanged();

		for (int i = 0; i < mListData.size(); i++) {
			mCustomListView.collapseGroup(i);
		}
	}

	/**
	 * Receives preset button clicks from both the portrait buttons and the landscape toolbar.
	 */
	public interface OnQualityButtonClickListener {
		void onPortraitQualityButtonClickListener(View v);
	}

	/**
	 * Receives the edited selection when the set button is pressed.
	 */
	public interface OnCustomSetButtonClickListener {
		void onCustomSetButtonClick(WindowStruct window, ChannelInfo channel, CurStreamInfo info);
	}

	/**
	 * Picks the bottom margin dimension by orientation, truncating the float pixel value to an
	 * int, and writes it into the panel's existing LayoutParams. The cast assumes the panel uses
	 * RelativeLayout parameters.
	 */
	public void upDatePopPanelMargin(boolean isLandsacpe){
		int bottomMargin = 0;
		if (isLandsacpe) {
			bottomMargin = (int) mRealActivity.getResources().getDimension(R.dimen.landscape_pop_frame_bottom_margin);
		}
		else
		{
			bottomMargin = (int) mRealActivity.getResources().getDimension(R.dimen.portrait_pop_frame_bottom_margin);
		}
		LayoutParams params = (LayoutParams) mQualityCustomPopPanel.getLayoutParams();
		params.bottomMargin = bottomMargin;
	}
}
