package com.melvebex.videomatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvebex.io.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityVideoTest {

	/** J2: the gallery's clip is probed, previewed and remembered; files that are no usable video are refused. */
	@Test
	public void pickVideoFromGallery() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		File clip = Clip("clip.mp4");
		Bitmap frame = Frame(clip, Color.RED);

		ViewGroup noVideo = (ViewGroup) activity.findViewById(R.id.no_video_layout);
		noVideo.getChildAt(2).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("video/*", pick.getType());

		Pick(activity, pick, clip);
		assertEquals(View.GONE, noVideo.getVisibility());
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.preview_image)).getDrawable()).getBitmap();
		assertEquals(frame.getPixel(0, 0), shown.getPixel(0, 0));
		assertEquals(clip.getPath(), PreferenceManager.getDefaultSharedPreferences(activity).getString("video_source_path", null));
		shadowOf(activity).clickMenuItem(R.id.settings);
		SessionInfo session = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra("session");
		assertEquals(clip.getPath(), session.getInputAbsolutePath());
		assertEquals(160, (int) session.getInputWidth());
		assertEquals(120, (int) session.getInputHeight());
		assertEquals(0, (int) session.getInputRotation());

		File text = new File(clip.getParent(), "text.mp4");
		FileWriter writer = new FileWriter(text);
		writer.write("not a video");
		writer.close();
		File flv = Clip("clip.flv");
		for (File bad : new File[] { text, new File(clip.getParent(), "missing.mp4"), flv }) {
			Pick(activity, pick, clip);
			ShadowToast.reset();
			Pick(activity, pick, bad);
			assertEquals(activity.getString(R.string.alert_invalid_video), ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, noVideo.getVisibility());
		}
	}

	/** J4: the clip remembered from the last run is loaded again at start. */
	@Test
	public void rememberedVideoIsLoadedAtStart() throws Exception {
		File clip = Clip("clip.mp4");
		Bitmap frame = Frame(clip, Color.BLUE);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("video_source_path", clip.getPath()).commit();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.OptionsMenu(activity);

		assertEquals(View.GONE, activity.findViewById(R.id.no_video_layout).getVisibility());
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.preview_image)).getDrawable()).getBitmap();
		assertEquals(frame.getPixel(0, 0), shown.getPixel(0, 0));
	}

	/** J10: a processed clip opens the item screen once, which requests one interstitial per launch. */
	@Test
	public void processedVideoOpensItemWithOneAd() throws Exception {
		File clip = Clip("VID_1.mp4");
		Frame(clip, Color.GREEN);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("video_processed", clip.getPath()).commit();

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Intent item = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(VideoItemActivity.class.getName(), item.getComponent().getClassName());
		assertEquals(clip.getPath(), item.getStringExtra("path"));
		assertTrue(item.getBooleanExtra("show_ad", false));
		main.pause().resume();
		assertEquals(null, shadowOf(main.get()).getNextStartedActivity());

		ActivityController<VideoItemActivity> controller = Robolectric.buildActivity(VideoItemActivity.class, item).setup();
		assertFalse(controller.get().isFinishing());
		assertFalse(controller.get().getIntent().hasExtra("show_ad"));
		controller.pause().stop().restart().start().resume();
		controller.recreate();
		assertEquals(1, AdLoads());
	}

	private static int AdLoads() {
		int loads = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd")) {
			loads += item.msg.startsWith("loadAd") ? 1 : 0;
		}
		return loads;
	}

	/** Answers the pick request with a file:// Uri. */
	private static void Pick(MainActivity activity, Intent pick, File file) {
		shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	private static File Clip(String name) throws Exception {
		File dir = new File(FileHelper.GetCacheDir(RuntimeEnvironment.getApplication()), "clips");
		dir.mkdirs();
		return TestSupport.MakeClip(new File(dir, name), 160, 120, 10, true);
	}

	/** The host's part: the frame its retriever gives for the clip. */
	private static Bitmap Frame(File clip, int color) {
		Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		frame.eraseColor(color);
		ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1, frame);
		return frame;
	}
}
