/*
 * Checks that the toolbar's enlarge action switches the live view between its many-window layout
 * and one zoomed window, and that the second tap restores the layout with the same current window.
 */
package com.ixnomex.iVMS.realplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.component.CustomScrollView;
import com.ixnomex.iVMS.component.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class EnlargeTest {

	@Test
	public void enlargeZoomsOneWindowAndATapMoreUndoesIt() throws Exception {
		LiveScreen s = LiveScreen.open("127.0.0.1", 8000, "12345");
		WindowStruct window = s.window();
		// The zoom state is held by the window's own scroll view, so it is read from the window
		// captured before the taps.
		CustomScrollView zoom = window.getPlayViewItemContainer().getCustomScrollView();
		assertTrue(s.live.getLiveViewGroup().isManyMode());

		s.tap(Toolbar.ACTION_ENUM.ENLARGE);
		assertFalse(s.live.getLiveViewGroup().isManyMode());
		assertTrue(zoom.isZoom());
		assertTrue(s.button(Toolbar.ACTION_ENUM.ENLARGE).isSelected());

		s.tap(Toolbar.ACTION_ENUM.ENLARGE);
		assertTrue(s.live.getLiveViewGroup().isManyMode());
		assertFalse(zoom.isZoom());
		assertFalse(s.button(Toolbar.ACTION_ENUM.ENLARGE).isSelected());
		assertEquals(window, s.window());
	}
}
