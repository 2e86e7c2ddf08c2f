/*
 * Robolectric test for VideomaticGalleryActivity and VideoMediaManager. Save writes files into the
 * Videomatic folder, plus one into its parent that must not be listed. It registers each file in
 * the media store with a title taken from its first letter, a size and a modified time. Lists load
 * off the main thread, so Await runs the main looper until the adapter has the expected count. The
 * test checks the first order and a row's fields, then sorting, a refresh that adds a real clip
 * with a thumbnail, and a delete through VideoItemActivity whose result reloads the list. Finally
 * it checks that two back-to-back reloads on a new manager report one load.
 */
package com.melvebex.videomatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvebex.io.FileHelper;
import com.melvebex.media.VideoMediaHelper;
import com.melvebex.media.VideoMediaItem;
import com.melvebex.media.VideoMediaManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideomaticGalleryActivityTest {

	/**
	 * The clips saved in the Videomatic folder are listed, sorted by name, size and date (the
	 * same item again reverses) and refreshed; a row opens the item screen, whose RESULT_OK reloads.
	 */
	@Test
	public void listsSortsAndReloadsClips() throws Exception {
		TestSupport.SetupMediaStore();
		File dir = FileHelper.GetVideoStorageDir("Videomatic");
		// Sizes and times are chosen so that each sort gives a different order: by size a(100),
		// c(200), b(300); by time c(1), b(2), a(3).
		Save(new File(dir, "b.mp4"), 300, 2);
		Save(new File(dir, "a.mp4"), 100, 3);
		Save(new File(dir, "c.mp4"), 200, 1);
		// This file sits outside the Videomatic folder, so the list holds only the three files
		// above.
		Save(new File(dir.getParentFile(), "elsewhere.mp4"), 400, 4);

		VideomaticGalleryActivity activity = Robolectric.buildActivity(VideomaticGalleryActivity.class).setup().get();
		TestSupport.OptionsMenu(activity);
		ListView list = (ListView) activity.findViewById(R.id.list);
		Await(list, 3);
		// Before any sort item is clicked, the rows follow the order in which the files were
		// saved.
		assertEquals("bac", Titles(list));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("a", Text(row, R.id.title));
		assertEquals("video/mp4", Text(row, R.id.mime_type));
		assertEquals(dir.getPath(), new File(Text(row, R.id.file_path)).getParent());
		assertEquals("100 B", Text(row, R.id.file_size));
		assertFalse(Text(row, R.id.date_taken).isEmpty());

		// Clicking the same item again reverses it. By name: abc, then cba. By size: a 100, c 200,
		// b 300 gives acb, then bca. By date: cba (oldest first), then abc.
		int[] items = { R.id.sort_alphabetically, R.id.sort_alphabetically, R.id.sort_by_size, R.id.sort_by_size, R.id.sort_by_date, R.id.sort_by_date };
		String[] orders = { "abc", "cba", "acb", "bca", "cba", "abc" };
		for (int i = 0; i < items.length; i++) {
			shadowOf(activity).clickMenuItem(items[i]);
			assertEquals(orders[i], Titles(list));
		}

		// A clip: its row shows its frame from the middle of the clip.
		File clip = TestSupport.MakeClip(new File(dir, "d.mp4"), 64, 48, 10, false);
		// A size of 0 keeps the clip that MakeClip wrote; time 5 makes it the newest.
		Save(clip, 0, 5);
		shadowOf(activity).clickMenuItem(R.id.refresh);
		Await(list, 4);
		// The date sort last chosen puts the newest first, so d at minute 5 leads with "dabc".
		assertEquals("dabc", Titles(list));
		Bitmap thumb = ((BitmapDrawable) ((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.image)).getDrawable()).getBitmap();
		assertEquals(64, thumb.getWidth());
		// Frame 5 of 10, checked at the centre pixel 32,24 of the 64 x 48 clip.
		TestSupport.AssertClipPixel(thumb, 64, 48, 5, 32, 24);

		// Row 0 is d, the clip just added.
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(clip.getPath(), open.getStringExtra("path"));
		VideoItemActivity item = Robolectric.buildActivity(VideoItemActivity.class, open).setup().get();
		shadowOf(item).clickMenuItem(R.id.delete);
		// The item screen's RESULT_OK after its delete is handed back to the gallery, which must
		// reload down to three rows.
		shadowOf(activity).receiveResult(open, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
		Await(list, 3);
		assertEquals("abc", Titles(list));

		// Two reloads at once make one load.
		final List<Integer> loads = new CopyOnWriteArrayList<Integer>();
		// A separate manager on the same folder, with a listener that records the size of each
		// full load.
		VideoMediaManager manager = new VideoMediaManager(dir);
		VideoMediaManager.VideoMediaListener listener = new VideoMediaManager.VideoMediaListener() {
			public void mediaUpdated(List<VideoMediaItem> videos) {
				loads.add(videos.size());
			}

			public void mediaPartiallyUpdated(List<VideoMediaItem> videos) {
			}
		};
		manager.setListener(listener);
		manager.reload(activity, true);
		manager.reload(activity, true);
		// The pause gives the background load time to finish; one call reporting 3 items shows
		// that the two reloads merged into one.
		Thread.sleep(1000);
		assertEquals(Arrays.asList(3), loads);
	}

	/** Writes a file of the given size (unless 0: a clip is there) and time, and saves it to the gallery as the service does. */
	private static void Save(File file, int size, int time) throws Exception {
		if (size > 0) {
			FileOutputStream out = new FileOutputStream(file);
			out.write(new byte[size]);
			out.close();
		}
		// The time is counted in minutes after a fixed base, so a larger time is a later date.
		file.setLastModified(1400000000000L + time * 60000L);
		// The title is the first letter of the name, so "b.mp4" becomes "b".
		String title = file.getName().substring(0, 1);
		VideoMediaHelper.SaveToGallery(RuntimeEnvironment.getApplication(), file.getPath(), 320, 240, title, title, "");
	}

	/** Runs the main looper until the list shows the count of rows, for at most ten seconds. */
	private static void Await(ListView list, int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// The adapter is null until the first load completes, so that case also keeps the loop
		// waiting.
		while ((list.getAdapter() == null || list.getAdapter().getCount() != count) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// If the count is not reached within ten seconds, this assertion fails the test.
		assertEquals(count, list.getAdapter().getCount());
	}

	private static String Titles(ListView list) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The row titles are joined in list order, as in "abc".
			titles.append(((VideoMediaItem) list.getAdapter().getItem(i)).title);
		}
		return titles.toString();
	}

	private static String Text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
