/*
 * Exercises the alarm tab of RootActivity and the alarm settings screen, with the AlarmManager
 * singleton as the data source. Alarms are pushed both before the tab opens and while the test
 * runs. Because the store notifies listeners through a main-looper post, each later push is
 * followed by idling the main looper. The country index set on DdnsManager decides whether the
 * settings entry is enabled.
 */
package com.ixnomex.iVMS.ui.control.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.ddns.DdnsManager;
import com.ixnomex.iVMS.data.alarm.AlarmManager;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.Screens;
import com.ixnomex.iVMS.entity.AlarmInfo;
import com.ixnomex.iVMS.ui.control.main.BaseFragment;
import com.ixnomex.iVMS.ui.control.main.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class AlarmFragmentTest {

	private RootActivity alarmTab() throws Exception {
		// The switch_to_fragment extra 3 opens the root on the alarm tab; Host.idle lets queued
		// startup work run before views are read.
		RootActivity root = Robolectric.buildActivity(RootActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RootActivity.class).putExtra("switch_to_fragment", 3)).setup().get();
		Host.idle(100);
		return root;
	}

	private static void confirmLatestDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alarmsAreListedMarkedReadDeletedAndCleared() throws Exception {
		DdnsManager.getInstance().setCountryIndex(248);
		AlarmManager store = AlarmManager.getInstance();
		// The store is a process-wide singleton, so it is cleared to drop alarms left by earlier
		// tests.
		store.clearAlarms();
		AlarmInfo first = new AlarmInfo("gcm", "motion on camera 1", 1000L);
		store.push(first);
		store.push(new AlarmInfo("gcm", "video loss", 2000L));
		store.push(new AlarmInfo("gcm", "disk full", 3000L));
		RootActivity root = alarmTab();
		ListView list = (ListView) root.findViewById(R.id.alarm_list);
		// Pushes add at the head, so row 0 is "disk full" and row 2 is the first alarm pushed.
		assertEquals(3, list.getAdapter().getCount());

		// Clicking row 2 marks that stored AlarmInfo read in place, which is why the test checks
		// its own reference.
		list.performItemClick(null, 2, 0);
		assertTrue(first.isRead());

		// A long press on row 0 followed by confirming deletes the newest alarm, which leaves
		// "video loss" at the head.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		confirmLatestDialog();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("video loss", store.getAlarms().getFirst().getContent());

		// The empty button asks for confirmation and then clears every alarm, which shows the
		// no-info layout.
		root.findViewById(R.id.alarm_empty_imageview).performClick();
		confirmLatestDialog();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, root.findViewById(R.id.no_info_layout).getVisibility());
		View left = root.findViewById(R.id.no_info_layout); // a left tab's view no longer follows the alarms
		root.getFragmentController().switchToFragment(BaseFragment.FRAGMENT_IMAGES);
		Host.idle(100);
		store.push(new AlarmInfo("gcm", "motion on camera 2", 4000L));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, left.getVisibility());
		root.getFragmentController().switchToFragment(BaseFragment.FRAGMENT_ALARM);
		Host.idle(100);
		store.push(new AlarmInfo("gcm", "motion on camera 3", 5000L)); // the tab shown again does
		shadowOf(Looper.getMainLooper()).idle();
		// Two rows are expected, the alarm pushed while away plus this one, so the list reloads
		// from the store when the tab is shown again.
		assertEquals(2, ((ListView) root.findViewById(R.id.alarm_list)).getAdapter().getCount());

		assertTrue(root.findViewById(R.id.show_alarm_setting_list_textview).isEnabled());
		root.findViewById(R.id.show_alarm_setting_list_textview).performClick();
		// The entry is enabled because index 248 was set at the start, and the click must start
		// AlarmSettingActivity next.
		Screens.next(AlarmSettingActivity.class);
	}

	@Test
	public void pushSwitchOfALocalDeviceIsStored() throws Exception {
		Screens.reset();
		// One stored device named "dvr" gives the settings list exactly one row.
		Screens.store("dvr", 8000);
		AlarmSettingActivity settings = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.alarm_setting_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("dvr", ((android.widget.TextView) row.findViewById(R.id.alarm_setting_device_name_textview)).getText().toString());
		// Each tap toggles the stored push flag from 0 to 1 and back; the flag is read again from
		// storage, not from the row.
		row.findViewById(R.id.alarm_setting_switch_imageview).performClick();
		DeviceInfo stored = Screens.stored().get(0);
		assertEquals(1, stored.getMsgPushRcvFlag());
		row.findViewById(R.id.alarm_setting_switch_imageview).performClick();
		assertEquals(0, Screens.stored().get(0).getMsgPushRcvFlag());
	}

	@Test
	public void settingsNeedPushSupportOutsideTheHomeCountry() throws Exception {
		DdnsManager.getInstance().setCountryIndex(1);
		RootActivity root = alarmTab();
		// Country index 1 shows the no-push-support toast on opening and disables the settings
		// entry.
		assertEquals(root.getString(R.string.kNonsupportGCM), ShadowToast.getTextOfLatestToast());
		assertFalse(root.findViewById(R.id.show_alarm_setting_list_textview).isEnabled());
	}
}
