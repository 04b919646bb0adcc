/*
 * Hosts the main fragments through a FragmentController built from a MainPresenter. handleIntent,
 * called from onCreate and onNewIntent, hands notification launches to CloudMessageHelper and then
 * either replays live view or switches to the requested fragment. On recreation, the saved
 * fragment index replaces the intent extra. The activity records foreground state and sets the
 * full-screen flag from orientation. It forwards each ACTION_DOWN to one registered TouchListener.
 * Back shows a logout confirmation; confirming shows a progress dialog and calls
 * fragmentController.logout, and exitApp cancels that dialog, finishes and kills the process.
 */
package com.ixnomex.iVMS.ui.control.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.ActivityRegistry;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.business.cloudmessage.CloudMessageHelper;
import com.ixnomex.iVMS.ui.component.ConfirmDialog;
import com.ixnomex.iVMS.ui.component.MyFrameLayout;
import com.ixnomex.iVMS.ui.control.common.ScreenHelper;

public class RootActivity extends FragmentActivity {

	private MainPresenter mainPresenter;
	private FragmentController fragmentController;
	/**
	 * Holds one listener; each setTouchListener call replaces the previous one.
	 */
	private TouchListener touchListenerRef;
	/**
	 * Assigned only by showLogoutProgress, so exitApp checks it for null before cancelling.
	 */
	private ConfirmDialog logoutProgressDialog;

	interface TouchListener {
		public void onTouchDown();
	}

	/**
	 * Handle Intent
	 * 
	 * @param intent
	 */
	private void handleIntent(Intent intent) {
		if (null == intent) {
			return;
		}

		// 从报警通知启动：报警标为已读，收起通知
		if (intent.getBooleanExtra("is_from_notification", false)) {
			CloudMessageHelper.getInstance().handleIntent(intent);
		}

		// Missing extras default to live view. For example, switch_to_fragment = 1 with the replay
		// flag set still calls switchToFragment(1), because replay is only honoured for index 0.
		int fragmentIndex = intent.getIntExtra("switch_to_fragment", BaseFragment.FRAGMENT_LIVE_VIEW);

		if (fragmentIndex == BaseFragment.FRAGMENT_LIVE_VIEW && intent.getBooleanExtra("is_need_replay_liveview", false)) {
			// 自动回放实时预览
			fragmentController.replayLiveView();
		} else {
			// 根据传入的fragmentIndex获取相应模块Fragment，并将其显示
			fragmentController.switchToFragment(fragmentIndex);
		}
	}

	public FragmentController getFragmentController() {
		return fragmentController;
	}

	/**
	 * 创建退出应用Dialog
	 * 
	 * @return
	 */
	private ConfirmDialog createLogoutDialog() {
		ConfirmDialog.PromptDialog dlgBuilder = new ConfirmDialog.PromptDialog(this);

		dlgBuilder.setTitle(R.string.kPrompt);
		dlgBuilder.setMessage(getResources().getString(R.string.kLogoutApp) + "?");
		dlgBuilder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showLogoutProgress();
				// The progress dialog is shown before logout starts, so it stays visible until
				// exitApp cancels it.
				fragmentController.logout();
			}
		});
		dlgBuilder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		return dlgBuilder.create();
	}

	/**
	 * 注销用户时显示的提示对话框
	 */
	private void showLogoutProgress() {
		ConfirmDialog.PromptDialog progressDialog = new ConfirmDialog.PromptDialog(this);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);

		ProgressBar pbar = new ProgressBar(this);
		pbar.setIndeterminateDrawable(this.getResources().getDrawable(R.drawable.my_progress_drawable));

		LinearLayout.LayoutParams pParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 30dp converted to pixels; for example, at density 2.0 the margin is 60px.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
		pParams.setMargins(margin, margin, margin, margin);
		layout.addView(pbar, pParams);

		TextView text = new TextView(this);
		text.setText(getString(R.string.kLogoutting));
		text.setTextColor(Color.BLACK);
		// getDimension already returns pixels, so the size is set in PX to avoid scaling it a
		// second time.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_textsize_small_18sp));
		text.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// No left margin, because the progress bar's right margin already separates the two views.
		textParams.setMargins(0, margin, margin, margin);
		layout.addView(text, textParams);

		progressDialog.setView(layout);
		logoutProgressDialog = progressDialog.createCustom();
		logoutProgressDialog.show();
	}

	/**
	 * 设置监听屏幕触屏事件的TouchListener
	 * 
	 * @param listener
	 */
	public void setTouchListener(TouchListener listener) {
		touchListenerRef = listener;
	}

	/**
	 * 获取Fragment内容区域的布局
	 * 
	 * @return
	 */
	public FrameLayout getContentLayout() {
		return fragmentController.getContentLayout();
	}

	/**
	 * 获取覆盖层布局
	 * 
	 * @return
	 */
	public MyFrameLayout getOverlayLayout() {
		return fragmentController.getOverlayLayout();
	}

	/**
	 * 获取根布局（同覆盖层布局）
	 */
	public MyFrameLayout getRootFrameLayout() {
		// Returns the same overlay layout as getOverlayLayout.
		return getOverlayLayout();
	}

	/**
	 * 获取底部导航栏布局
	 */
	public FrameLayout getBottomTabLayout() {
		// Returns the same content layout as getContentLayout.
		return getContentLayout();
	}

	/**
	 * 获取主页面的栏（即底部导航栏）
	 */
	public FrameLayout getTitleBarLayout() {
		// Also returns the content layout, not a separate title bar view.
		return getContentLayout();
	}

	/**
	 * 退出应用
	 */
	public void exitApp() {
		if (null != logoutProgressDialog) {
			logoutProgressDialog.cancel();
		}
		// finish runs first, and the process is then killed on a separate thread.
		finish();
		new Thread(null, new Runnable() {
			@Override
			public void run() {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}).start();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Runs before super dispatches the event, so the listener fires even when a child view
		// consumes the touch.
		if (null != touchListenerRef && event.getAction() == MotionEvent.ACTION_DOWN) {
			touchListenerRef.onTouchDown();
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		ScreenHelper.apply(this, false);

		// 初始化MainPresenter
		mainPresenter = new MainPresenter(this);

		// 初始化Fragment导航栏
		fragmentController = new FragmentController(mainPresenter);

		// fragmentController is created just above because handleIntent calls into it.
		Intent intent = getIntent();
		if (null != savedInstanceState) {
			// After recreation, the index saved by onSaveInstanceState replaces any
			// switch_to_fragment extra in the original intent.
			intent.putExtra("switch_to_fragment", savedInstanceState.getInt("fragment_index"));
		}
		handleIntent(intent);

		ActivityRegistry.getInstance().setRootActivity(this);

		// 设置应用开启状态为true
		CustomApplication.getInstance().getConfigManager().setAppOpened(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// 回退键显示退出应用提示对话框
			createLogoutDialog().show();
			// Consuming back stops the default finish; leaving now depends on the dialog's confirm
			// button.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 主页面在前台：收到的报警直接进入报警列表
		CustomApplication.getInstance().getConfigManager().setForeground(true);
	}

	@Override
	protected void onPause() {
		// Cleared before super so the flag is already false while the activity is being paused.
		CustomApplication.getInstance().getConfigManager().setForeground(false);
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 横屏即全屏播放
		CustomApplication.getInstance().getStorageManager().setFullScreen(Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation);
		// The landscape flag is stored before super runs, so BaseFragment.onConfigurationChanged
		// reads the new value.
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the shared static index so onCreate can switch back to the same fragment after
		// recreation.
		outState.putInt("fragment_index", BaseFragment.currentFragment);
		super.onSaveInstanceState(outState);
	}
}
