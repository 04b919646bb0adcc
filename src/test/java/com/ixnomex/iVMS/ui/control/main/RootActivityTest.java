/*
 * Robolectric tests of RootActivity covering its launch intent, new intents, the back key,
 * touches, orientation changes and lifecycle. Each test checks which tab fragment holds the main
 * content container, or a side effect on dialogs, stopped services, the process, the keyboard,
 * screen receivers, the wake lock or the keyguard. The tab helper builds the launch intent and
 * shown reads the fragment back. Each test builds its own activity, and Host.idle lets posted work
 * run before asserting.
 */
package com.ixnomex.iVMS.ui.control.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.cloudmessage.xmpp.XMPPIntentService;
import com.ixnomex.iVMS.ui.control.alarm.AlarmFragment;
import com.ixnomex.iVMS.ui.control.config.LocalConfigFragment;
import com.ixnomex.iVMS.ui.control.devices.LocalDeviceListFragment;
import com.ixnomex.iVMS.ui.control.ezviz.EZVIZFragment;
import com.ixnomex.iVMS.ui.control.images.PictureVideoFragment;
import com.ixnomex.iVMS.ui.control.liveview.LiveViewFragment;
import com.ixnomex.iVMS.ui.control.liveview.ScreenReceiver;
import com.ixnomex.iVMS.ui.control.playback.PlaybackFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(HostRunner.class)
public class RootActivityTest {

	/**
	 * The "switch_to_fragment" extra carries the tab index RootActivity opens, so tab(6) opens
	 * LocalConfigFragment in the first test's order.
	 */
	static Intent tab(int index) {
		return new Intent(RuntimeEnvironment.getApplication(), RootActivity.class).putExtra("switch_to_fragment", index);
	}

	/**
	 * Returns null when nothing has been added to the main content container yet.
	 */
	static Fragment shown(RootActivity root) {
		return root.getSupportFragmentManager().findFragmentById(R.id.main_fragment_content);
	}

	@Test
	public void eachTabFragmentOpensInRootActivity() throws Exception {
		// Position in this array is the index sent in the intent, so position i must name the
		// fragment that index opens.
		Class<?>[] tabs = {LiveViewFragment.class, PlaybackFragment.class, LocalDeviceListFragment.class,
				AlarmFragment.class, PictureVideoFragment.class, EZVIZFragment.class, LocalConfigFragment.class};
		for (int i = 0; i < tabs.length; i++) {
			RootActivity root = Robolectric.buildActivity(RootActivity.class, tab(i)).setup().get();
			// Lets the fragment transaction and view creation finish before the container is read.
			Host.idle(200);
			Fragment shown = shown(root);
			assertEquals(tabs[i], shown.getClass());
			// A non-null view shows the fragment got as far as creating its view, not just being
			// attached.
			assertNotNull(shown.getView());
		}
	}

	@Test
	public void aNewIntentSwitchesTheOpenMainPageOrReplaysLiveView() throws Exception {
		// Starts on tab 3 (AlarmFragment) so that the switch to 6 is a real change of page.
		ActivityController<RootActivity> c = Robolectric.buildActivity(RootActivity.class, tab(3)).setup();
		c.newIntent(tab(6));
		Host.idle(100);
		assertEquals(LocalConfigFragment.class, shown(c.get()).getClass());
		// Index 0 with the replay extra must end on live view even when another page was open.
		c.newIntent(tab(0).putExtra("is_need_replay_liveview", true));
		Host.idle(100);
		assertEquals(LiveViewFragment.class, shown(c.get()).getClass());
	}

	@Test
	public void backAsksToLogOutThenStopsTheServicesAndEndsTheProcess() throws Exception {
		// Both a live view start and an alarm start are tried, so the logout path must not depend
		// on the open tab.
		for (int start : new int[] {BaseFragment.FRAGMENT_LIVE_VIEW, BaseFragment.FRAGMENT_ALARM}) {
			// The killed-process record outlives one activity, so it is cleared each round;
			// otherwise the first round's kill would satisfy the second.
			ShadowProcess.clearKilledProcesses();
			RootActivity root = Robolectric.buildActivity(RootActivity.class, tab(start)).setup().get();
			root.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The prompt is the logout string followed by a question mark.
			assertEquals(root.getString(R.string.kLogoutApp) + "?", shadowOf(dialog).getMessage().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// A long idle gives delayed shutdown work time to finish the activity and kill the
			// process.
			Host.idle(1000);
			assertTrue(root.isFinishing());
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
			Intent stopped;
			// Other services may have stopped first, so the queue is drained until an intent whose
			// action is the XMPP service's class name; a null means the queue ran out without it.
			do {
				stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
			} while (null != stopped && !XMPPIntentService.class.getName().equals(stopped.getAction()));
			assertNotNull(stopped);
		}
	}

	@Test
	public void aTouchOutsideAFieldHidesTheKeyboard() throws Exception {
		// The EZVIZ tab is used because its layout holds the login user field to focus.
		RootActivity root = Robolectric.buildActivity(RootActivity.class, tab(BaseFragment.FRAGMENT_EZVIZ)).setup().get();
		Host.idle(100);
		View field = root.findViewById(R.id.ce_ezviz_login_user);
		assertTrue(field.requestFocus());
		shadowOf(root).setCurrentFocus(field); // the host's Activity.getCurrentFocus
		InputMethodManager keyboard = (InputMethodManager) root.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is shown explicitly so that hiding it afterwards is observable.
		keyboard.showSoftInput(field, 0);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		View tab = shown(root).getView();
		// The touch goes down at the middle of the tab view's width, one pixel above its bottom
		// edge.
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, tab.getWidth() / 2, tab.getHeight() - 1, 0));
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void landscapeShowsTheLiveViewFullScreenAndPortraitBringsTheTabsBack() throws Exception {
		ActivityController<RootActivity> c = Robolectric.buildActivity(RootActivity.class, tab(0)).setup();
		// A copy of the current configuration, so only the orientation differs when it is applied.
		Configuration config = new Configuration(c.get().getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(config);
		// Hiding the content layout leaves the screen to the live view.
		assertEquals(View.GONE, c.get().getContentLayout().getVisibility());
		// A fresh copy, so the portrait change does not alter the object already passed in.
		config = new Configuration(config);
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		c.configurationChange(config);
		assertEquals(View.VISIBLE, c.get().getContentLayout().getVisibility());
	}

	/**
	 * Counts every ScreenReceiver registered on the application, whichever tab registered it.
	 */
	private static long screenReceivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(r -> r.broadcastReceiver instanceof ScreenReceiver).count();
	}

	@Test
	public void theLiveViewAndPlaybackTabsListenToTheScreenOnlyWhileTheirViewStands() throws Exception {
		// Starting on the alarm tab makes the baseline a count with neither live view nor playback
		// shown.
		RootActivity root = Robolectric.buildActivity(RootActivity.class, tab(BaseFragment.FRAGMENT_ALARM)).setup().get();
		long before = screenReceivers();
		int[] tabs = {BaseFragment.FRAGMENT_LIVE_VIEW, BaseFragment.FRAGMENT_PLAYBACK, BaseFragment.FRAGMENT_ALARM};
		// Visits live view, playback and alarm, then live view and playback again, so a switch
		// between the two screen tabs must leave one receiver, not two.
		for (int index : new int[] {0, 1, 2, 0, 1}) {
			root.getFragmentController().switchToFragment(tabs[index]);
			Host.idle(200);
			// For example index 1 (playback) expects one above the baseline and index 2 (alarm)
			// expects the baseline itself.
			assertEquals(before + (2 == index ? 0 : 1), screenReceivers());
		}
	}

	@Test
	public void theLiveViewAndPlaybackTabsKeepTheScreenOnWhileShown() throws Exception {
		for (int index : new int[] {BaseFragment.FRAGMENT_LIVE_VIEW, BaseFragment.FRAGMENT_PLAYBACK}) {
			ActivityController<RootActivity> c = Robolectric.buildActivity(RootActivity.class, tab(index)).setup();
			assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
			assertFalse(Host.keyguardEnabled());
			// Pausing and stopping releases the wake lock, while the keyguard is only checked
			// again after destroy.
			c.pause().stop();
			assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
			c.destroy();
			assertTrue(Host.keyguardEnabled()); // the lock screen is back once the tab is gone
		}
	}
}
