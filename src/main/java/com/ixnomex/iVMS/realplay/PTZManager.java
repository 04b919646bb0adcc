/*
 * Drives the pan-tilt-zoom controls of the live-view screen and turns button presses into device
 * commands. Clicks from the portrait frame and the landscape toolbar both go through
 * ptzButtonClick, which keeps at most one pop-up panel open and records which one in boolean
 * flags. Held zoom, focus and aperture buttons and the preset Get/Set buttons pass command IDs to
 * an OnPTZActionListener instead of acting directly. ptzAction and ptzPresetAction run the device
 * call on a fresh thread and post toasts and auto-button changes back through the activity's live
 * handler. Both listeners are used without null checks, so they must be set before any PTZ control
 * is touched.
 */
package com.ixnomex.iVMS.realplay;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.component.LandscapeToolbar;
import com.ixnomex.iVMS.component.LandscapeToolbar.PTZBarClickListener;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.hikvision.netsdk.HCNetSDK;

public class PTZManager {
	public static String TAG = "PTZManager";
	public static final int PTZ_ACTION_START = 0;
	public static final int PTZ_ACTION_END = 1;
	/**
	 * Speed passed with every command this class sends through the listener.
	 */
	public static final int DEFAULT_PTZ_SPEED = 4;
	/**
	 * Upper bound for preset indexes typed by the user; the accepted range is 1 to 256 inclusive.
	 */
	private static final int MAX_PRESET_COUNT = 256;
	
	private RealPlayActivity mActivity;
	private LandscapeToolbar mLandControlbar;
	private Handler mHandler;
	
	private LinearLayout mPTZControlFrame;
	private ImageButton mAutoButton;
	private ImageButton mFocalLengthButton;
	private ImageButton mFocusButton;
	private ImageButton mApertureButton;
	private ImageButton mPresetPointButton;
	
	private RelativeLayout mPTZPopFrame;
	private LinearLayout mPTZPopPanel;
	private LinearLayout mPTZPopFocalLengthFrame;
	private ImageButton mActionFocalLengthAdd;
	private ImageButton mActionFocalLengthSubtract;
	
	private LinearLayout mPTZPopFocusFrame;
	private ImageButton mActionFocusAdd;
	private ImageButton mActionFocusSubtract;
	
	private LinearLayout mPTZPopApertureFrame;
	private ImageButton mActionApertureAdd;
	private ImageButton mActionApertureSubtract;
	
	private LinearLayout mPTZPopPresetPointFrame;
	private EditText mPresetPointEdit;
	private Button mActionPresetPointGet;
	private Button mActionPresetPointSet;
	
	// Suppresses repeated PTZ error toasts for two seconds
	private boolean mIsToastRunning = false;
	/**
	 * Which pop-up panel is open; ptzButtonClick reads these to toggle, and hideAllPTZAction
	 * clears the four panel flags together.
	 */
	private boolean mPTZOpen = false;
	private boolean mIsAutoOpen = false;
	private boolean mIsZoomOpen = false;
	private boolean mFocusOpen = false;
	private boolean mApertureOpen = false;
	private boolean mPresetPointOpen = false;
	/**
	 * Result of the latest start command for each group, written by PTZRunnable and reset to true
	 * by openPTZ; nothing in this class reads them back.
	 */
	private boolean mIsAutoOpenSucc = true;
	private boolean mIsFocalLengthOpenSucc = true;
	private boolean mIsFoucsOpenSucc = true;
	private boolean mApertrueOpenSucc = true;
	
	/**
	 * Error code from the most recent failed device call, written on a worker thread and read
	 * later inside a posted runnable to build the toast text.
	 */
	private int mLastErrorCode;
	
	private OnPTZActionListener mOnPTZActionListener;
	private TouchLandscapeListener mTouchLandscapeListener;
	
	/**
	 * Receives the command IDs chosen by the UI; the speed is always DEFAULT_PTZ_SPEED here and
	 * the preset index is already range-checked.
	 */
	public interface OnPTZActionListener {
		void onPTZAction(int iCommandID, int iStopFlag, int iSpeed);
		void onPTZPresetAction(int iCommandID, int index);
	}
	
	public enum PTZActionEnum {
		AUTO, FOCAL_LENGTH, FOCUS, APERTURE, PRESERT_POINT
	}
	
	/**
	 * The layout must already be set on the activity, since findViews looks up every view and
	 * setListener then attaches listeners to them.
	 */
	public PTZManager(RealPlayActivity activity) {
		mActivity = activity;
		mHandler = mActivity.getLiveHandler();
		findViews(activity);
		setListener();
	}

	private void findViews(Activity activity) {
		mPTZControlFrame = (LinearLayout) activity.findViewById(R.id.ptz_frame);
		
		mAutoButton = (ImageButton) activity.findViewById(R.id.ptz_auto);
		mFocalLengthButton = (ImageButton) activity.findViewById(R.id.ptz_focal_length);
		mFocusButton = (ImageButton) activity.findViewById(R.id.ptz_focus);
		mApertureButton = (ImageButton) activity.findViewById(R.id.ptz_aperture);
		mPresetPointButton = (ImageButton) activity.findViewById(R.id.ptz_preset_point);
		

		mPTZPopFrame = (RelativeLayout) activity.findViewById(R.id.ptz_pop_frame);
		mPTZPopPanel = (LinearLayout) activity.findViewById(R.id.ptz_pop_panel);
		mPTZPopFocalLengthFrame = (LinearLayout) activity.findViewById(R.id.ptz_pop_focal_length_frame);
		mActionFocalLengthAdd = (ImageButton) activity.findViewById(R.id.ptz_pop_focal_length_add);
		mActionFocalLengthSubtract = (ImageButton) activity.findViewById(R.id.ptz_pop_focal_length_subtract);
		
		mPTZPopFocusFrame = (LinearLayout) activity.findViewById(R.id.ptz_pop_focus_frame);
		mActionFocusAdd = (ImageButton) activity.findViewById(R.id.ptz_pop_focus_add);
		mActionFocusSubtract = (ImageButton) activity.findViewById(R.id.ptz_pop_focus_subtract);

		mPTZPopApertureFrame = (LinearLayout) activity.findViewById(R.id.ptz_pop_aperture_frame);
		mActionApertureAdd = (ImageButton) activity.findViewById(R.id.ptz_pop_aperture_add);
		mActionApertureSubtract = (ImageButton) activity.findViewById(R.id.ptz_pop_aperture_subtract);

		mPTZPopPresetPointFrame = (LinearLayout) activity.findViewById(R.id.ptz_pop_preset_frame);
		mPresetPointEdit = (EditText) activity.findViewById(R.id.ptz_pop_preset_edit);
		mActionPresetPointGet = (Button) activity.findViewById(R.id.ptz_pop_preset_get);
		mActionPresetPointSet = (Button) activity.findViewById(R.id.ptz_pop_preset_set);
		
		mLandControlbar = (LandscapeToolbar) activity.findViewById(R.id.landscape_liveview_control_frame);
	}
	
	/**
	 * Only sends the end command; the auto flag and button change later, when PTZRunnable reports
	 * success for command 29.
	 */
	public void doCloseAuto() {
		mOnPTZActionListener.onPTZAction(
				29, PTZ_ACTION_END, PTZManager.DEFAULT_PTZ_SPEED);
	}
	
	public void doOpenAuto() {
		mOnPTZActionListener.onPTZAction(
				29, PTZ_ACTION_START, PTZManager.DEFAULT_PTZ_SPEED);
	}
	
	/**
	 * Portrait and landscape buttons share each case, so both layouts toggle the same flags and
	 * panels.
	 */
	private void ptzButtonClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.landscape_liveview_ptz_auto:
		case R.id.ptz_auto:
			// mIsAutoOpen changes only after the device confirms, so a second tap before the reply
			// sends the same command again.
			if(isAutoOpen()) {
				doCloseAuto();
			} else {
				doOpenAuto();
			}
			
			break;
		case R.id.landscape_liveview_ptz_focal_length:
		case R.id.ptz_focal_length:
			if(isZoomOpen()) {
				showZoom(false);
				setZoomOpen(false);
				hidePTZPopFrame();
			}else {
				// hideAllPTZAction hides the pop frame, and showZoom then makes it visible again
				// with only the zoom panel showing.
				hideAllPTZAction();
				
				showZoom(true);
				setZoomOpen(true);
			}
			break;
		case R.id.landscape_liveview_ptz_focus:
		case R.id.ptz_focus:
			if(isFocusOpen()) {
				mPTZPopFrame.setVisibility(View.GONE);
				showFocus(false);
				setFocusOpen(false);
				hidePTZPopFrame();
			}else{
				hideAllPTZAction();
				
				showFocus(true);
				setFocusOpen(true);
			}
			break;
		case R.id.landscape_liveview_ptz_aperture:
		case R.id.ptz_aperture:
			if(isApertureOpen()) {
				mPTZPopFrame.setVisibility(View.GONE);
				showAperture(false);
				setApertureOpen(false);
				hidePTZPopFrame();
			}else{
				hideAllPTZAction();
				
				showAperture(true);
				setApertureOpen(true);
			}
			break;
		case R.id.landscape_liveview_ptz_preset_point:
		case R.id.ptz_preset_point:
			// Unlike the other panels, closing this one hides the frame directly instead of
			// calling hidePTZPopFrame.
			if(isPresetPointOpen()) {
				mPTZPopFrame.setVisibility(View.GONE);
				showPresetPoint(false);
				setPresetPointOpen(false);
			}else{
				hideAllPTZAction();
				
				showPresetPoint(true);
				setPresetPointOpen(true);
			}
			break;
		default:
			break;
		}
	}

	private void setListener() {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ptzButtonClick(v);
			}
		};
		
		mAutoButton.setOnClickListener(listener);
		mFocalLengthButton.setOnClickListener(listener);
		mFocusButton.setOnClickListener(listener);
		mApertureButton.setOnClickListener(listener);
		mPresetPointButton.setOnClickListener(listener);
		
		PTZBarClickListener ptzbarListener = new PTZBarClickListener() {
			@Override
			public void ptzBarClick(View bt) {
				ptzButtonClick(bt);
			}
		};
		
		mLandControlbar.setOnPTZBarClickListener(ptzbarListener);
		
		// Tapping the frame outside the panel closes whichever panel is open.
		mPTZPopFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPTZPopFrame.setVisibility(View.GONE);
				hideAllPTZAction();
			}
		});
		
		// Touch listeners rather than click listeners so a command runs while the button is held
		// and stops when it is released.
		mActionFocalLengthAdd.setOnTouchListener(mOnPTZTouchListener);
		mActionFocalLengthSubtract.setOnTouchListener(mOnPTZTouchListener);
		mActionFocusAdd.setOnTouchListener(mOnPTZTouchListener);
		mActionFocusSubtract.setOnTouchListener(mOnPTZTouchListener);
		mActionApertureAdd.setOnTouchListener(mOnPTZTouchListener);
		mActionApertureSubtract.setOnTouchListener(mOnPTZTouchListener);
		mActionPresetPointGet.setOnClickListener(mOnPresetClickListener);
		mActionPresetPointSet.setOnClickListener(mOnPresetClickListener);
	}
	
	/**
	 * Clears every panel, its selected state and its flag, then hides the shared frame.
	 */
	private void hideAllPTZAction() {
		showZoom(false);
		setZoomOpen(false);
		showFocus(false);
		setFocusOpen(false);
		showAperture(false);
		setApertureOpen(false);
		showPresetPoint(false);
		setPresetPointOpen(false);
		hidePTZPopFrame();
	}
	
	/**
	 * Only the button of the current orientation is updated; the other layout's button keeps its
	 * old selected state.
	 */
	public void showAutoButton(boolean isSelected) {
		boolean isLandscape = GlobalApplication.getInstance().isLandScape();
		if(isLandscape) {
			mLandControlbar.getAutoButton().setSelected(isSelected);
		}else{
			mAutoButton.setSelected(isSelected);
		}
	}
	
	/**
	 * Hiding removes only the zoom panel; callers hide the shared frame themselves.
	 */
	public void showZoom(boolean show) {
		if(show) {
			mPTZPopFrame.setVisibility(View.VISIBLE);
			mPTZPopFocalLengthFrame.setVisibility(View.VISIBLE);
		}else{
			mPTZPopFocalLengthFrame.setVisibility(View.GONE);
		}
		boolean isLandscape = GlobalApplication.getInstance().isLandScape();
		if(isLandscape) {
			mLandControlbar.getFocalLengthButton().setSelected(show);
		}else{
			mFocalLengthButton.setSelected(show);
		}
	}
	
	public void showFocus(boolean show) {
		if(show) {
			mPTZPopFrame.setVisibility(View.VISIBLE);
			mPTZPopFocusFrame.setVisibility(View.VISIBLE);
		}else{
			mPTZPopFocusFrame.setVisibility(View.GONE);
		}
		boolean isLandscape = GlobalApplication.getInstance().isLandScape();
		if(isLandscape) {
			mLandControlbar.getFocusButton().setSelected(show);
		}else{
			mFocusButton.setSelected(show);
		}
	}
	
	public void showAperture(boolean show) {
		if(show) {
			mPTZPopFrame.setVisibility(View.VISIBLE);
			mPTZPopApertureFrame.setVisibility(View.VISIBLE);
		}else{
			mPTZPopApertureFrame.setVisibility(View.GONE);
		}
		boolean isLandscape = GlobalApplication.getInstance().isLandScape();
		if(isLandscape) {
			mLandControlbar.getApertureButton().setSelected(show);
		}else{
			mApertureButton.setSelected(show);
		}
	}
	
	public void showPresetPoint(boolean show) {
		if(show) {
			mPTZPopFrame.setVisibility(View.VISIBLE);
			mPTZPopPresetPointFrame.setVisibility(View.VISIBLE);
			// Clears the preset box every time the panel opens, so an old index is never resent by
			// accident.
			mPresetPointEdit.setText("");
		}else{
			mPTZPopPresetPointFrame.setVisibility(View.GONE);
		}
		boolean isLandscape = GlobalApplication.getInstance().isLandScape();
		if(isLandscape) {
			mLandControlbar.getPresetPointButton().setSelected(show);
		}else{
			mPresetPointButton.setSelected(show);
		}
	}
	
	/**
	 * Resets all success flags to true and hides the pop frame, so each session starts with no
	 * panel open.
	 */
	public void openPTZ() {
		setPTZOpen(true);
		if(GlobalApplication.getInstance().isLandScape()) {
			mLandControlbar.showPTZControlbar();
		}else {
			mPTZControlFrame.setVisibility(View.VISIBLE);
		}
		mPTZPopFrame.setVisibility(View.GONE);
		setApertrueOpenSucc(true);
		setAutoOpenSucc(true);
		setZoomOpenSucc(true);
		setFoucsOpenSucc(true);
	}
	
	/**
	 * Only local flags and views change here; no command is sent to the device.
	 */
	public void closePTZ() {
		setPTZOpen(false);
		if(GlobalApplication.getInstance().isLandScape()) {
			mLandControlbar.hidePTZbar();
		}else{
			mPTZControlFrame.setVisibility(View.GONE);
		}
		mPTZPopFrame.setVisibility(View.GONE);
		
		setApertureOpen(false);
		setAutoOpen(false);
		setZoomOpen(false);
		setFocusOpen(false);
		setPresetPointOpen(false);
		
		showAutoButton(false);
		showZoom(false);
		showFocus(false);
		showAperture(false);
		showPresetPoint(false);
	}
	
	/**
	 * Positions 0 to 7 map to fixed command IDs and any other position returns -1; for example
	 * position 2 yields 22 and position 8 yields -1.
	 */
	public static int getActionIdByPosition(int position) {
		int actionCode = -1;
		switch(position) {
		case 0:
			actionCode = 24;
			break;
		case 1:
			actionCode = 28;
			break;
		case 2:
			actionCode = 22;
			break;
		case 3:
			actionCode = 27;
			break;
		case 4:
			actionCode = 23;
			break;
		case 5:
			actionCode = 25;
			break;
		case 6:
			actionCode = 21;
			break;
		case 7:
			actionCode = 26;
			break;
		default:	
			break;
		}
		return actionCode;
	}
	
	/**
	 * Only portrait pop-up and preset view IDs are mapped; any other ID, including landscape ones,
	 * returns -1. For example ptz_pop_focus_subtract yields 14.
	 */
	private int getActionIDByViewID(int viewID) {
		int actionCode = -1;
		switch(viewID) {
		case R.id.ptz_auto:
			actionCode = 29;
			break;
		case R.id.ptz_pop_focal_length_add:
			actionCode = 11;
			break;
		case R.id.ptz_pop_focal_length_subtract:
			actionCode = 12;
			break;
		case R.id.ptz_pop_focus_add:
			actionCode = 13;
			break;
		case R.id.ptz_pop_focus_subtract:
			actionCode = 14;
			break;
		case R.id.ptz_pop_aperture_add:
			actionCode = 15;
			break;
		case R.id.ptz_pop_aperture_subtract:
			actionCode = 16;
			break;
		case R.id.ptz_pop_preset_set:
			actionCode = 8;
			break;
		case R.id.ptz_pop_preset_get:
			actionCode = 39;
			break;
		}
		return actionCode;
	}
	
	/**
	 * Each call starts its own thread, so a start command and its matching end command run on
	 * separate threads.
	 */
	public void ptzAction(int iCommandID, int iStopFlag, int iSpeed, WindowStruct struct) {
		new Thread(new PTZRunnable(iCommandID, iStopFlag, iSpeed, struct)).start();
	}
	
	/**
	 * The device call runs off the calling thread; failures are reported by PTZPresetRunnable
	 * through a toast.
	 */
	public void ptzPresetAction(int iCommandID, int index, WindowStruct struct) {
		new Thread(new PTZPresetRunnable(iCommandID, index, struct)).start();
	}

	public void setOnPTZActionListener(OnPTZActionListener listener) {
		mOnPTZActionListener = listener;
	}
	
	/**
	 * Any touch on a held button first stops auto mode if it is on; ACTION_DOWN sends the start
	 * command, ACTION_UP the end command, and other actions send nothing.
	 */
	private OnTouchListener mOnPTZTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isLandscape = GlobalApplication.getInstance().isLandScape();
			if(isLandscape) {
				mTouchLandscapeListener.onTouchLandscape();
			}
			if(isAutoOpen()) {
				doCloseAuto();
			}
			int iCommandID = getActionIDByViewID(v.getId());
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				mOnPTZActionListener.onPTZAction(iCommandID, 
						PTZManager.PTZ_ACTION_START, PTZManager.DEFAULT_PTZ_SPEED);
			}
			if(event.getAction() == MotionEvent.ACTION_UP) {
				mOnPTZActionListener.onPTZAction(iCommandID,
						PTZManager.PTZ_ACTION_END, PTZManager.DEFAULT_PTZ_SPEED);
			}
			// Returning false leaves the event unconsumed, so the button still gets its normal
			// pressed handling.
			return false;
		}
	};

	private OnClickListener mOnPresetClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean isLandscape = GlobalApplication.getInstance().isLandScape();
			if(isLandscape) {
				mTouchLandscapeListener.onTouchLandscape();
			}
			if(isAutoOpen()) {
				doCloseAuto();
			}
			int iCommandID = getActionIDByViewID(v.getId());
			String indexStr = mPresetPointEdit.getText().toString().trim();  
			// The text has already been trimmed, so input made only of spaces counts as empty and
			// shows the range toast.
			boolean isEmpty = indexStr == null ||  "".equals(indexStr);
			if(isEmpty) {
				CustomToast.makeText(
						mActivity, R.string.ptz_preset_range
						, Toast.LENGTH_SHORT).show();
			}else {
				int index = Integer.parseInt(indexStr);
				// For example "0" or "300" shows the range toast, while "12" sends index 12 with
				// command 8 for Set or 39 for Get.
				if(index < 1 || index > PTZManager.MAX_PRESET_COUNT) {
					CustomToast.makeText(
							mActivity, R.string.ptz_preset_range
							, Toast.LENGTH_SHORT).show();
				}else{
					mOnPTZActionListener.onPTZPresetAction(iCommandID, index);
				}
			}
		}
	};

	public void setPTZOpen(boolean is) {
		mPTZOpen = is;
	}
	
	public boolean isPTZOpen() {
		return mPTZOpen;
	}
	
	public void setAutoOpen(boolean is) {
		mIsAutoOpen = is;
	}
	
	public boolean isAutoOpen() {
		return mIsAutoOpen;
	}
	
	public void setZoomOpen(boolean is) {
		mIsZoomOpen = is;
	}
	
	public boolean isZoomOpen() {
		return mIsZoomOpen;
	}
	
	public void setFocusOpen(boolean is) {
		mFocusOpen = is;
	}
	
	public boolean isFocusOpen() {
		return mFocusOpen;
	}
	
	public void setApertureOpen(boolean is) {
		mApertureOpen = is;
	}
	
	public boolean isApertureOpen() {
		return mApertureOpen;
	}
	
	public void setPresetPointOpen(boolean is) {
		mPresetPointOpen = is;
	}
	
	public boolean isPresetPointOpen() {
		return mPresetPointOpen;
	}
	
	public void hidePTZPopFrame() {
		mPTZPopFrame.setVisibility(View.GONE);
	}
	
	public void showPTZPopFrame() {
		mPTZPopFrame.setVisibility(View.VISIBLE);
	}
	
	public void setTouchLandscapeListener(TouchLandscapeListener listener) {
		mTouchLandscapeListener = listener;
	}
	
	/**
	 * Picks the bottom margin from the dimension resource for the given orientation and writes it
	 * into the panel's existing layout params.
	 */
	public void upDatePopPanelMargin(boolean isLandsacpe) {
		int bottomMargin;
		if(isLandsacpe) {
			bottomMargin = (int) mActivity.getResources().getDimension(R.dimen.landscape_pop_frame_bottom_margin);
		}else {
			bottomMargin = (int) mActivity.getResources().getDimension(R.dimen.portrait_pop_frame_bottom_margin);
		}
		LayoutParams p = (LayoutParams) mPTZPopPanel.getLayoutParams();
		p.bottomMargin = bottomMargin;
	}
	
	public void setAutoOpenSucc(boolean is) {
		mIsAutoOpenSucc = is;
	}
	
	public boolean isAutoOpenSucc() {
		return mIsAutoOpenSucc;
	}
	
	
	public void setZoomOpenSucc(boolean is) {
		mIsFocalLengthOpenSucc = is;
	}
	
	public boolean isZoomOpenSucc() {
		return mIsFocalLengthOpenSucc;
	}
	
	public void setFoucsOpenSucc(boolean is) {
		mIsFoucsOpenSucc = is;
	}
	
	public boolean isFoucsOpenSucc() {
		return mIsFoucsOpenSucc;
	}
	
	public void setApertrueOpenSucc(boolean is) {
		mApertrueOpenSucc = is;
	}
	
	public boolean isApertureOpenSucc() {
		return mApertrueOpenSucc;
	}
	
	
	/**
	 * Sends one continuous command on a worker thread and records its outcome in the success flags
	 * and the auto state.
	 */
	private class PTZRunnable implements Runnable {
		
		private int mCommandID;
		private int mStopFlag;
		private int mSpeed;
		private WindowStruct mStruct;
		
		public PTZRunnable(int iCommandID, int iStopFlag, int iSpeed, WindowStruct struct) {
			mCommandID = iCommandID;
			mStopFlag = iStopFlag;
			mSpeed = iSpeed;
			mStruct = struct;
		}
		
		@Override
		public void run() {
			// Blocking device call, which is why it runs on this thread instead of the one that
			// called ptzAction.
			boolean succ = mStruct.getRealPlay().PTZControl(mCommandID, mStopFlag, mSpeed);
			// Only start commands update the success flags; results of end commands are used below
			// for command 29 alone.
			if(mStopFlag == PTZ_ACTION_START) {
				if(succ) {
					switch(mCommandID) {
					case 11:
					case 12:
						setZoomOpenSucc(true);
						break;
					case 13:
					case 14:
						setFoucsOpenSucc(true);
						break;
					case 15:
					case 16:
						setApertrueOpenSucc(true);
						break;
					case 29:
						setAutoOpenSucc(true);
						break;
					}
				}else{
					mLastErrorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
					// A failure within two seconds of the last error toast still records its code
					// and flag but shows no new toast.
					if(!mIsToastRunning) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								String errorStr = GlobalApplication.
										getInstance().getInfoManager().getErrorStringByID(mLastErrorCode);
								CustomToast.makeText(mActivity, errorStr, Toast.LENGTH_SHORT).show();
								// Set inside the posted runnable, so a second failure that runs
								// before this post is handled can still queue another toast.
								mIsToastRunning = true;
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										mIsToastRunning = false;
									}
								}, 2000);
							}
						});
					}
					// Commands 11 and 12 share the zoom flag, 13 and 14 focus, 15 and 16 aperture,
					// and 29 auto; other IDs change no flag.
					switch(mCommandID) {
					case 11:
					case 12:
						setZoomOpenSucc(false);
						break;
					case 13:
					case 14:
						setFoucsOpenSucc(false);
						break;
					case 15:
					case 16:
						setApertrueOpenSucc(false);
						break;
					case 29:
						setAutoOpenSucc(false);
						break;
					}
				}
			}
			// Auto state follows only confirmed results: a successful start selects the button and
			// sets the flag, a successful end clears both, and a failure leaves them as they were.
			if((29 == mCommandID) && succ) {
				if(mStopFlag == PTZ_ACTION_START) { 
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							showAutoButton(true);
							setAutoOpen(true);
						}
					});
				}else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							showAutoButton(false);
							setAutoOpen(false);
						}
					});
				}
			}
		}
		
	}
	
	/**
	 * Sends one preset command on a worker thread and toasts the error text if the device rejects
	 * it.
	 */
	private class PTZPresetRunnable implements Runnable {
		
		private int mCommandID;
		private int mIndex; 
		private WindowStruct mStruct;
		
		public PTZPresetRunnable(int iCommandID, int index, WindowStruct struct) {
			mCommandID = iCommandID;
			mIndex = index;
			mStruct = struct;
		}
		
		@Override
		public void run() {
			// Only the two IDs mapped from the preset Get and Set buttons are sent; any other ID
			// does nothing.
			if(39 == mCommandID || 8 == mCommandID) {
				boolean succ = mStruct.getRealPlay().PTZSetPreset(mCommandID, mIndex);
				if(!succ) {
					mLastErrorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
					// Unlike PTZRunnable, each preset failure posts its own toast with no
					// two-second suppression.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							String errorStr = GlobalApplication.
									getInstance().getInfoManager().getErrorStringByID(mLastErrorCode);
							CustomToast.makeText(mActivity, errorStr, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}
	}

}
