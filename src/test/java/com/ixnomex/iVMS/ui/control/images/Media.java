package com.ixnomex.iVMS.ui.control.images;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.ui.control.main.RootActivity;
import com.ixnomex.iVMS.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.GregorianCalendar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Files as the live view and playback write them under the picture folder, and the pictures tab that lists them. */
final class Media {
	/**
	 * Four thumbnails per row of a date group.
	 */
	private static final int[] CELLS = {R.id.images_cell_1, R.id.images_cell_2, R.id.images_cell_3, R.id.images_cell_4};

	private Media() {
	}

	/**
	 * Empties the picture folder so each test sees only the files it writes. The folder must
	 * exist, since listFiles gives null otherwise.
	 */
	static File dir() {
		File dir = new File(Utility.getPicturePath());
		for (File file : dir.listFiles()) {
			file.delete();
		}
		return dir;
	}

	/** A day of March 2026, at an hour. */
	static long time(int day, int hour) {
		// Calendar months start at 0, so 2 is March.
		return new GregorianCalendar(2026, 2, day, hour, 0).getTimeInMillis();
	}

	static File picture(String name, int width, long time) throws Exception {
		File file = new File(Utility.getPicturePath(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The height is fixed at 48; only the width varies.
			Bitmap.createBitmap(width, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		// The tab groups and orders files by this time, newest first.
		file.setLastModified(time);
		return file;
	}

	/** A recording: the stream header (HKSIM, width, height), then 25 blocks of 1024 bytes per second. */
	static File video(String name, int seconds, long time) throws Exception {
		File file = new File(Utility.getPicturePath(), name);
		// A 40-byte header, then 25 × 1024 bytes per second; 10 seconds give 40 + 256000 = 256040
		// bytes, all zero past the header.
		ByteBuffer data = ByteBuffer.allocate(40 + seconds * 25 * 1024);
		// The absolute putInt calls put the two ints right after the 5-byte tag, at offsets 5 and
		// 9, and leave the position unchanged.
		data.put("HKSIM".getBytes()).putInt(5, 704).putInt(9, 576);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data.array());
		}
		file.setLastModified(time);
		return file;
	}

	/** The pictures tab, as the host opens it, once its list is loaded. */
	static RootActivity openTab() throws Exception {
		// The extra value 4 makes the root open on the pictures tab.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class).putExtra("switch_to_fragment", 4);
		RootActivity root = Robolectric.buildActivity(RootActivity.class, intent).setup().get();
		Host.idle(300);
		return root;
	}

	/** The thumbnail of the index-th item of a date group. */
	static View cell(ExpandableListView list, int group, int index) {
		// Index 5, for example, is row 1, cell CELLS[1].
		View row = list.getExpandableListAdapter().getChildView(group, index / 4, false, null, list);
		return row.findViewById(CELLS[index % 4]);
	}

	/** Taps an item of the tab and opens the viewer it starts. */
	static ImagesViewActivity openViewer(RootActivity root, int group, int index) {
		cell((ExpandableListView) root.findViewById(R.id.images_listview), group, index).performClick();
		Intent next = shadowOf(root).getNextStartedActivity();
		// The viewer is built from the intent that the tap on the cell started.
		return Robolectric.buildActivity(ImagesViewActivity.class, next).setup().get();
	}

	/** Confirms the delete dialog that is shown. */
	static void confirm() throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(100);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The file that a share intent carries. */
	static Uri shared(Activity activity) {
		// Reads the next started activity, so one share can be read only once.
		return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
	}
}
