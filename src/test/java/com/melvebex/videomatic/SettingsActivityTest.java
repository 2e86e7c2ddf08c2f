/*
 * Robolectric tests for SettingsActivity, the screen that edits the SessionInfo passed in its
 * "session" extra. The first test takes the intent from MainActivity's settings item and edits the
 * session in it before building the screen. It checks the views against those values, then changes
 * the spinner and the title and reads the session that Done returns. The second test checks that
 * Up returns no data. TestSupport.OptionsMenu builds the options menu after setup so that
 * clickMenuItem can find the Done and Up items.
 */
package com.melvebex.videomatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvebex.io.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/** The settings item shows the session (SD, LD, RAW rows, fields, folder); Done returns it edited. */
	@Test
	public void doneReturnsEditedSession() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.settings);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		SessionInfo session = intent.getParcelableExtra("session");
		// These edits are made to the session in the intent before the screen is built, so the
		// views must show them instead of defaults.
		session.setOutputResolutionPreset(SessionInfo.RESOLUTION.LD);
		session.setOutputTitle("Trip");
		session.setOutputDisplayName("trip");
		session.setOutputDescription("By the sea");
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		TestSupport.OptionsMenu(activity);

		Spinner spinner = (Spinner) activity.findViewById(R.id.resolution_spinner);
		// There are three presets in the order SD, LD, RAW; position 1 is selected because the
		// session's preset was set to LD.
		assertEquals(3, spinner.getCount());
		assertEquals("SD", spinner.getItemAtPosition(0));
		assertEquals("LD", spinner.getItemAtPosition(1));
		assertEquals("RAW", spinner.getItemAtPosition(2));
		assertEquals(1, spinner.getSelectedItemPosition());
		assertEquals("Trip", Text(activity, R.id.video_title));
		assertEquals("trip", Text(activity, R.id.video_display_name));
		assertEquals("By the sea", Text(activity, R.id.video_description));
		// The folder field shows the Videomatic video directory that FileHelper gives.
		assertEquals(FileHelper.GetVideoStorageDirPath("Videomatic"), Text(activity, R.id.video_path));

		spinner.setSelection(2);
		// Running pending main-looper work delivers the spinner selection before Done reads it.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) activity.findViewById(R.id.video_title)).setText("Hike");
		shadowOf(activity).clickMenuItem(R.id.done);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		SessionInfo edited = shadowOf(activity).getResultIntent().getParcelableExtra("session");
		assertEquals(SessionInfo.RESOLUTION.RAW, edited.getOutputResolutionPreset());
		assertEquals("Hike", edited.getOutputTitle());
		// Fields left untouched on the screen keep the values from the incoming session.
		assertEquals("trip", edited.getOutputDisplayName());
		assertEquals("By the sea", edited.getOutputDescription());
	}

	/** Up discards the edits. */
	@Test
	public void upDiscards() {
		// A new SessionInfo is enough input for this check.
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
				new Intent().putExtra("session", new SessionInfo())).setup().get();
		TestSupport.OptionsMenu(activity);
		((EditText) activity.findViewById(R.id.video_title)).setText("Hike");
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// Up sets no result intent, so none of the edits leave the screen.
		assertNull(shadowOf(activity).getResultIntent());
		assertTrue(activity.isFinishing());
	}

	private static String Text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
