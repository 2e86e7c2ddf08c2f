/*
 * Checks the rate dialog raised by each screen's Rate menu item. The positive button's target
 * depends on which link schemes some app handles, the negative button starts nothing, and the
 * dialog must appear from each of the five other screens built here.
 */
package com.melvebex.videomatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.melvebex.videomatic.effects.BlueSkyEffectInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppRaterDialogTest {

	/** Agreeing opens the store page, the web page where no app takes the market link; Cancel opens nothing. */
	@Test
	public void rateOpensStorePage() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Only https is handled at first, so no app takes the market link.
		TestSupport.HandlesScheme("https");

		shadowOf(activity).clickMenuItem(R.id.rate);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idles the main looper so that work posted by the click has run before started activities
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(activity).clickMenuItem(R.id.rate);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.melvebex.videomatic", web.getDataString());

		// With market links handled too, the dialog opens the store app link instead of the web
		// page.
		TestSupport.HandlesScheme("market");
		shadowOf(activity).clickMenuItem(R.id.rate);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.melvebex.videomatic", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/** Every other screen's Rate item shows the dialog too. */
	@Test
	public void everyScreenRates() throws Exception {
		TestSupport.SetupMediaStore();
		// A tiny clip without audio in the public Movies folder gives VideoItemActivity a real
		// path to open.
		File clip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "clip.mp4");
		clip.getParentFile().mkdirs();
		TestSupport.MakeClip(clip, 16, 12, 2, false);

		// Each screen gets the extra it reads: a session, an effect or a clip path.
		// PreviewActivity is only created, not set up.
		Activity[] screens = {
			Robolectric.buildActivity(PreviewActivity.class).create().get(),
			Robolectric.buildActivity(SettingsActivity.class, new Intent().putExtra("session", new SessionInfo())).setup().get(),
			Robolectric.buildActivity(EffectConfigurationActivity.class, new Intent().putExtra("effect", new BlueSkyEffectInfo())).setup().get(),
			Robolectric.buildActivity(VideomaticGalleryActivity.class).setup().get(),
			Robolectric.buildActivity(VideoItemActivity.class, new Intent().putExtra("path", clip.getPath())).setup().get(),
		};
		for (Activity screen : screens) {
			// The dialog shown before the click. The latest one afterwards must be a different
			// object, so a dialog left over from an earlier screen cannot pass.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			// The options menu is built through TestSupport before its Rate item is clicked.
			TestSupport.OptionsMenu(screen);
			shadowOf(screen).clickMenuItem(R.id.rate);
			assertNotSame(screen.getClass().getSimpleName(), before, ShadowAlertDialog.getLatestAlertDialog());
			// The message identifies the new dialog as the rate one.
			assertEquals(screen.getString(R.string.rate_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
	}
}
