/*
 * Robolectric test for VideoItemActivity, the screen for one saved clip named by a "path" extra.
 * The clip is produced end to end: a 64 x 48 input is picked in MainActivity and processed with
 * Pixel Art, the service runs until it stops itself, and the output path is read from the
 * "video_processed" preference. The test checks the labels and preview frame, then the view and
 * send intents. It then tries names that Done must refuse, makes a rename that succeeds, and
 * deletes the file from a second screen built on the renamed path. An empty file in the same
 * folder makes a name taken and shows that delete removes only one file.
 */
package com.melvebex.videomatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvebex.io.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VideoItemActivityTest {

	/**
	 * A clip processed in MainActivity shows its frame, format, bitrate, name, folder,
	 * resolution and size; Play and Share; Done refuses an empty or taken name and renames;
	 * Delete removes.
	 */
	@Test
	public void showsPlaysSharesRenamesDeletes() throws Exception {
		TestSupport.SetupMediaStore();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.Pick(main, TestSupport.MakeClip(new File(main.getCacheDir(), "input.mp4"), 64, 48, 10, true));
		TestSupport.ProcessWithPixelArt(main);
		// RunService returns only after the service has stopped itself, so the preference is
		// already written.
		TestSupport.RunService(shadowOf(main).getNextStartedService());
		File clip = new File(PreferenceManager.getDefaultSharedPreferences(main).getString("video_processed", null));
		String folder = FileHelper.GetVideoStorageDirPath("Videomatic");
		// An empty other.mp4 in the output folder makes "other" a taken name.
		File other = new File(folder, "other.mp4");
		new FileOutputStream(other).close();
		VideoItemActivity activity = Start(clip);

		// Dropping the last four characters removes ".mp4" from the file name.
		String name = clip.getName().substring(0, clip.getName().length() - 4);
		assertEquals("mp4", Text(activity, R.id.format));
		// The container's bitrate: near the file's size over its one second.
		double bitrate = Double.parseDouble(Text(activity, R.id.bitrate).replace(" kbps", "")) * 1000;
		// The allowed error is a quarter of the expected value: a 50,000-byte file expects 400,000
		// bps and accepts 300,000 to 500,000.
		assertEquals(clip.length() * 8, bitrate, clip.length() * 2);
		assertEquals(name, Text(activity, R.id.name));
		assertEquals(folder, Text(activity, R.id.path));
		// The output is 640 x 480 although the input was 64 x 48.
		assertEquals("640 x 480", Text(activity, R.id.resolution));
		assertEquals(FileHelper.GetPrintableSize(clip.getPath(), null), Text(activity, R.id.size));
		Bitmap frame = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.preview_image)).getDrawable()).getBitmap();
		assertEquals(640, frame.getWidth());

		TestSupport.Handles("video", new IntentFilter(Intent.ACTION_VIEW, "video/*"));
		TestSupport.Handles("video", new IntentFilter(Intent.ACTION_SEND, "video/*"));
		TestSupport.Button(activity, R.string.play).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(clip), play.getData());
		assertEquals("video/*", play.getType());
		shadowOf(activity).clickMenuItem(R.id.share);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(clip), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// An empty name and "other", which is taken, must both leave the screen open and both
		// files unchanged.
		for (String refused : new String[] { "", "other" }) {
			((EditText) activity.findViewById(R.id.name)).setText(refused);
			shadowOf(activity).clickMenuItem(R.id.done);
			assertFalse(refused, activity.isFinishing());
		}
		assertTrue(clip.exists() && other.exists());
		((EditText) activity.findViewById(R.id.name)).setText("trip");
		shadowOf(activity).clickMenuItem(R.id.done);
		File renamed = new File(folder, "trip.mp4");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing() && renamed.exists() && !clip.exists());

		// A new screen is built on the renamed path; Delete must remove only that file.
		activity = Start(renamed);
		shadowOf(activity).clickMenuItem(R.id.delete);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertFalse(renamed.exists());
		assertTrue(other.exists());
	}

	/**
	 * Builds the item screen for the file, with its options menu, so menu clicks work.
	 */
	private static VideoItemActivity Start(File file) {
		VideoItemActivity activity = Robolectric.buildActivity(VideoItemActivity.class,
				new Intent().putExtra("path", file.getPath())).setup().get();
		TestSupport.OptionsMenu(activity);
		return activity;
	}

	private static String Text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
