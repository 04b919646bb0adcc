/*
 * Checks the local player on a recording kept among the pictures in the picture folder: played
 * time, pause and resume, the sound toggle, capture, pausing on screen off, seeking, and returning
 * to the viewer. setUp writes two pictures and a ten-second recording so that, newest first, the
 * recording is the second of three items. openPlayer taps the recording's page in the viewer and
 * builds the player from the intent the viewer starts. Throughout, the selected state of the
 * play-pause button is read as paused.
 */
package com.ixnomex.iVMS.ui.control.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(HostRunner.class)
public class LocalPlayActivityTest {
	/**
	 * The recording file, used to reach the folder and to check its share URI.
	 */
	private File video;

	/** A picture and a 10-second recording of one day, a picture of the day before: the recording is 2/3. */
	@Before
	public void setUp() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the shutter sound
		Media.dir();
		Media.picture("p1.jpeg", 64, Media.time(2, 12));
		// Ten seconds of data, so the player is expected to show 00:00:10 as the total time.
		video = Media.video("v.mp4", 10, Media.time(2, 11));
		Media.picture("p0.jpeg", 64, Media.time(1, 12));
	}

	// ---- jobs ----

	@Test
	public void videoPagePlaysTheRecordingWhichPausesResumesAndTurnsItsSoundOff() throws Exception {
		LocalPlayActivity player = openPlayer();
		assertEquals("2/3", Media.text(player, R.id.localplay_navigationbar_title));
		assertEquals("00:00:10", Media.text(player, R.id.localplay_total_time_textview));
		// About a second of idle time advances the played time to 00:00:01.
		Host.idle(1200);
		assertEquals("00:00:01", Media.text(player, R.id.localplay_played_time_textview));

		View playPause = player.findViewById(R.id.localplay_play_pause_btn);
		playPause.performClick();
		assertTrue(playPause.isSelected());
		// While paused, the same wait leaves the played time unchanged.
		Host.idle(1200);
		assertEquals("00:00:01", Media.text(player, R.id.localplay_played_time_textview));
		// The start button resumes playback and clears the paused state.
		player.findViewById(R.id.localplay_startplaybtn).performClick();
		assertFalse(playPause.isSelected());

		View sound = player.findViewById(R.id.localplay_sound_btn);
		// Sound starts on, shown as selected.
		assertTrue(sound.isSelected());
		sound.performClick();
		assertFalse(sound.isSelected());
	}

	@Test
	public void captureWritesAPictureAndBackOpensTheViewerOnTheRecording() throws Exception {
		LocalPlayActivity player = openPlayer();
		// The capture writes a new picture to the folder, so three files become four.
		player.findViewById(R.id.localplay_capture_btn).performClick();
		Host.idle(500);
		assertEquals(4, video.getParentFile().list().length);
		// The capture is the newest item and comes first, which moves the recording from 2/3 to
		// 3/4.
		assertEquals("3/4", Media.text(player, R.id.localplay_navigationbar_title));

		player.findViewById(R.id.localplay_back_btn).performClick();
		ImagesViewActivity viewer = Robolectric.buildActivity(ImagesViewActivity.class,
				shadowOf(player).getNextStartedActivity()).setup().get();
		// Back reopens the viewer on the recording, not on the new picture.
		assertEquals("3/4", Media.text(viewer, R.id.image_view_title));
		viewer.findViewById(R.id.image_view_share_btn).performClick();
		assertEquals(MediaFileProvider.getUri(video.getPath()), Media.shared(viewer));
	}

	@Test
	public void screenOffPausesAndScreenOnResumes() throws Exception {
		LocalPlayActivity player = openPlayer();
		View playPause = player.findViewById(R.id.localplay_play_pause_btn);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.idle(100);
		assertTrue(playPause.isSelected());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Host.idle(100);
		assertFalse(playPause.isSelected());
	}

	// ---- rules ----

	@Test
	public void seekGoesToTheShareOfTheFileAndTheEndReopensTheViewer() throws Exception {
		LocalPlayActivity player = openPlayer();
		SeekBar progress = player.findViewById(R.id.localplay_progress_seekbar);
		// With the seek bar at 5 on the ten-second recording, playback moves to 00:00:05.
		progress.setProgress(5);
		// The seek is applied when the drag ends, so the callback is called by hand after the
		// progress is set.
		player.onStopTrackingTouch(progress);
		Host.idle(300);
		assertEquals("00:00:05", Media.text(player, R.id.localplay_played_time_textview));

		// Seeking to the end ends playback, which closes the player and starts the viewer.
		progress.setProgress(10);
		player.onStopTrackingTouch(progress);
		Host.idle(300);
		assertTrue(player.isFinishing());
		Intent viewer = shadowOf(player).getNextStartedActivity();
		assertEquals(ImagesViewActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer reopens at index 1, the recording's place among the three items.
		assertEquals(1, viewer.getIntExtra("current_image_index", -1));
	}

	/** The tab, the recording in the viewer, its play button: the player, playing. */
	private static LocalPlayActivity openPlayer() throws Exception {
		// Group 0 is the newer day, and its item 1 is the recording, after p1.jpeg at 12:00.
		ImagesViewActivity viewer = Media.openViewer(Media.openTab(), 0, 1);
		ViewGroup pager = viewer.findViewById(R.id.images_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The only page that is not a picture is the video page, and its first child is the
			// play button tapped here.
			if (!(pager.getChildAt(i) instanceof ImageViewTouch)) {
				((ViewGroup) pager.getChildAt(i)).getChildAt(0).performClick();
			}
		}
		// The viewer hands over to the player and finishes itself.
		assertTrue(viewer.isFinishing());
		Intent next = shadowOf(viewer).getNextStartedActivity();
		assertNotEquals(null, next);
		LocalPlayActivity player = Robolectric.buildActivity(LocalPlayActivity.class, next).setup().get();
		// Let playback start before the tests read the times.
		Host.idle(100);
		return player;
	}
}
