package com.melvebex.videomatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvebex.io.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VideoItemActivityTest {

	/** J13: the details; Play and Share; Done refuses an empty or taken name and renames; Delete removes. */
	@Test
	public void showsPlaysSharesRenamesDeletes() throws Exception {
		String folder = FileHelper.GetVideoStorageDirPath("Videomatic");
		File clip = Clip(new File(folder, "clip.mp4"));
		File other = Clip(new File(folder, "other.mp4"));
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, "1500000");
		VideoItemActivity activity = Start(clip);

		assertEquals("mp4", Text(activity, R.id.format));
		assertEquals("1.50 Mbps", Text(activity, R.id.bitrate));
		assertEquals("clip", Text(activity, R.id.name));
		assertEquals(folder, Text(activity, R.id.path));
		assertEquals("64 x 48", Text(activity, R.id.resolution));
		assertEquals("1.5 KB", Text(activity, R.id.size));
		assertNotNull(((ImageView) activity.findViewById(R.id.preview_image)).getDrawable());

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

		activity = Start(renamed);
		shadowOf(activity).clickMenuItem(R.id.delete);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertFalse(renamed.exists());
		assertTrue(other.exists());
	}

	/** A 1.5 KB file with a 64 x 48 preview frame, as the host's retriever gives it. */
	private static File Clip(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[1536]);
		out.close();
		ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		return file;
	}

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
