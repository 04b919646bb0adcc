/*
 * Runs a single-window playback screen. It links the view group's children to WindowStruct
 * records, sizes them, keeps the portrait and landscape time bars in step with the stream, and
 * handles drag-to-delete, seeking and picture capture. Time-bar picks and refresh clicks go to
 * startUnitPlayBack, which finds the selected device and channel in GlobalAppManager and asks
 * PlayBackControl to log in or to start playback; startPlayBackFinish then loads the search
 * results into both bars. A background AsyncTask, started and stopped by openPlayBackCallBack and
 * closePlayBackCallBack, polls the first window every 500 ms and moves both bars to the stream's
 * OSD time. Most methods treat the first WindowStruct as the current window.
 */
package com.ixnomex.iVMS.playback;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.channelmanager.SelectedItemInfo;
import com.ixnomex.iVMS.component.CustomSurfaceView;
import com.ixnomex.iVMS.component.LiveViewGroup;
import com.ixnomex.iVMS.component.LiveViewItemContainer;
import com.ixnomex.iVMS.component.PlayBackLandscapeToolBar;
import com.ixnomex.iVMS.component.ShotPicTranslateAnimation;
import com.ixnomex.iVMS.component.TimeBar;
import com.ixnomex.iVMS.component.Toolbar;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.realplay.OnRefreshClickListener;
import com.ixnomex.iVMS.realplay.TouchLandscapeListener;
import com.ixnomex.iVMS.realplay.WindowStruct;
import com.ixnomex.iVMS.util.Utility;
import com.ixnomex.iVMS.util.VibrateUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class PlayBackManager{
	/**
	 * Lowest alpha of the delete icon while a window is dragged: the icon fades from 255 at the
	 * delete threshold down to 0.3 * 255 (about 76) at the window's starting position.
	 */
	private static final float FIRST_ALPHA = 0.3f;
	/**
	 * Holds one WindowStruct per child of the view group, in child order, filled by findViews;
	 * index 0 is the window that playback, capture, deletion and polling act on.
	 */
	private final ArrayList<WindowStruct> mWindowStructList = new ArrayList<WindowStruct>();
	private PlayBackSDKCallBack mPlayBackSDKCallBack;
	
	public static String TAG = "PlayBackManager";
	
	private LiveViewGroup mPlayViewGroup;//实时预览窗口组
	
	private RelativeLayout mPlayBackLandscapePopFrame;//横屏时候播放时的控制时间栏的控制条;
	private FrameLayout TimeBarFrameLayout;//播放时，竖屏模式下的控制时间栏
	private TimeBar mTimeBar;
	private TimeBar mLandscapeTimeBar;
	private Handler mHandler;
	private PlayBackControl mPlayBackControl;
	private TimeBar.TimePickedCallBack mTimeBarCallBack;
	
	// 拖动删除区域
	private LinearLayout mDeleteLayout;
	private ImageView mDeleteImageView;
	/**
	 * Set during a long-press drag once the window rises past the delete threshold, and read on
	 * release to decide whether the window is deleted.
	 */
	private boolean mIsShouldDelete = false;
	/**
	 * Screen positions taken when a long press starts; their y values are the two ends of the
	 * delete icon's alpha fade.
	 */
	private int[] mLiveGroupLocation = new int[2];
	private int[] mOriginalWindowLocation = new int[2];
	
	
	
	private PlayBackActivity mPlayBackActivity;
	private PlayBackLandscapeToolBar mPlayBackLandscapeToolBar;
	
	/**
	 * Counts 500 ms ticks of HideCapturePicToastTask; setting it back to 0 gives the toast another
	 * three seconds.
	 */
	private int mToastCount;
	/**
	 * Full path of the last captured picture, set by requestPicShot and shown in the capture
	 * toast.
	 */
	private String mToastText;
	private LinearLayout mCapturePicToastFrame;
	private TextView mCapturePicToastText;
	
	/**
	 * findViews must run before setListener, because setListener uses the time bars, the view
	 * group and the WindowStruct list that findViews fills.
	 */
	public PlayBackManager(PlayBackActivity activity){
		mPlayBackActivity = activity;
		mHandler = mPlayBackActivity.getPlayBackHandler();
		mPlayBackControl = new PlayBackControl(activity);
		findViews(activity);
		setListener();
	}
	
	public void openPlayBackCallBack(){
		mPlayBackSDKCallBack = new PlayBackSDKCallBack();
		// Runs on the thread pool so this long-lived polling loop does not hold up other
		// AsyncTasks that use the default serial executor.
		mPlayBackSDKCallBack.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
	}
	public void closePlayBackCallBack(){
		if(mPlayBackSDKCallBack != null){
			// Only clears the loop flag, so the poller ends after its current sleep of up to 500
			// ms.
			mPlayBackSDKCallBack.stopThread();
		}
	}
	
	private void findViews(Activity activity){
		mDeleteLayout = (LinearLayout)activity.findViewById(R.id.playback_delete_layout);
		mDeleteImageView = (ImageView)activity.findViewById(R.id.playback_delete_imageview);
		// Moves the delete icon down by the top of the live rect so it lines up with the window
		// area.
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)mDeleteImageView.getLayoutParams();
		p.topMargin = GlobalApplication.getInstance().getLiveRect().top;
		mDeleteImageView.setLayoutParams(p);
		
		mPlayViewGroup = (LiveViewGroup) activity
				.findViewById(R.id.playback_view_group);
		mWindowStructList.clear();
		// Each child is cast to LiveViewItemContainer and labelled with the channel string plus
		// its child index.
		for (int i = 0; i < mPlayViewGroup.getChildCount(); i++){
			LiveViewItemContainer liveitem = (LiveViewItemContainer) mPlayViewGroup.getChildAt(i);
			String channel = GlobalApplication.getInstance().getString(R.string.channel);
			liveitem.findSubViews();
			liveitem.getWindowInfoText().setText(channel + " " + i);
	
			WindowStruct windowStruct = new WindowStruct();
			windowStruct.setLiveViewItemContainer(liveitem);
			mWindowStructList.add(windowStruct);
			
			// Only the first window is selected and gets serial 0; the rest get -1, which
			// measureWindows hides, so a single window is shown.
			if (i == 0){
				liveitem.getWindowLayout().setWindowSelected(true);
			}
			if (i == 0){
				windowStruct.getPlayViewItemContainer().setWindowSerial(0);
			}
			else {
				windowStruct.getPlayViewItemContainer().setWindowSerial(-1);
			}
			windowStruct.getPlayViewItemContainer().setHaveLiveChannel(false);
		}
		// Single-window mode is set and measured at once so the surfaces have their sizes before
		// the first playback.
		mPlayViewGroup.setIsManyMode(false);
		measureWindows(mPlayViewGroup, mWindowStructList, mPlayViewGroup.isManyMode());
		
		TimeBarFrameLayout = (FrameLayout) activity.findViewById(R.id.playback_controlbar);
		mTimeBar = (TimeBar) activity.findViewById(R.id.timebar_control);
		
		mCapturePicToastFrame = (LinearLayout) activity.findViewById(R.id.playback_capturepic_toast_frame);
		mCapturePicToastText = (TextView) mCapturePicToastFrame.findViewById(R.id.capture_pic_toast_txt);
		
		//横屏时候设置时间栏
		mPlayBackLandscapePopFrame = (RelativeLayout) activity.findViewById(R.id.playback_landscape_pop_frame);
		mPlayBackLandscapeToolBar = (PlayBackLandscapeToolBar) mPlayBackLandscapePopFrame.findViewById(R.id.playback_landscape_toolbar);
		mLandscapeTimeBar = (TimeBar) mPlayBackLandscapePopFrame.findViewById(R.id.landscape_timebar_control);
		mPlayBackLandscapeToolBar.findViews();
	}
	
	public void hideLandscapeToolbarFrame(){
		mPlayBackLandscapePopFrame.setVisibility(RelativeLayout.GONE);
	}
	public void showLandscapeToolbarFrame(){
		mPlayBackLandscapePopFrame.setVisibility(RelativeLayout.VISIBLE);
		initLandscapeControlbarPosition();
	}
	/**
	 * Sets the time-bar frame to the toolbar's time-bar width, puts the toolbar two thirds down
	 * the app height and centres it only when its width is positive. For example, screen 1920 and
	 * toolbar 1200 give left 360, and height 1080 gives top 720.
	 */
	private void initLandscapeControlbarPosition(){
		int screenWidth = GlobalApplication.getInstance().getScreenWidth();
		int realHeight = GlobalApplication.getInstance().getAppHeight();
		LinearLayout frame = (LinearLayout) mPlayBackLandscapeToolBar.findViewById(R.id.playback_landscape_timebar_frame);
		LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams) frame.getLayoutParams();
		frameParams.width = mPlayBackLandscapeToolBar.getTimeBarWidth();
		frame.setLayoutParams(frameParams);
		int top = (int) (2.0 * realHeight / 3.0);
		
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)mPlayBackLandscapeToolBar.getLayoutParams();
		int controlbarWidth = mPlayBackLandscapeToolBar.getLandscapeWidth();
		if(controlbarWidth > 0){
			int left = (screenWidth - controlbarWidth) / 2;
			p.leftMargin = left;
		}
		p.topMargin = top;
		mPlayBackLandscapeToolBar.setLayoutParams(p);
	}
	
	
	public void showPortraitTimeBar(){
		TimeBarFrameLayout.setVisibility(LinearLayout.VISIBLE);
	}
	public void hidePortraitTimeBar(){
		TimeBarFrameLayout.setVisibility(LinearLayout.GONE);
	}
	
	private void setListener() {
		mTimeBarCallBack = new TimeBar.TimePickedCallBack() {

			// Keeps a picked time inside the searched recordings. A pick before the first file's
			// start jumps to that start, and a pick after the last file's stop moves to one second
			// before it. Picks are ignored when the search holds no files. Playback then restarts
			// with no new search, because the file count here is above zero.
			public void onTimePickedCallback(Calendar currentTime) {
				WindowStruct window = getCurrentWindowStruct();
				if (window.getTimeBarShowInfo().getFileSearch().getFileCount() > 0) {
					if (window.getTimeBarShowInfo().getFileSearch().getFirstFileStartTime() != null){
						Calendar start = Calendar.getInstance();
						start.setTime(window.getTimeBarShowInfo().getFileSearch().getFirstFileStartTime().getTime());
						if(currentTime.before(start)){
							currentTime.setTimeInMillis(start.getTimeInMillis());
						}
						
					}
					if (window.getTimeBarShowInfo().getFileSearch().getLastFileStopTime() != null){
						Calendar stop = Calendar.getInstance();
						stop.setTime(window.getTimeBarShowInfo().getFileSearch().getLastFileStopTime().getTime());
						if(currentTime.after(stop)){
							// One second before the stop, so the seek lands inside the last
							// recording and not on its end.
							currentTime.setTimeInMillis(stop.getTimeInMillis() - 1000);
						}
					}
					// Only the window's scroll calendar is updated here; the restart below plays
					// the selected item again from that position.
					window.getTimeBarShowInfo().setScrolllCalendarByCallBack(
							currentTime);
					
					SelectedItemInfo selected = GlobalAppManager.getInstance().getPlayBackSelectedItem();
					if (selected != null){
						startUnitPlayBack(selected, false);
					}
				}
			}
		};
		mTimeBar.setTimeBarCallback(mTimeBarCallBack);
		mLandscapeTimeBar.setTimeBarCallback(mTimeBarCallBack);
		
		mPlayViewGroup.setOnWindowLongClickListener(new LiveViewGroup.OnViewGroupTouchEventListener(){

			// Sets the delete icon from the dragged window's top y. In landscape the threshold is
			// the group's top minus a fifth of the window height; in portrait it is the group's
			// top. Above the threshold the icon is armed at full alpha, below the start it stays
			// dim, and in between it fades linearly. Portrait example: group top 200, start 400,
			// now 300 gives f 0.5 and alpha (1 - 0.7 * 0.5) * 255 = 165.
			public void onLongPressedMoveY(
					LiveViewItemContainer windowContainer) {
				int[] location = new int[2];
				windowContainer.getWindowLayout().getLocationOnScreen(location);
				// Cleared on every move, so dragging back below the threshold disarms the delete.
				mIsShouldDelete = false;
				boolean isLandscape = GlobalApplication.getInstance().isLandScape();
				if (isLandscape){
					int liveWindowHeight = GlobalApplication.getInstance().getLiveWindowHeight();
					int space = liveWindowHeight / 5;
					
					// Landscape example: window height 500 gives a space of 100, so with the group
					// top at 200 the window must rise above y 100 to arm deletion.
					if (location[1] < mLiveGroupLocation[1] - space){
						mDeleteImageView.setBackgroundResource(R.drawable.delete);
						mDeleteImageView.getBackground().setAlpha(255);
						mIsShouldDelete = true;
					}
					else if(location[1] > mOriginalWindowLocation[1]){
						mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
						mDeleteImageView.getBackground().setAlpha((int)((0.3) * 255));
					}
					else{
						mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
						Drawable ico = mDeleteImageView.getBackground();
						// f is 0 at the threshold and 1 at the starting position, so alpha goes
						// from 255 down to about 76.
						float f = (float) ((location[1] - (mLiveGroupLocation[1] - space)) * 1.0 / 
								(mOriginalWindowLocation[1] - (mLiveGroupLocation[1] - space)));
						ico.setAlpha((int) ((1.0 - (1 - FIRST_ALPHA) * f) * 255));
					}
				}
				else{
					if (location[1] < mLiveGroupLocation[1]){
						mDeleteImageView.setBackgroundResource(R.drawable.delete);
						mDeleteImageView.getBackground().setAlpha(255);
						mIsShouldDelete = true;
					}
					else if(location[1] > mOriginalWindowLocation[1]){
						mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
						mDeleteImageView.getBackground().setAlpha((int)((0.3) * 255));
					}
					else{
						mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
						Drawable ico = mDeleteImageView.getBackground();
						float f = (float) ((location[1] - mLiveGroupLocation[1]) * 1.0 / (mOriginalWindowLocation[1] - mLiveGroupLocation[1]));
						ico.setAlpha((int) ((1.0 - (1 - FIRST_ALPHA) * f) * 255));
					}
				}
			}

			// Hides the delete strip, then deletes only if the last move armed it;
			// deletePlayBackWindow(true) also clears the global selection.
			public void onLongPressEnd() {
				mDeleteLayout.setVisibility(LinearLayout.GONE);
				if (mIsShouldDelete){
					deletePlayBackWindow(true);
				}
			}

			// Records the group's and the window's screen positions that bound the fade, shows the
			// strip with a dim icon and vibrates for 100 ms.
			public void onLongPress(LiveViewItemContainer windowContainer) {
							
				mPlayViewGroup.getLocationOnScreen(mLiveGroupLocation);					
				windowContainer.getWindowLayout().getLocationOnScreen(mOriginalWindowLocation);
				
				mDeleteLayout.setVisibility(LinearLayout.VISIBLE);
				mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
				mDeleteImageView.getBackground().setAlpha((int)((0.3) * 255));
				VibrateUtil.Vibrate(mPlayBackActivity, 100);
			}

			public void onDoubleClick(int page, int currentSerial,
					boolean isMany, boolean isNeedStart) {
				
			}
			
		});
		
		// The reported window serial is ignored: any window's refresh restarts the selected item
		// in the first window, and only while a selection exists.
		for (WindowStruct window : mWindowStructList){
			window.getPlayViewItemContainer().setOnRefreshClickListener(new OnRefreshClickListener(){

				public void onReFresh(int winidowSerial) {
					SelectedItemInfo selected = GlobalAppManager.getInstance().getPlayBackSelectedItem();
					if (selected != null){
						startUnitPlayBack(selected, false);
					}
				}
				
			});
		}
	}
	
	/**
	 * One listener is shared by the view group, the landscape toolbar and the landscape time bar.
	 */
	public void setLandscapeTouchListener(TouchLandscapeListener listener){
		mPlayViewGroup.setOnTouchLandscapeListener(listener);
		mPlayBackLandscapeToolBar.setOnTouchLandscapeControlBarListener(listener);
		mLandscapeTimeBar.setOnTouchLandscapeListener(listener);
	}
	
	/**
	 * Only after a successful start that asked for a search are both time bars reset, loaded with
	 * the window's file list and moved to the start time of the list's first entry.
	 */
	public void startPlayBackFinish(WindowStruct window,
			DeviceInfo device, ChannelInfo channel, boolean isSuccess, boolean isNeedSearch) {
		if (isSuccess) {
				List<FileInfo> fileList = window.getTimeBarShowInfo().getFileSearch().getFileList();
				if (isNeedSearch && mTimeBar != null){
					mTimeBar.reset();
					if (fileList != null){
						mTimeBar.addFileInfoList(fileList);
						mTimeBar.setCurrentTime(fileList.get(0).getStartTime());
					}
				}
				
				if (isNeedSearch && mLandscapeTimeBar != null) {
					mLandscapeTimeBar.reset();
					if (fileList != null){
						mLandscapeTimeBar.addFileInfoList(fileList);
						mLandscapeTimeBar.setCurrentTime(fileList.get(0).getStartTime());
					}
				}
		}
	}
	
	/**
	 * Always acts on the first window. The channel of the first queued action loses its play-file
	 * flag, then playback stops, both bars and the file search are reset, and the window is
	 * blanked. With isDelecteChannel the global selection is cleared, so later time picks and
	 * refreshes no longer restart playback. Sound and enlarge buttons on both toolbars are
	 * deselected and zoom is turned off.
	 */
	public void deletePlayBackWindow(boolean isDelecteChannel){
		WindowStruct window = mWindowStructList.get(0);
		Vector<PlayBackBaseAction> queue = window.getPlayBackActionVector();
		if (queue != null && queue.size() > 0){
			PlayBackBaseAction action = queue.get(0);
			action.getChannel().setHavePlayFile(false);
		}
		mPlayBackControl.stopPlayBack(window);
		mTimeBar.reset();
		mLandscapeTimeBar.reset();
		window.getTimeBarShowInfo().getFileSearch().reset();
		
		window.getPlayViewItemContainer().setHaveLiveChannel(false);
		window.getPlayViewItemContainer().getSurfaceView().setVisibility(CustomSurfaceView.INVISIBLE);
		window.getPlayViewItemContainer().getWindowInfoText().setText("");
		window.getPlayViewItemContainer().getRefreshImageView().setVisibility(ImageView.INVISIBLE);
		
		if (isDelecteChannel){
			GlobalAppManager.getInstance().setPlayBackSelectedItem(null);
		}
		mPlayBackActivity.getToolbar().getActionButton(Toolbar.ACTION_ENUM.SOUND).setSelected(false);
		getLandscapeToolbar().getSoundButton().setSelected(false);
		mPlayBackActivity.getToolbar().getActionButton(Toolbar.ACTION_ENUM.ENLARGE).setSelected(false);
		getLandscapeToolbar().getEnlargeButton().setSelected(false);
		window.getPlayViewItemContainer().getCustomScrollView().setZoom(false);
	}
	/**
	 * Finds the device by ID and then the channel by type and number; break LABEL leaves both
	 * loops on a match. The plain break stops at the first device with that ID even when no
	 * channel matched, leaving channel null. If either is missing, the window is deleted and the
	 * selection cleared. A user ID of 0 or more is treated as logged in; otherwise the device is
	 * logged in first. A search is forced when the window has no files.
	 */
	public void startUnitPlayBack(SelectedItemInfo selected, boolean isNeedSearchFile){
		DeviceInfo device = null;
		ChannelInfo channel = null;
		LABEL:
		for (DeviceInfo d : GlobalAppManager.getInstance().getDeviceList()){
			if (d.getID() == selected.getDeviceID()){
				device = d;
				for (ChannelInfo c : d.getChannelList()){
					if (c.getChannelType() == selected.getChannelType() &&
							c.getChannelNo() == selected.getChannelNo()){
						channel = c;
						break LABEL;
					}
				}
				break;
			}
		}
		if (device != null && channel != null){
			WindowStruct window = mWindowStructList.get(0);
			if (device.getUserID() >= 0){
				//文件列表为空
				boolean needSearch = false;
				// An empty file list always needs a search; otherwise the caller decides.
				if (window.getTimeBarShowInfo().getFileSearch().getFileCount() < 1){
					needSearch = true;
				}
				else {
					needSearch = isNeedSearchFile;
				}
				mPlayBackControl.startPlayBack(window, device, channel, needSearch);
			} 
			else {
				mPlayBackControl.loginDevice(window, device, channel);
			}
		}
		else {
			deletePlayBackWindow(true);
		}
	}
	
	
	public void measureWindows(){
		measureWindows(mPlayViewGroup, mWindowStructList, mPlayViewGroup.isManyMode());
	}
	
	/**
	 * In the first pass, windows with serial above -1 are shown and others are hidden; shown
	 * windows without a channel get a blank surface and text. Next come grid positions and page
	 * count, then pixel sizes, which are stored on the group and globally and applied to each
	 * shown child's frame, surface, flash image and info-text width.
	 */
	private void measureWindows(LiveViewGroup v, ArrayList<WindowStruct> windowStructList, boolean isManyMode){
		ArrayList<WindowStruct> tempWindowStructList = new ArrayList<WindowStruct> ();
		for (WindowStruct struct : windowStructList){
			if (struct.getPlayViewItemContainer().getWindowSerial() > -1){
				struct.getPlayViewItemContainer().setVisibility(LiveViewItemContainer.VISIBLE);
				tempWindowStructList.add(struct);
				if (!struct.getPlayViewItemContainer().isHaveLiveChannel()){
					struct.getPlayViewItemContainer().getSurfaceView().setVisibility(CustomSurfaceView.INVISIBLE);
					struct.getPlayViewItemContainer().getWindowInfoText().setText("");
					struct.getPlayViewItemContainer().getRefreshImageView().setVisibility(ImageView.INVISIBLE);
				}
			}
			else {
				struct.getPlayViewItemContainer().setVisibility(LiveViewItemContainer.GONE);
				struct.getPlayViewItemContainer().getSurfaceView().setVisibility(CustomSurfaceView.INVISIBLE);
				struct.getPlayViewItemContainer().getWindowInfoText().setText("");
			}
		}
		
		int liveScreenCount = 1;
		
		if (isManyMode){
			for (int i = 0; i < tempWindowStructList.size(); i++){
				WindowStruct struct = tempWindowStructList.get(i);
				int windowSerial = struct.getPlayViewItemContainer().getWindowSerial();
				// Four windows per page in a 2x2 grid: serial 6 gives page 1, row (6 % 4) / 2 = 1
				// and column 0.
				int screenIndex = windowSerial / 4;
				int row = (windowSerial % 4) / 2;
				int column = (windowSerial % 4) % 2;
				struct.getPlayViewItemContainer().setScreenIndex(screenIndex);
				struct.getPlayViewItemContainer().setRowIndex(row);//0,1
				struct.getPlayViewItemContainer().setColumnIndex(column);//0,1
			}
			// For example, 4 shown windows give (4 + 1) / 4 = 1 page.
			liveScreenCount = (tempWindowStructList.size() + 1) / 4;
		}
		else {
			for (int i = 0; i < tempWindowStructList.size(); i++){
				WindowStruct struct = tempWindowStructList.get(i);
				int windowSerial = struct.getPlayViewItemContainer().getWindowSerial();
				// In single mode each window has its own page, indexed by its serial, at row and
				// column 0.
				struct.getPlayViewItemContainer().setScreenIndex(windowSerial);
				struct.getPlayViewItemContainer().setRowIndex(0);
				struct.getPlayViewItemContainer().setColumnIndex(0);
			}
			liveScreenCount = tempWindowStructList.size();
		}
		
		//是否是平板
		GlobalApplication.getInstance().isTablet();
		//是否是横屏
		boolean isLandScape = GlobalApplication.getInstance().isLandScape();
		
		// 应用层面的屏幕尺寸
		int screenWidth = GlobalApplication.getInstance().getScreenWidth();
		int realHeight = GlobalApplication.getInstance().getAppHeight();
		
		GlobalApplication.getInstance().getTitlebarHeight();
		GlobalApplication.getInstance().getControlbarHeight();
		GlobalApplication.getInstance().getToolbarHeight();
		int left = GlobalApplication.getInstance().getLiveRect().left;
		int right = GlobalApplication.getInstance().getLiveRect().right;
		
		int surfaceFramePadding = GlobalApplication.getInstance().getSurfaceFramePadding();
		int windowSpace = GlobalApplication.getInstance().getWindowSpace();
		
		int windowOSDHeight = GlobalApplication.getInstance().getWindowInfoHeight();

		int liveWindowWidth = 100;
		int liveWindowHeight = 100;
		int surfaceviewWidth = 100;
		int surfaceviewHeight = 100;
		// In landscape the window fills the app area, or half of it each way in many mode. The
		// surface loses the padding and window spacing on both sides, and loses the OSD height
		// vertically.
		if (isLandScape){
			if (isManyMode){
				liveWindowWidth = screenWidth / 2;
				surfaceviewWidth = liveWindowWidth - surfaceFramePadding * 2 - windowSpace * 2;
				liveWindowHeight = realHeight / 2;
				surfaceviewHeight = liveWindowHeight - windowOSDHeight - surfaceFramePadding * 2 - windowSpace * 2;
				
			}
			else {
				liveWindowWidth = screenWidth;
				surfaceviewWidth = liveWindowWidth - surfaceFramePadding * 2 - windowSpace * 2;
				liveWindowHeight = realHeight;
				surfaceviewHeight = liveWindowHeight - windowOSDHeight - surfaceFramePadding * 2 - windowSpace * 2;
			}
		}
		else {
			if (isManyMode){
				// In portrait the width comes from the screen minus the live rect's left and right
				// values, and the surface height is three quarters of the surface width. Example:
				// width 1080, insets 0, padding 2, space 1, OSD 40 give surface 1074 x 805 and
				// window height 805 + 40 + 6 = 851.
				liveWindowWidth = (screenWidth - (left + right)) / 2;
				surfaceviewWidth = liveWindowWidth - surfaceFramePadding * 2 - windowSpace * 2;
				surfaceviewHeight = (int) (surfaceviewWidth * 3.0 / 4.0);
				liveWindowHeight = surfaceviewHeight + windowOSDHeight + (surfaceFramePadding + windowSpace) * 2;
			}
			else {
				liveWindowWidth = screenWidth - (left + right);
				surfaceviewWidth = liveWindowWidth - surfaceFramePadding * 2 - windowSpace * 2;
				surfaceviewHeight = (int) (surfaceviewWidth * 3.0 / 4.0);
				liveWindowHeight = surfaceviewHeight + windowOSDHeight + (surfaceFramePadding + windowSpace) * 2;
			}
		}
		
		v.setLiveWindowWidth(liveWindowWidth);
		v.setLiveWindowHeight(liveWindowHeight);
		
		GlobalApplication.getInstance().setLiveWindowWidth(liveWindowWidth);
		GlobalApplication.getInstance().setLiveWindowHeight(liveWindowHeight);
				
		for (int i = 0; i < v.getChildCount(); i++){
			LiveViewItemContainer liveitem = (LiveViewItemContainer) v.getChildAt(i);
			// Children not found in the list, or with serial -1, keep their old sizes.
			int windowSerial = getSerialByView(liveitem);
			if (windowSerial >= 0){
				liveitem.getWindowLayout().invalidate();
				FrameLayout windowFrame = (FrameLayout) liveitem.findViewById(R.id.liveview_playwindow_frame);
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) windowFrame.getLayoutParams();
				p.width = surfaceviewWidth;
				p.height = surfaceviewHeight;
				windowFrame.setLayoutParams(p);
				
				CustomSurfaceView surfaceView = (CustomSurfaceView)liveitem.findViewById(R.id.liveview_surfaceview);
				LinearLayout.LayoutParams surfaceParams = (LinearLayout.LayoutParams)surfaceView.getLayoutParams();
				surfaceParams.width = surfaceviewWidth;
				surfaceParams.height = surfaceviewHeight;
				surfaceView.setLayoutParams(surfaceParams);
				
				ImageView flash = (ImageView)liveitem.findViewById(R.id.liveview_flash_imageview);
				FrameLayout.LayoutParams flashParams = (FrameLayout.LayoutParams)flash.getLayoutParams();
				flashParams.width = surfaceviewWidth;
				flashParams.height = surfaceviewHeight;
				flash.setLayoutParams(flashParams);
				
				TextView textview = (TextView) liveitem.findViewById(R.id.liveview_liveinfo_textview);
				LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams)textview.getLayoutParams();
				textParams.width = surfaceviewWidth;
				textview.setLayoutParams(textParams);
			}
		}
		v.setScreenCount(liveScreenCount);
		v.requestLayout();
	}
	
	/**
	 * Matches by object identity and returns -1, the same value as a hidden window, when no record
	 * holds the view.
	 */
	private int getSerialByView(LiveViewItemContainer liveitem){
		for (WindowStruct window : mWindowStructList){
			if (window.getPlayViewItemContainer() == liveitem){
				return window.getPlayViewItemContainer().getWindowSerial();
			}
		}
		return -1;
	}
	
	
	public WindowStruct getCurrentWindowStruct(){
		return mWindowStructList.get(0);
	}
	
	public PlayBackControl getPlayBackControl(){
		return mPlayBackControl;
	}
	
	/**
	 * A new player is created for each shutter sound by takePictureSound.
	 */
	private MediaPlayer mMediaPlayer = null;
	private boolean mIsStillShotPic = false;
	private boolean mIsShotJudgeActionRunning = false;
	private boolean mHideToastTaskRunning = false;
	/**
	 * Works only while the first window is playing. The first press marks a shot as in progress
	 * and starts the capture task, a 300 ms flash animation and the shutter sound. A later press
	 * while that mark is set starts one 3-second timer, guarded by the judge flag, that clears the
	 * mark; only presses after it fires can capture again.
	 */
	public void requestShotPicture(){
		WindowStruct window = getCurrentWindowStruct();
		if (window.getPlayBack().isPlaying()){
			if (isStillShotPic()){
				if (!isJudgeActionRunning()){
					setJudgeActionRunning(true);
					mHandler.postDelayed(new Runnable(){
						public void run() {
							setStillShotPicture(false);
							setJudgeActionRunning(false);
						}
					}, 1000 * 3);		
				}
			}
			else {
				setStillShotPicture(true);
				mPlayBackActivity.new HandleTask(PlayBackActivity.PLAYBACK_TASK_ACTION.PICTURE_SHOT, window).execute(null, null, null);
				window.getPlayViewItemContainer().getFlashImageView().setVisibility(ImageView.VISIBLE);
				ShotPicTranslateAnimation animation = new ShotPicTranslateAnimation(
						window.getPlayViewItemContainer().getFlashImageView(), 
						mPlayViewGroup);
				animation.setDuration(300);
				window.getPlayViewItemContainer().getFlashImageView().startAnimation(animation);
				takePictureSound();
			}
		}
	}

	/**
	 * The raw resource sits inside the package, so its descriptor is passed with offset and length
	 * and closed once setDataSource returns. prepare runs synchronously, and errors are printed
	 * and swallowed so a capture goes ahead without sound.
	 */
	private void takePictureSound(){
		try {
			mMediaPlayer = new MediaPlayer();
			if(mMediaPlayer.isPlaying()){
				mMediaPlayer.reset();
			}
			AssetFileDescriptor fd = mPlayBackActivity.getResources().openRawResourceFd(R.raw.paizhao);
			mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setJudgeActionRunning(boolean running){
		mIsShotJudgeActionRunning = running;
	}
	public void setStillShotPicture(boolean still){
		mIsStillShotPic = still;
	}
	public boolean isJudgeActionRunning(){
		return mIsShotJudgeActionRunning;
	}
	public boolean isStillShotPic(){
		return mIsStillShotPic;
	}

	/**
	 * Returns -1 when there is no storage root, the window is null, its action queue is empty, it
	 * is not playing or no picture path exists. It returns 1 or 0 for capture success or failure.
	 * The file name is built from the channel and device names with a .jpeg extension, and the
	 * full path becomes the toast text.
	 */
	public int requestPicShot(WindowStruct window) {
		int result = -1;
		File file = Environment.getExternalStorageDirectory();
		if(file == null) return result;
		if(window == null) return result;
		if(window.getPlayBackActionVector().size() < 1) return result;
		if(window.getPlayBack().isPlaying()){
			PlayBackBaseAction action = window.getPlayBackActionVector().get(0);
			String channelName = action.getChannel().getName();
			String deviceName = action.getDevice().getName();
			String fileName = Utility.getImageName(channelName, deviceName);
			String path = Utility.getPicturePath();
			if (path != null) {
				mToastText = "";
				String filePath = path + "/" + fileName + ".jpeg";
				mToastText = filePath;
				File bmpFile = new File(filePath);
				try {
					// A failed create is only printed, and capture is still tried on the same
					// path.
					bmpFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Captures through the first queued action's own WindowStruct, not through the
				// window passed in.
				boolean r = action.getWindowStruct().getPlayBack().capturePictrue(bmpFile);
				result = r ? 1 : 0;
			}
		}
		return result;
	}
	
	private class HideCapturePicToastTask extends AsyncTask<Object, Object, Object>{
		/**
		 * Ticks every 500 ms until the count reaches 6, about three seconds after the last reset,
		 * then clears the running flag on the worker thread.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			while(mToastCount < 6){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mToastCount++;
			}
			mHideToastTaskRunning = false;
			return null;
		}

		/**
		 * Runs on the UI thread after the loop ends, so the toast frame is hidden safely there.
		 */
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			hideCapturePicToastFrame();
		}
	}
	/**
	 * When a hide task is already running, only the text changes and the countdown restarts, so
	 * repeated captures keep one toast open; otherwise the toast is shown, placed a third of the
	 * way down the app height, and a new hide task starts.
	 */
	public void showCapturePicToastFrame(){
		if(mHideToastTaskRunning){
			mCapturePicToastText.setText(mToastText);
			mToastCount = 0;
		}
		else {
			mToastCount = 0;
			mHideToastTaskRunning = true;
			mCapturePicToastFrame.setVisibility(FrameLayout.VISIBLE);
			initToastFramePosition();
			mCapturePicToastText.setText(mToastText);
			new HideCapturePicToastTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
		}
	}
	private void initToastFramePosition(){
		int realHeight = GlobalApplication.getInstance().getAppHeight();
		int top = (realHeight / 3);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mCapturePicToastFrame.getLayoutParams();
		p.topMargin = top;
		mCapturePicToastFrame.setLayoutParams(p);
	}
	private void hideCapturePicToastFrame(){
		mCapturePicToastFrame.setVisibility(FrameLayout.GONE);
	}
	
	/// 查看是否有窗口在播放。
	public boolean isHaveWindowPlayBackPlaying(){
		// Checks every window, not just the first, and stops at the first that is playing.
		for (WindowStruct window : mWindowStructList){
			if (window.getPlayBack().isPlaying()){
				return true;
			}
		}
		return false;
	}
	public PlayBackLandscapeToolBar getLandscapeToolbar(){
		return mPlayBackLandscapeToolBar;
	}
	
	/**
	 * Polls the first window every 500 ms while the run flag is set. The OSD time is kept in a
	 * field so the UI-thread update reads the value from the same poll as the published position.
	 */
	private class PlayBackSDKCallBack extends AsyncTask<Void, Integer, Boolean>{
		private boolean mIsRunning = true;
		private Calendar mOSDTime;
		private final int mSleepTime = 500;
		
		/**
		 * Position and OSD time are read only while playing; the sleep runs on every pass either
		 * way, so an idle window is polled at the same rate.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			while (mIsRunning) {
				WindowStruct window = getCurrentWindowStruct();
				if (window.getPlayBack().isPlaying()){
					int playbackPos = window.getPlayBack().getPlaybackPos();
					mOSDTime = window.getPlayBack().getOSDTime();
					if(mOSDTime == null){
						Log.i("GetStatusTask", "getOSDTime null!");
					}
					publishProgress(playbackPos);
				}
				try {
					Thread.sleep(mSleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
		
		/**
		 * Position 200 does nothing. Position 100 rewrites the window's info text with
		 * Utility.updateWindowTextPlayBackFinish when its channel is playing. Any other value
		 * moves both time bars to the OSD time. Each branch checks again that the window is
		 * playing with PLAYING status, because the state may have changed since the background
		 * read.
		 */
		protected void onProgressUpdate(Integer... progress){
			int pos = progress[0];
			if (200 == pos){

			} 
			else if (100 == pos) {
				WindowStruct window = getCurrentWindowStruct();
				if (window != null && window.getPlayBack().isPlaying() && window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
					if (window.getPlayBackActionVector().size() == 0)
						return;
					DeviceInfo d = window.getPlayBackActionVector().get(0)
							.getDevice();
					ChannelInfo c = window.getPlayBackActionVector().get(0)
							.getChannel();
					if (d != null && c != null){
						if(c.isChannelPlaying()){
							window.getPlayViewItemContainer().getWindowInfoText().setText(
									Utility.updateWindowTextPlayBackFinish(d, c));
						}	
					}
				}
			} else {
				WindowStruct window = getCurrentWindowStruct();
				if (window != null && window.getPlayBack().isPlaying() && window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
					mTimeBar.setCurrentTime(mOSDTime);
					mLandscapeTimeBar.setCurrentTime(mOSDTime);
				}
			}
		}
		
		/**
		 * Only stops the loop; the task object cannot be restarted, so openPlayBackCallBack
		 * creates a new one.
		 */
		public void stopThread(){
			mIsRunning = false;
		}
		public boolean isRunning(){
			return mIsRunning;
		}
	}


}
