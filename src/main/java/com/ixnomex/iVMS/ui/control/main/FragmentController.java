/*
 * Builds the bottom tab bar and one fragment per entry in configs, then shows one module at a time
 * by detaching each other added fragment and attaching or adding the chosen one. fragments and
 * tabs are indexed by each config's index, so those indices must be distinct and lie from 0 to
 * configs.length - 1. The live view fragment is treated apart: its auto-restore flag follows
 * whether it is the one shown, it can be told to replay, and on logout it is released last.
 */
package com.ixnomex.iVMS.ui.control.main;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.ActivityRegistry;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.ui.component.MyFrameLayout;
import com.ixnomex.iVMS.ui.control.alarm.AlarmFragment;
import com.ixnomex.iVMS.ui.control.config.LocalConfigFragment;
import com.ixnomex.iVMS.ui.control.devices.LocalDeviceListFragment;
import com.ixnomex.iVMS.ui.control.ezviz.EZVIZFragment;
import com.ixnomex.iVMS.ui.control.images.PictureVideoFragment;
import com.ixnomex.iVMS.ui.control.liveview.LiveViewFragment;
import com.ixnomex.iVMS.ui.control.playback.PlaybackFragment;

/**
 * Fragment导航：底部导航栏、各模块Fragment的切换和退出
 */
public class FragmentController {

	/** 弹出页面时覆盖主页面的遮罩 */
	public static View maskView = null;

	/** 页面方向的设置 */
	public interface OrientationListener {
		void applyOrientation(boolean isLandscape);
	}

	private final FragmentManager fragmentManager;
	private final MyFrameLayout overlayLayout;
	private final FrameLayout contentLayout;
	/**
	 * The order here sets the tab order from left to right; getIndex sets each entry's slot in
	 * fragments and tabs.
	 */
	private final FragmentConfig[] configs = {
			new FragmentConfig(BaseFragment.FRAGMENT_LIVE_VIEW, R.string.kLiveView),
			new FragmentConfig(BaseFragment.FRAGMENT_PLAYBACK, R.string.playback),
			new FragmentConfig(BaseFragment.FRAGMENT_LOCAL_DEVICE, R.string.kDeviceManage),
			new FragmentConfig(BaseFragment.FRAGMENT_ALARM, R.string.kTabAlarm),
			new FragmentConfig(BaseFragment.FRAGMENT_IMAGES, R.string.kImageManage),
			new FragmentConfig(BaseFragment.FRAGMENT_EZVIZ, R.string.kCloudAccount),
			new FragmentConfig(BaseFragment.FRAGMENT_LOCAL_CONFIG, R.string.configure)};
	private final BaseFragment[] fragments = new BaseFragment[configs.length];
	private final TextView[] tabs = new TextView[configs.length];
	/**
	 * -1 until the first switch, so the first call to switchToFragment always runs.
	 */
	private int currentIndex = -1;

	public FragmentController(MainPresenter presenter) {
		RootActivity activity = presenter.getRootActivity();
		fragmentManager = presenter.getFragmentManager();
		overlayLayout = (MyFrameLayout) activity.findViewById(R.id.main_root_layout);
		contentLayout = (FrameLayout) activity.findViewById(R.id.main_tab_layout);
		// Static so other screens can reach the mask; it is reassigned each time a controller is
		// built.
		maskView = activity.findViewById(R.id.main_mask_view);

		LinearLayout tabBar = (LinearLayout) activity.findViewById(R.id.main_tab_bar);
		for (final FragmentConfig config : configs) {
			int index = config.getIndex();
			// 页面重建时沿用系统恢复的Fragment
			BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(getTag(index));
			// Looking up by tag first keeps a recreated activity from adding a second copy of a
			// fragment the system restored.
			fragments[index] = null != fragment ? fragment : createFragment(index);
			fragments[index].setFragmentConfig(config);

			TextView tab = new TextView(activity);
			tab.setText(config.getTitleId());
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchToFragment(config.getIndex());
				}
			});
			// Width 0 with weight 1 gives each tab an equal share of the bar.
			tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			tabs[index] = tab;
		}
	}

	private static String getTag(int index) {
		// The same tag is used to find restored fragments and to add new ones, e.g. index 2 gives
		// "fragment_2".
		return "fragment_" + index;
	}

	private BaseFragment createFragment(int index) {
		if (BaseFragment.FRAGMENT_LIVE_VIEW == index) {
			return new LiveViewFragment();
		} else if (BaseFragment.FRAGMENT_PLAYBACK == index) {
			return new PlaybackFragment();
		} else if (BaseFragment.FRAGMENT_LOCAL_DEVICE == index) {
			return new LocalDeviceListFragment();
		} else if (BaseFragment.FRAGMENT_ALARM == index) {
			return new AlarmFragment();
		} else if (BaseFragment.FRAGMENT_IMAGES == index) {
			return new PictureVideoFragment();
		} else if (BaseFragment.FRAGMENT_EZVIZ == index) {
			return new EZVIZFragment();
		}
		// Any index not matched above gets the config fragment.
		return new LocalConfigFragment();
	}

	/**
	 * 显示索引对应的模块Fragment，收起当前的
	 */
	public void switchToFragment(int index) {
		// Tapping the tab already shown does nothing.
		if (index == currentIndex) {
			return;
		}
		BaseFragment target = fragments[index];
		// 实时预览不显示时，亮屏不恢复它的播放
		((LiveViewFragment) fragments[BaseFragment.FRAGMENT_LIVE_VIEW]).setAutoRestore(BaseFragment.FRAGMENT_LIVE_VIEW == index);
		// One transaction detaches each other added fragment, then attaches the target if it was
		// detached, or adds it under its tag the first time; a target already added is left as it
		// is.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (BaseFragment fragment : fragments) {
			if (fragment.isAdded() && fragment != target) {
				transaction.detach(fragment);
			}
		}
		if (target.isDetached()) {
			transaction.attach(target);
		} else if (!target.isAdded()) {
			transaction.add(R.id.main_fragment_content, target, getTag(index));
		}
		// commitAllowingStateLoss avoids the exception that commit throws once the activity's
		// state is saved; the change is then not kept in that saved state.
		transaction.commitAllowingStateLoss();

		currentIndex = index;
		// Only the tab at index is marked selected.
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == index);
		}
	}

	/**
	 * 回到实时预览，重新播放之前的通道
	 */
	public void replayLiveView() {
		LiveViewFragment liveViewFragment = (LiveViewFragment) fragments[BaseFragment.FRAGMENT_LIVE_VIEW];
		// The flag is set before the switch, so it is already in place when the live view is
		// shown.
		liveViewFragment.setPendingRestore(true);
		switchToFragment(BaseFragment.FRAGMENT_LIVE_VIEW);
	}

	/**
	 * 退出：各模块释放后，由实时预览停止全部播放并关闭应用
	 */
	public void logout() {
		BaseFragment liveViewFragment = fragments[BaseFragment.FRAGMENT_LIVE_VIEW];
		// Each other fragment that was ever added, shown or detached, is released first and the
		// live view last; fragments never shown are skipped.
		for (BaseFragment fragment : fragments) {
			if (isCreated(fragment) && fragment != liveViewFragment) {
				fragment.loadContent();
			}
		}
		if (isCreated(liveViewFragment)) {
			liveViewFragment.loadContent();
		} else {
			// With no live view fragment to do it, shutdown and exit run here directly.
			CustomApplication.getInstance().shutdown();
			ActivityRegistry.getInstance().getRootActivity().exitApp();
		}
	}

	/** 已经加入过页面（当前显示或已收起） */
	private boolean isCreated(BaseFragment fragment) {
		return fragment.isAdded() || fragment.isDetached();
	}

	/** 底部导航栏所在的布局 */
	public FrameLayout getContentLayout() {
		return contentLayout;
	}

	/** 主页面的根布局 */
	public MyFrameLayout getOverlayLayout() {
		return overlayLayout;
	}
}
