/*
 * Base for the main-screen fragments hosted by RootActivity. It ties a LiveViewRefreshTask to the
 * full-screen flag kept in StorageManager, and also handles orientation, a screen wake lock,
 * keyguard disabling and hiding the soft keyboard. When full screen is on, onConfigurationChanged
 * hides RootActivity's content layout, starts a task and pauses it. When it is off, it shows the
 * layout, cancels the task and clears the paused flag. onPause and onResume cancel or restart the
 * task while full screen. The static currentFragment is shared by every instance and saved by
 * RootActivity.
 */
package com.ixnomex.iVMS.ui.control.main;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.ui.control.liveview.LiveViewFragment;
import com.ixnomex.iVMS.ui.control.liveview.LiveViewRefreshTask;
import com.ixnomex.iVMS.ui.control.playback.PlaybackFragment;

/**
 * 基础Fragment，提供LiveView刷新控制、屏幕方向、唤醒锁及触屏处理
 */
public abstract class BaseFragment extends Fragment implements View.OnTouchListener, FragmentController.OrientationListener {

	// 屏幕唤醒锁
	private PowerManager powerManager;
	/**
	 * Created in onCreate without being acquired, so acquireWakeLock and releaseWakeLock rely on
	 * onCreate having run.
	 */
	private PowerManager.WakeLock wakeLock;

	/**
	 * Set only by pauseRefresh when a task exists. It is cleared by resumeRefresh and by the
	 * task's onRefreshResumed callback.
	 */
	protected boolean refreshPaused = false; // 当前是否处于暂停抓图状态，默认为否
	private LiveViewRefreshTask refreshTask; // 刷新liveview的Task
	/**
	 * Built in onCreate but installed on RootActivity only through registerTouchListener; each
	 * ACTION_DOWN then pauses the refresh task.
	 */
	private RootActivity.TouchListener touchListener;
	/**
	 * Guards against creating a second KeyguardLock; onDestroy re-enables the keyguard and resets
	 * this flag.
	 */
	private boolean keyguardDisabled = false;
	private KeyguardManager.KeyguardLock keyguardLock;
	protected FragmentConfig fragmentConfig;

	/**
	 * 自增的Fragment索引计数
	 */
	public static int constantIndex = 0;

	/**
	 * Fragment索引常量
	 */
	public static final int FRAGMENT_LIVE_VIEW = constantIndex++;
	public static final int FRAGMENT_PLAYBACK = constantIndex++;
	public static final int FRAGMENT_LOCAL_DEVICE = constantIndex++;
	public static final int FRAGMENT_ALARM = constantIndex++;
	public static final int FRAGMENT_IMAGES = constantIndex++;
	public static final int FRAGMENT_EZVIZ = constantIndex++;
	public static final int FRAGMENT_LOCAL_CONFIG = constantIndex++;

	/**
	 * 当前显示的Fragment索引值，默认为LiveViewFragment
	 */
	public static int currentFragment = FRAGMENT_LIVE_VIEW;

	/**
	 * 加载页面内容
	 */
	public abstract void loadContent();

	/**
	 * 设置当前Fragment所在的页面的屏幕方向
	 * 
	 * @param orientation
	 */
	protected void setOrientation(int orientation) {
		Activity activity = getActivity();
		if (null != activity) {
			activity.setRequestedOrientation(orientation);
		}
	}

	/**
	 * 设置该Fragment对应的配置
	 * 
	 * @param config
	 */
	public void setFragmentConfig(FragmentConfig config) {
		fragmentConfig = config;
	}

	/**
	 * 暂停抓图
	 */
	protected void pauseRefresh() {
		// With no task, neither the flag nor a task changes, so toggleRefresh keeps taking the
		// pause branch.
		if (null != refreshTask) {
			refreshPaused = true;
			refreshTask.pause();
		}
	}

	/**
	 * 设置当前页面索引值
	 * 
	 * @param index
	 */
	public void setCurrentFragment(int index) {
		currentFragment = index;
	}

	/**
	 * 恢复抓图
	 */
	protected void resumeRefresh() {
		// Only clears the flag; the task itself is resumed by its own logic, which then calls back
		// onRefreshResumed.
		refreshPaused = false;
	}

	@Override
	public void applyOrientation(boolean isLandscape) {
		// For live view and playback, landscape requests portrait and portrait requests
		// unspecified. For example, applyOrientation(true) in LiveViewFragment requests portrait,
		// while any other fragment gets portrait either way.
		if (this instanceof LiveViewFragment || this instanceof PlaybackFragment) {
			if (isLandscape) {
				setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		} else {
			setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only the fragment matching the shared currentFragment index reacts, so fragments not
		// being shown start no tasks. The flag read below is stored by
		// RootActivity.onConfigurationChanged before it calls super.
		if ((BaseFragment.currentFragment == FRAGMENT_LIVE_VIEW && this instanceof LiveViewFragment)
				|| (BaseFragment.currentFragment == FRAGMENT_PLAYBACK && this instanceof PlaybackFragment)) {
			if (CustomApplication.getInstance().getStorageManager().isFullScreen()) {
				// 全屏显示播放器
				getRootActivity().getContentLayout().setVisibility(View.GONE);

				// 开启LiveView页面刷新
				startRefreshTask();

				// 暂停抓图
				pauseRefresh();
			} else {
				// 退出全屏
				getRootActivity().getContentLayout().setVisibility(View.VISIBLE);

				// 取消LiveView页面刷新
				cancelRefreshTask();

				// 恢复抓图
				resumeRefresh();
			}
		}

		// The full-screen handling runs before super, whatever the fragment type.
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 创建屏幕唤醒锁
		powerManager = (PowerManager) getRootActivity().getSystemService(Context.POWER_SERVICE);
		// The lock is tagged with the concrete subclass name and, once acquired, keeps the screen
		// fully on and turns it on.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
				this.getClass().getName());

		touchListener = new RootActivity.TouchListener() {
			@Override
			public void onTouchDown() {
				stopRefreshTask();
			}
		};

		// getRootActivity is used before super.onCreate, so the fragment must already be attached
		// to a RootActivity.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Undoes disableKeyguard so the lock screen does not stay off after this fragment is gone.
		if (keyguardDisabled) {
			keyguardLock.reenableKeyguard();
			keyguardLock = null;
			keyguardDisabled = false;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// 如果处于全屏状态，离开当前页面时，停止获取LiveView
		if (CustomApplication.getInstance().getStorageManager().isFullScreen()) {
			// Cancelling, not just pausing, drops the task so onResume can build a fresh one.
			cancelRefreshTask();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		// 如果处于全屏状态，重新回到当前页面时，开启获取LiveView
		if (CustomApplication.getInstance().getStorageManager().isFullScreen()) {
			// startRefreshTask does nothing if a task survived, so resuming never runs two tasks.
			startRefreshTask();
		}
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// 触摸页面空白处时收起软键盘
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Fetched on every touch; the keyboard is hidden only on ACTION_DOWN and only when some
		// view has focus and a window token.
		InputMethodManager manager = (InputMethodManager) getRootActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (null != getRootActivity().getCurrentFocus() && null != getRootActivity().getCurrentFocus().getWindowToken()) {
				manager.hideSoftInputFromWindow(getRootActivity().getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		// Returning false leaves the touch unconsumed, so the views below still receive it.
		return false;
	}

	/**
	 * 获取所属Activity
	 * 
	 * @return
	 */
	public RootActivity getRootActivity() {
		// The cast is unconditional, so any hosting activity must be a RootActivity.
		return (RootActivity) getActivity();
	}

	/**
	 * 获取对应的WindowManager
	 * 
	 * @return
	 */
	protected WindowManager getRootWindowManager() {
		return getRootActivity().getWindowManager();
	}

	/**
	 * 如果处于暂停状态，改为resume状态；否则，改为pause状态
	 */
	public void toggleRefresh() {
		// Because pauseRefresh does nothing without a task, toggling before a task exists leaves
		// refreshPaused false.
		if (refreshPaused) {
			resumeRefresh();
		} else {
			pauseRefresh();
		}
	}

	/**
	 * 注册一个TouchListener来监听触屏事件
	 */
	protected void registerTouchListener() {
		// touchListener is null until onCreate, so calling this earlier registers nothing.
		if (null != touchListener) {
			getRootActivity().setTouchListener(touchListener);
		}
	}

	/**
	 * 获取屏幕唤醒锁
	 */
	public void acquireWakeLock() {
		// Wake locks are reference counted by default, so the isHeld checks keep repeated calls
		// from stacking acquisitions or over-releasing.
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	/**
	 * 释放屏幕唤醒锁
	 */
	public void releaseWakeLock() {
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/**
	 * 禁止锁屏
	 */
	public void disableKeyguard() {
		// Only one KeyguardLock is created per fragment until onDestroy clears the flag.
		if (!keyguardDisabled) {
			KeyguardManager keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
			keyguardLock = keyguardManager.newKeyguardLock("BaseFragment");
			keyguardLock.disableKeyguard();
			keyguardDisabled = true;
		}
	}

	/**
	 * 开启LiveView页面刷新
	 */
	private void startRefreshTask() {
		// At most one task per fragment; a new one is built only after cancelRefreshTask has
		// nulled the field.
		if (null == refreshTask) {
			// The task reports a resume through this callback, which clears refreshPaused.
			refreshTask = new LiveViewRefreshTask(new LiveViewRefreshTask.RefreshListener() {
				@Override
				public void onRefreshResumed() {
					resumeRefresh();
				}
			});
			// Uses the thread pool so this task runs alongside other AsyncTasks instead of queuing
			// on the default serial executor.
			refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * 暂停LiveView页面刷新
	 */
	private void stopRefreshTask() {
		// Pauses but keeps the task, unlike cancelRefreshTask, and leaves refreshPaused unchanged.
		if (null != refreshTask) {
			refreshTask.pause();
		}
	}

	/**
	 * 取消LiveView页面刷新Task
	 */
	private void cancelRefreshTask() {
		if (null != refreshTask) {
			// cancel(false) lets a running background step finish; nulling the field lets
			// startRefreshTask create a new task.
			refreshTask.cancel(false);
			refreshTask = null;
		}
	}
}
