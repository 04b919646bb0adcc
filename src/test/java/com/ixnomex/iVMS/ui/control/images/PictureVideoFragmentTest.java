/*
 * Exercises the pictures-and-videos tab of RootActivity and the ImageRepository behind it, using
 * files written through the Media helper before each scenario. Two scenarios drive the UI:
 * browsing day-grouped cells, opening and sharing from the viewer, then edit mode with
 * multi-select share and confirmed delete. A third calls the repository directly to check day
 * grouping, newest-first order, which file types are listed, and that deleting selected items
 * removes the files on disk as well as their entries.
 */
package com.ixnomex.iVMS.ui.control.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.data.media.ImageRepository;
import com.ixnomex.iVMS.entity.MediaItem;
import com.ixnomex.iVMS.ui.control.main.RootActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class PictureVideoFragmentTest {

	// ---- jobs ----

	@Test
	public void tabListsTheFilesByDayAndATapOpensThatPictureInTheViewer() throws Exception {
		Media.dir();
		// Two distinct first arguments to Media.time give two day groups. Within the newer day,
		// the video at 11 sorts ahead of b.jpeg at 9, and the cell checks below rely on that
		// order.
		Media.picture("old.jpeg", 64, Media.time(1, 10));
		File tapped = Media.picture("b.jpeg", 64, Media.time(2, 9));
		Media.video("c.mp4", 2, Media.time(2, 11));
		RootActivity root = Media.openTab();
		ExpandableListView list = root.findViewById(R.id.images_listview);

		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		TextView day = list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.images_group_date_textview);
		assertEquals("2026-03-02", day.getText().toString());
		// Cell (0, 0) is c.mp4, so its video mark shows. Cell (0, 1) is the tapped picture, whose
		// thumbnail keeps the 64-pixel width it was written with.
		assertEquals(View.VISIBLE, Media.cell(list, 0, 0).findViewById(R.id.images_cell_video_mark).getVisibility());
		ImageView thumbnail = Media.cell(list, 0, 1).findViewById(R.id.images_cell_thumbnail);
		assertEquals(64, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
		// Counting all three files newest first, the tapped picture is second, hence the title
		// 2/3.
		ImagesViewActivity viewer = Media.openViewer(root, 0, 1);
		assertEquals("2/3", Media.text(viewer, R.id.image_view_title));
		viewer.findViewById(R.id.image_view_share_btn).performClick();
		// Sharing from the viewer hands out the provider URI of the file shown, not its path.
		assertEquals(MediaFileProvider.getUri(tapped.getPath()), Media.shared(viewer));
	}

	@Test
	public void editModeSelectsItemsSharesThemAndDeletesThemOnConfirm() throws Exception {
		Media.dir();
		File a = Media.picture("a.jpeg", 64, Media.time(1, 10));
		File b = Media.video("b.mp4", 1, Media.time(2, 10));
		File kept = Media.picture("c.jpeg", 64, Media.time(2, 9));
		RootActivity root = Media.openTab();
		ExpandableListView list = root.findViewById(R.id.images_listview);

		// The right title button enters edit mode. The two taps then select b.mp4 (newer day,
		// group 0) and a.jpeg (older day, group 1), leaving c.jpeg unselected.
		root.findViewById(R.id.image_right_button).performClick();
		Media.cell(list, 0, 0).performClick();
		Media.cell(list, 1, 0).performClick();
		assertEquals(root.getString(R.string.kImageManage) + "(2)", Media.text(root, R.id.images_title_textview));
		root.findViewById(R.id.images_manager_share_btn).performClick();
		Intent share = shadowOf(root).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		ArrayList<Uri> shared = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Shared URIs follow display order, newer day first, so b comes before a and index 1 below
		// is a.jpeg.
		assertEquals(Arrays.asList(MediaFileProvider.getUri(b.getPath()), MediaFileProvider.getUri(a.getPath())), shared);
		assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream in = root.getContentResolver().openInputStream(shared.get(1))) {
			assertEquals(a.length(), in.readAllBytes().length); // the receiving app reads the file
		}

		root.findViewById(R.id.images_manager_delete_btn).performClick();
		Media.confirm();
		assertFalse(a.exists() || b.exists());
		assertTrue(kept.exists());
		// c.jpeg keeps its day, while the older day, now empty, is dropped; the counter returns to
		// zero because the deleted items were the whole selection.
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals(root.getString(R.string.kImageManage) + "(0)", Media.text(root, R.id.images_title_textview));
	}

	// ---- rules ----

	@Test
	public void repositoryGroupsPicturesAndVideosByDayNewestFirstAndDropsADayEmptiedByDelete() throws Exception {
		File dir = Media.dir();
		Media.picture("a.jpeg", 64, Media.time(1, 10));
		Media.picture("b.png", 64, Media.time(3, 8));
		Media.video("c.mp4", 1, Media.time(3, 20));
		Media.picture("d.jpg", 64, Media.time(2, 10));
		// A text file in the same directory checks that only pictures and videos are listed.
		new File(dir, "notes.txt").createNewFile();
		ImageRepository repository = ImageRepository.getInstance();
		repository.reload();

		// Three distinct days give three groups, newest first; within the newest day c.mp4 at 20
		// comes before b.png at 8.
		assertEquals(Arrays.asList("2026-03-03", "2026-03-02", "2026-03-01"), repository.getDates());
		assertEquals(Arrays.asList("c.mp4", "b.png"), names(repository.getItems("2026-03-03")));
		assertEquals(MediaItem.MediaType.VIDEO, repository.getItems("2026-03-03").get(0).getType());

		// This selects d.jpg, the only item of the middle day, and b.png, the second item of the
		// newest day.
		repository.getItems("2026-03-02").get(0).setSelected(true);
		repository.getItems("2026-03-03").get(1).setSelected(true);
		repository.deleteSelectedItems();
		// The middle day disappears once its only item is gone, and the newest day keeps only
		// c.mp4.
		assertEquals(Arrays.asList("2026-03-03", "2026-03-01"), repository.getDates());
		assertEquals(Arrays.asList("c.mp4"), names(repository.getItems("2026-03-03")));
		// The directory listing shows the files themselves were deleted; notes.txt, never listed,
		// remains.
		assertEquals(Arrays.asList("a.jpeg", "c.mp4", "notes.txt"), Arrays.asList(dir.list()).stream().sorted().toList());
	}

	/**
	 * Keeps the repository's order, so the list assertions check ordering as well as membership.
	 */
	private static List<String> names(List<MediaItem> items) {
		List<String> names = new ArrayList<String>();
		for (MediaItem item : items) {
			names.add(item.getFileName());
		}
		return names;
	}
}
