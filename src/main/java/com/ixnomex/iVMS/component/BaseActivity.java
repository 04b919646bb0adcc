/*
 * Supplies the common frame that the app's screens extend, along with one-time process setup. On
 * the first creation in a process it computes screen and layout sizes into the GlobalApplication
 * singleton, initialises the database, loads the device, favorite and selected-channel managers,
 * and configures the network SDK. Each instance then inflates a shared layout: navigation bar, top
 * toolbar, content frame, under bar, a four-tab main menu and a first-use guide overlay. Subclass
 * setContentView calls land inside the content frame rather than replacing the window. The left
 * navigation button opens the menu, which highlights the tab matching the concrete subclass and
 * switches between the live, playback, device and configuration activities. Live and playback
 * screens also get a screen on/off receiver and a wake lock that is released on destroy.
 */
package com.ixnomex.iVMS.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.devicemanager.DeviceListActivity;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.playback.PlayBackActivity;
import com.ixnomex.iVMS.playback.TimeBarShowInfo;
import com.ixnomex.iVMS.realplay.RealPlayActivity;
import com.ixnomex.iVMS.sysconfig.SysConfigActivity;
import com.ixnomex.iVMS.util.FinalInfo;
import com.ixnomex.iVMS.util.Utility;

/**
 * Subclasses are told apart with instanceof checks throughout, so the menu, receiver and wake-lock
 * behaviour depends on which of the four tab activities the instance is.
 */
public class BaseActivity extends Activity {	

	/** 界面内容根视图 */
	private View mSuperContentView;
	
	/** 导航条布局 */
	private RelativeLayout mNavigationBar;

	/** 导航条标题 */
	private TextView mTitle;
	
	/** 导航条左侧按钮 */
	private Button mLeftButton;
	
	/** 导航条右侧按钮 */
	private Button mRightButton;
	
	/** 界面内容显示框架 */
	private ViewGroup mContentView;
	
	/** 顶部工具条 */
	private Toolbar mToolbar;
	
	/** 底部工具条 */
	private LinearLayout mUnderBar;
	
	/** 底部工具条-左侧按钮 */
	private Button mUnderBarLeftButton;
	
	/** 底部工具条-右侧按钮 */
	private Button mUnderBarRightButton;
	
	/** 底部工具条-中间按钮 */
	private Button mUnderBarCenterButton;
	
	/**
	 * Created in onCreate for every subclass, but only released automatically in onDestroy for the
	 * live and playback screens.
	 */
	private PowerManager mPowerManager;
	/**
	 * Tagged with the concrete subclass name; keepScreenOn and cancleKeepScreenOn check isHeld, so
	 * repeated calls keep at most one hold.
	 */
	private PowerManager.WakeLock mWakeLock;
	
	//以下为主界面菜单	
	private LinearLayout mMenuBar;
	private FrameLayout mLiveLayout;
	private ImageView mLiveMenuSelect;
	private FrameLayout mPlayBackLayout;
	private ImageView mPlayBackSelect;
	private FrameLayout mDeviceManagerLayout;
	private ImageView mDeviceManagerSelect;
	private FrameLayout mConfigureLayout;
	private ImageView mConfigureSelect;
	
	/**
	 * The setContentView overrides do nothing until this is true, so a subclass that sets content
	 * before super.onCreate returns has that content silently dropped.
	 */
	private boolean mIsInit = false;
	
	//以下为主菜单闪现动画
	private RelativeLayout mGuideMenuFrame;
	private LinearLayout mGuideMenuTop;
	private LinearLayout mGuideMenuBottom;
	private ImageView mGuideMenuLiveWord;
	private ImageView mGuideMenuPlayBackWord;
	private ImageView mGuideMenuDeviceManagerWord;
	private ImageView mGuideMenuConfigWord;
	/**
	 * Refreshed from the "guide_menu" preference each time the menu opens; it defaults to true
	 * until hideMenuGuide has written false.
	 */
	private boolean mIsFirstOpenMenu = true;
	
	/**
	 * Only created for RealPlayActivity and PlayBackActivity; it stays null for other subclasses,
	 * which is why unregistering is limited to the same two types.
	 */
	private ScreenOnOrOffBroadcastReceiver mBroadcastReceiver;
	
	//当前activity是否已经不可见
	private boolean mIsStop = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any content is set on the window, which happens a few lines below
		// through super.setContentView.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		
		// initAppInfo sets the running flag as its first step, so only the first BaseActivity
		// created in a process enters this block. The database is initialised before the three
		// manager loads.
		if (GlobalApplication.getInstance().isProcessRunning() == false) {
			//此处的进程在第一次运行时初始化			
			initAppInfo(this, isLandscape());
			GlobalAppManager.getInstance().initDB(this);			
			GlobalAppManager.getInstance().getDeviceManager().getDeviceList();
			GlobalAppManager.getInstance().getFavoriteManager().getAllFavorites();
			GlobalAppManager.getInstance().getSelectedChannelManager().getAllSelected();
			
			GlobalAppManager.getInstance().configNetSDK(this);
			//设置当前回放缺省的查询时间
		    TimeBarShowInfo.setDefaultSearchCalendar();
		}
		
		// Set before the shared layout is installed, so later setContentView calls from subclasses
		// fill the content frame. The base layout itself goes through super.setContentView and
		// bypasses the override.
		mIsInit = true;

		Window window = super.getWindow();
		window.getDecorView();
		  
		LayoutInflater inflater = getLayoutInflater();
		// Inflated without a parent; this root is kept so invalidate can request a layout pass on
		// the whole frame.
		mSuperContentView = inflater.inflate(R.layout.base_activity, null);
		super.setContentView(mSuperContentView);
		// findViews must run before setListener, because the listeners are attached to the views
		// it looks up.
		findViews(mSuperContentView);
		setListener();		
		
		if ((this instanceof RealPlayActivity) || (this instanceof PlayBackActivity)) {
			//实况或回放界面需要添加电源监听广播
			registerScreenBroadcastReceiver();
		}
		
		//设置电源管理
		mPowerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);	
		// FULL_WAKE_LOCK keeps the screen and keyboard bright while held; ACQUIRE_CAUSES_WAKEUP
		// turns the screen on at the moment of acquisition.
		mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass().getName());
	}
	
	@Override
	protected void onStart() {				
		super.onStart();
		// Cleared again on every return to the foreground, so isActivityStop reflects only the
		// latest transition.
		setActivityStop(false);
	}
	
	
	@Override
	protected void onStop() {				
		super.onStop();
		setActivityStop(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors the registration condition in onCreate, so only receivers that were actually
		// registered are unregistered.
		if ((this instanceof RealPlayActivity) || (this instanceof PlayBackActivity)) {
			unRegisterScreenBroadcastReceiver();
		}		
		
		if ((this instanceof RealPlayActivity) || (this instanceof PlayBackActivity)) {
			// Releases the screen-on hold when a live or playback screen is destroyed; the release
			// is skipped if the lock is not held.
			cancleKeepScreenOn();
		}
	}
	
	/**
	 * 寻找界面布局Views
	 * @param parent 根视图
	 */
	private void findViews(View parent) {
		// Navigation-bar children are looked up inside the bar, while the menu and guide views use
		// the activity's findViewById. That works only because the root view is already installed
		// at this point.
		mNavigationBar = (RelativeLayout) parent.findViewById(R.id.base_navigationbar);
		mTitle = (TextView) mNavigationBar.findViewById(R.id.base_navigationbar_title);
		mLeftButton = (Button) mNavigationBar.findViewById(R.id.base_left_button);
		mRightButton = (Button) mNavigationBar.findViewById(R.id.base_right_button);
		mContentView = (ViewGroup) parent.findViewById(R.id.base_content);	
		mToolbar = (Toolbar) parent.findViewById(R.id.base_toolbar);
		mMenuBar = (LinearLayout) parent.findViewById(R.id.menu_bar);
		mLiveLayout = (FrameLayout) findViewById(R.id.menu_live);
		mLiveMenuSelect = (ImageView) findViewById(R.id.menu_live_select);
		mPlayBackLayout = (FrameLayout) findViewById(R.id.menu_playback);
		mPlayBackSelect = (ImageView) findViewById(R.id.menu_playback_select);
		mDeviceManagerLayout = (FrameLayout) findViewById(R.id.menu_devicemanager);
		mDeviceManagerSelect = (ImageView) findViewById(R.id.menu_devicemanager_select);
		mConfigureLayout = (FrameLayout) findViewById(R.id.menu_configure);
		mConfigureSelect = (ImageView) findViewById(R.id.menu_configure_select);
		
		mUnderBar = (LinearLayout) parent.findViewById(R.id.base_underbar);
		mUnderBarLeftButton = (Button) parent.findViewById(R.id.base_underbar_left_button);
		mUnderBarCenterButton = (Button) parent.findViewById(R.id.base_underbar_center_button);
		mUnderBarRightButton = (Button) parent.findViewById(R.id.base_underbar_right_button);
		
		//以下为主菜单闪现文字设定
		mGuideMenuFrame = (RelativeLayout) findViewById(R.id.guide_menu_frame);
		mGuideMenuLiveWord = (ImageView) findViewById(R.id.guide_menu_live_word);
		mGuideMenuPlayBackWord = (ImageView) findViewById(R.id.guide_menu_playback_word);
		mGuideMenuDeviceManagerWord = (ImageView) findViewById(R.id.guide_menu_devicemanager_word);
		mGuideMenuConfigWord = (ImageView) findViewById(R.id.guide_menu_config_word);
		
		// The guide word images are always set to the en drawables here.
		mGuideMenuLiveWord.setBackgroundResource(R.drawable.en_guide3_1);
		mGuideMenuPlayBackWord.setBackgroundResource(R.drawable.en_guide3_2);
		mGuideMenuDeviceManagerWord.setBackgroundResource(R.drawable.en_guide3_3);
		mGuideMenuConfigWord.setBackgroundResource(R.drawable.en_guide3_4);
		
		mGuideMenuTop = (LinearLayout) findViewById(R.id.guide_menu_top);
		mGuideMenuBottom = (LinearLayout) findViewById(R.id.guide_menu_bottom);
		
		// Splits the screen width into eight units and places each guide word at an odd unit (1,
		// 3, 5, 7), the centre of each quarter, minus a per-word dimension. Example: width 800
		// gives a unit of 100, so the four left margins are 100, 300, 500 and 700 minus their
		// offsets.
		int screenWidth = GlobalApplication.getInstance().getScreenWidth();
		float menuUnitWidth = (float)(screenWidth * 1.0 / 8.0);
		RelativeLayout.LayoutParams menuP1 = (RelativeLayout.LayoutParams) mGuideMenuLiveWord.getLayoutParams();
		RelativeLayout.LayoutParams menuP2 = (RelativeLayout.LayoutParams) mGuideMenuPlayBackWord.getLayoutParams();
		RelativeLayout.LayoutParams menuP3 = (RelativeLayout.LayoutParams) mGuideMenuDeviceManagerWord.getLayoutParams();
		RelativeLayout.LayoutParams menuP4 = (RelativeLayout.LayoutParams) mGuideMenuConfigWord.getLayoutParams();
				
		int guideMenuFirstOffsetZh = (int) getResources().getDimension(R.dimen.guide_menu_first_offset_zh);
		int guideMenuSecondOffsetZh = (int) getResources().getDimension(R.dimen.guide_menu_second_offset_zh);
		int guideMenuThirdOffsetZh = (int) getResources().getDimension(R.dimen.guide_menu_third_offset_zh);
		int guideMenuForthOffsetZh = (int) getResources().getDimension(R.dimen.guide_menu_forth_offset_zh);
		
		int menuFirstOffset = (int) getResources().getDimension(R.dimen.guide_menu_first_offset_en);
		int menuSecondOffset = (int) getResources().getDimension(R.dimen.guide_menu_second_offset_en);
		int menuThirdOffset = (int) getResources().getDimension(R.dimen.guide_menu_third_offset_en);
		int menuForthOffset = (int) getResources().getDimension(R.dimen.guide_menu_forth_offset_en);
		
		menuP1.leftMargin = (int)(menuUnitWidth - menuFirstOffset);
		menuP2.leftMargin = (int)(3 * menuUnitWidth - menuSecondOffset);
		menuP3.leftMargin = (int)(5 * menuUnitWidth - menuThirdOffset);
		menuP4.leftMargin = (int)(7 * menuUnitWidth - menuForthOffset);		
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		// Hides the menu whenever the screen returns to the foreground, so a menu left open before
		// navigating away is not still showing on return.
		hideMenuBar();
	}
	
	/**
	 * 设置主界面内容布局
	 * 增加到根视图中
	 * @param layoutResID 布局文件资源ID
	 */
	@Override
	public void setContentView(int layoutResID) { 
		// Replaces any previous content: existing children are removed and the new layout is
		// inflated with attachToRoot true. onContentChanged is then called, as Activity does after
		// its own setContentView.
		if (mIsInit) {
			mContentView.removeAllViews();
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			inflater.inflate(layoutResID, mContentView, true); 
			onContentChanged();			
		}		
	}
	
	/**
	 * 设置主界面内容布局
	 * 增加到根视图中
	 * @param view 主视图
	 */
	@Override
	public void setContentView(View view) {
		// Same replacement as the resource overload; the view keeps its own layout parameters, or
		// the frame's defaults if it has none.
		if (mIsInit) {
			mContentView.removeAllViews();
			mContentView.addView(view);
			onContentChanged();			
		}
	}
	
	/**
	 * 设置主界面内容布局
	 * 增加到根视图中
	 * @param view 主视图
	 * @param params 视图参数
	 */
	@Override
	public void setContentView(View view, LayoutParams params) {
		if (mIsInit) {
			mContentView.removeAllViews();
			mContentView.addView(view, params);
			onContentChanged();			
		}
	}
	
	/**
	 * 获取导航条视图对象
	 */
	public RelativeLayout getNavigationBar() {
		return mNavigationBar;
	}
	
	/**
	 * 菜单键响应 统一处理方法
	 */
	public void menuButtonClick() {
		// Opens the menu, then marks the tab matching the concrete subclass. Any other subclass
		// leaves the previous marker unchanged.
		showMenuBar();
		
		if (this instanceof RealPlayActivity) {
			//实况
			updateSelectImage(FinalInfo.MAIN_ACTIVITY_ENUM.LIVE);
		} else if (this instanceof PlayBackActivity) {
			//回放
			updateSelectImage(FinalInfo.MAIN_ACTIVITY_ENUM.PLAYBACK);
		} else if (this instanceof DeviceListActivity) {
			//设备
			updateSelectImage(FinalInfo.MAIN_ACTIVITY_ENUM.DEVICEMANAGER);
		} else if (this instanceof SysConfigActivity) {
			//配置
			updateSelectImage(FinalInfo.MAIN_ACTIVITY_ENUM.CONFIGURE);
		}
	}
	
	/**
	 * 设定相应监听
	 */
	private void setListener() {
		mLeftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuButtonClick();
			}
		});
		
		// Tapping the menu backdrop, or the tab of the current screen, only hides the menu.
		// Another tab finishes the current activity, unless it is RealPlayActivity, and then
		// starts the target. RealPlayActivity therefore stays underneath the other tabs, and the
		// live tab only needs finish() to return to it when the stack began there.
		OnClickListener listener = new OnClickListener() {			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.menu_bar:
					hideMenuBar();
					break;
				case R.id.menu_live:	
					if (BaseActivity.this instanceof RealPlayActivity) {
						//隐藏菜单	
						hideMenuBar();						
					} else {
						finish();
					}					
					updateSelectImage(FinalInfo.MAIN_ACTIVITY_ENUM.LIVE);
					break;
				case R.id.menu_playback:
					if (BaseActivity.this instanceof PlayBackActivity) {
						//隐藏菜单	
						hideMenuBar();
					} else {
						if (!(BaseActivity.this instanceof RealPlayActivity))
							finish();
						gotoPlayBack();						
					}					
					updateSelectImage(FinalInfo.MAIN_ACTIVITY_ENUM.PLAYBACK);
					break;
				case R.id.menu_devicemanager:
					if (BaseActivity.this instanceof DeviceListActivity) {
						//隐藏菜单	
						hideMenuBar();
					} else {
						if (!(BaseActivity.this instanceof RealPlayActivity))
							finish();
						gotoDeviceManager();						
					}					
					updateSelectImage(FinalInfo.MAIN_ACTIVITY_ENUM.DEVICEMANAGER);
					break;
				case R.id.menu_configure:
					if (BaseActivity.this instanceof SysConfigActivity) {
						//隐藏菜单	
						hideMenuBar();
					} else {
						if (!(BaseActivity.this instanceof RealPlayActivity))
							finish();
						gotoConfigure();						
					}					
					updateSelectImage(FinalInfo.MAIN_ACTIVITY_ENUM.CONFIGURE);
					break;
				default:
					hideMenuBar();
					break;
				}
				
				//统一隐藏主菜单闪现文字
				hideMenuGuide();
			}
		};
		
		mMenuBar.setOnClickListener(listener);
		mLiveLayout.setOnClickListener(listener);
		mPlayBackLayout.setOnClickListener(listener);
		mDeviceManagerLayout.setOnClickListener(listener);		
		mConfigureLayout.setOnClickListener(listener);
		
		// Taps on the guide's top and bottom bands dismiss only the guide and leave the menu open.
		OnClickListener menuClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMenuGuide();
			}
		};
		
		// These bands are inside the guide frame, so this listener can fire only while that frame
		// is showing.
		mGuideMenuTop.setOnClickListener(menuClickListener);
		mGuideMenuBottom.setOnClickListener(menuClickListener);
	}
	
	/**
	 * 获取右侧按钮
	 */
	public Button getRightButton() {
		return mRightButton;
	}
	
	/**
	 * 获取左侧按钮
	 */
	public Button getLeftButton() {
		return mLeftButton;
	}
	
	/**
	 * 获取顶部工具条
	 */
	public Toolbar getToolbar() {
		return mToolbar;
	}
	
	/**
	 * 设置导航条是否显示
	 * @param isVisible true表示显示，false表示隐藏
	 */
	public void setNavigationbarVisible(boolean isVisible) {
		if (isVisible)
			mNavigationBar.setVisibility(View.VISIBLE);	
		else
			mNavigationBar.setVisibility(View.GONE);
	}
	
	/**
	 * 设置顶部工具条是否显示
	 * @param isVisible true表示显示，false表示隐藏
	 */
	public void setToolbarVisible(boolean isVisible) {
		if (isVisible)
			mToolbar.setVisibility(View.VISIBLE);
		else
			mToolbar.setVisibility(View.GONE);
	}

	/**
	 * 设定底部工具栏是否显示
	 * @param isVisible true表示显示，false表示隐藏
	 */
	public void setUnderBarVisible(boolean isVisible) {
		if (isVisible)
			mUnderBar.setVisibility(View.VISIBLE);
		else
			mUnderBar.setVisibility(View.GONE);
	}
	
	/**
	 * 获取底部工具栏-左侧按钮
	 */
	public Button getUnderBarLeftButton() {
		return mUnderBarLeftButton;
	}
	
	/**
	 * 获取底部工具栏-右侧按钮
	 */
	public Button getUnderBarRightButton() {
		return mUnderBarRightButton;
	}
	
	/**
	 * 获取底部工具栏-中间按钮
	 */
	public Button getUnderBarCenterButton() {
		return mUnderBarCenterButton;
	}
	
	/**
	 * 获取导航条标题
	 */
	public TextView getTitleView() {
		return mTitle;
	}

	/**
	 * 重载，设置导航条标题
	 */
	public void setTitle(String titleStr) {
		mTitle.setText(titleStr);
	}
	
	@Override
	public void setTitle(int titleResID) {
		mTitle.setText(titleResID);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	@Override
	public void setTitleColor(int textColor) {
		mTitle.setTextColor(textColor);
	}
	
	/**
	 * 设置内容主视图背景
	 * @param resID 背景资源ID
	 */
	public void setContentViewBG(int resID) {
		mContentView.setBackgroundResource(resID);
	}

	/**
	 * 跳向回放页签
	 */
	protected void gotoPlayBack() {
		Intent intent = new Intent();
		intent.setClass(this, PlayBackActivity.class);
		// Each tab uses its own request code (2 playback, 3 devices, 4 configuration) so results
		// can be told apart.
		startActivityForResult(intent, 2);
	}
	
	/**
	 * 跳向设备页签
	 */
	protected void gotoDeviceManager() {
		Intent intent = new Intent();
		intent.setClass(this, DeviceListActivity.class);
		startActivityForResult(intent, 3);
	}
	
	/**
	 * 跳向配置页签
	 */
	protected void gotoConfigure() {
		Intent intent = new Intent();
		intent.setClass(this, SysConfigActivity.class);
		startActivityForResult(intent, 4);
	}
	
	/**
	 * 设定右侧按钮背景
	 * @param resID 背景资源ID
	 */
	public void setRightButtonBG(int resID) {
		mRightButton.setBackgroundResource(resID);
	}
	
	/**
	 * 设定右侧按钮是否可见
	 * @param visibility 可见状态码，如View.GONE，View.VISIBLE
	 */
	public void setRightButtonVisibility(int visibility) {
		mRightButton.setVisibility(visibility);
	}
	
	/**
	 * 更新图标选择效果
	 */
	private void updateSelectImage(FinalInfo.MAIN_ACTIVITY_ENUM type) {
		// All four markers are cleared first, so after the switch exactly one tab is marked.
		mLiveMenuSelect.setVisibility(View.GONE);
		mPlayBackSelect.setVisibility(View.GONE);
		mDeviceManagerSelect.setVisibility(View.GONE);	
		mConfigureSelect.setVisibility(View.GONE);
		
		switch (type) {
			case LIVE:				
				mLiveMenuSelect.setVisibility(View.VISIBLE);
				break;
	
			case PLAYBACK:					
				mPlayBackSelect.setVisibility(View.VISIBLE);
				break;
				
			case DEVICEMANAGER:
				mDeviceManagerSelect.setVisibility(View.VISIBLE);
				break;
				
			case CONFIGURE:
				mConfigureSelect.setVisibility(View.VISIBLE);
				break;
		}
	}	
	
	/**
	 * 重绘整个界面
	 */
	public void invalidate() {
		// Requests a new layout pass for the whole root view rather than a redraw of a single
		// view.
		mSuperContentView.requestLayout();
	}
	
	/**
	 * 隐藏主菜单
	 */
	protected void hideMenuBar() {
		mMenuBar.setVisibility(View.GONE);
	}
	
	/**
	 * 显示主菜单
	 */
	protected void showMenuBar() {
		// Every opening checks the guide preference, so the guide can appear along with the menu
		// until it has been dismissed once.
		mMenuBar.setVisibility(View.VISIBLE);
		
		//菜单打开后，加载主菜单闪现文字填充
		showMenuGuide();
	}
	
	/**
	 * 载入主菜单闪现文字
	 */
	public void showMenuGuide() {	
		// The preference is read again on every call rather than trusting the cached field, so a
		// dismissal made in another activity is respected here.
		SharedPreferences preference = getSharedPreferences("system_config", Activity.MODE_PRIVATE);
		mIsFirstOpenMenu = preference.getBoolean("guide_menu", true);
		
		//第一次点击菜单键
		if (mIsFirstOpenMenu) {
			mGuideMenuFrame.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 隐藏第一次打开主菜单时的文字
	 */
	public void hideMenuGuide() {
		// Writes the preference only while the flag is true; commit is synchronous, so the false
		// value is stored before the frame is hidden. Later calls do nothing.
		if (mIsFirstOpenMenu) {							
			SharedPreferences preference = getSharedPreferences("system_config", Activity.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = preference.edit();
			editor.putBoolean("guide_menu", false);
			editor.commit();
			
			mGuideMenuFrame.setVisibility(View.GONE);
			mIsFirstOpenMenu = false;
		}
	}

	/**
	 * 判断主菜单闪现是否正在显示
	 */
	public boolean isMenuGuideShow() {
		// isShown is true only if the frame and all of its ancestors are visible and the frame is
		// attached to a window.
		return mGuideMenuFrame.isShown();
	}
	
	/**
	 * 屏幕广播接收器 监听屏幕唤醒、休眠 广播
	 */
	private class ScreenOnOrOffBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {		
			// Forwards both screen-on and screen-off broadcasts to the overridable hook below.
			onReceiveScreenBroadcastStatus(context, intent);
		}		
	}
	
	/**
	 * Empty by default; live and playback subclasses override it to react to screen on and off. It
	 * is only ever called for those two types, since only they register the receiver.
	 */
	protected void onReceiveScreenBroadcastStatus(Context context , Intent intent) {}
	
	//注册自定义屏幕广播接收器
	private void registerScreenBroadcastReceiver() {
		mBroadcastReceiver = new ScreenOnOrOffBroadcastReceiver();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// Screen on/off broadcasts are delivered only to receivers registered at runtime like this
		// one, not to receivers declared in the manifest.
		registerReceiver(mBroadcastReceiver, filter);
	}
	
	//卸载自定义屏幕广播接收器
	private void unRegisterScreenBroadcastReceiver() {
		unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * 判断当前Activity是否已经不可见了
	 */
	public boolean isActivityStop() {
		return mIsStop;
	}

	/**
	 * 设定当前activity是否已不可见
	 */
	private void setActivityStop(boolean stop) {		
		mIsStop = stop;
	}
	
	/**
	 * 当前屏幕是否为横屏
	 */
	protected boolean isLandscape() {
		boolean isLandscape = false;
		
		// Any orientation other than landscape, including undefined or square, reports false.
		int orientation = getResources().getConfiguration().orientation;
		switch (orientation)
	   {
	        //竖屏显示
	        case Configuration.ORIENTATION_PORTRAIT:
	        	isLandscape = false;
	        	break;
	        case Configuration.ORIENTATION_LANDSCAPE:  
	            //横屏显示  
	        	isLandscape = true;
	            break;  
	    }	
		
		return isLandscape;
	}
	
	/**
	 * 初始化计算好的数值参数，该数值将在整个应用中使用。确保在整个生命周期只调用一次
	 */
	public static void initAppInfo(Activity activity, boolean isLandscape) {		
		// Set first, so the one-time block in onCreate is skipped by every later activity in the
		// process.
		GlobalApplication.getInstance().setProcessRunning(true);
		
		WindowManager mWindowManager = activity.getWindowManager();
		Display display = mWindowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		// 计算可用的高度和宽度，做屏幕适配         
		display.getMetrics(metrics);
		// The same metrics decide the tablet flag, which is then passed on to the application
		// height calculation.
		boolean isTablet = Utility.isTablet(metrics);
		GlobalApplication.getInstance().setIsTablet(isTablet);
		
		// Raw width in pixels from the default display; findViews later divides this value into
		// eighths to place the guide words.
		int screenWidth = display.getWidth();      			
		int appHeight = Utility.getApplicationDisplayHeight(activity, isTablet, isLandscape);
		GlobalApplication.getInstance().setScreenWidth(screenWidth);
		GlobalApplication.getInstance().setAppHeight(appHeight);
	  
		int statusbarHeight = Utility.getStatusbarHeight(activity);
		GlobalApplication.getInstance().setStatusBarHeight(statusbarHeight);
		
		int titleHeight = (GlobalApplication.getInstance().getResources().getDrawable(R.drawable.liveview_top_bar)).getIntrinsicHeight();
		GlobalApplication.getInstance().setTitlebarHeight(titleHeight);
		
		int toolbarHeight = (int) GlobalApplication.getInstance().getApplicationContext().getResources().getDimension(R.dimen.toolbar_height);
		GlobalApplication.getInstance().setToolbarHeight(toolbarHeight);
		
		int controlHeight = (int) GlobalApplication.getInstance().getApplicationContext().getResources().getDimension(R.dimen.controlbar_height);
		GlobalApplication.getInstance().setControlbarHeight(controlHeight);
		
		int surfaceSpace =  (int) GlobalApplication.getInstance().getResources().getDimension(R.dimen.surface_container_space);
		GlobalApplication.getInstance().setSurfaceFramePadding(surfaceSpace);
		
		int windowSpace = (int) GlobalApplication.getInstance().getResources().getDimension(R.dimen.window_container_space);
		GlobalApplication.getInstance().setWindowSpace(windowSpace);
		
		int windowOSDHeight = (int) GlobalApplication.getInstance().getResources().getDimension(R.dimen.window_text_height);
		GlobalApplication.getInstance().setWindowInfoHeight(windowOSDHeight); 		
		
		// The height left for video windows is the app height minus the title, toolbar and control
		// bar heights. Example: 1000 − 60 − 80 − 70 = 790.
		int allWindowContainerHeight;
		if (isTablet) {
			allWindowContainerHeight = appHeight - titleHeight - toolbarHeight - controlHeight;
		} else {
			allWindowContainerHeight = appHeight - titleHeight - toolbarHeight - controlHeight;
		}
		GlobalApplication.getInstance().setAllWindowContainerHeight(allWindowContainerHeight);
		
		// Each Rect receives the padding declared by its background drawable, which layout code
		// can read back from the singleton.
		Rect padding = new Rect();
		GlobalApplication.getInstance().getResources().getDrawable(R.drawable.liveview_view_bg).getPadding(padding);
		GlobalApplication.getInstance().setLiveRect(padding);
		
		Rect controlBarPadding = new Rect();
		GlobalApplication.getInstance().getResources().getDrawable(R.drawable.liveview_control_bg).getPadding(controlBarPadding);
		GlobalApplication.getInstance().setControlBarRect(controlBarPadding);
		
		Rect skatePadding = new Rect();
		GlobalApplication.getInstance().getResources().getDrawable(R.drawable.liveview_skate_bg).getPadding(skatePadding);
		// Same padding lookup for the skate background, stored through SetSkateRect.
		GlobalApplication.getInstance().SetSkateRect(skatePadding);
		
		// The landscape control width is the bar's intrinsic width plus the margin on both sides.
		// Example: width 400 with a margin of 10 gives 420. The height is the bar's intrinsic
		// height with no margin.
		int leftrightmargin = (int) GlobalApplication.getInstance().getResources().getDimension(R.dimen.landscape_pop_controlbar_leftright_margin);
		int landscapeControlW = GlobalApplication.getInstance().getResources().getDrawable(R.drawable.fullscreen_bar).getIntrinsicWidth();
		GlobalApplication.getInstance().setLandscapeControlWidth(leftrightmargin*2 + landscapeControlW);
		int landscapeControlH = GlobalApplication.getInstance().getResources().getDrawable(R.drawable.fullscreen_bar).getIntrinsicHeight();
		GlobalApplication.getInstance().setLandscapeControlHeight(landscapeControlH);		
	}
	
	/**
	 * 设置屏幕常亮
	 */
	public void keepScreenOn() {
		// Wake locks are reference counted by default, so acquiring twice would need two releases.
		// The isHeld check keeps the count at one.
		if (!mWakeLock.isHeld()) {			
			mWakeLock.acquire();
		}
	}
	
	/**
	 * 取消屏幕常亮
	 */
	public void cancleKeepScreenOn() {			
		// Guarded so that calling this with no hold in place, as onDestroy may, does not release
		// an unheld lock.
		if (mWakeLock.isHeld()) {
			mWakeLock.release();			
		}
	}
}
