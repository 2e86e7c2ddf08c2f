package com.melvebex.videomatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {

	/** J14: the About item opens the screen; a social button opens its web link, its app link once an app takes it; Cancel closes. */
	@Test
	public void socialButtonsOpenTheirLinks() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.about);
		Intent shown = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutDialog.class.getName(), shown.getComponent().getClassName());
		AboutDialog about = Robolectric.buildActivity(AboutDialog.class, shown).setup().get();

		Handles("https");
		Button(about, R.string.facebook).performClick();
		assertEquals("https://www.facebook.com/pages/ExampleCompany/000000000000000", shadowOf(about).getNextStartedActivity().getDataString());

		Handles("fb");
		Button(about, R.string.facebook).performClick();
		assertEquals("fb://page/000000000000000", shadowOf(about).getNextStartedActivity().getDataString());

		Button(about, R.string.cancel).performClick();
		assertTrue(about.isFinishing());
	}

	/** The host's part: an app that views links of this scheme. */
	private static void Handles(String scheme) {
		ComponentName app = new ComponentName("org.example." + scheme, "org.example." + scheme + ".View");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		ShadowPackageManager host = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		host.addActivityIfNotPresent(app);
		host.addIntentFilterForActivity(app, filter);
	}

	private static View Button(Activity activity, int text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof Button) {
				return view;
			}
		}
		throw new AssertionError("No button " + activity.getString(text));
	}
}
