/*
 * Opens the effect configuration screen with a Blue sky effect whose four parameters all differ,
 * so each seek bar can be matched to its field. It then checks what Done, Cancel and Up hand back
 * to the caller.
 */
package com.melvebex.videomatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;

import com.melvebex.videomatic.effects.BlueSkyEffectInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectConfigurationActivityTest {

	/** Each seek bar shows its parameter x1000; a moved one comes back with Done (RESULT_OK). */
	@Test
	public void doneReturnsMovedValues() {
		EffectConfigurationActivity activity = Start();
		// Progress is the float parameter times 1000, so 0.1 shows as 100.
		assertEquals(100, Bar(activity, R.id.blue_sky_brightness).getProgress());
		assertEquals(200, Bar(activity, R.id.blue_sky_contrast).getProgress());
		assertEquals(300, Bar(activity, R.id.brightness).getProgress());
		assertEquals(400, Bar(activity, R.id.contrast).getProgress());
		// A max of 1000 maps the full bar to the range 0..1.
		assertEquals(1000, Bar(activity, R.id.contrast).getMax());

		// Only contrast moves. 750 of 1000 should come back as 0.75, while the other three return
		// exactly as given.
		Bar(activity, R.id.contrast).setProgress(750);
		// Done gives RESULT_OK with the edited effect under the "effect" extra.
		shadowOf(activity).clickMenuItem(R.id.done);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		BlueSkyEffectInfo effect = shadowOf(activity).getResultIntent().getParcelableExtra("effect");
		// A delta of 0 requires an exact float match, so untouched values must survive the round
		// trip unchanged.
		assertEquals(0.1f, effect.blueBrightness, 0);
		assertEquals(0.2f, effect.blueContrast, 0);
		assertEquals(0.3f, effect.brightness, 0);
		assertEquals(0.75f, effect.contrast, 0);
	}

	/** Cancel and Up drop the edits with RESULT_CANCELED. */
	@Test
	public void cancelAndUpReturnCanceled() {
		// The Cancel item and the Up (home) button must behave the same.
		for (int item : new int[] { R.id.cancel, android.R.id.home }) {
			EffectConfigurationActivity activity = Start();
			Bar(activity, R.id.contrast).setProgress(750);
			shadowOf(activity).clickMenuItem(item);
			assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
			// No result intent is set, so the moved contrast never reaches the caller.
			assertNull(shadowOf(activity).getResultIntent());
			assertTrue(activity.isFinishing());
		}
	}

	/** Opens the screen as MainActivity does, with a Blue sky effect of distinct values. */
	private static EffectConfigurationActivity Start() {
		// Distinct values 0.1 to 0.4 make a mixed-up bar or field show up as a wrong number.
		BlueSkyEffectInfo effect = new BlueSkyEffectInfo();
		effect.blueBrightness = 0.1f;
		effect.blueContrast = 0.2f;
		effect.brightness = 0.3f;
		effect.contrast = 0.4f;
		EffectConfigurationActivity activity = Robolectric.buildActivity(EffectConfigurationActivity.class,
				new Intent().putExtra("effect", effect)).setup().get();
		// Builds the options menu so that Done and Cancel can be clicked.
		TestSupport.OptionsMenu(activity);
		return activity;
	}

	private static SeekBar Bar(Activity activity, int id) {
		return (SeekBar) activity.findViewById(id);
	}
}
