/*
 * Drives the live view quality panel through LiveScreen, which opens a local device and exposes
 * the window's OSD title, a picture size string and the device's compression settings. One test
 * picks the Clear preset and checks the OSD, a 1280x720 picture and a changed main-stream bitrate.
 * The other tests fill the custom list group by group and check the values written to the main or
 * sub stream.
 */
package com.ixnomex.iVMS.realplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.ExpandableListView;

import com.hikvision.netsdk.NET_DVR_COMPRESSION_INFO_V30;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.component.Toolbar;
import com.ixnomex.iVMS.quality.QualityGroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class QualityTest {

	@Test
	public void clearSetsTheDeviceAndReplaysOnTheMainStream() throws Exception {
		LiveScreen s = LiveScreen.open("127.0.0.1", 8000, "12345", 0);
		assertEquals("dev-Camera 01 (Balanced)", s.osd());
		assertEquals("352x288", s.picture());
		// The main-stream bitrate is read before the change and compared afterwards, so the test
		// shows the device settings were rewritten and not only the label.
		int mainBitrate = s.compression().struNormHighRecordPara.dwVideoBitrate;
		s.tap(Toolbar.ACTION_ENUM.QUALITY);
		assertEquals(View.VISIBLE, s.activity.findViewById(R.id.quality_frame).getVisibility());
		assertTrue(s.activity.findViewById(R.id.quality_balance_button).isSelected());

		s.tap(R.id.quality_clear_button);
		// Waits for the OSD title to switch before the asserts below read the device state.
		LiveScreen.await(() -> s.osd().equals("dev-Camera 01 (Clear)"));

		assertEquals("dev-Camera 01 (Clear)", s.osd());
		assertEquals("1280x720", s.picture());
		assertNotEquals(mainBitrate, s.compression().struNormHighRecordPara.dwVideoBitrate);
		assertTrue(s.activity.findViewById(R.id.quality_clear_button).isSelected());
	}

	@Test
	public void customQualityWritesThePickedStreamValues() throws Exception {
		LiveScreen s = LiveScreen.open("127.0.0.1", 8000, "12345", 0);
		s.tap(Toolbar.ACTION_ENUM.QUALITY);
		s.tap(R.id.quality_custom_button);
		assertEquals(View.VISIBLE, s.activity.findViewById(R.id.quality_custom_pop_frame).getVisibility());

		// Group 0 picks the stream, 1 the resolution, 2 the frame rate and 3 the bitrate, each by
		// its visible name.
		pick(s, 0, s.activity.getString(R.string.main_stream));
		pick(s, 1, "704*576");
		pick(s, 2, "15fps");
		pick(s, 3, "1024Kbps");
		s.tap(R.id.quality_custom_pop_leftbutton);
		LiveScreen.await(() -> s.osd().equals("dev-Camera 01 (Custom)"));

		assertEquals(View.GONE, s.activity.findViewById(R.id.quality_custom_pop_frame).getVisibility());
		assertEquals("dev-Camera 01 (Custom)", s.osd());
		NET_DVR_COMPRESSION_INFO_V30 main = s.compression().struNormHighRecordPara;
		// The resolution "704*576" is stored as index 2, and the frame rate and bitrate as the
		// plain numbers 15 and 1024.
		assertEquals("2 15 1024", main.byResolution + " " + main.dwVideoFrameRate + " " + main.dwVideoBitrate);
		assertEquals("704x576", s.picture());
	}

	@Test
	public void aResolutionWithoutThePickedFrameRateTakesItsFirst() throws Exception {
		LiveScreen s = LiveScreen.open("127.0.0.1", 8000, "12345", 0);
		s.tap(Toolbar.ACTION_ENUM.QUALITY);
		s.tap(R.id.quality_custom_button);
		pick(s, 0, s.activity.getString(R.string.sub_stream));
		pick(s, 1, "352*288");
		pick(s, 2, "20fps");
		pick(s, 1, "176*144"); // it has no 20fps
		s.tap(R.id.quality_custom_pop_leftbutton);
		LiveScreen.await(() -> s.osd().equals("dev-Camera 01 (Custom)"));

		NET_DVR_COMPRESSION_INFO_V30 sub = s.compression().struNetPara;
		// Expected: resolution index 0 and frame rate 25, which is the first rate of the
		// resolution picked last, not the 20 picked before it.
		assertEquals("0 25", sub.byResolution + " " + sub.dwVideoFrameRate);
	}

	/** Opens the custom list's group and taps its entry of that name. */
	private static void pick(LiveScreen s, int group, String name) {
		ExpandableListView list = s.activity.findViewById(R.id.quality_custom_expandablelistview);
		// Finds the child by its display name, so the tests do not depend on option order, and
		// fails with the group's name if the entry is absent.
		QualityGroupInfo g = (QualityGroupInfo) list.getExpandableListAdapter().getGroup(group);
		for (int child = 0; child < g.getChild().size(); child++) {
			if (name.equals(g.getChild().get(child).getValueName())) {
				// The group is expanded first so the child has a flat list position for
				// performItemClick.
				list.expandGroup(group);
				list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
				return;
			}
		}
		fail(name + " not in " + g.getGroupName());
	}
}
