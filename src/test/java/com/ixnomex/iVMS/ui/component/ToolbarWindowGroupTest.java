/*
 * Checks two UI pieces on their own: the toolbar inside its container, and the window group's grid
 * geometry. The toolbar test gives the bar six actions, taps one and selects one. It then lays the
 * container out at 400 and 800 pixels wide to see how the left and right arrow backgrounds fade
 * with the scroll position. The grid test sets the screen width in the storage manager, lays the
 * group out, and compares the rectangles computed for its first and last cells.
 */
package com.ixnomex.iVMS.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.app.manager.StorageManager;
import com.ixnomex.iVMS.ui.component.Toolbar.Action;
import com.ixnomex.iVMS.ui.component.Toolbar.ItemData;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(HostRunner.class)
public class ToolbarWindowGroupTest {

	@Test
	public void toolbarButtonsReportTapsKeepStateAndFadeTheArrowsWhenScrolled() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ToolbarContainer container = (ToolbarContainer) LayoutInflater.from(host).inflate(R.layout.toolbar_container, null);
		Toolbar bar = container.getToolbar();
		ArrayList<ItemData> items = new ArrayList<>();
		ArrayList<ItemData> others = new ArrayList<>();
		// Each action goes into both lists with the same drawable, so the lists line up index by
		// index.
		for (Action a : new Action[] {Action.CAPTURE_PIC, Action.RECORD, Action.PTZ, Action.QUALITY, Action.SOUND, Action.ALARM}) {
			items.add(new ItemData(a, R.drawable.back_selector));
			others.add(new ItemData(a, R.drawable.back_selector));
		}
		bar.setItems(items, others, 100);
		final ArrayList<Action> tapped = new ArrayList<>();
		// The listener records each tapped button's action so the click can be checked.
		bar.addItemClickListener(button -> tapped.add(button.getItemData().getAction()));
		bar.getActionButton(Action.RECORD).performClick();
		assertEquals(Action.RECORD, tapped.get(0));
		// Selecting RECORD on the bar also marks others' entry at index 1, RECORD's position, as
		// selected.
		bar.setActionSelected(Action.RECORD, true);
		assertTrue(bar.isActionSelected(Action.RECORD) && others.get(1).isSelected());

		// The container is measured and laid out by hand at 400x50, too narrow for all six
		// buttons, so the bar can scroll.
		host.setContentView(container);
		container.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
		container.layout(0, 0, 400, 50);
		// At scroll 0 the right arrow is fully opaque, since there is content to the right.
		assertEquals(255, container.getToolBarRightControler().getBackground().getAlpha());
		bar.scrollTo(50, 0);
		// At scroll 50 the left arrow is half faded in, at alpha 127.
		assertEquals(127, container.getToolBarLeftControler().getBackground().getAlpha());
		bar.scrollTo(150, 0);
		// At scroll 150 the left arrow is full and the right one is gone, so the bar is at the end
		// of its content.
		assertEquals(255, container.getToolBarLeftControler().getBackground().getAlpha());
		assertEquals(0, container.getToolBarRightControler().getBackground().getAlpha());

		container.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
		container.layout(0, 0, 800, 50); // all buttons fit: no arrow
		// With all buttons in view, both arrows are hidden even at scroll 0.
		bar.scrollTo(0, 0);
		assertEquals(0, container.getToolBarLeftControler().getBackground().getAlpha());
		assertEquals(0, container.getToolBarRightControler().getBackground().getAlpha());
	}

	@Test
	public void lastColumnAndRowOfTheWindowGridReachTheScreenEdge() {
		StorageManager screen = CustomApplication.getInstance().getStorageManager();
		// Screen width and layout width are both 1000. With windows 499 wide, two columns leave
		// two pixels, which the last column takes.
		screen.setScreenWidth(1000);
		WindowGroup group = new WindowGroup(Robolectric.buildActivity(Activity.class).setup().get());
		group.layout(0, 0, 1000, 900); // the window area the grid lays out in
		group.setWindowMode(2);
		group.setLiveWindowWidth(499);
		group.setLiveWindowHeight(400);
		// Both cells share the first argument 0; (0, 0, 0) and (0, 1, 1) are compared as the first
		// and last cells.
		WindowRect first = group.computeRect(0, 0, 0);
		WindowRect last = group.computeRect(0, 1, 1);
		assertEquals(499, first.getRight());
		// Two 499-wide columns would end at 998 and two 400-high rows at 800; the last cell is
		// stretched to 1000 and 900 instead.
		assertEquals(1000, last.getRight());
		assertEquals(900, last.getBottom());
		// Cell (0, 1, 0) keeps the first cell's bottom, so among these cells only the last one's
		// bottom is stretched.
		assertEquals(first.getBottom(), group.computeRect(0, 1, 0).getBottom());
	}
}
