/*
 * Covers the ways MainActivity takes in a source video: a gallery pick result given either as a
 * file Uri or as a media store row, the path remembered in default shared preferences, and a
 * processed path that opens the item screen. Clips are made by TestSupport in a clips folder under
 * the app cache, 160x120 with audio, so the preview bitmap and the session's input size can be
 * checked against known numbers. Bad picks must show the invalid-video toast and bring the
 * no-video layout back.
 */
package com.melvebex.videomatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvebex.io.FileHelper;
import com.melvebex.media.VideoMediaHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityVideoTest {

	/**
	 * The gallery's clip, as a file:// Uri or as the media store's content:// Uri of a clip
	 * saved as the app saves it, is probed, previewed and remembered; files that are no usable
	 * video, and a row the media store does not hold, are refused.
	 */
	@Test
	public void pickVideoFromGallery() throws Exception {
		TestSupport.SetupMediaStore();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		File clip = Clip("clip.mp4");

		ViewGroup noVideo = (ViewGroup) activity.findViewById(R.id.no_video_layout);
		// The no-video layout's third child is the gallery button.
		noVideo.getChildAt(2).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("video/*", pick.getType());

		File saved = Clip("saved.mp4");
		// Saved through the app's own helper so the media store gets a row for this file.
		VideoMediaHelper.SaveToGallery(activity, saved.getPath(), 160, 120, "saved", "saved", "");
		Cursor row = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media._ID }, null, null, null);
		row.moveToFirst();
		Uri media = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.getLong(0));
		row.close();
		Pick(activity, pick, media);
		// The content Uri resolves to the saved file's path, and that path is what gets
		// remembered.
		assertEquals(saved.getPath(), PreferenceManager.getDefaultSharedPreferences(activity).getString("video_source_path", null));

		Pick(activity, pick, Uri.fromFile(clip));
		assertEquals(View.GONE, noVideo.getVisibility());
		AssertFirstFrame(activity);
		assertEquals(clip.getPath(), PreferenceManager.getDefaultSharedPreferences(activity).getString("video_source_path", null));
		// The settings item carries a SessionInfo that describes the loaded clip: its path,
		// 160x120 size and zero rotation.
		shadowOf(activity).clickMenuItem(R.id.settings);
		SessionInfo session = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra("session");
		assertEquals(clip.getPath(), session.getInputAbsolutePath());
		assertEquals(160, (int) session.getInputWidth());
		assertEquals(120, (int) session.getInputHeight());
		assertEquals(0, (int) session.getInputRotation());

		// Bad inputs: a text file named .mp4, a file that does not exist, a clip saved as .flv,
		// and a media store id one past the saved row.
		File text = new File(clip.getParent(), "text.mp4");
		FileWriter writer = new FileWriter(text);
		writer.write("not a video");
		writer.close();
		File flv = Clip("clip.flv");
		Uri unknown = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentUris.parseId(media) + 1);
		for (Uri bad : new Uri[] { Uri.fromFile(text), Uri.fromFile(new File(clip.getParent(), "missing.mp4")), Uri.fromFile(flv), unknown }) {
			// A good clip is loaded first each time, so a visible no-video layout afterwards shows
			// that the bad pick cleared it.
			Pick(activity, pick, Uri.fromFile(clip));
			// Resetting the toasts ensures the latest toast comes from the bad pick.
			ShadowToast.reset();
			Pick(activity, pick, bad);
			assertEquals(activity.getString(R.string.alert_invalid_video), ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, noVideo.getVisibility());
		}
	}

	/** The clip remembered from the last run is loaded again at start. */
	@Test
	public void rememberedVideoIsLoadedAtStart() throws Exception {
		File clip = Clip("clip.mp4");
		// commit writes synchronously, so the path is stored before the activity starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("video_source_path", clip.getPath()).commit();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.OptionsMenu(activity);

		assertEquals(View.GONE, activity.findViewById(R.id.no_video_layout).getVisibility());
		AssertFirstFrame(activity);
	}

	/** A processed clip opens the item screen once, which requests one interstitial per launch. */
	@Test
	public void processedVideoOpensItemWithOneAd() throws Exception {
		File clip = Clip("VID_1.mp4");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("video_processed", clip.getPath()).commit();

		// At start, the stored processed path opens VideoItemActivity with show_ad set.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Intent item = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(VideoItemActivity.class.getName(), item.getComponent().getClassName());
		assertEquals(clip.getPath(), item.getStringExtra("path"));
		assertTrue(item.getBooleanExtra("show_ad", false));
		// Pausing and resuming does not open the item screen a second time.
		main.pause().resume();
		assertEquals(null, shadowOf(main.get()).getNextStartedActivity());

		// The item screen is built from the same intent MainActivity started.
		ActivityController<VideoItemActivity> controller = Robolectric.buildActivity(VideoItemActivity.class, item).setup();
		assertFalse(controller.get().isFinishing());
		// show_ad is gone from the item screen's intent, so later lifecycle passes and recreate do
		// not request another ad.
		assertFalse(controller.get().getIntent().hasExtra("show_ad"));
		controller.pause().stop().restart().start().resume();
		controller.recreate();
		// Exactly one interstitial load across the restart and the recreate.
		assertEquals(1, AdLoads());
	}

	private static int AdLoads() {
		int loads = 0;
		// Loads are counted from log entries under the InterstitialAd tag whose message starts
		// with loadAd.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd")) {
			loads += item.msg.startsWith("loadAd") ? 1 : 0;
		}
		return loads;
	}

	/** Answers the pick request with the Uri. */
	private static void Pick(MainActivity activity, Intent pick, Uri uri) {
		shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(uri));
	}

	private static File Clip(String name) throws Exception {
		// Clips go in a clips folder under the app cache dir, created if it is absent.
		File dir = new File(FileHelper.GetCacheDir(RuntimeEnvironment.getApplication()), "clips");
		dir.mkdirs();
		// Every clip here is 160x120 with audio, matching the sizes asserted by the preview and
		// session checks.
		return TestSupport.MakeClip(new File(dir, name), 160, 120, 10, true);
	}

	/** The preview shows the clip's first frame, at its size. */
	private static void AssertFirstFrame(MainActivity activity) {
		// The preview's drawable must be a BitmapDrawable; its bitmap is checked at the clip's own
		// size.
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.preview_image)).getDrawable()).getBitmap();
		assertEquals(160, shown.getWidth());
		assertEquals(120, shown.getHeight());
		// Compares the shown pixels through TestSupport with what the generated 160x120 clip
		// holds.
		TestSupport.AssertClipPixel(shown, 160, 120, 0, 80, 60);
	}
}
