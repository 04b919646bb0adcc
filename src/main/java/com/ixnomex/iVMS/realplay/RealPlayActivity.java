/*
 * Runs the multi-window live view screen. It builds five controllers for playback, alarm output,
 * PTZ, two-way talk and stream quality, then wires the portrait toolbar and the landscape control
 * bar to one shared set of button-action methods that take an isLandscape flag. The alarm, PTZ and
 * quality panels are kept apart: opening any of them first exits single-window zoom and closes the
 * other two. Selecting, deleting or starting a window re-syncs the open panels and the sound and
 * talk buttons to the current window. On the first onStart every stored device is logged in on its
 * own thread before the first screen of channels opens; later starts reopen or replay, while
 * onStop and screen-off save the selection and stop playback. In landscape a polling task hides
 * the control bar after about eight idle seconds, and the back key leads to an exit path that
 * waits for playback to stop, cleans up the SDK and kills the process.
 */
package com.ixnomex.iVMS.realplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.channelmanager.ChannelActivity;
import com.ixnomex.iVMS.channelmanager.SelectedChannelManager;
import com.ixnomex.iVMS.channelmanager.SelectedItemInfo;
import com.ixnomex.iVMS.component.AlarmScrollBar;
import com.ixnomex.iVMS.component.BaseActivity;
import com.ixnomex.iVMS.component.CustomScrollView;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.component.LandscapeToolbar;
import com.ixnomex.iVMS.component.LiveViewGroup;
import com.ixnomex.iVMS.component.LiveViewItemContainer;
import com.ixnomex.iVMS.component.PTZPopFrame;
import com.ixnomex.iVMS.component.Toolbar;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.DeviceManager;
import com.ixnomex.iVMS.exception.SDKExceptionCallBackManager;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.quality.QualityControl;
import com.ixnomex.iVMS.service.EmptyService;
import com.ixnomex.iVMS.sysconfig.CheckUpdates;
import com.ixnomex.iVMS.util.FinalInfo;
import com.ixnomex.iVMS.util.Utility;
import com.ixnomex.iVMS.voiceTalk.VoiceTalkManager;
import com.hikvision.netsdk.HCNetSDK;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

/**
 * @File: RealPlayActivity.java
 * @Description: 实时预览界面，多窗口实时预览VMS主界面
 * 
 */
public class RealPlayActivity extends BaseActivity {

	/**
	 * Log tag, also used as the name of the KeyguardLock created in cancelLockScreen.
	 */
	public final static String TAG = "RealPlayActivity";

	public final static String BROADCAST_WINDOW_SERIAL = "window_serial";
	public final static String BROADCAST_QUALITY_TYPE = "quality_type";
	/**
	 * Static lock that every HandleTask holds for its whole background body, so picture shots,
	 * live-sound changes and two-way talk changes run one at a time, even across instances of this
	 * activity.
	 */
	private static final Object mHandleLock = new Object();

	/**
	 * Main-looper handler, shared through GlobalApplication and getLiveHandler. Posting to it
	 * defers work such as the login task, replays and dialogs until the current callback returns,
	 * and lets callbacks from other threads reach the UI.
	 */
	private Handler mHandler;

	private FrameLayout mBaseContentView;
	private RelativeLayout mLiveGroupContainer;
	private RelativeLayout mNavigatonBar;
	private Toolbar mToolbar;
	private RelativeLayout mControlbar;

	/** 播放管理类 */
	private LiveManager mLiveManager;
	/** 预警管理类 */
	private AlarmManager mAlarmManager;
	/** 云台管理类 */
	private PTZManager mPTZManager;
	/** 双向语音管理类 */
	private VoiceTalkControl mVoiceTalkControl;
	/** 码流设置管理类 */
	private QualityControl mQualityControl;

	/**
	 * Views of the first-visit guide overlay; the Word images get language-specific artwork and
	 * computed left margins in initGuideViews.
	 */
	private RelativeLayout mGuideRealPlayFrame;
	private ImageView mGuideButtonMainMenu;
	private ImageView mGuideButtonGotoChannel;
	private ImageView mGuideButtonCapturePic;
	private ImageView mGuideButtonPTZ;
	private ImageView mGuideButtonQuality;
	private ImageView mGuideButtonCloseAll;
	private ImageView mGuideButtonMore;
	private ImageView mGuideMainMenuWord;
	private ImageView mGuideGotoChannelWord;
	private ImageView mGuideCapturePicWord;
	private ImageView mGuidePTZWord;
	private ImageView mGuideQualityWord;
	private ImageView mGuideCloseAllWord;
	private ImageView mGuideMoreWord;

	/**
	 * Only used on exit, where its selections are recreated on a background thread before the
	 * database is closed.
	 */
	private SelectedChannelManager mSelectedChannelManager;

	/**
	 * Set by the last LoginThread to finish, or at once when there are no devices; LoginAsyncTask
	 * polls it every 200 ms before opening the last live view.
	 */
	private boolean mIsFinishLogin = false;

	private ProgressDialog mExitdialog;

	/**
	 * Guards the decrement of mLoginIndex made by concurrent LoginThreads.
	 */
	private Object mLock = new Object();

	/**
	 * Number of LoginThreads still running: it starts at the device count and falls as each thread
	 * returns, whether or not its login succeeded.
	 */
	private int mLoginIndex = 0;

	/**
	 * True when opening PTZ found the view group in many mode and called doubleClick(true).
	 * openAlarm, openQuality and a second PTZ press make the matching doubleClick(true) call and
	 * clear it, while closeAllControl uses doubleClick(false).
	 */
	private boolean mIsPrePTZMany = false;

	/**
	 * Overwritten by every arrow event; a DelayPTZDirectionRunnable reads it when it fires, so a
	 * later event that did not ask for a delay cancels the pending delayed send.
	 */
	private boolean mIsNeedDoDelayPTZ;

	/**
	 * Count of DelayPTZDirectionRunnables still pending. Each one decrements it and only the one
	 * that finds 1 sends its command: three delayed arrow events within a second give 3, the first
	 * two runnables take it to 2 and then 1 without sending, and the third sends and leaves 0.
	 */
	private int mADeleteCount = 0;

	/**
	 * Same pending-count scheme for DealyPTZZoomRunnable. Two zoom taps half a second apart give
	 * 2, the first stop runnable only decrements, and the second sends the stop about a second
	 * after the last tap.
	 */
	private int mZoomCount = 0;

	/**
	 * True from the moment showLandToolTask starts a HideLandToolFrameTask until that task's loop
	 * ends, so further touches only reset mSubCount instead of starting a second loop.
	 */
	private boolean mHideTaskRunning = false;

	/**
	 * Half-second ticks since the landscape toolbar was last shown or touched. The hide loop ends
	 * when this reaches MAX_SUB_COUNT, and setting it to MAX_SUB_COUNT in portrait ends a running
	 * loop at its next check.
	 */
	private int mSubCount = 0;

	/**
	 * Selects the device-login path in onStart; set true in onCreate and cleared at the end of
	 * every onStart.
	 */
	private boolean mIsFirstOnStart = true;

	/**
	 * Copy of the global selected-channel list, taken when the screen goes invisible; only its
	 * size is compared when the screen becomes visible again.
	 */
	private ArrayList<SelectedItemInfo> mLastSelectedList;

	/**
	 * True while the KeyguardLock from cancelLockScreen holds the keyguard disabled. onStop
	 * re-enables the keyguard and clears this, so the next start disables it again.
	 */
	private boolean mIsUnLockScreen = false;

	private KeyguardManager.KeyguardLock mKeyguardLock;

	/**
	 * Set in onActivityResult when request 1 or 3 returns RESULT_OK, and consumed by the next
	 * onStart, which then reopens the first screen instead of replaying.
	 */
	private boolean mIsFromChannelFrameRestart;

	/**
	 * Mirror of the real_play preference: true until the guide overlay has been dismissed once.
	 */
	private boolean mIsFirstGoToLive = true;

	/**
	 * Tick limit for the landscape hide loop; 16 ticks of 500 ms give about 8 seconds.
	 */
	public static final int MAX_SUB_COUNT = 16;

	/**
	 * Kinds of work that HandleTask runs in the background and then reports on the main thread.
	 */
	public enum LIVE_TASK_ACTION {
		PICTURE_SHOT, OPEN_LIVE_VOICE, CLOSE_LIVE_VOICE, OPEN_TWOWAY_VOICE_TALK, CLOSE_TWOWAY_VOICE_TALK
	}

	/**
	 * The list is created here rather than in onCreate, so saveSelectedInfo and
	 * applicationVisibleAction can use it at any time.
	 */
	public RealPlayActivity() {
		super();
		mLastSelectedList = new ArrayList<SelectedItemInfo>();
	}

	/**
	 * Builds the screen in a fixed order. Views come first, then the five controllers, which
	 * setListener needs before it can attach its listeners, then the guide and the SDK exception
	 * callback.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.live_activity);

		mHandler = new Handler(this.getMainLooper());

		GlobalApplication.getInstance().setHandler(mHandler);

		findViews();

		startCheckUpdateTask();

		mSelectedChannelManager = GlobalAppManager.getInstance().getSelectedChannelManager();

		// Each controller receives this activity; all of them must exist before setListener
		// registers listeners on each one.
		mLiveManager = new LiveManager(this);
		mAlarmManager = new AlarmManager(this);
		mPTZManager = new PTZManager(this);
		mVoiceTalkControl = new VoiceTalkControl(this);
		mQualityControl = new QualityControl(this);

		setIsFirstOnStart(true);

		setListener();

		// The screen starts with the landscape toolbar hidden; showLandToolTask reveals it only
		// after a landscape touch or rotation.
		mLiveManager.hideLandscapeToolbarFrame();

		showLiveGuide();

		// The service start is posted, so it runs on the main thread after onCreate has returned.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				startService(new Intent(RealPlayActivity.this, EmptyService.class));
			}
		});

		// The toast is posted to mHandler rather than shown inline, so it reaches the main thread
		// whatever thread delivers the SDK callback.
		SDKExceptionCallBackManager.getInstance().setCallBackListener(
				new SDKExceptionCallBackManager.SDKExceptionCallBackListener() {

					@Override
					public void onException(int exceptionCode, int userId, int type) {

						// On an audio-exchange exception the talk is closed only if the manager is
						// talking and the current window is the talking one; otherwise nothing is
						// shown.
						if (HCNetSDK.EXCEPTION_AUDIOEXCHANGE == exceptionCode) {
							VoiceTalkManager manager = mVoiceTalkControl.getVoiceTalkManager();
							WindowStruct window = mLiveManager.getCurrentWindow();

							if (manager.isTalking() && null != window && window.isVoiceTalking()) {
								mVoiceTalkControl.requestCloseVoiceTalk(window);

								mHandler.post(new Runnable() {
									public void run() {
										CustomToast.makeText(getBaseContext(), R.string.two_way_audio_exception, Toast.LENGTH_SHORT)
												.show();
									};
								});
							}
						} else if (32789 == exceptionCode) {
							// For this exception code, sound is reopened on the current window if
							// that window is still playing.
							WindowStruct window = mLiveManager.getCurrentWindow();

							if (null != window && window.getRealPlay().isPlaying()) {
								window.getRealPlay().openSound();
							}
						}
					}
				});

		// Also called from onStart and after each successful live start.
		cancelLockScreen();
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		// The navigation bar's right button opens channel selection with request code 1.
		getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoChannel();
			}
		});

		// Each toolbar item carries its ACTION_ENUM, so this one listener routes every item
		// through dispatchToolbarAction with portrait handling.
		Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

			@Override
			public void onItemClick(Toolbar.ActionImageButton button) {
				dispatchToolbarAction(button.getItemData().getActionID());
			}

		};
		mToolbar.setOnItemsClickListener(listener);

		// Runs when the user selects another window. It brings the alarm, sound, talk and quality
		// controls into line with that window, then refreshes its compression ability.
		mLiveManager.getLiveViewGroup().setOnCurrentSelectedWindowListener(new LiveViewGroup.OnCurrentSelectedWindowListener() {

			@Override
			public void onCurrentWindow(LiveViewItemContainer item) {
				WindowStruct window = mLiveManager.getCurrentWindow();

				boolean isLandscape = GlobalApplication.getInstance().isLandScape();
				// An open alarm panel follows the new window: it is closed when that window is not
				// playing and refilled from the new window's device when it is.
				if (mAlarmManager.isAlarmOpen()) {
					if (!window.getRealPlay().isPlaying()) {
						closeAlarm(isLandscape);
					} else {
						doOpenAlarm(isLandscape);
					}
				}

				// Sound follows the per-window isLiveSoundOn flag, and here the portrait and
				// landscape sound buttons are set together so they agree.
				if (window.getRealPlay().isPlaying() && window.getRealPlay().isLiveSoundOn()) {
					requestOpenLiveVoice();
					mToolbar.getActionButton(Toolbar.ACTION_ENUM.SOUND).setSelected(true);
					mLiveManager.getLandscapeControlbar().getSoundButton().setSelected(true);
				} else {
					mLiveManager.requestCloseLiveVoice(window);
					mToolbar.getActionButton(Toolbar.ACTION_ENUM.SOUND).setSelected(false);
					mLiveManager.getLandscapeControlbar().getSoundButton().setSelected(false);
				}

				upDateVoiceTalkButtonStatus();

				// An open quality panel is closed for an idle window, or reopened so its level
				// buttons reflect the new channel.
				if (mQualityControl.isQuaityOpen()) {
					if (!window.getRealPlay().isPlaying()) {
						closeQuality(isLandscape);
					} else {
						openQuality(isLandscape);
					}
				}

				// Ability is fetched only for a PLAYING window with at least one queued action;
				// entry 0 of that vector supplies the device and the channel.
				if (WindowStruct.WindowStatusEnum.PLAYING == window.getWindowStatus()
						&& window.getLiveActionVector().size() > 0) {
					DeviceInfo d = window.getLiveActionVector().get(0).getDevice();
					ChannelInfo c = window.getLiveActionVector().get(0).getChannel();
					new GetAbilityCompressTask(window, d, c).execute(null, null, null);
				}

			}

		});

		// Runs after a window's live view is deleted, receiving the window that became selected,
		// and applies the same syncing as a selection change.
		mLiveManager.setOnDeleteWindowLiveListener(new LiveManager.OnDeleteWindowLiveListener() {

			@Override
			public void onDeleteWindowLive(WindowStruct newSelectedW, boolean isLastWindow) {
				WindowStruct.WindowStatusEnum isPlaying = newSelectedW.getWindowStatus();
				boolean newWindowPlaying = false;
				if ((WindowStruct.WindowStatusEnum.PLAYING == isPlaying)) {
					newWindowPlaying = true;
				}

				if (newWindowPlaying && newSelectedW.getRealPlay().isLiveSoundOn()) {
					requestOpenLiveVoice();
					mToolbar.getActionButton(Toolbar.ACTION_ENUM.SOUND).setSelected(true);
					mLiveManager.getLandscapeControlbar().getSoundButton().setSelected(true);
				} else {
					mLiveManager.requestCloseLiveVoice(newSelectedW);
					mToolbar.getActionButton(Toolbar.ACTION_ENUM.SOUND).setSelected(false);
					mLiveManager.getLandscapeControlbar().getSoundButton().setSelected(false);

				}

				boolean isLandscape = GlobalApplication.getInstance().isLandScape();
				// When the new window is idle, the alarm panel stays open unless the deleted
				// window was the last one. The quality panel, by contrast, closes whenever the new
				// window is idle.
				if (mAlarmManager.isAlarmOpen()) {
					if (newWindowPlaying) {
						doOpenAlarm(isLandscape);
					} else {
						if (isLastWindow) {
							closeAlarm(isLandscape);
						}
					}
				}

				if (mQualityControl.isQuaityOpen()) {
					if (newWindowPlaying) {
						openQuality(isLandscape);
					} else {
						closeQuality(isLandscape);
					}
				}

				upDateVoiceTalkButtonStatus();
			}

			// Left empty; closeAllButtonAction already resets every control through
			// closeAllControl before it calls deleteAllLive.
			@Override
			public void onDeleteAllWindowLive() {

			}
		});

		// Called when a live start finishes. It acts only if the finished window has the same
		// window serial as the current window, since the panels and buttons describe the current
		// window alone.
		mLiveManager.getPlayControl().setOnPlayActionListener(new PlayControl.OnPlayActionListener() {

			@Override
			public void onStartLiveFinish(WindowStruct window, DeviceInfo device, ChannelInfo channel, boolean isSuccess) {
				WindowStruct currentWindow = mLiveManager.getCurrentWindow();
				if (window.getPlayViewItemContainer().getWindowSerial() == currentWindow.getPlayViewItemContainer()
						.getWindowSerial()) {

					boolean isLandscape = GlobalApplication.getInstance().isLandScape();
					if (isSuccess) {
						if (mAlarmManager.isAlarmOpen()) {
							doOpenAlarm(isLandscape);
						}
					} else {
						if (mAlarmManager.isAlarmOpen()) {
							closeAlarm(isLandscape);
						}
					}

					// A successful start turns sound on and marks both sound buttons, whatever the
					// window's earlier isLiveSoundOn value was, and then remeasures the windows.
					if (isSuccess) {
						requestOpenLiveVoice();

						mToolbar.getActionButton(Toolbar.ACTION_ENUM.SOUND).setSelected(true);
						mLiveManager.getLandscapeControlbar().getSoundButton().setSelected(true);
						mLiveManager.measureWindows();
					}

					if (isSuccess) {
						if (mQualityControl.isQuaityOpen()) {
							openQuality(isLandscape);
						}
					} else {
						if (mQualityControl.isQuaityOpen()) {
							closeQuality(isLandscape);
						}
					}

					// The keyguard is disabled again once video is playing.
					if (isSuccess) {
						cancelLockScreen();
					}

					invalidate();
				}

			}
		});

		mPTZManager.setOnPTZActionListener(new PTZManager.OnPTZActionListener() {
			@Override
			public void onPTZAction(int iCommandID, int iStopFlag, int iSpeed) {
				// PTZ commands from the manager go to the current window and are dropped when that
				// window is not playing.
				WindowStruct currentWindow = mLiveManager.getCurrentWindow();
				if (!currentWindow.getRealPlay().isPlaying()) {
					return;
				}

				// For a stop event, commands 11 and 12 are sent only if isZoomOpenSucc holds, 13
				// and 14 only if isFoucsOpenSucc holds, and 15 and 16 only if isApertureOpenSucc
				// holds. A stop for any other command, and every start, is sent unconditionally.
				if (PTZManager.PTZ_ACTION_END == iStopFlag) {
					boolean isNeedDo = true;

					switch (iCommandID) {
					case 11:
					case 12:
						if (!mPTZManager.isZoomOpenSucc()) {
							isNeedDo = false;
						}
						break;
					case 13:
					case 14:
						if (!mPTZManager.isFoucsOpenSucc()) {
							isNeedDo = false;
						}
						break;
					case 15:
					case 16:
						if (!mPTZManager.isApertureOpenSucc()) {
							isNeedDo = false;
						}
						break;
					default:
						break;
					}

					if (isNeedDo) {
						mPTZManager.ptzAction(iCommandID, iStopFlag, iSpeed, currentWindow);
					}
				} else {
					mPTZManager.ptzAction(iCommandID, iStopFlag, iSpeed, currentWindow);
				}

				// Commands 11 and 12 also drive the focal-length animation on the current window,
				// for both start and stop.
				if (11 == iCommandID || iCommandID == 12) {
					currentWindow.getPlayViewItemContainer().showFocalLengthAnimation(iStopFlag, iCommandID);
				}
			}

			@Override
			public void onPTZPresetAction(int iCommandID, int index) {
				WindowStruct currentWindow = mLiveManager.getCurrentWindow();
				if (!currentWindow.getRealPlay().isPlaying()) {
					return;
				}

				mPTZManager.ptzPresetAction(iCommandID, index, currentWindow);
			}
		});

		// Arrow events from any window's PTZ frame act on the current window, and they switch off
		// auto mode first.
		PTZPopFrame.OnArrowActionListener arrowActionListener = new PTZPopFrame.OnArrowActionListener() {

			@Override
			public void onArrawAction(int position, int speed, int iStopFlag, boolean isNeedDelay) {
				setNeedDoDealyPTZ(isNeedDelay);

				WindowStruct currentWindow = mLiveManager.getCurrentWindow();
				if (mPTZManager.isAutoOpen()) {
					mPTZManager.doCloseAuto();
				}

				int iCommandID = PTZManager.getActionIdByPosition(position);

				// A delayed event increments mADeleteCount and schedules its send 1000 ms later;
				// DelayPTZDirectionRunnable then sends only the last pending one. An event without
				// a delay is sent and animated at once.
				if (isNeedDelay) {
					mADeleteCount++;

					mHandler.postDelayed(new DelayPTZDirectionRunnable(iCommandID, iStopFlag, speed, currentWindow, position),
							1000);
				} else {
					mPTZManager.ptzAction(iCommandID, iStopFlag, speed, currentWindow);

					currentWindow.getPlayViewItemContainer().showArrowAnimation(iStopFlag, position);
				}

			}
		};

		// Each zoom tap sends command 11 (when isAdd) or 12 at speed 4 with stop flag 0 and shows
		// the animation. It then schedules the same command with stop flag 1 after 1000 ms, and
		// mZoomCount lets only the last of several quick taps send that stop.
		PTZPopFrame.OnZoomActionListener zoomActionListener = new PTZPopFrame.OnZoomActionListener() {
			@Override
			public void onZoomAction(boolean isAdd) {
				WindowStruct curWindow = mLiveManager.getCurrentWindow();
				if (mPTZManager.isAutoOpen()) {
					mPTZManager.doCloseAuto();
				}

				if (isAdd) {
					mPTZManager.ptzAction(11, 0, 4, curWindow);
					curWindow.getPlayViewItemContainer().showFocalLengthAnimation(0, 11);

					mZoomCount++;
					mHandler.postDelayed(new DealyPTZZoomRunnable(11, 1, 4, curWindow), 1000);
				} else {
					mPTZManager.ptzAction(12, 0, 4, curWindow);
					curWindow.getPlayViewItemContainer().showFocalLengthAnimation(0, 12);

					mZoomCount++;
					mHandler.postDelayed(new DealyPTZZoomRunnable(12, 1, 4, curWindow), 1000);
				}
			}
		};

		// Every window's PTZ frame shares these two listeners. The listeners look up the current
		// window when called, while the delayed runnables keep the window they were created with.
		for (WindowStruct window : mLiveManager.getWindowStructList()) {
			window.getPlayViewItemContainer().getPTZControlFrame().setOnArrowActionListener(arrowActionListener);
			window.getPlayViewItemContainer().getPTZControlFrame().setOnZoomActionListener(zoomActionListener);
		}

		// Landscape control bar buttons run the same actions as the toolbar, with isLandscape
		// true. The PTZ button and the PTZ bar's back button both toggle PTZ, and the two quality
		// buttons likewise toggle quality.
		mLiveManager.getLandscapeControlbar().setOnControlbarClickListener(new LandscapeToolbar.LandControlbarClickListener() {

			@Override
			public void landControlbarClick(View bt) {
				switch (bt.getId()) {
				case R.id.landscape_liveview_capture_button:
					mLiveManager.requestLiveShotPicture();
					break;
				case R.id.landscape_liveview_ptz_button:
				case R.id.landscape_liveview_ptz_bar_back:
					ptzButtonAction(true);
					break;
				case R.id.landscape_liveview_quality_button:
				case R.id.landscape_liveview_quality_back_button:
					qualityButtonAction(true);
					break;
				case R.id.landscape_liveview_voicetalk_button:
					voiceTalkButtonAction();
					break;
				case R.id.landscape_liveview_sound_button:
					soundButtonAction();
					break;
				case R.id.landscape_liveview_alarm_button:
					alarmButtonAction(true);
					break;
				case R.id.landscape_liveview_delete_button:
					closeAllButtonAction();
					break;
				case R.id.landscape_liveview_enlarge_button:
					enlargeButtonAction(true);
					break;
				default:
					break;
				}
			}
		});

		// Handles the quality level buttons of both layouts for the channel playing in the current
		// window; nothing happens when no channel is playing there.
		mQualityControl.setPortraitQualityButtonClickListener(new QualityControl.OnQualityButtonClickListener() {

			@Override
			public void onPortraitQualityButtonClickListener(View v) {
				WindowStruct curWindow = mLiveManager.getCurrentWindow();
				ChannelInfo channel = curWindow.getLivePlayingChannelInfo();

				if (null != channel) {
					ChannelInfo currentChannel = DeviceManager.getCurrentChannel(channel);

					// Clear, balance and fluent apply levels 0, 1 and 2 only when the channel's
					// ability allows them, and each closes an open custom frame. The custom button
					// toggles that frame and fills its list when opening.
					switch (v.getId()) {
					case R.id.quality_clear_button:
					case R.id.landscape_liveview_quality_clear_button:
						if (currentChannel.getAbilityAndStreamInfo().isAbilitySupportClear()) {
							setQualityAction(0, null);
							
							if (mQualityControl.isCustomOpen()) {
								
								mQualityControl.showCustomPopFrame(false);
								mQualityControl.setIsCustomOpen(false);
							}
						}
						break;
					case R.id.quality_balance_button:
					case R.id.landscape_liveview_quality_balance_button:
						if (currentChannel.getAbilityAndStreamInfo().isAbilitySupportBalance()) {
							setQualityAction(1, null);
							
							if (mQualityControl.isCustomOpen()) {
								
								mQualityControl.showCustomPopFrame(false);
								mQualityControl.setIsCustomOpen(false);
							}
						}
						break;
					case R.id.quality_fluent_button:
					case R.id.landscape_liveview_quality_fluent_button:
						if (currentChannel.getAbilityAndStreamInfo().isAbilitySupportFluent()) {
							setQualityAction(2, null);
							
							if (mQualityControl.isCustomOpen()) {
								
								mQualityControl.showCustomPopFrame(false);
								mQualityControl.setIsCustomOpen(false);
							}
						}
						break;
					case R.id.quality_custom_button:
					case R.id.landscape_liveview_quality_custom_button:
						if (currentChannel.getAbilityAndStreamInfo().isAbilitySupportCustom()) {
							
							if (mQualityControl.isCustomOpen()) {
								
								mQualityControl.showCustomPopFrame(false);
								mQualityControl.setIsCustomOpen(false);

							} else {
								
								mQualityControl.showCustomPopFrame(true);
								mQualityControl.setIsCustomOpen(true);

								mQualityControl.initCustomListData(curWindow, currentChannel);
							}
						}
						break;
					default:
						break;
					}

				}

			}
		});

		// The custom frame's set button applies level 3 with the chosen stream settings.
		mQualityControl.setCustomSetButtonListener(new QualityControl.OnCustomSetButtonClickListener() {

			@Override
			public void onCustomSetButtonClick(WindowStruct window, ChannelInfo channel,
					QualityControl.CurStreamInfo streamInfo) {
				setQualityAction(3, streamInfo);
			}
		});

		/* 当视频全屏后的处理 */
		TouchLandscapeListener touchLandscapeListener = new TouchLandscapeListener() {

			@Override
			public void onTouchLandscape() {
				// A touch on the view group, a PTZ frame, the landscape bar, the horizontal alarm
				// bar or the PTZ manager restarts the landscape auto-hide countdown; in portrait
				// the touch is ignored.
				boolean isLandscape = GlobalApplication.getInstance().isLandScape();
				if (isLandscape) {

					showLandToolTask();
				}
			}
		};

		mLiveManager.getLiveViewGroup().setOnTouchLandscapeListener(touchLandscapeListener);

		for (WindowStruct w : mLiveManager.getWindowStructList()) {
			w.getPlayViewItemContainer().getPTZControlFrame().setTouchLandscapeListener(touchLandscapeListener);
		}

		mLiveManager.getLandscapeControlbar().setOnTouchLandscapeControlbarListener(touchLandscapeListener);
		mAlarmManager.getHorizontalAlarmScrollBar().setOnTouchLandscapeListener(touchLandscapeListener);
		mPTZManager.setTouchLandscapeListener(touchLandscapeListener);

		// Every guide element dismisses the guide and stores that it was seen; only the main menu
		// and channel buttons also perform their action.
		mGuideRealPlayFrame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideLiveGuide();
			}

		});
		mGuideButtonMainMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideLiveGuide();
				RealPlayActivity.super.menuButtonClick();
			}

		});
		mGuideButtonGotoChannel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideLiveGuide();
				gotoChannel();
			}

		});
		mGuideButtonCapturePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideLiveGuide();
			}

		});
		mGuideButtonPTZ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideLiveGuide();
			}

		});
		mGuideButtonQuality.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideLiveGuide();
			}

		});
		mGuideButtonCloseAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideLiveGuide();
			}

		});
		mGuideButtonMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideLiveGuide();
			}

		});
	}

	/**
	 * Chooses one of three paths. The first start posts the device login task. A return from
	 * channel selection with RESULT_OK clears all panels, moves to page 0 and reopens the first
	 * screen. Any other start replays through applicationVisibleAction.
	 */
	@Override
	protected void onStart() {
		if (isFirstOnStart()) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					new LoginAsyncTask().execute(null, null, null);
				}
			});
		} else {
			if (isFromChannelFrameRestart()) {
				closeAllControl();
				mLiveManager.getLiveViewGroup().setCurrentPage(0);

				// Posted so the reopen runs after onStart and the panel reset have finished.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mLiveManager.openFirstScreenLive();
					}
				});

				setIsFromChannelFrameRestart(false);
			} else {
				applicationVisibleAction(true);
			}
		}

		setIsFirstOnStart(false);

		// Disables the keyguard again, since onStop re-enabled it.
		cancelLockScreen();

		super.onStart();
	}

	@Override
	protected void onStop() {
		// Saves the selection and stops all playback before the keyguard is given back.
		applicationVisibleAction(false);

		if (mIsUnLockScreen) {
			mKeyguardLock.reenableKeyguard();
			mIsUnLockScreen = false;
		}

		super.onStop();
	}

	/**
	 * Recomputes screen metrics and switches the fullscreen flags, bars, backgrounds and guide for
	 * the new orientation, then reapplies panel state and remeasures the windows.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		/* 隐藏菜单栏 */
		super.hideMenuBar();

		boolean isLandscape;
		boolean isTablet;
		int titleHeight;
		int controlHeight;
		int toolbarHeight;
		int screenWidth;
		int appHeight;

		isTablet = GlobalApplication.getInstance().isTablet();
		titleHeight = GlobalApplication.getInstance().getTitlebarHeight();
		controlHeight = GlobalApplication.getInstance().getControlbarHeight();
		toolbarHeight = GlobalApplication.getInstance().getToolbarHeight();

		WindowManager mWindowManager = this.getWindowManager();
		Display display = mWindowManager.getDefaultDisplay();

		screenWidth = display.getWidth();
		appHeight = Utility.getApplicationDisplayHeight(this, isTablet, isLandscape());

		GlobalApplication.getInstance().setScreenWidth(screenWidth);
		GlobalApplication.getInstance().setAppHeight(appHeight);

		isLandscape = isLandscape();
		GlobalApplication.getInstance().setIsLandScape(isLandscape);

		if (isLandscape) {
			/* 横屏状态 */
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

			mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
			mBaseContentView.setPadding(0, 0, 0, 0);
			super.setNavigationbarVisible(false);
			super.setToolbarVisible(false);
			mControlbar.setVisibility(View.GONE);

			showLandToolTask();

			mLiveGroupContainer.setBackgroundResource(android.R.color.transparent);
			mLiveGroupContainer.setPadding(0, 0, 0, 0);
			mBaseContentView.requestLayout();

			// In landscape the live area gets an empty Rect, so no padding, while portrait takes
			// the padding of the liveview_view_bg drawable.
			Rect padding = new Rect();
			GlobalApplication.getInstance().setLiveRect(padding);

			hideLiveGuide();
			if (this.isMenuGuideShow()) {
				hideMenuGuide();
			}

			if (mLiveManager.getCurrentWindow().getPlayViewItemContainer().getCustomScrollView().isZoom()) {
				mLiveManager.measureWindows();
			}
		} else {
			// Setting the counter to the limit makes a running hide loop exit at its next 500 ms
			// check; its onPostExecute then sees portrait and hides nothing.
			mSubCount = MAX_SUB_COUNT;

			/* 竖屏状态 */
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
			mBaseContentView.setPadding(0, 0, 0, 0);
			super.setNavigationbarVisible(true);
			super.setToolbarVisible(true);

			mLiveManager.hideLandscapeToolbarFrame();
			mControlbar.setVisibility(View.VISIBLE);
			mLiveManager.showPageIndicator();

			mLiveGroupContainer.setBackgroundResource(R.drawable.liveview_view_bg);
			mBaseContentView.requestLayout();

			Rect padding = new Rect();
			GlobalApplication.getInstance().getResources().getDrawable(R.drawable.liveview_view_bg).getPadding(padding);
			GlobalApplication.getInstance().setLiveRect(padding);

			showLiveGuide();

			if (mLiveManager.getLandscapeControlbar().isControlBarExpanded()) {
				mLiveManager.getLandscapeControlbar().expandedControl(false);
			}

			if (mLiveManager.getCurrentWindow().getPlayViewItemContainer().getCustomScrollView().isZoom()) {
				mLiveManager.measureWindows();
			}
		}

		// Height left for the video windows is the whole app height in landscape. In portrait it
		// is the app height minus the title bar, toolbar and control bar, for example 1200 − 80 −
		// 100 − 60 = 960.
		int allWindowContainerHeight;
		if (isLandscape) {
			allWindowContainerHeight = appHeight;
		} else {
			allWindowContainerHeight = appHeight - titleHeight - toolbarHeight - controlHeight;
		}
		GlobalApplication.getInstance().setAllWindowContainerHeight(allWindowContainerHeight);

		// Reopening or closing each panel through the orientation-aware helpers updates the
		// toolbar selection and the page indicator for the new orientation.
		showConfigChangeControlViews(isLandscape);

		mPTZManager.upDatePopPanelMargin(isLandscape);
		mQualityControl.upDatePopPanelMargin(isLandscape);

		mLiveManager.measureWindows();
	}

	/**
	 * Background countdown that hides the landscape toolbar and the pop frames once the screen has
	 * been idle for MAX_SUB_COUNT half-second ticks.
	 */
	private class HideLandToolFrameTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			while (mSubCount < MAX_SUB_COUNT) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// In landscape, an open custom quality frame, PTZ sub-panel, alarm panel or zoomed
				// window resets the count to 0, so the bar stays up while any of them is open.
				// With none open, the loop runs 16 ticks, about 8 seconds.
				if (isLandscape()) {

					if (mQualityControl.isCustomOpen()) {
						mSubCount = 0;
					}

					if (mPTZManager.isApertureOpen() || mPTZManager.isZoomOpen() || mPTZManager.isFocusOpen()
							|| mPTZManager.isPresetPointOpen()) {
						mSubCount = 0;
					}

					if (mAlarmManager.isAlarmOpen()) {
						mSubCount = 0;
					}

					if (mLiveManager.getCurrentWindow().getPlayViewItemContainer().getCustomScrollView().isZoom()) {
						mSubCount = 0;
					}

				}

				mSubCount++;
			}

			// Cleared on the worker thread before onPostExecute runs, so a touch arriving in
			// between starts a fresh task instead of only resetting a counter that the loop no
			// longer reads.
			mHideTaskRunning = false;

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			// Reads the shared orientation flag; after a rotation to portrait, nothing is hidden.
			boolean isLandscape = GlobalApplication.getInstance().isLandScape();
			if (isLandscape) {
				mLiveManager.hideLandscapeToolbarFrame();
				mPTZManager.hidePTZPopFrame();
				mAlarmManager.hideAlarmFrame();
				mQualityControl.showCustomPopFrame(false);
			}

		}

	}

	/**
	 * Shows the landscape toolbar and restarts the idle countdown. If a hide task is already
	 * running, only the counter is reset. Otherwise the bar and any open PTZ sub-panels, alarm
	 * list and custom quality frame are shown again before a new task starts.
	 */
	private void showLandToolTask() {
		if (mHideTaskRunning) {
			mSubCount = 0;
		} else {
			mHideTaskRunning = true;
			mSubCount = 0;

			mLiveManager.showLandscapeToolbarFrame();

			if (mPTZManager.isPTZOpen()) {
				boolean isFocalLengthOpen;
				boolean isFocusOpen;
				boolean isApertureOpen;
				boolean isPresetPointOpen;

				isFocalLengthOpen = mPTZManager.isZoomOpen();
				isFocusOpen = mPTZManager.isFocusOpen();
				isApertureOpen = mPTZManager.isApertureOpen();
				isPresetPointOpen = mPTZManager.isPresetPointOpen();

				mPTZManager.showZoom(isFocalLengthOpen);
				mPTZManager.showFocus(isFocusOpen);
				mPTZManager.showAperture(isApertureOpen);
				mPTZManager.showPresetPoint(isPresetPointOpen);

				// PTZ is open but none of its four sub-panels is, so the pop frame is hidden.
				if ((false == isFocalLengthOpen) && (false == isFocusOpen) && (false == isApertureOpen)
						&& (false == isPresetPointOpen)) {
					mPTZManager.hidePTZPopFrame();
				}
			}

			if (mAlarmManager.isAlarmOpen()) {
				boolean isLandscape = GlobalApplication.getInstance().isLandScape();
				doOpenAlarm(isLandscape);
			}

			if (mQualityControl.isQuaityOpen()) {
				if (mQualityControl.isCustomOpen()) {
					mQualityControl.showCustomPopFrame(true);
				}
			}

			// Runs on the thread pool rather than through execute(), so its multi-second polling
			// loop does not hold up tasks queued on the default serial executor.
			new HideLandToolFrameTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
		}
	}

	/**
	 * Re-applies PTZ, alarm and quality state after a rotation. The alarm goes through openAlarm
	 * rather than doOpenAlarm, so this method makes no getDeviceAlarmInfo call.
	 */
	private void showConfigChangeControlViews(boolean isLandScape) {
		if (mPTZManager.isPTZOpen()) {
			openPTZ(isLandScape);

			mPTZManager.showAutoButton(mPTZManager.isAutoOpen());

			boolean isFocalLengthOpen;
			boolean isFocusOpen;
			boolean isApertureOpen;
			boolean isPresetPointOpen;

			isFocalLengthOpen = mPTZManager.isZoomOpen();
			isFocusOpen = mPTZManager.isFocusOpen();
			isApertureOpen = mPTZManager.isApertureOpen();
			isPresetPointOpen = mPTZManager.isPresetPointOpen();

			mPTZManager.showZoom(isFocalLengthOpen);
			mPTZManager.showFocus(isFocusOpen);
			mPTZManager.showAperture(isApertureOpen);
			mPTZManager.showPresetPoint(isPresetPointOpen);

			if ((false == isFocalLengthOpen) && (false == isFocusOpen) && (false == isApertureOpen)
					&& (false == isPresetPointOpen)) {
				mPTZManager.hidePTZPopFrame();
			}
		} else {
			closePTZ(isLandScape);
		}

		if (mAlarmManager.isAlarmOpen()) {
			openAlarm(isLandScape);
		} else {
			closeAlarm(isLandScape);
		}

		if (mQualityControl.isQuaityOpen()) {
			openQuality(isLandScape);
		} else {
			closeQuality(isLandScape);
		}
	}

	/**
	 * Disables the keyguard with a lock named TAG and lets the sensor choose the orientation. The
	 * mIsUnLockScreen guard keeps this to one KeyguardLock until onStop re-enables the keyguard.
	 */
	private void cancelLockScreen() {
		if (!mIsUnLockScreen) {
			KeyguardManager manager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

			mKeyguardLock = manager.newKeyguardLock(TAG);

			mKeyguardLock.disableKeyguard();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

			mIsUnLockScreen = true;
		}
	}

	/**
	 * Returns every panel to its closed state. It undoes a PTZ many-mode switch, closes alarm, PTZ
	 * with its auto mode and four sub-panels, and quality with its custom frame. It also deselects
	 * the talk, sound and enlarge buttons, clears zoom on the current window and shows both page
	 * indicators. Playback is not stopped here; callers such as closeAllButtonAction do that.
	 */
	public void closeAllControl() {
		if (isPrePTZMany()) {
			mLiveManager.getLiveViewGroup().doubleClick(false);
			setPrePTZMany(false);
		}

		boolean isLandscape = GlobalApplication.getInstance().isLandScape();

		closeAlarm(isLandscape);

		if (mPTZManager.isPTZOpen()) {
			closePTZ(isLandscape);
		}

		if (mPTZManager.isAutoOpen()) {
			mPTZManager.setAutoOpen(false);
		}

		if (mPTZManager.isApertureOpen()) {
			mPTZManager.showAperture(false);
			mPTZManager.setApertureOpen(false);
		}

		if (mPTZManager.isZoomOpen()) {
			mPTZManager.showZoom(false);
			mPTZManager.setZoomOpen(false);
		}

		if (mPTZManager.isFocusOpen()) {
			mPTZManager.showFocus(false);
			mPTZManager.setFocusOpen(false);
		}

		if (mPTZManager.isPresetPointOpen()) {
			mPTZManager.showPresetPoint(false);
			mPTZManager.setPresetPointOpen(false);
		}

		mPTZManager.hidePTZPopFrame();

		closeQuality(isLandscape);
		mQualityControl.showCustomPopFrame(false);
		mQualityControl.setIsCustomOpen(false);

		closeAlarm(isLandscape);

		mToolbar.getActionButton(Toolbar.ACTION_ENUM.VOICE_TALK).setSelected(false);
		mToolbar.getActionButton(Toolbar.ACTION_ENUM.SOUND).setSelected(false);
		mLiveManager.getLandscapeControlbar().getSoundButton().setSelected(false);

		WindowStruct window = mLiveManager.getCurrentWindow();

		if (null != window) {
			window.getPlayViewItemContainer().getCustomScrollView().setZoom(false);
			window.getPlayViewItemContainer().setIsFromMultiToOneByDoubleClick(false);
		}

		mToolbar.getActionButton(Toolbar.ACTION_ENUM.ENLARGE).setSelected(false);
		mLiveManager.getLandscapeControlbar().getEnlargeButton().setSelected(false);

		mLiveManager.showBothPageIndicator();
	}

	/**
	 * Request code 1 is checked in onActivityResult.
	 */
	private void gotoChannel() {
		Intent intent = new Intent();

		intent.setClass(RealPlayActivity.this, ChannelActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Portrait entry point: each toolbar action goes to the same handler as the landscape bar,
	 * with isLandscape false.
	 */
	private void dispatchToolbarAction(Toolbar.ACTION_ENUM action) {

		switch (action) {
		case CAPTURE_PIC:
			mLiveManager.requestLiveShotPicture();
			break;
		case PTZ:
			ptzButtonAction(false);
			break;
		case QUALITY:
			qualityButtonAction(false);
			break;
		case STOP_ALL:
			closeAllButtonAction();
			break;
		case VOICE_TALK:
			voiceTalkButtonAction();
			break;
		case ALARM:
			alarmButtonAction(false);
			break;
		case SOUND:
			soundButtonAction();
			break;
		case ENLARGE:
			enlargeButtonAction(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles zoom on the current playing window. Turning zoom on closes PTZ, quality and alarm
	 * and, in many mode, switches to one window. The flag set on the window then tells the later
	 * zoom-off whether that switch must be undone.
	 */
	private void enlargeButtonAction(boolean isLandscape) {
		WindowStruct window = mLiveManager.getCurrentWindow();

		if (!window.getRealPlay().isPlaying()) {
			return;
		}

		CustomScrollView curScrollView = window.getPlayViewItemContainer().getCustomScrollView();

		if (curScrollView.isZoom()) {
			mLiveManager.measureWindows();

			// Many mode is restored only if zoom itself left it. With four windows in many mode,
			// zoom-on calls doubleClick(true) and sets the flag false, so zoom-off calls it again.
			// If one window was already shown, the flag is true and the layout stays as it is.
			if (mLiveManager.getWindowStructList().size() > 1 && !mLiveManager.getLiveViewGroup().isManyMode()
					&& !window.getPlayViewItemContainer().isFromMultiToOneByDoubleClick()) {
				mLiveManager.getLiveViewGroup().doubleClick(true);
			}

			mLiveManager.showBothPageIndicator();

			curScrollView.setZoom(false);

			mToolbar.getActionButton(Toolbar.ACTION_ENUM.ENLARGE).setSelected(false);
			mLiveManager.getLandscapeControlbar().getEnlargeButton().setSelected(false);

		} else {

			if (mLiveManager.getWindowStructList().size() > 1) {
				if (mLiveManager.getLiveViewGroup().isManyMode()) {

					mLiveManager.getLiveViewGroup().doubleClick(true);
					window.getPlayViewItemContainer().setIsFromMultiToOneByDoubleClick(false);
				} else {

					window.getPlayViewItemContainer().setIsFromMultiToOneByDoubleClick(true);
				}
			}

			mLiveManager.hideBothPageIndicator();

			/* 关闭云台 */
			if (mPTZManager.isPTZOpen()) {
				closePTZ(isLandscape);
			}

			if (mPTZManager.isAutoOpen()) {
				mPTZManager.setAutoOpen(false);
			}

			if (mPTZManager.isApertureOpen()) {
				mPTZManager.showAperture(false);
				mPTZManager.setApertureOpen(false);
			}

			if (mPTZManager.isZoomOpen()) {
				mPTZManager.showZoom(false);
				mPTZManager.setZoomOpen(false);
			}

			if (mPTZManager.isFocusOpen()) {
				mPTZManager.showFocus(false);
				mPTZManager.setFocusOpen(false);
			}

			if (mPTZManager.isPresetPointOpen()) {
				mPTZManager.showPresetPoint(false);
				mPTZManager.setPresetPointOpen(false);
			}

			mPTZManager.hidePTZPopFrame();

			if (mQualityControl.isQuaityOpen()) {
				closeQuality(isLandscape);
				mQualityControl.showCustomPopFrame(false);
				mQualityControl.setIsCustomOpen(false);
			}

			/* 关闭预警 */
			if (mAlarmManager.isAlarmOpen()) {
				closeAlarm(isLandscape);
			}

			curScrollView.setZoom(true);

			mToolbar.getActionButton(Toolbar.ACTION_ENUM.ENLARGE).setSelected(true);
			mLiveManager.getLandscapeControlbar().getEnlargeButton().setSelected(true);
		}
	}

	/**
	 * Toggles live sound for the current playing window and stores the choice in its
	 * isLiveSoundOn, which later selection changes and deletions read.
	 */
	private void soundButtonAction() {
		WindowStruct window = mLiveManager.getCurrentWindow();

		if (!window.getRealPlay().isPlaying()) {
			return;
		}

		if (window.getRealPlay().isLiveSoundOn()) {

			mLiveManager.requestCloseLiveVoice(window);

			mToolbar.getActionButton(Toolbar.ACTION_ENUM.SOUND).setSelected(false);
			mLiveManager.getLandscapeControlbar().getSoundButton().setSelected(false);

			window.getRealPlay().setLiveSoundOn(false);
		} else {

			requestOpenLiveVoice();

			mToolbar.getActionButton(Toolbar.ACTION_ENUM.SOUND).setSelected(true);
			mLiveManager.getLandscapeControlbar().getSoundButton().setSelected(true);

			window.getRealPlay().setLiveSoundOn(true);
		}
	}

	/**
	 * Playback is stopped before the controls are reset and the windows deleted, and window 0 is
	 * selected afterwards.
	 */
	private void closeAllButtonAction() {
		mLiveManager.stopAllLive();
		closeAllControl();

		mLiveManager.deleteAllLive(true);

		mLiveManager.reSetSelectedWindow(0);
	}

	/**
	 * Toggles the alarm panel. Opening exits zoom and closes quality and PTZ first; doOpenAlarm
	 * may still leave the panel closed when the window is idle or the query fails.
	 */
	private void alarmButtonAction(boolean isLandscape) {
		if (mAlarmManager.isAlarmOpen()) {

			closeAlarm(isLandscape);
		} else {
			if (mLiveManager.getCurrentWindow().getPlayViewItemContainer().getCustomScrollView().isZoom()) {
				enlargeButtonAction(isLandscape);
			}

			if (mQualityControl.isQuaityOpen()) {
				closeQuality(isLandscape);
				mQualityControl.showCustomPopFrame(false);
				mQualityControl.setIsCustomOpen(false);
			}

			/* 关闭云台 */
			if (mPTZManager.isPTZOpen()) {
				closePTZ(isLandscape);
			}

			if (mPTZManager.isAutoOpen()) {
				mPTZManager.setAutoOpen(false);
			}

			if (mPTZManager.isApertureOpen()) {
				mPTZManager.showAperture(false);
				mPTZManager.setApertureOpen(false);
			}

			if (mPTZManager.isZoomOpen()) {
				mPTZManager.showZoom(false);
				mPTZManager.setZoomOpen(false);
			}

			if (mPTZManager.isFocusOpen()) {
				mPTZManager.showFocus(false);
				mPTZManager.setFocusOpen(false);
			}

			if (mPTZManager.isPresetPointOpen()) {
				mPTZManager.showPresetPoint(false);
				mPTZManager.setPresetPointOpen(false);
			}

			mPTZManager.hidePTZPopFrame();

			doOpenAlarm(isLandscape);
		}

	}

	/**
	 * Toggles the quality panel for a playing window. Opening closes the alarm through the manager
	 * directly rather than closeAlarm, so the page indicator is not shown just before openQuality
	 * hides it. It then fetches the channel ability in the background, and GetAbilityCompressTask
	 * can reopen the panel with the fresh values.
	 */
	private void qualityButtonAction(boolean isLandscape) {
		WindowStruct currentWindow = mLiveManager.getCurrentWindow();

		if (!currentWindow.getRealPlay().isPlaying()) {
			return;
		}

		if (mQualityControl.isQuaityOpen()) {

			closeQuality(isLandscape);

			mQualityControl.showCustomPopFrame(false);
			mQualityControl.setIsCustomOpen(false);
		} else {

			if (mLiveManager.getCurrentWindow().getPlayViewItemContainer().getCustomScrollView().isZoom()) {
				enlargeButtonAction(isLandscape);
			}

			if (mAlarmManager.isAlarmOpen()) {
				mAlarmManager.closeAlarm();

				if (!isLandscape) {
					mToolbar.getActionButton(Toolbar.ACTION_ENUM.ALARM).setSelected(false);
				}
			}

			/* 关闭云台 */
			if (mPTZManager.isPTZOpen()) {
				closePTZ(isLandscape);
			}

			if (mPTZManager.isAutoOpen()) {
				mPTZManager.setAutoOpen(false);
			}

			if (mPTZManager.isApertureOpen()) {
				mPTZManager.showAperture(false);
				mPTZManager.setApertureOpen(false);
			}

			if (mPTZManager.isZoomOpen()) {
				mPTZManager.showZoom(false);
				mPTZManager.setZoomOpen(false);
			}

			if (mPTZManager.isFocusOpen()) {
				mPTZManager.showFocus(false);
				mPTZManager.setFocusOpen(false);
			}

			if (mPTZManager.isPresetPointOpen()) {
				mPTZManager.showPresetPoint(false);
				mPTZManager.setPresetPointOpen(false);
			}

			mPTZManager.hidePTZPopFrame();

			openQuality(isLandscape);

			if (currentWindow.getLiveActionVector().size() > 0) {
				DeviceInfo d = currentWindow.getLiveActionVector().get(0).getDevice();
				ChannelInfo c = currentWindow.getLiveActionVector().get(0).getChannel();
				new GetAbilityCompressTask(currentWindow, d, c).execute(null, null, null);
			}

		}

	}

	/**
	 * Loads alarm outputs for the device of the current window's first action and opens the panel
	 * with one item per output, each keyed by its list index. A failed query, or a device without
	 * outputs, shows an error in the window and closes the panel.
	 */
	private void doOpenAlarm(boolean isLandscape) {
		WindowStruct currentWindow = mLiveManager.getCurrentWindow();
		if (!currentWindow.getRealPlay().isPlaying()) {
			return;
		}

		Vector<BaseAction> list = currentWindow.getLiveActionVector();

		DeviceInfo device = list.get(0).getDevice();

		boolean succ = mAlarmManager.getDeviceAlarmInfo(device);

		if (succ && device.getAlarmInfo() != null) {
			// A device counts as having outputs only when getAlarmCount() is above 0.
			if (device.getAlarmCount() > 0 && device.getAlarmInfo().size() >= 0) {
				ArrayList<DeviceInfo.AlarmInfo> alarmInfo = device.getAlarmInfo();

				ArrayList<AlarmScrollBar.AlarmItemData> alarmItemList = new ArrayList<AlarmScrollBar.AlarmItemData>();
				for (int i = 0; i < alarmInfo.size(); i++) {

					// Each item carries the window, the device's user ID, its index i and the
					// output's open and enable states.
					AlarmScrollBar.AlarmItemData data = new AlarmScrollBar.AlarmItemData(currentWindow,
							AlarmScrollBar.AlarmItemType.ALARM, device.getUserID(), i, alarmInfo.get(i).isAlarmOpen(),
							alarmInfo.get(i).isAlarmEnable());

					alarmItemList.add(data);
				}

				mAlarmManager.setDataPortraitAlarm(alarmItemList);

				openAlarm(isLandscape);

			} else {
				String err = getResources().getString(R.string.alarm_nooutput_channel);

				Utility.showWindowErrorInfo(currentWindow, device, currentWindow.getLivePlayingChannelInfo(), err);
				closeAlarm(isLandscape);

			}

		} else {
			// The error text comes from the alarm manager's last error code, looked up through the
			// info manager.
			String err = GlobalApplication.getInstance().getInfoManager()
					.getErrorStringByID(mAlarmManager.getLastErrorCode());
			Utility.showWindowErrorInfo(currentWindow, device, currentWindow.getLivePlayingChannelInfo(), err);
			closeAlarm(isLandscape);
		}

	}

	/**
	 * Toggles PTZ. Opening requires a playing window, exits zoom and closes alarm and quality. If
	 * the view group is in many mode, it switches with doubleClick(true) and records that in
	 * mIsPrePTZMany so that closing PTZ can switch back.
	 */
	private void ptzButtonAction(boolean isLandscape) {
		if (mPTZManager.isPTZOpen()) {
			closePTZ(isLandscape);

			if (isPrePTZMany()) {
				mLiveManager.getLiveViewGroup().doubleClick(true);
				setPrePTZMany(false);
			}

		} else {
			if (mLiveManager.getCurrentWindow().getRealPlay().isPlaying()) {
				if (mLiveManager.getCurrentWindow().getPlayViewItemContainer().getCustomScrollView().isZoom()) {
					enlargeButtonAction(isLandscape);
				}

				if (mAlarmManager.isAlarmOpen()) {
					closeAlarm(isLandscape);
				}

				if (mQualityControl.isQuaityOpen()) {
					closeQuality(isLandscape);
					mQualityControl.showCustomPopFrame(false);
					mQualityControl.setIsCustomOpen(false);
				}

				openPTZ(isLandscape);

				boolean isPrePTZMany = mLiveManager.getLiveViewGroup().isManyMode();
				if (isPrePTZMany) {
					mLiveManager.getLiveViewGroup().doubleClick(true);
				}
				setPrePTZMany(isPrePTZMany);
			}

		}

	}

	/**
	 * Closes two-way talk when the manager is talking and the current window is the talking one;
	 * otherwise it requests talk on the current window if a channel is playing there.
	 */
	private void voiceTalkButtonAction() {
		VoiceTalkManager manager = mVoiceTalkControl.getVoiceTalkManager();
		WindowStruct window = mLiveManager.getCurrentWindow();

		if (manager.isTalking() && null != window && window.isVoiceTalking()) {
			mVoiceTalkControl.requestCloseVoiceTalk(window);
		} else {
			if (null != window) {
				ChannelInfo channel = window.getLivePlayingChannelInfo();
				if (null != channel && window.getRealPlay().isPlaying()) {
					mVoiceTalkControl.requestOpenVoiceTalk(mLiveManager.getCurrentWindow(), channel);
				}
			}
		}
	}

	@Override
	protected void gotoPlayBack() {
		super.gotoPlayBack();
	}

	@Override
	protected void gotoConfigure() {
		super.gotoConfigure();
	}

	@Override
	protected void gotoDeviceManager() {
		super.gotoDeviceManager();
	}

	/**
	 * Starts the update check once, when the screen is created.
	 */
	private void startCheckUpdateTask() {
		new CheckUpdates(this).startCheckUpdatesTask(true, null);
	}

	/**
	 * Request codes 1 and 3 both mark a restart on RESULT_OK, so the next onStart reopens the
	 * first screen; other results leave the flag untouched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:

			if (Activity.RESULT_OK == resultCode) {
				setIsFromChannelFrameRestart(true);
			}

			break;
		case 3:
			if (Activity.RESULT_OK == resultCode) {
				setIsFromChannelFrameRestart(true);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Looks up the base views and initialises the bars and the guide. mLiveGroupContainer is
	 * resolved last and is used by onConfigurationChanged.
	 */
	private void findViews() {
		mBaseContentView = (FrameLayout) findViewById(R.id.base_content);
		mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
		mBaseContentView.setPadding(0, 0, 0, 0);

		initNavigationbar();
		initControlbar();
		initToolbar();
		initGuideViews();

		mLiveGroupContainer = (RelativeLayout) findViewById(R.id.liveview_liveviewgroup_container);
	}

	/**
	 * Picks Chinese guide label images when the default language is zh and English ones otherwise,
	 * then places the five toolbar labels on the odd tenths of the screen width.
	 */
	private void initGuideViews() {
		mGuideRealPlayFrame = (RelativeLayout) findViewById(R.id.guide_goto_channel_frame);
		mGuideButtonMainMenu = (ImageView) findViewById(R.id.guide_button_mainmenu);
		mGuideButtonGotoChannel = (ImageView) findViewById(R.id.guide_button_gotochannel);
		mGuideButtonCapturePic = (ImageView) findViewById(R.id.guide_button_capturepic);
		mGuideButtonPTZ = (ImageView) findViewById(R.id.guide_button_ptz);
		mGuideButtonQuality = (ImageView) findViewById(R.id.guide_button_quality);
		mGuideButtonCloseAll = (ImageView) findViewById(R.id.guide_button_closeall);
		mGuideButtonMore = (ImageView) findViewById(R.id.guide_button_more);

		mGuideMainMenuWord = (ImageView) findViewById(R.id.guide_word_mainmenu);
		mGuideGotoChannelWord = (ImageView) findViewById(R.id.guide_word_gotochannel);
		mGuideCapturePicWord = (ImageView) findViewById(R.id.guide_toolbar_word_capturepicture_layout);
		mGuidePTZWord = (ImageView) findViewById(R.id.guide_toolbar_word_ptz_layout);
		mGuideQualityWord = (ImageView) findViewById(R.id.guide_toolbar_word_quality_layout);
		mGuideCloseAllWord = (ImageView) findViewById(R.id.guide_toolbar_word_closeall_layout);
		mGuideMoreWord = (ImageView) findViewById(R.id.guide_toolbar_word_more_layout);

		String str = Locale.getDefault().getLanguage();

		if ("zh".equals(str)) {
			mGuideMainMenuWord.setBackgroundResource(R.drawable.guide4_6);
			mGuideGotoChannelWord.setBackgroundResource(R.drawable.guide1_3);
			mGuideCapturePicWord.setBackgroundResource(R.drawable.guide4_1);
			mGuidePTZWord.setBackgroundResource(R.drawable.guide4_2);
			mGuideQualityWord.setBackgroundResource(R.drawable.guide4_3);
			mGuideCloseAllWord.setBackgroundResource(R.drawable.guide4_4);
			mGuideMoreWord.setBackgroundResource(R.drawable.guide4_5);
		} else {
			mGuideMainMenuWord.setBackgroundResource(R.drawable.en_guide4_6);
			mGuideGotoChannelWord.setBackgroundResource(R.drawable.en_guide1_3);
			mGuideCapturePicWord.setBackgroundResource(R.drawable.en_guide4_1);
			mGuidePTZWord.setBackgroundResource(R.drawable.en_guide4_2);
			mGuideQualityWord.setBackgroundResource(R.drawable.en_guide4_3);
			mGuideCloseAllWord.setBackgroundResource(R.drawable.en_guide4_4);
			mGuideMoreWord.setBackgroundResource(R.drawable.en_guide4_5);
		}

		int offset = (int) getResources().getDimension(R.dimen.guide_toolbar_word_offset);
		int screenWidth = GlobalApplication.getInstance().getScreenWidth();

		// Each label's left margin is (2k−1) tenths of the width minus the offset. With a width of
		// 720 and an offset of 20, the margins are 52, 196, 340, 484 and 628.
		float unitWidth = (float) (screenWidth * 1.0 / 10.0);

		RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) mGuideCapturePicWord.getLayoutParams();
		p1.leftMargin = (int) (1 * unitWidth - offset);

		RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) mGuidePTZWord.getLayoutParams();
		p2.leftMargin = (int) (3 * unitWidth - offset);

		RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) mGuideQualityWord.getLayoutParams();
		p3.leftMargin = (int) (5 * unitWidth - offset);

		RelativeLayout.LayoutParams p4 = (RelativeLayout.LayoutParams) mGuideCloseAllWord.getLayoutParams();
		p4.leftMargin = (int) (7 * unitWidth - offset);

		RelativeLayout.LayoutParams p5 = (RelativeLayout.LayoutParams) mGuideMoreWord.getLayoutParams();
		p5.leftMargin = (int) (9 * unitWidth - offset);
	}

	private void initNavigationbar() {
		mNavigatonBar = super.getNavigationBar();
		super.setTitle(R.string.live_monitor);
	}

	/**
	 * List order sets the order of the eight toolbar buttons; each ACTION_ENUM comes back to
	 * dispatchToolbarAction on click.
	 */
	private void initToolbar() {
		mToolbar = super.getToolbar();

		ArrayList<Toolbar.ItemData> mItemDataList = new ArrayList<Toolbar.ItemData>();

		mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.CAPTURE_PIC, R.drawable.liveview_capturepic_selector));
		mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.PTZ, R.drawable.liveview_ptz_selector));
		mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.QUALITY, R.drawable.liveview_quality_selector));
		mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.STOP_ALL, R.drawable.liveview_stop_selector));
		mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.SOUND, R.drawable.liveview_sound_selector));
		mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.VOICE_TALK, R.drawable.liveview_voicetalk_selector));
		mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.ALARM, R.drawable.liveview_alarm_selector));
		mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.ENLARGE, R.drawable.liveview_enlarge_selector));

		mToolbar.setItemsData(mItemDataList);

	}

	private void initControlbar() {
		mControlbar = (RelativeLayout) findViewById(R.id.liveview_controlbar);
	}

	/**
	 * Exposes the main-looper handler to code holding this activity.
	 */
	public Handler getLiveHandler() {
		return mHandler;
	}

	public void setPrePTZMany(boolean prePTZMany) {
		mIsPrePTZMany = prePTZMany;
	}

	public boolean isPrePTZMany() {
		return mIsPrePTZMany;
	}

	public boolean isNeedDoDelayPTZ() {
		return mIsNeedDoDelayPTZ;
	}

	public void setNeedDoDealyPTZ(boolean isNeedDelay) {
		mIsNeedDoDelayPTZ = isNeedDelay;
	}

	/**
	 * Public entry that delegates to LiveManager; it is called after selection changes, deletions
	 * and successful starts.
	 */
	public void requestOpenLiveVoice() {
		mLiveManager.requestOpenLiveVoice();
	}

	/**
	 * Opens the alarm panel UI and does not call getDeviceAlarmInfo; doOpenAlarm makes that call
	 * before calling this. In portrait it hides the page indicator and selects the ALARM button,
	 * and it also undoes a PTZ many-mode switch.
	 */
	private void openAlarm(boolean isLandscape) {
		mAlarmManager.openAlarm();

		if (!isLandscape) {
			mLiveManager.hidePageIndicator();
			mToolbar.getActionButton(Toolbar.ACTION_ENUM.ALARM).setSelected(true);
		}

		if (isPrePTZMany()) {
			mLiveManager.getLiveViewGroup().doubleClick(true);
			setPrePTZMany(false);
		}

	}

	/**
	 * The portrait-only parts mirror openAlarm: the page indicator returns and the button is
	 * deselected.
	 */
	private void closeAlarm(boolean isLandscape) {
		mAlarmManager.closeAlarm();

		if (!isLandscape) {
			mLiveManager.showPageIndicator();
			mToolbar.getActionButton(Toolbar.ACTION_ENUM.ALARM).setSelected(false);
		}

	}

	/**
	 * Opens quality only when the current window's first action has a playing channel. A channel
	 * of type CHANNEL_TYPE_ZERO supports clear alone and is shown at level 0. Other channels
	 * enable the four buttons by ability and show the channel's current level.
	 */
	private void openQuality(boolean isLandscape) {
		WindowStruct window = mLiveManager.getCurrentWindow();
		ChannelInfo channel = window.getLiveActionVector().get(0).getChannel();

		if (null != channel && channel.isChannelPlaying()) {

			if (isPrePTZMany()) {
				mLiveManager.getLiveViewGroup().doubleClick(true);
				setPrePTZMany(false);
			}

			mQualityControl.openQuality();

			if (!isLandscape) {
				mLiveManager.hidePageIndicator();

				mToolbar.getActionButton(Toolbar.ACTION_ENUM.QUALITY).setSelected(true);
			}

			/* 通道类型3只支持清晰 */
			if (FinalInfo.CHANNEL_TYPE_ZERO == channel.getChannelType()) {
				mQualityControl.supportClear(true);
				mQualityControl.supportBalance(false);
				mQualityControl.supportFluent(false);
				mQualityControl.supportCustom(false);

				mQualityControl.setQualityLevel(0);
			} else {
				mQualityControl.supportClear(channel.getAbilityAndStreamInfo().isAbilitySupportClear());
				mQualityControl.supportBalance(channel.getAbilityAndStreamInfo().isAbilitySupportBalance());
				mQualityControl.supportFluent(channel.getAbilityAndStreamInfo().isAbilitySupportFluent());
				mQualityControl.supportCustom(channel.getAbilityAndStreamInfo().isAbilitySupportCustom());

				if (channel.getAbilityAndStreamInfo().getCurQualityLevel() == 3) {
					mQualityControl.setQualityLevel(3);
				} else {
					mQualityControl.setQualityLevel(channel.getAbilityAndStreamInfo().getCurQualityLevel());
				}
			}

		}
	}

	/**
	 * Quality counterpart of closeAlarm; callers close the custom frame separately.
	 */
	private void closeQuality(boolean isLandscape) {
		mQualityControl.closeQuaity();

		if (!isLandscape) {
			mToolbar.getActionButton(Toolbar.ACTION_ENUM.QUALITY).setSelected(false);
			mLiveManager.showPageIndicator();
		}
	}

	/**
	 * Opens PTZ for the current window. It shows that window's PTZ and arrow frames and disables
	 * touch on the view group until closePTZ re-enables it.
	 */
	private void openPTZ(boolean isLandscape) {
		mPTZManager.openPTZ();

		if (!isLandscape) {
			mLiveManager.hidePageIndicator();
			mToolbar.getActionButton(Toolbar.ACTION_ENUM.PTZ).setSelected(true);
		}

		WindowStruct window = mLiveManager.getCurrentWindow();

		window.getPlayViewItemContainer().getPTZControlFrame().setVisibility(View.VISIBLE);
		window.getPlayViewItemContainer().getAllArrowFrame().setVisibility(View.VISIBLE);

		mLiveManager.getLiveViewGroup().setIsTouchEnable(false);
	}

	private void closePTZ(boolean isLandscape) {
		mPTZManager.closePTZ();

		if (!isLandscape) {
			mLiveManager.showPageIndicator();
			mToolbar.getActionButton(Toolbar.ACTION_ENUM.PTZ).setSelected(false);
		}

		WindowStruct window = mLiveManager.getCurrentWindow();

		window.getPlayViewItemContainer().getPTZControlFrame().setVisibility(View.INVISIBLE);
		window.getPlayViewItemContainer().getAllArrowFrame().setVisibility(View.INVISIBLE);

		mLiveManager.getLiveViewGroup().setIsTouchEnable(true);
	}

	/**
	 * Both talk buttons mirror the current window's isVoiceTalking flag.
	 */
	private void upDateVoiceTalkButtonStatus() {
		boolean isTalk = mLiveManager.getCurrentWindow().isVoiceTalking();

		mVoiceTalkControl.getLandscapeControlbar().getVoiceTalkButton().setSelected(isTalk);

		mToolbar.getActionButton(Toolbar.ACTION_ENUM.VOICE_TALK).setSelected(isTalk);
	}

	/**
	 * Sends the delayed stop for a zoom tap, but only from the last pending runnable, the one that
	 * finds mZoomCount at 1.
	 */
	private class DealyPTZZoomRunnable implements Runnable {

		private int mCommandID = -1;
		private int mStopFlag = -1;
		private int mSpeed = -1;
		private WindowStruct mWindow;

		public DealyPTZZoomRunnable(int iCommandID, int iStopFlag, int iSpeed, WindowStruct window) {
			super();
			mCommandID = iCommandID;
			mStopFlag = iStopFlag;
			mSpeed = iSpeed;
			mWindow = window;
		}

		@Override
		public void run() {
			if (mZoomCount != 1) {
				mZoomCount--;
			} else {
				mZoomCount--;

				mPTZManager.ptzAction(mCommandID, mStopFlag, mSpeed, mWindow);

				mWindow.getPlayViewItemContainer().showFocalLengthAnimation(mStopFlag, mCommandID);
			}
		}

	}

	/**
	 * Delayed arrow send scheduled by the arrow listener, holding the window and position captured
	 * at event time.
	 */
	private class DelayPTZDirectionRunnable implements Runnable {

		private int mCommandID = -1;
		private int mStopFlag = -1;
		private int mSpeed = -1;
		private int mPosition = -1;
		private WindowStruct mWindow;

		public DelayPTZDirectionRunnable(int iCommandID, int iStopFlag, int iSpeed, WindowStruct window, int iPosition) {
			super();
			mCommandID = iCommandID;
			mStopFlag = iStopFlag;
			mSpeed = iSpeed;
			mWindow = window;
			mPosition = iPosition;
		}

		@Override
		public void run() {
			// If a later arrow event cleared the delay flag, this runnable only drops the count.
			// Otherwise only the runnable that finds the count at 1 sends and animates.
			if (!RealPlayActivity.this.isNeedDoDelayPTZ()) {
				mADeleteCount--;
			} else {
				if (mADeleteCount != 1) {
					mADeleteCount--;
				} else {
					mADeleteCount--;

					mPTZManager.ptzAction(mCommandID, mStopFlag, mSpeed, mWindow);

					mWindow.getPlayViewItemContainer().showArrowAnimation(mStopFlag, mPosition);
				}
			}
		}

	}

	public VoiceTalkControl getVoiceTalkControl() {
		return mVoiceTalkControl;
	}

	/**
	 * Logs in every stored device in parallel and, once all have finished, opens the last selected
	 * channels on the main thread.
	 */
	private class LoginAsyncTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// With no devices, the flag is set at once and the wait loop is skipped.
			if (GlobalAppManager.getInstance().getDeviceList().size() <= 0) {
				mIsFinishLogin = true;
			} else {
				mLoginIndex = GlobalAppManager.getInstance().getDeviceList().size();

				for (DeviceInfo device : GlobalAppManager.getInstance().getDeviceList()) {
					LoginThread thread = new LoginThread(device);
					thread.start();
				}
			}

			// Polls every 200 ms until a LoginThread sets the flag.
			while (!mIsFinishLogin) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			openLastLive();
		}
	}

	/**
	 * Logs in one device. Unless the result is FAIL, the device record is updated and its channels
	 * rebuilt before the counter is decremented.
	 */
	private class LoginThread extends Thread {
		private DeviceInfo mDevice;

		public LoginThread(DeviceInfo device) {
			mDevice = device;
		}

		@Override
		public void run() {
			DeviceInfo.DEVICE_STATUS_ENUM succ = mDevice.login();

			if (DeviceInfo.DEVICE_STATUS_ENUM.FAIL != succ) {
				GlobalAppManager.getInstance().getDeviceManager().modifyDevice(mDevice);

				GlobalAppManager.getInstance().getDeviceManager().reCreateDeviceChannels(mDevice);
			}

			synchronized (mLock) {
				mLoginIndex--;
			}

			// A thread that sees the count at 0 or below sets mIsFinishLogin.
			if (mLoginIndex <= 0) {
				mIsFinishLogin = true;
			}
		}
	}

	/**
	 * Opens the first screen only when a saved selection exists.
	 */
	private void openLastLive() {
		if (GlobalAppManager.getInstance().getSelectedList().size() > 0) {
			mLiveManager.openFirstScreenLive();
		}
	}

	/**
	 * Applies quality level 0, 1, 2 or custom 3 to the channel playing in the current window.
	 * Levels 0 to 2 are skipped when already current, while custom is always applied. Whether
	 * playback restarts depends on the stream type: level 0 restarts when it is not 0, levels 1
	 * and 2 restart when it is 0, and custom restarts when the chosen stream type differs. For
	 * example, at level 1 with stream type 0, choosing 0 applies without a restart, while choosing
	 * 2 restarts.
	 */
	private void setQualityAction(int setLevel, QualityControl.CurStreamInfo customInfo) {
		WindowStruct curWindow = mLiveManager.getCurrentWindow();
		ChannelInfo channel = curWindow.getLivePlayingChannelInfo();

		if (null != channel) {
			int currentLevel = channel.getAbilityAndStreamInfo().getCurQualityLevel();

			if (3 == setLevel || currentLevel != setLevel) {

				// Clears any window error and shows the configuring text before the background
				// task starts.
				curWindow.showLiveErrorInfo(false);
				String str = Utility.updateWindowTextStreamConfig(channel.getDevice(), channel);
				curWindow.getPlayViewItemContainer().getWindowInfoText().setText(str);
				curWindow.getPlayViewItemContainer().getWindowInfoText().requestLayout();

				switch (setLevel) {
				case 0:
					if (0 == channel.getStreamType()) {
						new ConfigTask(channel, curWindow, false, setLevel, null).execute(null, null, null);
					} else {
						new ConfigTask(channel, curWindow, true, setLevel, null).execute(null, null, null);
					}
					break;
				case 1:
					if (0 == channel.getStreamType()) {
						new ConfigTask(channel, curWindow, true, setLevel, null).execute(null, null, null);
					} else {
						new ConfigTask(channel, curWindow, false, setLevel, null).execute(null, null, null);
					}
					break;
				case 2:
					if (0 == channel.getStreamType()) {
						new ConfigTask(channel, curWindow, true, setLevel, null).execute(null, null, null);
					} else {
						new ConfigTask(channel, curWindow, false, setLevel, null).execute(null, null, null);
					}
					break;
				case 3:
					int curStreamType = channel.getStreamType();
					int setStreamType = customInfo.getStreamType();

					boolean needReStart;
					if (curStreamType != setStreamType) {
						needReStart = true;
					} else {
						needReStart = false;
					}
					new ConfigTask(channel, curWindow, needReStart, setLevel, customInfo).execute(null, null, null);
					break;
				default:
					break;
				}

			}
		}
	}

	/**
	 * Sets the level on a worker thread and rereads the channel ability on success, or records the
	 * SDK's last error on failure.
	 */
	private class ConfigTask extends AsyncTask<Object, Object, Object> {

		private ChannelInfo mChannel;
		private WindowStruct mWindow;
		private boolean mNeedReStart;
		private int mSetLevel;
		private QualityControl.CurStreamInfo mCurStreamInfo;
		/**
		 * Stays 0 unless the SDK reported an error; only a positive code replaces the default
		 * failure text.
		 */
		private int mLastErrorCode = 0;

		public ConfigTask(ChannelInfo channel, WindowStruct window, boolean needReStart, int setLevel,
				QualityControl.CurStreamInfo streamInfo) {
			mChannel = channel;
			mWindow = window;
			mNeedReStart = needReStart;
			mSetLevel = setLevel;
			mCurStreamInfo = streamInfo;
		}

		@Override
		protected Object doInBackground(Object... params) {
			boolean succ = mChannel.setQualityLevel(mSetLevel, mCurStreamInfo);
			if (succ) {
				mChannel.getAbility();
			} else {
				mLastErrorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
			}

			return succ;
		}

		@Override
		protected void onPostExecute(Object result) {
			Boolean isSuccess = (Boolean) result;

			// Results are dropped when the window no longer plays this same ChannelInfo object, so
			// a late reply cannot overwrite another channel's window.
			if (null != mWindow.getLivePlayingChannelInfo() && mWindow.getLivePlayingChannelInfo() == mChannel) {
				if (isSuccess) {
					// On success, the stream is restarted or only the quality text is refreshed;
					// on failure, the window shows the error.
					if (mNeedReStart) {
						mLiveManager.getPlayControl().startLivePlay(mWindow, mChannel.getDevice(), mChannel);
					} else {
						String str = Utility.updateQualityText(mChannel.getDevice(), mChannel);
						mWindow.getPlayViewItemContainer().getWindowInfoText().setText(str);
					}
				} else {
					String str = Utility.updateWindowTextStreamConfigFail(mChannel.getDevice(), mChannel);
					if (mLastErrorCode > 0) {
						str = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(mLastErrorCode);
					}
					Utility.showWindowErrorInfo(mWindow, mChannel.getDevice(), mChannel, str);
				}

				// After a restart, onStartLiveFinish reopens an open quality panel. Without a
				// restart, the panel shows the stored level if this window is still current.
				if (!mNeedReStart) {
					if (mWindow == mLiveManager.getCurrentWindow()) {
						mQualityControl.setQualityLevel(mChannel.getAbilityAndStreamInfo().getCurQualityLevel());
					}
				}
			}
		}
	}

	public void getAbilityCompress(WindowStruct window, ChannelInfo channel) {
	}

	/**
	 * Rereads a channel's ability off the main thread. It then updates the window's quality text
	 * while the window still plays, and reopens the quality panel if that window is selected and
	 * the panel is open.
	 */
	private class GetAbilityCompressTask extends AsyncTask<Object, Object, Object> {

		private WindowStruct mWindow = null;
		private DeviceInfo mDevice = null;
		private ChannelInfo mChannel = null;

		public GetAbilityCompressTask(WindowStruct w, DeviceInfo d, ChannelInfo c) {
			mWindow = w;
			mChannel = c;
			mDevice = d;
		}

		@Override
		protected Object doInBackground(Object... params) {
			mChannel.getAbility();

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (mChannel.isChannelPlaying() && mWindow.getRealPlay().isPlaying()) {
				String info = Utility.updateQualityText(mDevice, mChannel);
				mWindow.getPlayViewItemContainer().getWindowInfoText().setText(info);
			}

			if (mWindow.getPlayViewItemContainer().getWindowLayout().isWindowSelected() && mQualityControl.isQuaityOpen()) {
				ChannelInfo c = mWindow.getLiveActionVector().get(0).getChannel();

				// The channel is matched by device ID, channel type and channel number, so the
				// window must still show the same channel.
				if (c.getDeviceID() == mChannel.getDeviceID() && c.getChannelType() == mChannel.getChannelType()
						&& c.getChannelNo() == mChannel.getChannelNo()) {
					boolean isLandscape = GlobalApplication.getInstance().isLandScape();

					openQuality(isLandscape);
				}
			}

		}

	}

	/**
	 * Screen on resumes playback, and screen off closes the panels and stops playback, both only
	 * while the activity is not stopped. Once it is stopped, onStart and onStop make the same
	 * applicationVisibleAction calls.
	 */
	@Override
	protected void onReceiveScreenBroadcastStatus(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			/* 解锁 */
			Log.i(TAG, "解锁 " + isActivityStop());
			if (!isActivityStop()) {

				applicationVisibleAction(true);
			}

		} else {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				/* 锁屏 */
				Log.i(TAG, "锁屏  " + isActivityStop());
				if (!isActivityStop()) {
					closeAllControl();

					applicationVisibleAction(false);
				}

			}
		}
	}

	/**
	 * Rebuilds mLastSelectedList with a new SelectedItemInfo per entry, filled by cloneValue.
	 */
	private void saveSelectedInfo() {
		mLastSelectedList.clear();

		for (SelectedItemInfo selected : GlobalAppManager.getInstance().getSelectedList()) {
			SelectedItemInfo info = new SelectedItemInfo();

			selected.cloneValue(info);

			mLastSelectedList.add(info);
		}
	}

	/**
	 * On becoming visible, a selected list whose size differs from the snapshot sends the view
	 * back to page 0 and reopens the first screen. Equal sizes, such as 4 and 4 with different
	 * channels, replay the current live views instead. On becoming hidden, it snapshots the list,
	 * stops all live views and closes every control.
	 */
	private void applicationVisibleAction(boolean isVisible) {
		if (isVisible) {
			boolean same = true;

			if (GlobalAppManager.getInstance().getSelectedList().size() != mLastSelectedList.size()) {
				same = false;
			}

			if (!same) {
				mLiveManager.getLiveViewGroup().setCurrentPage(0);

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mLiveManager.openFirstScreenLive();
					}
				});
			} else {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mLiveManager.rePlayLive();
					}
				});

			}
		} else {
			saveSelectedInfo();

			mLiveManager.stopAllLive();

			closeAllControl();
		}
	}

	public void setIsFirstOnStart(boolean isFirst) {
		mIsFirstOnStart = isFirst;
	}

	public boolean isFirstOnStart() {
		return mIsFirstOnStart;
	}

	public void setIsFromChannelFrameRestart(boolean isFromRestart) {
		mIsFromChannelFrameRestart = isFromRestart;
	}

	public boolean isFromChannelFrameRestart() {
		return mIsFromChannelFrameRestart;
	}

	/**
	 * Runs one HandleAction on a worker thread while holding mHandleLock, and returns a Boolean
	 * that onPostExecute reads on the main thread.
	 */
	public class HandleTask extends AsyncTask<Object, Object, Object> {
		private HandleAction action;
		private WindowStruct mWindow;

		public HandleTask(HandleAction a) {
			action = a;
			mWindow = a.getWindowStruct();
		}

		@Override
		protected Object doInBackground(Object... params) {
			synchronized (mHandleLock) {
				int result;

				switch (action.getActionCode()) {
				// A requestPicShot result of 1 counts as success and any other value reports
				// false; the still-shot flag is cleared either way.
				case PICTURE_SHOT:
					result = mLiveManager.requestPicShot(mWindow);
					mLiveManager.setStillShotPicture(false);
					if (1 == result) {
						return true;
					}

					return false;
				case OPEN_LIVE_VOICE:
					mLiveManager.startSelectedWindowVoice(mWindow);
					break;
				case CLOSE_LIVE_VOICE:
					mLiveManager.requestStopAllLiveVoice();
					break;
				// Existing talk is closed on every window before talk starts on this one, and the
				// running flag is cleared after either outcome.
				case OPEN_TWOWAY_VOICE_TALK:
					mVoiceTalkControl.closeTwoWayTalk(mLiveManager.getWindowStructList());
					boolean isSuccess = mVoiceTalkControl.startTwoWayTalk(mWindow);
					mVoiceTalkControl.setVoiceTalkRunning(false);

					return isSuccess;
				case CLOSE_TWOWAY_VOICE_TALK:
					mVoiceTalkControl.closeTwoWayTalk(mLiveManager.getWindowStructList());
					mVoiceTalkControl.setVoiceTalkRunning(false);
					break;
				default:
					break;
				}

				return true;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			switch (action.getActionCode()) {
			case PICTURE_SHOT:
				if ((Boolean) result) {
					mLiveManager.showCapturePicToastFrame();
				}
				break;
			case OPEN_LIVE_VOICE:
				break;
			case CLOSE_LIVE_VOICE:
				break;
			// The cast requires OPEN_TWOWAY_VOICE_TALK actions to be OpenTwoWayAction instances,
			// whose channel supplies the device for the error message.
			case OPEN_TWOWAY_VOICE_TALK:
				upDateVoiceTalkButtonStatus();

				OpenTwoWayAction twoWayaction = (OpenTwoWayAction) action;

				if (!((Boolean) result)) {

					String str = GlobalApplication.getInstance().getInfoManager()
							.getErrorStringByID(mVoiceTalkControl.getVoiceTalkManager().getVoiceTalkLastErrorCode());
					Utility.showWindowErrorInfo(mWindow, twoWayaction.getChannel().getDevice(), twoWayaction.getChannel(), str);
				}

				break;
			case CLOSE_TWOWAY_VOICE_TALK:
				upDateVoiceTalkButtonStatus();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Pairs a LIVE_TASK_ACTION with the window it acts on.
	 */
	public class HandleAction {
		private LIVE_TASK_ACTION mActionCode;
		private WindowStruct mWindowStruct;

		public HandleAction(LIVE_TASK_ACTION actionCode, WindowStruct window) {
			mActionCode = actionCode;
			mWindowStruct = window;
		}

		public LIVE_TASK_ACTION getActionCode() {
			return mActionCode;
		}

		public WindowStruct getWindowStruct() {
			return mWindowStruct;
		}
	}

	/**
	 * Action for opening two-way talk that also carries the channel used when reporting a failure.
	 */
	public class OpenTwoWayAction extends HandleAction {
		private ChannelInfo mChannel;

		public OpenTwoWayAction(LIVE_TASK_ACTION actionCode, WindowStruct window, ChannelInfo channel) {
			super(actionCode, window);

			mChannel = channel;
		}

		public ChannelInfo getChannel() {
			return mChannel;
		}
	}

	/**
	 * Stops two-way talk off the main thread. It then clears every talk flag and button, trims the
	 * window's action vector to its first entry and stops that entry if the window is still
	 * playing.
	 */
	public class CloseTwoWayTalkAndStopLivePlayTask extends AsyncTask<Object, Object, Object> {

		private WindowStruct mWindowStruct;

		public CloseTwoWayTalkAndStopLivePlayTask(WindowStruct windowStruct) {
			mWindowStruct = windowStruct;
		}

		@Override
		protected Object doInBackground(Object... params) {
			getVoiceTalkControl().getVoiceTalkManager().stopVoiceTalk();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			mToolbar.getActionButton(Toolbar.ACTION_ENUM.VOICE_TALK).setSelected(false);
			mLiveManager.getLandscapeControlbar().getVoiceTalkButton().setSelected(false);
			for (WindowStruct window : mLiveManager.getWindowStructList()) {
				window.setIsVoiceTalking(false);
			}

			Vector<BaseAction> queue = mWindowStruct.getLiveActionVector();
			// Entries from index 1 onward are collected and removed, so a vector of three keeps
			// only entry 0.
			if (queue.size() > 1) {
				Vector<BaseAction> removeVector = new Vector<BaseAction>();
				for (int i = 1; i < queue.size(); i++) {
					removeVector.add(queue.get(i));
				}

				queue.removeAll(removeVector);
			}

			if (mWindowStruct.getRealPlay().isPlaying()) {
				BaseAction thread = queue.get(0);
				thread.stopPlaying();
			}

		}

	}

	/**
	 * Exit confirmation: OK stops EmptyService and runs doExit, while Cancel only closes the
	 * dialog.
	 */
	private AlertDialog createExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.hint);
		builder.setMessage(R.string.logout_app);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				stopService(new Intent(RealPlayActivity.this, EmptyService.class));

				doExit();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		return builder.create();
	}

	/**
	 * Shows a non-cancelable progress dialog and stops playback and device watching on the main
	 * thread. It then finishes cleanup in the background before closing the activity and the
	 * process.
	 */
	private void doExit() {
		mExitdialog = new ProgressDialog(this);
		mExitdialog.setMessage(getString(R.string.logoutting));
		mExitdialog.setIndeterminate(true);
		mExitdialog.setCancelable(false);
		mExitdialog.show();

		mLiveManager.stopAllLive();
		closeAllControl();

		GlobalAppManager.getInstance().getDeviceManager().stopWatchDeviceThread();

		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				mSelectedChannelManager.reCreateAllSelected(true);
				GlobalAppManager.getInstance().getDbEngine().closeDB();

				// Polls up to 10 times at 500 ms for every window to stop playing, so cleanup
				// waits at most about 5 seconds. NET_DVR_Cleanup runs afterwards whether or not
				// all windows have stopped.
				int mMaxCount = 10;
				int unitWaitTime = 500;
				boolean isAllPlayClosed = false;
				int isRunCount = 0;

				while (!isAllPlayClosed && isRunCount < mMaxCount) {
					isRunCount++;

					isAllPlayClosed = true;

					for (WindowStruct window : mLiveManager.getWindowStructList()) {
						boolean isRealPlay = window.getRealPlay().isPlaying();
						if (isRealPlay) {
							isAllPlayClosed = false;
							break;
						}
					}

					if (!isAllPlayClosed) {
						try {
							Thread.sleep(unitWaitTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						continue;
					}

				}

				HCNetSDK.getInstance().NET_DVR_Cleanup();

				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				mExitdialog.cancel();
				finish();

				Thread killThread = new Thread(null, new Runnable() {

					public void run() {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
				killThread.start();

			}
		};
		task.execute(null, null, null);

	}

	/**
	 * Back shows the exit dialog instead of leaving; returning true consumes the key, so the
	 * default back handling does not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			/* 返回键弹出退出确认框 */
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					createExitDialog().show();
				}

			});

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The guide shows while the real_play preference in system_config is true, which is its
	 * default.
	 */
	private void showLiveGuide() {
		SharedPreferences preference = this.getSharedPreferences("system_config", MODE_PRIVATE);
		mIsFirstGoToLive = preference.getBoolean("real_play", true);
		if (mIsFirstGoToLive) {
			mGuideRealPlayFrame.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does its work only the first time. commit writes false synchronously, so the guide stays
	 * hidden on later visits and orientation changes.
	 */
	private void hideLiveGuide() {
		if (mIsFirstGoToLive) {
			SharedPreferences preference = this.getSharedPreferences("system_config", MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putBoolean("real_play", false);
			editor.commit();
			mGuideRealPlayFrame.setVisibility(View.GONE);
			mIsFirstGoToLive = false;
		}
	}
}
