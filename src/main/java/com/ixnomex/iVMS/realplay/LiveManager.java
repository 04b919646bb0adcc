/*
 * Drives the grid of live-video windows on the real-play screen. It maps the global
 * selected-channel list onto a fixed set of window views, sizes them for portrait or landscape and
 * for one or four windows per page, and starts or stops playback through a PlayControl as pages
 * change. Index i of mWindowStructList stays paired with index i of the selected list, and each
 * window's serial (or -1 when hidden) drives its visibility and grid position. Most changes run
 * reCreateWindowSerial, then measureWindows, then start or stop the windows of the visible page.
 * It also handles drag-to-delete, snapshot capture with its toast, and voice requests.
 */
package com.ixnomex.iVMS.realplay;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.channelmanager.SelectedChannelManager;
import com.ixnomex.iVMS.channelmanager.SelectedItemInfo;
import com.ixnomex.iVMS.component.CustomSurfaceView;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.component.LandscapeToolbar;
import com.ixnomex.iVMS.component.LiveViewGroup;
import com.ixnomex.iVMS.component.LiveViewItemContainer;
import com.ixnomex.iVMS.component.PageIndicatorsView;
import com.ixnomex.iVMS.component.ShotPicTranslateAnimation;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.util.Utility;
import com.ixnomex.iVMS.util.VibrateUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Registered as the refresh listener of every window, so a refresh tap on any window arrives in
 * onReFresh with that window's serial.
 */
public class LiveManager implements OnRefreshClickListener {

	/********************************************************************
	 *********************** Data members ******************************
	 ********************************************************************/
    public static final String TAG = "LiveManager";
    
	// 删除区域第一层透明度
	private static final float FIRST_ALPHA = 0.3f;
	
	// 操作句柄
	private Handler mHandler;

	// 是否删除
	private boolean mIsShouldDelete = false;

	// 点位置
	private int[] mLiveGroupLocation = new int[2];

	/**
	 * Screen position of the long-pressed window when the press began; together with
	 * mLiveGroupLocation it fixes both ends of the drag range used to fade the delete icon.
	 */
	private int[] mOriginalWindowLocation = new int[2];
	
	/**
	 * Parent of all window views; its many-mode flag and current page are read by most methods
	 * here to decide which serials are visible.
	 */
	private LiveViewGroup mLiveViewGroup;
	/**
	 * One struct per child view of mLiveViewGroup, filled in findViews. deleteLive only moves a
	 * struct to the end and never adds or drops one, so the size stays equal to the child count
	 * while position i tracks selected item i.
	 */
	private final ArrayList<WindowStruct> mWindowStructList = new ArrayList<WindowStruct>();

	// 实时预览控制对象
	private PlayControl mPlayControl;
	
	// 通道选择对象
	private SelectedChannelManager mSelectedChannelManager;

	// 预览界面对象
	private RealPlayActivity mLiveActivity;

	// 提示音对象
	private MediaPlayer mMediaPlayer = null;

	// 静态拍照标识
	private boolean mIsStillShotPic = false;

	// 当前是否有自动回复的任务在等待执行
	private boolean mIsShotJudgeActionRunning = false;

	// 显示拍照消息提示
	private LinearLayout mCapturePicToastFrame;
	private TextView mCapturePicToastText;
	/**
	 * Set when a HideCapturePicToastTask starts and cleared by that task on its background thread;
	 * while set, a new toast request only swaps the text and restarts the count.
	 */
	private boolean mHideToastTaskRunning = false;// 显示拍照结果的提示是否在显示
	/**
	 * Half-second ticks counted by HideCapturePicToastTask; resetting it to 0 keeps the toast up
	 * for about three more seconds.
	 */
	private int mToastCount;
	/**
	 * Path of the last capture attempt, written by requestPicShot and displayed by
	 * showCapturePicToastFrame.
	 */
	private String mToastText;

	private LinearLayout mDeleteLayout;
	private  ImageView mDeleteImageView;

	private PageIndicatorsView mPageIndicator;
	private LinearLayout mPageIndicatorFrame;
	
	private RelativeLayout mLandscapePopFrame;
	private LandscapeToolbar mLandscapeControlbar;
	private PageIndicatorsView mLandscapePageIndicator;
	private LinearLayout mLandscapePageIndicatorFrame;

	/**
	 * Optional; when set, it is told which window became selected after a drag-to-delete finishes.
	 */
	private OnDeleteWindowLiveListener mDeleteWindowListener;

	/********************************************************************
	 *********************** Constructor *******************************
	 ********************************************************************/
	public LiveManager(RealPlayActivity activity) {
		mLiveActivity = activity;
		mHandler = activity.getLiveHandler();
		// PlayControl receives this manager so its callbacks can reach the window list.
		mPlayControl = new PlayControl(activity, this);
		mSelectedChannelManager = GlobalAppManager.getInstance().getSelectedChannelManager();

		// Views are looked up before listeners are attached, because setListener registers on
		// those views and iterates the window list that findViews builds.
		findViews(activity);
		setListener();
	}

	
	/********************************************************************
	 *********************** Private methods ***************************
	 ********************************************************************/

	/**
	 ***************************************************************
	 * @Purpose       : 控件初始化
	 * @Parameters    : Activity
	 ***************************************************************
	 */
	private void findViews(Activity activity) {
		mDeleteLayout = (LinearLayout) activity.findViewById(R.id.liveview_delete_layout);
		mDeleteImageView = (ImageView)activity.findViewById(R.id.liveview_delete_imageview);
		LinearLayout.LayoutParams p=(LinearLayout.LayoutParams)mDeleteImageView.getLayoutParams();
		// Aligns the delete icon with the top of the live area when that rectangle is known;
		// otherwise the margin from the layout is kept.
		if(GlobalApplication.getInstance().getLiveRect() != null)
		{
			p.topMargin=GlobalApplication.getInstance().getLiveRect().top;
			mDeleteImageView.setLayoutParams(p);
		}
		

		mPageIndicatorFrame = (LinearLayout) activity.findViewById(R.id.liveview_pageindicator_frame);
		mPageIndicator = (PageIndicatorsView) activity.findViewById(R.id.liveview_pageindicator);

		mLiveViewGroup = (LiveViewGroup) activity.findViewById(R.id.liveview_liveviewgroup);
		// Cleared first so the list holds exactly one struct per child view, in child order.
		mWindowStructList.clear();
		for (int i = 0; i < mLiveViewGroup.getChildCount(); i++) {
			LiveViewItemContainer liveitem = (LiveViewItemContainer) mLiveViewGroup.getChildAt(i);

			// 设置初始显示文字
			String channel = GlobalApplication.getInstance().getString(R.string.channel);
			liveitem.findSubViews();
			liveitem.getWindowInfoText().setText(channel + " " + i);

			WindowStruct windowStruct = new WindowStruct();

			windowStruct.setLiveViewItemContainer(liveitem);
			mWindowStructList.add(windowStruct);

			// 选中第一个
			if (i == 0) {
				liveitem.getWindowLayout().setWindowSelected(true);
			}
			// 添加窗口序号
			if (i == 0) {
				// Only window 0 gets serial 0; serial -1 marks every other window hidden, which
				// measureWindows turns into GONE.
				windowStruct.getPlayViewItemContainer().setWindowSerial(0);
			} else {
				windowStruct.getPlayViewItemContainer().setWindowSerial(-1);
			}

		}

		mLiveViewGroup.setIsManyMode(false);
		
		// Must run before measureWindows, which writes item counts and selection into the
		// landscape page indicator found here.
		initLandscapeViews(activity);
		
		// Initial layout is single-window mode with only window 0 visible and no channel bound
		// yet.
		measureWindows(mLiveViewGroup, mWindowStructList, mLiveViewGroup.isManyMode());

		mCapturePicToastFrame = (LinearLayout) activity.findViewById(R.id.realplay_capturepic_toast_frame);
		// Toast text view is looked up inside its frame rather than the whole activity.
		mCapturePicToastText = (TextView) mCapturePicToastFrame.findViewById(R.id.capture_pic_toast_txt);
	}
	
	private void initLandscapeViews(Activity activity) {
		mLandscapePopFrame = (RelativeLayout) activity.findViewById(R.id.landscape_liveview_pop_frame);
		mLandscapeControlbar = (LandscapeToolbar)activity.findViewById(R.id.landscape_liveview_control_frame);
		mLandscapeControlbar.findViews();
		mLandscapePageIndicatorFrame = (LinearLayout) activity.findViewById(R.id.landscape_liveview_pageindicator_frame);
		mLandscapePageIndicator = (PageIndicatorsView) activity.findViewById(R.id.landscape_liveview_pageindicator);

		mLandscapePageIndicator.setIsShowPageNumber(true);
		// The landscape indicator shows page numbers and its own drawable, unlike the portrait
		// one.
		mLandscapePageIndicator.setItemDrawable(R.drawable.landscape_pageindicator_selector);
	}
	
	/**
	 * Centres the landscape toolbar horizontally and places it 20 pixels above the bottom of the
	 * app height; e.g. screen width 1280 and toolbar width 600 give left margin 340, and app
	 * height 720 with toolbar height 100 gives top margin 600.
	 */
	private void initLandscapeControlbarPosition() {
		int screenWidth = GlobalApplication.getInstance().getScreenWidth();
		int realHeight = GlobalApplication.getInstance().getAppHeight();
		int controlbarWidth = GlobalApplication.getInstance().getLandscapeControlWidth();
		int controlbarHeight = GlobalApplication.getInstance().getLandscapeControlHeight();

		int left = (screenWidth - controlbarWidth) / 2;
		Log.i(TAG, "screenHeight1: "+realHeight+" controlbarHeight: "+controlbarHeight+"  screenWidth: "+screenWidth+" controlbarWidth: "+controlbarWidth);
		int top = realHeight - controlbarHeight - 20;
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mLandscapeControlbar.getLayoutParams();
		p.leftMargin = left;
		p.topMargin = top;
		mLandscapeControlbar.setLayoutParams(p);
	}

	/**
	 ***************************************************************
	 * @Purpose       : 设置监听器
	 * @Parameters    : void
	 ***************************************************************
	 */
	private void setListener() {

		// Touches on the indicator strip are forwarded to the live group so swiping there also
		// pages, and returning true consumes them.
		mPageIndicatorFrame.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mLiveViewGroup.onTouchEvent(event);
				return true;
			}
		});

		mLiveViewGroup.setOnWindowLongClickListener(new LiveViewGroup.OnViewGroupTouchEventListener() {
			@Override
			public void onLongPress(LiveViewItemContainer windowContainer) {
				// Both screen positions are captured once when the press starts;
				// onLongPressedMoveY measures every later move against these fixed anchors.
				mLiveViewGroup.getLocationOnScreen(mLiveGroupLocation);
				windowContainer.getWindowLayout().getLocationOnScreen(mOriginalWindowLocation);

				mDeleteLayout.setVisibility(View.VISIBLE);
				mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
				// The delete area opens with its dimmed icon at 30% alpha, (int)(255 * 0.3) = 76.
				mDeleteImageView.getBackground().setAlpha((int) (255 * FIRST_ALPHA));
				VibrateUtil.Vibrate(mLiveActivity, 100);
			}
			/**
			 * 移动窗口
			 */
			@Override
			public void onLongPressedMoveY(LiveViewItemContainer windowContainer) {
				// Only a drag of the currently selected window affects the delete area;
				// mIsShouldDelete is reset on every move so only the last position before release
				// decides deletion.
				if (getCurrentWindow().getPlayViewItemContainer() == windowContainer) {
					int[] location = new int[2];
					windowContainer.getWindowLayout().getLocationOnScreen(location);
					mIsShouldDelete = false;
					boolean isLandscape = GlobalApplication.getInstance().isLandScape();
					if(isLandscape){
						int liveWindowHeight = GlobalApplication.getInstance().getLiveWindowHeight();
						// In landscape the delete threshold sits a fifth of a window height above
						// the group's top edge; e.g. window height 500 gives space 100.
						int space = liveWindowHeight/5;
						if (location[1] < (mLiveGroupLocation[1] - space)) {
							mDeleteImageView.setBackgroundResource(R.drawable.delete);
							mDeleteImageView.getBackground().setAlpha(255);
							mIsShouldDelete = true;
						} else if (location[1] > mOriginalWindowLocation[1]) {
							mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
							mDeleteImageView.getBackground().setAlpha((int) (255 * FIRST_ALPHA));
						} else {
							mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
							Drawable ico = mDeleteImageView.getBackground();
							// Alpha fades linearly from 30% at the original position up to full at
							// the threshold; e.g. threshold at 0, original at 400 and window at
							// 200 give percent 0.5 and alpha (int)(255 * 0.65) = 165.
							float percent = (float) (((double) (location[1] - (mLiveGroupLocation[1] - space))) * 1 / (double) (mOriginalWindowLocation[1] - (mLiveGroupLocation[1]-space)));
							ico.setAlpha((int) (255 * (1.0 - (1 - FIRST_ALPHA) * percent)));
						}
					}else{
						// In portrait the threshold is the group's own top edge; dragging above it
						// shows the solid icon and arms deletion.
						if (location[1] < mLiveGroupLocation[1]) {
							mDeleteImageView.setBackgroundResource(R.drawable.delete);
							mDeleteImageView.getBackground().setAlpha(255);
							mIsShouldDelete = true;
						} else if (location[1] > mOriginalWindowLocation[1]) {
							mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
							mDeleteImageView.getBackground().setAlpha((int) (255 * FIRST_ALPHA));
						} else {
							mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
							Drawable ico = mDeleteImageView.getBackground();
							// Same linear fade with the group top as threshold; e.g. group top
							// 100, original 300 and window at 250 give percent 0.75 and alpha
							// (int)(255 * 0.475) = 121.
							float percent = (float) (((double) (location[1] - mLiveGroupLocation[1])) * 1 / (double) (mOriginalWindowLocation[1] - mLiveGroupLocation[1]));
							ico.setAlpha((int) (255 * (1.0 - (1 - FIRST_ALPHA) * percent)));
						}
					}
					
				}
			}

			/**
			 * 删除窗口
			 */
			@Override
			public void onLongPressEnd() {
				// The delete area is hidden on every release, whether or not a delete follows.
				mDeleteLayout.setVisibility(View.GONE);
				if (mIsShouldDelete) {

					WindowStruct w = getCurrentWindow();
					// deleteTheLast is decided before deleteLive shrinks the selected list; it is
					// true when the removed window held the highest serial, e.g. serial 4 with
					// five selected items.
					int oldWindowSerial = w.getPlayViewItemContainer().getWindowSerial();
					boolean deleteTheLast = false;
					if (oldWindowSerial == GlobalAppManager.getInstance().getSelectedList().size() - 1) {
						deleteTheLast = true;
					}

					// Passing true also removes the window's channel from the global selected
					// list.
					deleteLive(w, true);

					// The window selected afterwards is the first of the current page: page 2
					// gives index 8 in four-window mode and index 2 in single mode.
					int index;
					if (mLiveViewGroup.isManyMode()) {
						index = mLiveViewGroup.getCurrentPage() * 4;
					} else {
						index = mLiveViewGroup.getCurrentPage();
					}
					WindowStruct newSelected = mWindowStructList.get(index);
					newSelected.getPlayViewItemContainer().getWindowLayout().setWindowSelected(true);

					if (mDeleteWindowListener != null) {
						mDeleteWindowListener.onDeleteWindowLive(newSelected, deleteTheLast);
					}

				}
			}


			@Override
			public void onDoubleClick(int page, int currentSerial, boolean isMany, boolean isNeedStart) {
				// Serials are rebuilt for the new mode before switchPage reads them and before
				// measureWindows lays windows out; currentSerial is passed as selfClickIndex so
				// switchPage neither starts nor stops that window.
				reCreateWindowSerial(GlobalAppManager.getInstance().getSelectedList().size(), isMany);
				switchPage(page, isMany, currentSerial, isNeedStart);
				// 重新计算窗口大小
				measureWindows(mLiveViewGroup, mWindowStructList, mLiveViewGroup.isManyMode());
			}
		});

		mLiveViewGroup.setOnPageChangeListener(new LiveViewGroup.OnPageChangeListener() {

			@Override
			public void onPageChange(int page, boolean isManyMode) {
				// Both indicators follow the page so either orientation shows the same position.
				mPageIndicator.setSelectIndex(page);
				mLandscapePageIndicator.setSelectIndex(page);

				// switchPage starts the new page's windows and stops all others; the first index
				// it returns becomes the selected window.
				int startPage = switchPage(page, isManyMode, -1, true);
				reSetSelectedWindow(startPage);
			}
		});

		for (WindowStruct window : mWindowStructList) {
			// Every window reports refresh taps here, and onReFresh restarts that window by
			// serial.
			window.getPlayViewItemContainer().setOnRefreshClickListener(this);
			// Registered with an empty callback, so a successful open triggers nothing in this
			// class.
			window.getRealPlay().setOpenPlaySuccListener(new RealPlay.OnOpenPlaySuccListener() {

				@Override
				public void onOpenPlaySucc() {				
				}
				
			});
		}
	}

	/**
	 ***************************************************************
	 * @Purpose       : 重新计算窗口大小
	 * @Parameters    : void
	 ***************************************************************
	 */
	public void measureWindows() {
		measureWindows(mLiveViewGroup, mWindowStructList, mLiveViewGroup.isManyMode());
	}

	/**
	 ***************************************************************
	 * @Purpose       : 重新计算窗口大小
	 * @Parameters    : LiveViewGroup v 预览窗口 
	 * @Parameters    : ArrayList<WindowStruct> windowStructList 所有的窗口
	 * @Parameters    : boolean isManyMode 是否多画面
	 ***************************************************************
	 */
	private void measureWindows(LiveViewGroup v, ArrayList<WindowStruct> windowStructList, boolean isManyMode) {

		// 需要显示的窗口数目
		ArrayList<WindowStruct> tempWindowStructList = new ArrayList<WindowStruct>();

		// 设置每个窗口的状态
		for (WindowStruct struct : windowStructList) {
			// A window with serial 0 or above is shown and collected; a shown window without a
			// channel gets a hidden surface, blank info text and no refresh icon, as with the
			// spare slots of a partly filled four-window page.
			if (struct.getPlayViewItemContainer().getWindowSerial() > -1) {
				struct.getPlayViewItemContainer().setVisibility(View.VISIBLE);
				tempWindowStructList.add(struct);

				// 窗口是否有通道（从单画面切换到多画面时，会出现部分窗口无通道）
				if (!struct.getPlayViewItemContainer().isHaveLiveChannel()) {
					struct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
					struct.getPlayViewItemContainer().getWindowInfoText().setText("");
					struct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);
				}

			} else {
				// Hidden windows leave the layout with GONE and lose their info text.
				struct.getPlayViewItemContainer().setVisibility(View.GONE);
				struct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
				struct.getPlayViewItemContainer().getWindowInfoText().setText("");
				
			}
		}

		int liveScreenCount;
		// 设置窗口屏幕序号，行列序号
		if (isManyMode) {
			for (int i = 0; i < tempWindowStructList.size(); i++) {
				WindowStruct struct = tempWindowStructList.get(i);
				// Serials fill a 2x2 grid per screen row by row: serial 6 gives screen 1, row 1,
				// column 0.
				int windowSerial = struct.getPlayViewItemContainer().getWindowSerial();
				int screenIndex = windowSerial / 4;
				int row = (windowSerial % 4) / 2;
				int column = (windowSerial % 4) % 2;
				struct.getPlayViewItemContainer().setScreenIndex(screenIndex);
				struct.getPlayViewItemContainer().setRowIndex(row);
				struct.getPlayViewItemContainer().setColumnIndex(column);
			}
			// When serials come from reCreateWindowSerial in four-window mode the shown count is a
			// multiple of four, e.g. 8 shown windows give (8 + 1) / 4 = 2 screens.
			liveScreenCount = (tempWindowStructList.size() + 1) / 4;
		} else {
			for (int i = 0; i < tempWindowStructList.size(); i++) {
				WindowStruct struct = tempWindowStructList.get(i);
				int windowSerial = struct.getPlayViewItemContainer().getWindowSerial();
				// In single-window mode each shown window is its own screen, indexed by its
				// serial.
				struct.getPlayViewItemContainer().setScreenIndex(windowSerial);
				struct.getPlayViewItemContainer().setRowIndex(0);
				struct.getPlayViewItemContainer().setColumnIndex(0);
			}
			// 计算屏幕数目
			liveScreenCount = tempWindowStructList.size();
		}

		int liveWindowHeight, liveWindowWidth, surfaceviewWidth, surfaceviewHeight;
		boolean isTablet = GlobalApplication.getInstance().isTablet();
		boolean isLandScape = GlobalApplication.getInstance().isLandScape();
		int screenWidth = GlobalApplication.getInstance().getScreenWidth();
		int realHeight = GlobalApplication.getInstance().getAppHeight();
		int titlebarHeight = GlobalApplication.getInstance().getTitlebarHeight();
		int controlbarHeight = GlobalApplication.getInstance().getControlbarHeight();
		int pageIndicatorHeight = GlobalApplication.getInstance().getToolbarHeight();
		int leftPadding = GlobalApplication.getInstance().getLiveRect().left;
		int rightPadding =GlobalApplication.getInstance().getLiveRect().right;
		
		int top = GlobalApplication.getInstance().getLiveRect().top;
		
		int bottom = GlobalApplication.getInstance().getLiveRect().bottom;
		int surfaceFramePadding = GlobalApplication.getInstance().getSurfaceFramePadding();
		int windowSpace = GlobalApplication.getInstance().getWindowSpace();
		int windowOSDHeight = GlobalApplication.getInstance().getWindowInfoHeight();
		// Portrait splits the padded screen width into one or two columns and keeps the surface at
		// 4:3, adding the OSD strip and both paddings to the height. E.g. screen 720, no side
		// padding, frame padding 2, space 3, many mode: window 360, surface 350 by 262, window
		// height 262 + OSD + 10.
		if (!isLandScape) {
			if (isManyMode) {
				liveWindowWidth = (screenWidth - (leftPadding+rightPadding)) / 2;
				surfaceviewWidth = liveWindowWidth - surfaceFramePadding * 2 - windowSpace * 2;
				surfaceviewHeight = (int) (((double) surfaceviewWidth) * 3 / 4);
				liveWindowHeight = surfaceviewHeight + windowOSDHeight + (surfaceFramePadding + windowSpace) * 2;
			} else {
				liveWindowWidth = (screenWidth - (leftPadding+rightPadding));
				surfaceviewWidth = liveWindowWidth - surfaceFramePadding * 2 - windowSpace * 2;
				surfaceviewHeight = (int) (((double) surfaceviewWidth) * 3 / 4);
				liveWindowHeight = surfaceviewHeight + windowOSDHeight + (surfaceFramePadding + windowSpace) * 2;
			}
		} else {
			// Landscape gives each window half or all of the screen width and app height; the
			// surface takes what remains after the OSD strip and paddings, so no fixed aspect
			// ratio is kept.
			if (isManyMode) {
				liveWindowWidth = screenWidth / 2;
				surfaceviewWidth = liveWindowWidth - surfaceFramePadding * 2 - windowSpace * 2;
				liveWindowHeight = realHeight / 2 ;
				surfaceviewHeight = liveWindowHeight - windowOSDHeight - surfaceFramePadding * 2 - windowSpace * 2;
			} else {
				liveWindowWidth = screenWidth ;
				surfaceviewWidth = liveWindowWidth - surfaceFramePadding * 2 - windowSpace * 2;
				liveWindowHeight = realHeight ;
				surfaceviewHeight = liveWindowHeight - windowOSDHeight - surfaceFramePadding * 2 - windowSpace * 2;
			}
		}

		// 设置窗口总高度宽度和屏幕数目
		v.setLiveWindowWidth( liveWindowWidth);
		v.setLiveWindowHeight( liveWindowHeight);

		//set live window height and width for global
		GlobalApplication.getInstance().setLiveWindowWidth(liveWindowWidth);
		// Published globally; onLongPressedMoveY reads the height back for its landscape delete
		// threshold.
		GlobalApplication.getInstance().setLiveWindowHeight(liveWindowHeight);
		// 设置每个窗口的大小
		for (int i = 0; i < v.getChildCount(); i++) {
			LiveViewItemContainer liveitem = (LiveViewItemContainer) v.getChildAt(i);

			// Hidden windows, and views with no struct, are skipped and keep their previous sizes.
			int windowSerial = getSerialByView(liveitem);
			if (windowSerial < 0) {
				continue;
			}

			liveitem.getWindowLayout().invalidate();
			
			// Frame, surface and flash overlay all receive the same surface size so the three stay
			// aligned.
			FrameLayout windowFrame = (FrameLayout) liveitem.findViewById(R.id.liveview_playwindow_frame);
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) windowFrame.getLayoutParams();
			p.width = surfaceviewWidth;
			p.height = surfaceviewHeight;
			windowFrame.setLayoutParams(p);

			// 播放视图
			CustomSurfaceView surfaceView = (CustomSurfaceView) liveitem.findViewById(R.id.liveview_surfaceview);
			LinearLayout.LayoutParams surfaceParams = (LinearLayout.LayoutParams) surfaceView.getLayoutParams();
			surfaceParams.width = surfaceviewWidth;
			surfaceParams.height = surfaceviewHeight;
			surfaceView.setLayoutParams(surfaceParams);

			ImageView flash = (ImageView) liveitem.findViewById(R.id.liveview_flash_imageview);
			FrameLayout.LayoutParams flashParams = (FrameLayout.LayoutParams) flash.getLayoutParams();
			flashParams.width = surfaceviewWidth;
			flashParams.height = surfaceviewHeight;
			flash.setLayoutParams(flashParams);
			
			// Only the width of the info text is set, matching it to the surface width.
			TextView textview = (TextView) liveitem.findViewById(R.id.liveview_liveinfo_textview);
			LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) textview.getLayoutParams();
			textParams.width = surfaceviewWidth;
			textview.setLayoutParams(textParams);
		
		}

		// 设置屏幕数目
		v.setScreenCount(liveScreenCount);
		
		v.requestLayout();

		// 设置切换界面
		mPageIndicator.setMultiSelectable(false);
		mLandscapePageIndicator.setMultiSelectable(false);
		
		// Each indicator gets one item per screen and then reselects the group's current page.
		mPageIndicator.setItemCount(liveScreenCount);
		mLandscapePageIndicator.setItemCount( liveScreenCount);
		
		mPageIndicator.setSelectIndex(mLiveViewGroup.getCurrentPage());
		mLandscapePageIndicator.setSelectIndex(mLiveViewGroup.getCurrentPage());

		mPageIndicator.requestLayout();
		mLandscapePageIndicator.requestLayout();
	}

	/**
	 ***************************************************************
	 * @Purpose       : 重新设置窗口
	 * @Parameters    : int selectedCount 选中的窗口数目
	 * @Parameters    : boolean isManyMode 是否多画面
	 ***************************************************************
	 */
	public void reCreateWindowSerial(int selectedCount, boolean isManyMode) {

		// 当前并没有选择通道，则分配第一个窗口序号为0
		if (selectedCount == 0) {
			// With nothing selected, window 0 stays visible but channel-less so the grid is never
			// empty.
			for (int i = 0; i < mWindowStructList.size(); i++) {
				WindowStruct window = mWindowStructList.get(i);
				if (i == 0) {
					window.getPlayViewItemContainer().setWindowSerial(0);
					window.getPlayViewItemContainer().setHaveLiveChannel(false);
				} else {
					window.getPlayViewItemContainer().setWindowSerial(-1);
					window.getPlayViewItemContainer().setHaveLiveChannel(false);
				}
			}
			return;
		}

		// 当前只选择一个通道，按照单画面计算
		if (1 == selectedCount) {
			// A single selection always uses the one-window layout, whatever isManyMode says.
			for (int i = 0; i < mWindowStructList.size(); i++) {
				WindowStruct window = mWindowStructList.get(i);
				if (i == 0) {
					window.getPlayViewItemContainer().setWindowSerial(0);
					window.getPlayViewItemContainer().setHaveLiveChannel(true);
				} else {
					window.getPlayViewItemContainer().setWindowSerial(-1);
					window.getPlayViewItemContainer().setHaveLiveChannel(false);
				}
			}
			return;
		}

		// 按照多画面方式计算
		if (isManyMode) {

			// 计算页数
			int pageCount = Math.abs(selectedCount - 1) / 4 + 1;

			// Serials are handed out in whole pages of four: 6 selected gives 5 / 4 + 1 = 2 pages,
			// so windows 0 to 7 get serials and windows 6 and 7 are shown empty.
			for (int i = 0; i < mWindowStructList.size(); i++) {
				WindowStruct window = mWindowStructList.get(i);
				if (i < pageCount * 4) {
					window.getPlayViewItemContainer().setWindowSerial(i);
					// 是否已经选择通道
					if (i < selectedCount) {
						window.getPlayViewItemContainer().setHaveLiveChannel(true);
					} else {
						window.getPlayViewItemContainer().setHaveLiveChannel(false);
					}
				} else {
					window.getPlayViewItemContainer().setWindowSerial(-1);
					window.getPlayViewItemContainer().setHaveLiveChannel(false);
				}
			}
		} else {// 按照单画面计算

			for (int i = 0; i < mWindowStructList.size(); i++) {
				WindowStruct window = mWindowStructList.get(i);
				// Single mode gives serials only to windows that have a selection, one window per
				// screen.
				if (i < selectedCount) {
					window.getPlayViewItemContainer().setWindowSerial(i);
					window.getPlayViewItemContainer().setHaveLiveChannel(true);
				} else {
					window.getPlayViewItemContainer().setWindowSerial(-1);
					window.getPlayViewItemContainer().setHaveLiveChannel(false);
				}
			}
		}
	}

	/**
	 ***************************************************************
	 * @Purpose       : 开启第一屏的实时预览
	 * @Parameters    : void
	 ***************************************************************
	 */
	public void openFirstScreenLive() {

		// 设置个数
		boolean isManyMode = true;
		// Four-window mode is used only when more than one channel is selected.
		if (GlobalAppManager.getInstance().getSelectedList().size() <= 1) {
			isManyMode = false;
		}
		// Serials are assigned before measureWindows, which decides visibility and layout from
		// them.
		reCreateWindowSerial(GlobalAppManager.getInstance().getSelectedList().size(), isManyMode);
		mLiveViewGroup.setIsManyMode(isManyMode);

		// 计算窗口大小
		measureWindows(mLiveViewGroup, mWindowStructList, isManyMode);

		// 开启当前第一页的实时预览
		for (int i = 0; i < 4 && i < GlobalAppManager.getInstance().getSelectedList().size(); i++) {

			// Only the first page is started, at most four selections, with window i playing
			// selected item i.
			SelectedItemInfo selected = GlobalAppManager.getInstance().getSelectedList().get(i);
			WindowStruct window = mWindowStructList.get(i);

			startUnitLive(selected, window);
		}
		int startIndex = 0;
		// Window 0 becomes the selected window.
		reSetSelectedWindow(startIndex);
	}

	/**
	 ***************************************************************
	 * @Purpose       : 页面切换
	 * @Parameters    : int page 切换到的页面
	 * @Parameters    : boolean isManyMode 是否多画面
	 * @Parameters    : int selfClickIndex
	 * @Parameters    : boolean isNeedStart 是否需要开始实时视频预览
	 ***************************************************************
	 */
	private int switchPage(int page, boolean isManyMode, int selfClickIndex, boolean isNeedStart) {

		// 开启的第一个窗口序号
		int startIndex = 0;
		// 开启的最后一个窗口序号
		int endIndex;

		// Four-window mode covers indexes 4 * page up to the smaller of 4 * page + 3 and the last
		// selected index; e.g. page 1 with 6 selected covers 4 and 5.
		if (isManyMode) {
			startIndex = 4 * page;
			int endSerial1 = 4 * (page + 1) - 1;
			int endSerial2 = GlobalAppManager.getInstance().getSelectedList().size() - 1;

			if (endSerial1 < endSerial2) {
				endIndex = endSerial1;
			} else {
				endIndex = endSerial2;
			}
		} else {
			// Single mode with nothing selected returns 0 without stopping any window.
			if (GlobalAppManager.getInstance().getSelectedList().size() <= 0) {
				return startIndex;
			}
			startIndex = page;
			endIndex = page;
		}

		for (int i = 0; i < mWindowStructList.size(); i++) {
			WindowStruct window = mWindowStructList.get(i);

			if (startIndex <= i && i <= endIndex) {// 开启当前显示的页的窗口
				// The window whose index equals selfClickIndex is neither started nor stopped; the
				// -1 from onPageChange and rePlayLive excludes none.
				if (i != selfClickIndex) {
					SelectedItemInfo selected = GlobalAppManager.getInstance().getSelectedList().get(i);
					// With isNeedStart false, windows in range are left as they are.
					if (isNeedStart) {
						startUnitLive(selected, window);
					}
				}
			} else {
				// 停止其它无关的窗口
				if (getCurrentWindow() == window) {
					// Controls bound to the selected window are closed before that window is
					// stopped.
					mLiveActivity.closeAllControl();
				}

				// Every window outside the range is stopped, hidden ones included.
				mPlayControl.stopLivePlay(window);
			}
		}
		return startIndex;
	}

	/**
	 ***************************************************************
	 * @Purpose       : 设置选中窗口
	 * @Parameters    : void
	 ***************************************************************
	 */
	public void reSetSelectedWindow(int index) {
		// Only the window at the given list index stays selected; an index outside the list clears
		// every selection, after which getCurrentWindow returns null.
		for (int i = 0; i < mWindowStructList.size(); i++) {
			WindowStruct window = mWindowStructList.get(i);
			if (index == i) {
				window.getPlayViewItemContainer().getWindowLayout().setWindowSelected(true);
			} else {
				window.getPlayViewItemContainer().getWindowLayout().setWindowSelected(false);
			}
		}
	}

	/**
	 ***************************************************************
	 * @Purpose       : 开始单个实时预览
	 * @Parameters    : SelectedItemInfo selected 所选通道信息
	 * @Parameters    : WindowStruct window 窗口
	 ***************************************************************
	 */
	private void startUnitLive(SelectedItemInfo selected, WindowStruct window) {

		// 查找设备
		DeviceInfo device = null;
		ChannelInfo channel = null;
		// Finds the device by ID, then its channel by both type and number; the first match of
		// each wins.
		for (DeviceInfo d : GlobalAppManager.getInstance().getDeviceList()) {
			if (d.getID() == selected.getDeviceID()) {
				device = d;
				for (ChannelInfo c : d.getChannelList()) {
					if (c.getChannelType() == selected.getChannelType() && c.getChannelNo() == selected.getChannelNo()) {
						channel = c;
						break;
					}
				}
				break;
			}
		}

		// 该设备已经登录，直接预览通道
		if (device.getUserID() >= 0) {
			// A non-negative user ID is treated as an existing login, so playback starts directly;
			// otherwise PlayControl is asked to log in with the same window and channel.
			mPlayControl.startLivePlay(window, device, channel);
		} else {// 该设备尚未登录，则先登录设备，再预览通道
			mPlayControl.loginDevice(window, device, channel);
		}
	}

	/**
	 ***************************************************************
	 * @Purpose       : 开始单个实时预览
	 * @Parameters    : int windowSerial 窗口序号
	 ***************************************************************
	 */
	private void startUnitLive(int windowSerial) {
		// 查找窗口
		WindowStruct window = null;
		SelectedItemInfo selected = null;
		// The scan does not break, so if two windows shared a serial the later one would be used.
		for (WindowStruct w : mWindowStructList) {
			if (w.getPlayViewItemContainer().getWindowSerial() == windowSerial) {
				window = w;
			}
		}
		// The selected item is the one at the serial's index; a serial past the end of the list,
		// or one held by no window, makes the call return without starting anything.
		if (windowSerial < GlobalAppManager.getInstance().getSelectedList().size()) {
			selected = GlobalAppManager.getInstance().getSelectedList().get(windowSerial);
		}

		if (null == window || null == selected) {
			return;
		}
		startUnitLive(selected, window);
	}

	/**
	 ***************************************************************
	 * @Purpose       : 获取视图对应的窗口序号
	 * @Parameters    : LiveViewItemContainer liveitem 紧密布局视图(一个窗口)
	 ***************************************************************
	 */
	private int getSerialByView(LiveViewItemContainer liveitem) {
		// Returns -1 when the view belongs to no struct, which measureWindows treats the same as a
		// hidden window.
		int windowSerial = -1;
		for (WindowStruct window : mWindowStructList) {
			if (window.getPlayViewItemContainer() == liveitem) {
				windowSerial = window.getPlayViewItemContainer().getWindowSerial();
				break;
			}
		}
		return windowSerial;
	}

	/********************************************************************
	 *********************** Public methods ****************************
	 ********************************************************************/

	/**
	 ***************************************************************
	 * @Purpose       : 删除视频预览
	 * @Parameters    : WindowStruct window 窗口(紧密布局视图)
	 * @Parameters    : boolean deleteChannel 是否删除通道false:否;true:是
	 ***************************************************************
	 */
	public void deleteLive(WindowStruct window, boolean deleteChannel) {
		int deleteSerial = -1;
		// The mode before deletion is kept because the single-mode restart at the end only runs if
		// the grid was already in single mode.
		boolean beforeDeleteManyMode = mLiveViewGroup.isManyMode();
		for (int i = 0; i < mWindowStructList.size(); i++) {
			WindowStruct w = mWindowStructList.get(i);
			if (w == window) {
				// The deleted window loses its selection; onLongPressEnd selects a replacement
				// afterwards.
				window.getPlayViewItemContainer().getWindowLayout().setWindowSelected(false);

				if (deleteChannel) {
					// Removing index i of the selected list keeps it aligned with the window list,
					// which loses index i just below.
					GlobalAppManager.getInstance().getSelectedList().remove(i);
					mSelectedChannelManager.reCreateAllSelected(false);
				}

				mWindowStructList.remove(i);
				deleteSerial = i;
				break;
			}
		}
		// The struct is moved to the end rather than discarded, so the list keeps one struct per
		// view while every later window shifts down one index together with its selected item.
		mWindowStructList.add(window);

		// 停止该窗口预览
		if ((window.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE) && (window.getWindowStatus() != WindowStruct.WindowStatusEnum.PLAY_FAIL)) {
			// Only windows that are neither idle nor failed are stopped, with controls closed
			// first.
			mLiveActivity.closeAllControl();
			mPlayControl.stopLivePlay(window);
		}

		// With one or no selection left the grid falls back to single mode; otherwise the current
		// mode is kept.
		boolean isManyMode = false;
		// 重新调整窗口
		if (GlobalAppManager.getInstance().getSelectedList().size()<=1) {
			// 设置个数
			isManyMode = false;
			mLiveViewGroup.setIsManyMode(false);
		} else {
			isManyMode = mLiveViewGroup.isManyMode();
		}
		reCreateWindowSerial(GlobalAppManager.getInstance().getSelectedList().size(), isManyMode);

		// 重新测量窗口大小，并测量每个窗口的锚点
		measureWindows(mLiveViewGroup, mWindowStructList, isManyMode);

		// 计算界面总数，并开始预览该页面情况
		if (isManyMode) {
			// In four-window mode only the last slot of the current page is started, since its
			// item moved in from the next page; e.g. page 0 with 6 selected, deleting index 1
			// leaves 5 and starts index 3, the struct formerly at index 4.
			int lastShowIndex = 4 * (mLiveViewGroup.getCurrentPage() + 1) - 1;
			if (lastShowIndex < GlobalAppManager.getInstance().getSelectedList().size()) {
				SelectedItemInfo s = GlobalAppManager.getInstance().getSelectedList().get(lastShowIndex);
				WindowStruct w = mWindowStructList.get(lastShowIndex);
				startUnitLive(s, w);
			}
		} else {
			// In single mode the item that shifted into the deleted slot is started, only if the
			// grid was in single mode before; deleting the last item starts nothing.
			if (!beforeDeleteManyMode) {
				if (deleteSerial < GlobalAppManager.getInstance().getSelectedList().size()) {
					SelectedItemInfo s = GlobalAppManager.getInstance().getSelectedList().get(deleteSerial);
					WindowStruct w = mWindowStructList.get(deleteSerial);
					startUnitLive(s, w);
				}
			}
		}
	}

	/**
	 ***************************************************************
	 * @Purpose       : 删除所有视频预览
	 * @Parameters    : boolean removeSelected 是否清除选中
	 ***************************************************************
	 */
	public void deleteAllLive(boolean removeSelected) {
		// The global selection is cleared only on request, but the grid is always reset to page 0
		// and single mode with window 0 shown empty; no window is stopped here, stopAllLive does
		// that.
		if (removeSelected) {
			GlobalAppManager.getInstance().getSelectedList().clear();
			mSelectedChannelManager.reCreateAllSelected(false);
		}
		mLiveViewGroup.setCurrentPage(0);
		mLiveViewGroup.setIsManyMode(false);
		reCreateWindowSerial(0, false);
		measureWindows(mLiveViewGroup, mWindowStructList, false);
	}

	/**
	 ***************************************************************
	 * @Purpose       : 停止所有预览
	 ***************************************************************
	 */
	public void stopAllLive() {
		// 关闭所有控制
		mLiveActivity.closeAllControl();
		// 停止所有窗口预览
		for (WindowStruct window : mWindowStructList) {
			// Every window, shown or hidden, is stopped after the controls close.
			mPlayControl.stopLivePlay(window);
		}
	}

	/**
	 ***************************************************************
	 * @Purpose       : 获取界面
	 * @Return        : LiveViewGroup
	 ***************************************************************
	 */
	public LiveViewGroup getLiveViewGroup() {
		return mLiveViewGroup;
	}

	/**
	 ***************************************************************
	 * @Purpose       : 播放实时图像
	 ***************************************************************
	 */
	public void rePlayLive() {
		boolean isManyMode = mLiveViewGroup.isManyMode();
		int pageIndex = mLiveViewGroup.getCurrentPage();
		// Restarts every window of the current page and stops the rest.
		switchPage(pageIndex, isManyMode, -1, true);
	}

	/**
	 ***************************************************************
	 * @Purpose       : 拍照声音
	 ***************************************************************
	 */
	private void takePictureSound() {
		try {
			// A new player is created on each call and fed the raw sound resource by offset and
			// length; the descriptor is closed after setDataSource, and prepare runs synchronously
			// before start.
			mMediaPlayer = new MediaPlayer();

			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.reset();
			}
			AssetFileDescriptor fd = mLiveActivity.getResources().openRawResourceFd(R.raw.paizhao);
			mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());

			fd.close();
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IllegalStateException e) {
			// Sound failures are only printed; the snapshot already started continues.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 ***************************************************************
	 * @Purpose       : 抓拍图片
	 * @Parameters    : WindowStruct window 窗口(紧密布局视图)
	 ***************************************************************
	 */
	public int requestPicShot(WindowStruct window) {
		File file;
		file = Environment.getExternalStorageDirectory();
		// Returns -1 when storage, a live action, a playing stream or a picture path is missing, 1
		// when capture succeeds and 0 when it fails.
		if (file == null) {
			return -1;
		}

		if (window == null || window.getLiveActionVector().size() < 1 || !window.getRealPlay().isPlaying()) {
			return -1;
		}

		BaseAction baseThread = window.getLiveActionVector().get(0);
		// The first action in the window's vector is cast to LiveAction; its channel and device
		// names build the file name.
		LiveAction thread = (LiveAction) baseThread;

		String channelName = thread.getChannel().getName();
		String deviceName = thread.getDevice().getName();
		String fileName = Utility.getImageName(channelName, deviceName);
		String path = Utility.getPicturePath();
		if (path == null) {
			return -1;
		}
		mToastText = "";
		String filePath = path + "/" + fileName + ".jpeg";
		// The path is kept for the toast even if the capture later fails.
		mToastText = filePath;

		File bmpFile = new File(filePath);
		try {
			// The file is created empty first; an error here is only printed and capture still
			// runs.
			bmpFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		boolean ret = thread.getWindowStruct().getRealPlay().capturePictrue(bmpFile);
		if (!ret) {
			// A failed capture leaves no empty file behind.
			bmpFile.delete();
		}
		return ret == true ? 1 : 0;
	}

	/**
	 ***************************************************************
	 * @Purpose       : 发送拍照请求
	 ***************************************************************
	 */
	public void requestLiveShotPicture() {

		// sdcard是否可用
		if (!Utility.isSDCardViable()) {
			CustomToast.makeText(mLiveActivity, R.string.no_external_storagy, Toast.LENGTH_SHORT).show();
			return;
		}

		// 剩余空间无法拍摄照片
		if (Utility.getSDCardRemainSize() < 70 * 1024 * 1024 * 0.80) {
			// The threshold is 70 * 1024 * 1024 * 0.80 = 58,720,256, compared in the unit
			// getSDCardRemainSize returns.
			CustomToast.makeText(mLiveActivity, R.string.live_sdcard_no_enough_capacity, Toast.LENGTH_SHORT).show();
			return;
		}

		WindowStruct window = getCurrentWindow();
		// Snapshots come only from the selected window while it is playing.
		if (!window.getRealPlay().isPlaying()) {
			return;
		}

		// While mIsStillShotPic is set no new shot is taken; a tap then schedules, at most once, a
		// reset of both flags after 3000 ms, which allows the next shot.
		if (isStillShotPic()) {
			if (!isJudgeActionRunning()) {
				setJudgeActionRunning(true);

				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setStillShotPicture(false);
						setJudgeActionRunning(false);
					}
				}, 3000);
			}
		} else {

			setStillShotPicture(true);
			// The capture runs in the activity's HandleTask; the flash animation and sound follow
			// at once on this thread without waiting for it.
			mLiveActivity.new HandleTask(mLiveActivity.new HandleAction(RealPlayActivity.LIVE_TASK_ACTION.PICTURE_SHOT, window)).execute(null, null, null);

			// 拍照提示
			window.getPlayViewItemContainer().getFlashImageView().setVisibility(View.VISIBLE);
			ShotPicTranslateAnimation animation = new ShotPicTranslateAnimation(window.getPlayViewItemContainer().getFlashImageView(), mLiveViewGroup);
			// The flash overlay animates for 300 ms across the window.
			animation.setDuration(300);
			window.getPlayViewItemContainer().getFlashImageView().startAnimation(animation);
			takePictureSound();
		}
	}

	/**
	 ***************************************************************
	 * @Purpose       : 显示拍照Frame
	 ***************************************************************
	 */
	public void showCapturePicToastFrame() {
		// If a hide task is already counting, only the text changes and the count restarts,
		// keeping the toast about three more seconds; otherwise the frame is shown, positioned,
		// and a new hide task begins.
		if (mHideToastTaskRunning) {
			mCapturePicToastText.setText(mToastText);
			mToastCount = 0;
		} else {
			mToastCount = 0;
			mHideToastTaskRunning = true;
			mCapturePicToastFrame.setVisibility(View.VISIBLE);
			initToastFramePosition();
			mCapturePicToastText.setText(mToastText);
			// The thread-pool executor lets this task run without queueing behind other tasks on
			// the default serial executor.
			new HideCapturePicToastTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
		}
	}

	/**
	 ***************************************************************
	 * @Purpose       : 显示拍照Frame坐标
	 ***************************************************************
	 */
	private void initToastFramePosition() {
		int realHeight = GlobalApplication.getInstance().getAppHeight();

		// Places the toast a third of the way down; app height 1200 gives top margin 400.
		int top = realHeight / 3;
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mCapturePicToastFrame.getLayoutParams();
		p.topMargin = top;
		mCapturePicToastFrame.setLayoutParams(p);
	}

	/**
	 ***************************************************************
	 * @Purpose       : 隐藏拍照Frame
	 ***************************************************************
	 */
	private void hideCapturePicToastFrame() {
		mCapturePicToastFrame.setVisibility(View.GONE);
	}

	/**
	 ***************************************************************
	 * @Purpose       : 打开实时语音
	 * @Parameters    : void
	 ***************************************************************
	 */
	public void requestOpenLiveVoice() {
		WindowStruct window = getCurrentWindow();
		// Voice is opened only for a playing selected window, asynchronously through the
		// activity's task.
		if (window.getRealPlay().isPlaying()) {
			mLiveActivity.new HandleTask(mLiveActivity.new HandleAction(RealPlayActivity.LIVE_TASK_ACTION.OPEN_LIVE_VOICE, window)).execute(null, null, null);
		}
	}

	/**
	 ***************************************************************
	 * @Purpose       : 发送关闭语音的请求
	 * @Parameters    : WindowStruct window 窗口
	 ***************************************************************
	 */
	public void requestCloseLiveVoice(WindowStruct window) {
		// Sent without checking whether the window is playing.
		mLiveActivity.new HandleTask(mLiveActivity.new HandleAction(RealPlayActivity.LIVE_TASK_ACTION.CLOSE_LIVE_VOICE, window)).execute(null, null, null);
	}

	/**
	 ***************************************************************
	 * @Purpose       : 停止所有语音
	 * @Parameters    : void
	 ***************************************************************
	 */
	public void requestStopAllLiveVoice() {
		for (WindowStruct window : mWindowStructList) {
			// Only playing windows have their sound stopped.
			if (window.getRealPlay().isPlaying()) {
				window.getRealPlay().stopSound();
			}
		}
	}

	/**
	 * Synchronized on this manager so concurrent callers open sound one at a time; returns false
	 * for a null or non-playing window, otherwise the result of openSound.
	 */
	public synchronized boolean startSelectedWindowVoice(WindowStruct w) {
		boolean ret = false;
		if (w == null) {
			return ret;
		}
		if (w.getRealPlay().isPlaying()) {
			ret = w.getRealPlay().openSound();
		}

		return ret;
	}

	/**
	 ***************************************************************
	 * @Purpose       : 当前是否有自动恢复的任务在等待执行
	 * @Return        : boolean
	 ***************************************************************
	 */
	public boolean isJudgeActionRunning() {
		return mIsShotJudgeActionRunning;
	}

	/**
	 ***************************************************************
	 * @Purpose       : 设置当前是否有自动恢复的任务在等待执行
	 * @Parameters    : boolean is
	 ***************************************************************
	 */
	public void setJudgeActionRunning(boolean is) {
		// Set by requestLiveShotPicture when it schedules the delayed reset, and cleared by that
		// reset.
		mIsShotJudgeActionRunning = is;
	}

	/**
	 ***************************************************************
	 * @Purpose       : 设置静态抓拍
	 * @Parameters    : boolean is
	 ***************************************************************
	 */
	public void setStillShotPicture(boolean is) {
		mIsStillShotPic = is;
	}

	/**
	 ***************************************************************
	 * @Purpose       : 静态抓拍
	 * @Return        : 当前是否是静态抓拍
	 ***************************************************************
	 */
	public boolean isStillShotPic() {
		return mIsStillShotPic;
	}

	/**
	 ***************************************************************
	 * @Purpose       : 刷新按钮监听
	 * @Parameters    : 窗口号
	 ***************************************************************
	 */
	@Override
	public void onReFresh(int winidowSerial) {
		// Restarts the window holding this serial with its matching selected item.
		startUnitLive(winidowSerial);
	}

	/**
	 ***************************************************************
	 * @Purpose       : 隐藏指示器
	 * @Parameters    : void
	 ***************************************************************
	 */
	public void hidePageIndicator() {
		mPageIndicatorFrame.setVisibility(View.GONE);
	}

	/**
	 ***************************************************************
	 * @Purpose       : 显示指示器
	 * @Parameters    : void
	 ***************************************************************
	 */
	public void showPageIndicator() {
		mPageIndicatorFrame.setVisibility(View.VISIBLE);
	}
	
	/**
	 ***************************************************************
	 * @Purpose       : 隐藏竖向和横向的指示器
	 * @Parameters    : void
	 ***************************************************************
	 */
	public void hideBothPageIndicator() {
		// Hides the portrait indicator view itself but the landscape indicator's whole frame;
		// hidePageIndicator and showPageIndicator handle the portrait frame instead.
		mPageIndicator.setVisibility(View.GONE);
		mLandscapePageIndicatorFrame.setVisibility(View.GONE);
	}
	
	/**
	 ***************************************************************
	 * @Purpose       : 显示竖向和横向的指示器
	 * @Parameters    : void
	 ***************************************************************
	 */
	public void showBothPageIndicator() {
		mPageIndicator.setVisibility(View.VISIBLE);
		mLandscapePageIndicatorFrame.setVisibility(View.VISIBLE);
	}

	/**
	 ***************************************************************
	 * @Purpose       : 获取当前选中窗口
	 * @Return        : 当前选中窗口(紧密布局视图)
	 ***************************************************************
	 */
	public WindowStruct getCurrentWindow() {
		// Returns the first window marked selected in list order, or null when none is.
		for (WindowStruct w : mWindowStructList) {
			if (w.getPlayViewItemContainer().getWindowLayout().isWindowSelected()) {
				return w;
			}
		}
		return null;
	}

	/**
	 * 设置窗口删除监听
	 * @param listener
	 */
	public void setOnDeleteWindowLiveListener(OnDeleteWindowLiveListener listener) {
		mDeleteWindowListener = listener;
	}

	/**
	 * 返回控制实时画面
	 * @return
	 */
	public PlayControl getPlayControl() {
		return mPlayControl;
	}

	/**
	 * 获取需要播放的窗口
	 * @return
	 */
	public ArrayList<WindowStruct> getWindowStructList() {
		// Returns the manager's own list rather than a copy, so callers see the reordering done by
		// deleteLive.
		return mWindowStructList;
	}
	
	/**
	 * 隐藏横屏控制条
	 */
	public void hideLandscapeToolbarFrame() {
		mLandscapePopFrame.setVisibility(View.GONE);
	}
	
	/**
	 * 显示横屏控制条
	 */
	public void showLandscapeToolbarFrame() {
		mLandscapePopFrame.setVisibility(View.VISIBLE);
		// The position is recomputed from the current global dimensions on every show.
		initLandscapeControlbarPosition();
	}
	
	public LandscapeToolbar getLandscapeControlbar() {
		return mLandscapeControlbar;
	}
	

	public boolean isHaveWindowLivePlaying(){
		// True as soon as any window, shown or hidden, is playing.
		for (WindowStruct window : mWindowStructList) {
			if(window.getRealPlay().isPlaying()){
				return true;
			}
		}
		return false;
	}
	
	/********************************************************************
	 *********************** Inner Class *******************************
	 ********************************************************************/

	/**
	 ***************************************************************
	 * 删除直播传递参数
	 * boolean deleteTheLast   是否需要删除最后一个
	 ***************************************************************
	 */
	public interface OnDeleteWindowLiveListener {
		/**
		 * deleteTheLast is true when the removed window had held the highest serial.
		 */
		public void onDeleteWindowLive(WindowStruct window, boolean deleteTheLast);
		public void onDeleteAllWindowLive();
	}

	/**
	 ***************************************************************
	 * 隐藏Toast 任务
	 ***************************************************************
	 */
	private class HideCapturePicToastTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// Counts six half-second sleeps, about three seconds, but showCapturePicToastFrame may
			// reset mToastCount to 0 from the UI thread to extend the wait.
			while (mToastCount < 6) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mToastCount++;
			}

			// Cleared on the background thread before onPostExecute hides the frame on the UI
			// thread.
			mHideToastTaskRunning = false;
			return null;

		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			hideCapturePicToastFrame();
		}

	}

	
}
