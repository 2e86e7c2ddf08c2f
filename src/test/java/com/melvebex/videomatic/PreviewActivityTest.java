/*
 * Robolectric tests for the progress screen that MainActivity opens once a picked clip is sent to
 * Pixel Art processing. The setup method does all of the preparation for each test: it adds the
 * media store provider, lists VideoProcessorService as running in the ActivityManager shadow,
 * makes a 20-frame clip, picks it, confirms the effect, and builds PreviewActivity from the intent
 * MainActivity started for a result. Each test then starts the service itself from MainActivity's
 * recorded service intent. It runs the main looper until the service stops itself, then checks the
 * screen's labels and result code. The fields mMain and mPreview are set afresh before every test.
 */
package com.melvebex.videomatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

	/**
	 * Each test gets a new directory for its input clip, removed after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MainActivity mMain;
	private PreviewActivity mPreview;

	/**
	 * MainActivity processes a clip with Pixel Art: its progress screen opens while the host lists
	 * the service as running.
	 */
	@Before
	public void startProcessing() throws Exception {
		TestSupport.SetupMediaStore();
		// The running-services list is in place before PreviewActivity is built, and the check at
		// the end of this method requires the screen to stay open.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(RuntimeEnvironment.getApplication(), VideoProcessorService.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));

		// The clip is 160 x 120 with 20 frames and audio, so a finished run shows "20 / 20".
		File clip = TestSupport.MakeClip(folder.newFile("clip.mp4"), 160, 120, 20, true);
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.Pick(mMain, clip);
		TestSupport.ProcessWithPixelArt(mMain);

		// MainActivity started this intent for a result; it carries the session the preview
		// watches.
		mPreview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(mMain).getNextStartedActivityForResult().intent).setup().get();
		assertFalse(mPreview.isFinishing());
	}

	/**
	 * The labels follow the service's broadcasts, not another app's, and the screen ends with
	 * RESULT_OK.
	 */
	@Test
	public void showsProgressUntilDone() throws Exception {
		TextView frames = (TextView) mPreview.findViewById(R.id.frames);
		// No frames are counted before any broadcast arrives.
		assertEquals("", frames.getText().toString());

		// peek leaves the service intent queued, so the later getNextStartedService still returns
		// it.
		SessionInfo other = shadowOf(mMain).peekNextStartedService().getParcelableExtra("session");
		File output = new File(other.getOutputAbsolutePath());
		assertTrue(output.createNewFile());
		// This copy of the session is marked started with 20 frames and ended, but the activity
		// sends it rather than the service. The labels must stay empty, the screen open and the
		// output file created here in place.
		other.onStarted(20);
		other.onEnded(3);
		mPreview.sendBroadcast(new Intent(mPreview.getString(R.string.video_processing_broadcast)).putExtra("session", other));
		// Idling the main looper delivers the broadcast before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(output.exists());
		assertFalse(mPreview.isFinishing());
		assertEquals("", frames.getText().toString());

		// This call takes the intent that was only peeked above.
		ServiceController<VideoProcessorService> service = TestSupport.StartService(shadowOf(mMain).getNextStartedService());
		TestSupport.AwaitStopped(service.get());

		assertEquals("20 / 20", frames.getText().toString());
		assertEquals("[640 x 480]", Text(R.id.resolution));
		assertEquals("100%", Text(R.id.label_status));
		assertTrue(Text(R.id.fps).endsWith(" FPS]"));
		// The elapsed time is minutes and two-digit seconds, as in "0:03".
		assertTrue(Text(R.id.time_elapsed).matches("\\d+:\\d\\d"));
		assertTrue(mPreview.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(mPreview).getResultCode());
	}

	/**
	 * The Cancel item and the Back key ask first; OK stops the service, which deletes the
	 * partial file, and the screen ends with RESULT_CANCELED.
	 */
	@Test
	public void cancelStopsProcessing() throws Exception {
		// The Cancel item's dialog is dismissed with its negative button, which must leave the
		// screen open; Back then raises a second dialog.
		shadowOf(mPreview).clickMenuItem(R.id.cancel);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(mPreview.isFinishing());
		mPreview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());

		// The service is started before OK is clicked, so the confirmation stops a run partway
		// through.
		Intent intent = shadowOf(mMain).getNextStartedService();
		String output = ((SessionInfo) intent.getParcelableExtra("session")).getOutputAbsolutePath();
		ServiceController<VideoProcessorService> service = TestSupport.StartService(intent);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.AwaitStopped(service.get());

		// A partial count such as "7 / 20" splits into 7 and 20, and the first must be smaller.
		String[] done = Text(R.id.frames).split(" / ");
		assertTrue(Integer.parseInt(done[0]) < Integer.parseInt(done[1]));
		assertFalse(new File(output).exists());
		// A cancelled run stores no processed-video preference.
		assertNull(PreferenceManager.getDefaultSharedPreferences(mPreview).getString("video_processed", null));
		assertTrue(mPreview.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(mPreview).getResultCode());
	}

	private String Text(int id) {
		return ((TextView) mPreview.findViewById(id)).getText().toString();
	}
}
