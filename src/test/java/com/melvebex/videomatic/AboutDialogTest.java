/*
 * Opens the About screen from MainActivity's menu and checks where its Facebook button leads as
 * the set of link schemes that apps handle grows, then that Cancel finishes the screen.
 */
package com.melvebex.videomatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {

	/** The About item opens the screen; a social button opens its web link, its app link once an app takes it; Cancel closes. */
	@Test
	public void socialButtonsOpenTheirLinks() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The About item starts AboutDialog as an activity, which is then built here from that
		// same intent.
		shadowOf(main).clickMenuItem(R.id.about);
		Intent shown = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutDialog.class.getName(), shown.getComponent().getClassName());
		AboutDialog about = Robolectric.buildActivity(AboutDialog.class, shown).setup().get();

		// With only https handled, the button opens the web page.
		TestSupport.HandlesScheme("https");
		TestSupport.Button(about, R.string.facebook).performClick();
		assertEquals("https://www.facebook.com/pages/ExampleCompany/000000000000000", shadowOf(about).getNextStartedActivity().getDataString());

		// Once an app also takes fb links, the same button opens the app link instead.
		TestSupport.HandlesScheme("fb");
		TestSupport.Button(about, R.string.facebook).performClick();
		assertEquals("fb://page/000000000000000", shadowOf(about).getNextStartedActivity().getDataString());

		TestSupport.Button(about, R.string.cancel).performClick();
		assertTrue(about.isFinishing());
	}
}
