/*
 * Checks the picture viewer against real files in the picture folder: paging by swipe, delete with
 * confirmation, share, landscape layout and zoom limits. Each test clears the folder and writes
 * JPEGs with set modification times. It then opens the pictures tab and taps an item to start the
 * viewer. Gestures are built as MotionEvents by touch and dispatched to the activity. The current
 * gesture's down time is kept in a field so every event of one gesture shares it.
 */
package com.ixnomex.iVMS.ui.control.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class ImagesViewActivityTest {
	/**
	 * Set on ACTION_DOWN and reused by every following event until the next down, as MotionEvent
	 * requires for one gesture.
	 */
	private long downTime;

	// ---- jobs ----

	@Test
	public void swipeGoesToTheNextPictureAndDeleteRemovesItOnConfirm() throws Exception {
		// Pictures are listed newest first: a at 12:00 is 1/3, b at 11:00 is 2/3 and c at 10:00 is
		// 3/3.
		Media.dir();
		Media.picture("a.jpeg", 64, Media.time(1, 12));
		File second = Media.picture("b.jpeg", 64, Media.time(1, 11));
		File third = Media.picture("c.jpeg", 64, Media.time(1, 10));
		ImagesViewActivity viewer = Media.openViewer(Media.openTab(), 0, 0);
		assertEquals("1/3", Media.text(viewer, R.id.image_view_title));

		// A leftward drag from x 280 to 20 pages forward to b.
		swipe(viewer, 280, 20);
		Host.idle(500);
		assertEquals("2/3", Media.text(viewer, R.id.image_view_title));
		viewer.findViewById(R.id.image_view_delete_btn).performClick();
		Media.confirm();
		assertFalse(second.exists());
		// After b is deleted, the viewer stays at position 2, which now holds c, so the share
		// below carries c.
		assertEquals("2/2", Media.text(viewer, R.id.image_view_title));
		viewer.findViewById(R.id.image_view_share_btn).performClick();
		assertEquals(MediaFileProvider.getUri(third.getPath()), Media.shared(viewer));
	}

	@Test
	public void landscapeHidesTheBackButtonAndGoesFullScreen() throws Exception {
		Media.dir();
		Media.picture("a.jpeg", 64, Media.time(1, 12));
		ImagesViewActivity viewer = Media.openViewer(Media.openTab(), 0, 0);
		// The new qualifiers change the configuration, and the handler is then called directly
		// with it.
		RuntimeEnvironment.setQualifiers("+land");
		viewer.onConfigurationChanged(viewer.getResources().getConfiguration());

		assertEquals(View.INVISIBLE, viewer.findViewById(R.id.image_view_back_btn).getVisibility());
		assertTrue((viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, viewer.getResources().getConfiguration().orientation);
	}

	// ---- rules ----

	@Test
	public void doubleTapTogglesMaxAndMinZoomAndPinchesStopAtTheLimits() throws Exception {
		Media.dir();
		Media.picture("a.jpeg", 64, Media.time(1, 12));
		ImagesViewActivity viewer = Media.openViewer(Media.openTab(), 0, 0);
		ImageViewTouch picture = touchView(viewer);

		// Spans are the distance between the two fingers: 180 to 270 widens them by half again,
		// which stays inside the zoom limits.
		pinch(viewer, 180, 270); // within the limits
		assertTrue(picture.getScale() > picture.minZoom && picture.getScale() < picture.maxZoom);
		pinch(viewer, 180, 470);
		// Two spreads from 180 to 470, about 2.6 times each, would pass maxZoom, so the scale must
		// be clamped to it.
		pinch(viewer, 180, 470); // out, past the largest zoom
		assertEquals(picture.maxZoom, picture.getScale(), 0.01f);
		// At max zoom, a double tap goes to min zoom.
		doubleTap(viewer);
		assertEquals(picture.minZoom, picture.getScale(), 0.01f);
		// Narrowing from 300 to 180 would shrink below minZoom, so the scale stays clamped at it.
		pinch(viewer, 300, 180); // in, past the smallest zoom
		assertEquals(picture.minZoom, picture.getScale(), 0.01f);
		doubleTap(viewer);
		assertEquals(picture.maxZoom, picture.getScale(), 0.01f);
	}

	private static ImageViewTouch touchView(ImagesViewActivity viewer) {
		ImageViewPager pager = viewer.findViewById(R.id.images_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof ImageViewTouch) {
				return (ImageViewTouch) pager.getChildAt(i);
			}
		}
		// Fails the test when no page of the pager holds a picture.
		throw new AssertionError("no picture page");
	}

	private void swipe(ImagesViewActivity viewer, float fromX, float toX) throws Exception {
		touch(viewer, MotionEvent.ACTION_DOWN, 1, fromX, 0);
		// Four equal moves: from 280 to 20 the finger passes 215, 150, 85 and 20.
		for (int step = 1; step <= 4; step++) {
			touch(viewer, MotionEvent.ACTION_MOVE, 1, fromX + (toX - fromX) * step / 4, 0);
		}
		touch(viewer, MotionEvent.ACTION_UP, 1, toX, 0);
	}

	private void doubleTap(ImagesViewActivity viewer) throws Exception {
		// Two down-up pairs at one point, 50 ms apart because of touch's idle, read as a double
		// tap.
		for (int i = 0; i < 2; i++) {
			touch(viewer, MotionEvent.ACTION_DOWN, 1, 160, 0);
			touch(viewer, MotionEvent.ACTION_UP, 1, 160, 0);
		}
		// Wait before the scale is read so any delayed zoom has run.
		Host.idle(400);
	}

	/** Two fingers on a vertical line, from one span to another. */
	private void pinch(ImagesViewActivity viewer, float fromSpan, float toSpan) throws Exception {
		touch(viewer, MotionEvent.ACTION_DOWN, 1, 160, fromSpan);
		// The second finger goes down, with its pointer index 1 encoded in the action.
		touch(viewer, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 160, fromSpan);
		touch(viewer, MotionEvent.ACTION_MOVE, 2, 160, fromSpan + Math.signum(toSpan - fromSpan) * 20); // the gesture begins
		for (int step = 1; step <= 4; step++) {
			touch(viewer, MotionEvent.ACTION_MOVE, 2, 160, fromSpan + (toSpan - fromSpan) * step / 4);
		}
		// The second finger lifts first, again with its index in the action, and then the first
		// finger goes up.
		touch(viewer, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 160, toSpan);
		touch(viewer, MotionEvent.ACTION_UP, 1, 160, toSpan);
		Host.idle(400);
	}

	/** One event of pointers on a vertical line at x, span apart around y=240 (one pointer: at y=240). */
	private void touch(ImagesViewActivity viewer, int action, int pointers, float x, float span) throws Exception {
		long now = SystemClock.uptimeMillis();
		if (MotionEvent.ACTION_DOWN == action) {
			downTime = now;
		}
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x;
			// One pointer sits at y 240; two pointers sit span apart around it, so span 180 puts
			// them at 150 and 330.
			coords[i].y = 1 == pointers ? 240 : 240 + (i == 0 ? -span : span) / 2;
		}
		// Sent through the activity so the event reaches the pager as a real touch would.
		viewer.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0));
		// Lets handlers posted by each event run before the next event is sent.
		Host.idle(50);
	}
}
