package com.ixnomex.iVMS.ui.control.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.ui.control.alarm.AlarmFragment;
import com.ixnomex.iVMS.ui.control.config.LocalConfigFragment;
import com.ixnomex.iVMS.ui.control.devices.LocalDeviceListFragment;
import com.ixnomex.iVMS.ui.control.ezviz.EZVIZFragment;
import com.ixnomex.iVMS.ui.control.images.PictureVideoFragment;
import com.ixnomex.iVMS.ui.control.liveview.LiveViewFragment;
import com.ixnomex.iVMS.ui.control.playback.PlaybackFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class RootActivityTest {

	@Test
	public void eachTabFragmentOpensInRootActivity() throws Exception {
		Class<?>[] tabs = {LiveViewFragment.class, PlaybackFragment.class, LocalDeviceListFragment.class,
				AlarmFragment.class, PictureVideoFragment.class, EZVIZFragment.class, LocalConfigFragment.class};
		for (int i = 0; i < tabs.length; i++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class).putExtra("switch_to_fragment", i);
			RootActivity root = Robolectric.buildActivity(RootActivity.class, intent).setup().get();
			Host.idle(200);
			Fragment shown = root.getSupportFragmentManager().findFragmentById(R.id.main_fragment_content);
			assertEquals(tabs[i], shown.getClass());
			assertNotNull(shown.getView());
		}
	}
}
