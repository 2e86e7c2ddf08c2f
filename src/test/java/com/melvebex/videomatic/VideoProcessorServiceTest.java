/*
 * Robolectric tests that run VideoProcessorService on the intent MainActivity starts. Process
 * picks a clip, sets the LD preset through SettingsActivity and confirms Pixel Art. The first test
 * reads the output back with FFmpegFrameGrabber and checks its size, audio, title and frame count,
 * then the thumbnail, preference, media store row and a log line. The second overwrites the input
 * after the intent is built and checks for the failure toast and the absence of any output. Both
 * read the output path from the intent's session before running the service.
 */
package com.melvebex.videomatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Video;
import android.widget.Spinner;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class VideoProcessorServiceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The service MainActivity starts writes the clip at the LD size chosen in the settings,
	 * with its audio and title, the thumbnail, the preference and the gallery row.
	 */
	@Test
	public void processesVideo() throws Exception {
		TestSupport.SetupMediaStore();
		// The 400 x 300 input differs from the LD size, so the checks below show that the preset
		// sets the output size.
		File clip = TestSupport.MakeClip(folder.newFile("clip.mp4"), 400, 300, 10, true);
		Intent intent = shadowOf(Process(clip)).getNextStartedService();
		String output = ((SessionInfo) intent.getParcelableExtra("session")).getOutputAbsolutePath();

		TestSupport.RunService(intent);

		FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(output);
		grabber.start();
		// The LD preset gives 320 x 240 from the 400 x 300 input.
		assertEquals(320, grabber.getImageWidth());
		assertEquals(240, grabber.getImageHeight());
		assertEquals(1, grabber.getAudioChannels());
		assertEquals("Videomatic", grabber.getMetadata("title"));
		int frames = 0;
		// grabImage returns null at the end of the stream, so the count shows that all 10 frames
		// were kept.
		while (grabber.grabImage() != null) {
			frames++;
		}
		grabber.release();
		assertEquals(10, frames);
		assertTrue(new File(Videomatic.PREVIEW_THUMB_PATH).length() > 0);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		assertEquals(output, preferences.getString("video_processed", null));
		Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { Video.Media.DATA, Video.Media.TITLE, Video.Media.WIDTH }, null, null, null);
		// Exactly one gallery row, for the output file, with the title and width the service gave
		// it.
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals(output, row.getString(0));
		assertEquals("Videomatic", row.getString(1));
		assertEquals(320, row.getInt(2));
		row.close();
		// In release mode (the host's default) the processing event reaches the tracking stand-in.
		assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("action=video_processed_successfully"));
	}

	/** A clip the grabber cannot open gives the toast and leaves no output. */
	@Test
	public void unreadableVideoLeavesNoOutput() throws Exception {
		TestSupport.SetupMediaStore();
		File clip = TestSupport.MakeClip(folder.newFile("clip.mp4"), 160, 120, 10, true);
		Intent intent = shadowOf(Process(clip)).getNextStartedService();
		String output = ((SessionInfo) intent.getParcelableExtra("session")).getOutputAbsolutePath();
		// The input is overwritten after the service intent was built, so the session still names
		// it but the grabber cannot open it.
		FileWriter writer = new FileWriter(clip);
		writer.write("not a video any more");
		writer.close();

		TestSupport.RunService(intent);

		assertEquals("Video codec not supported", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(output).exists());
		assertNull(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("video_processed", null));
	}

	/**
	 * Picks the clip in MainActivity, sets the LD preset in its settings and processes it with
	 * Pixel Art.
	 */
	private static MainActivity Process(File clip) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.Pick(main, clip);

		shadowOf(main).clickMenuItem(R.id.settings);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
		((Spinner) settings.findViewById(R.id.resolution_spinner)).setSelection(SessionInfo.RESOLUTION.LD.ordinal());
		// Idling delivers the selection before Done reads the spinner.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(settings).clickMenuItem(R.id.done);
		// The settings result goes back to MainActivity, so the session it later sends to the
		// service carries LD.
		TestSupport.Answer(main, shadowOf(settings).getResultIntent());
		TestSupport.ProcessWithPixelArt(main);
		return main;
	}
}
