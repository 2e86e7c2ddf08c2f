/*
 * Each effect from EffectsFactory.AvailableEffects() is written to a Parcel, read back through the
 * CREATOR field of its own runtime class, and compared with the copy. Type and nameId are compared
 * for every effect and getParameters() by equals; for PopsterEffectInfo instances, each of the
 * four colours is also compared by rgb().
 */
package com.melvebex.videomatic.effects;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectInfoParcelTest {

	/**
	 * On a device the chosen effect is parcelled to the settings screen, back and to the service:
	 * each crossing must keep its type, parameters and colours.
	 */
	@Test
	public void everyEffectSurvivesParcelling() throws Exception {
		for (EffectInfo effect : EffectsFactory.AvailableEffects()) {
			Parcel parcel = Parcel.obtain();
			effect.writeToParcel(parcel, 0);
			// After writing, the position sits at the end of the data, so without rewinding
			// createFromParcel would start reading past everything written.
			parcel.setDataPosition(0);
			Parcelable.Creator<?> creator = (Parcelable.Creator<?>) effect.getClass().getField("CREATOR").get(null);
			EffectInfo copy = (EffectInfo) creator.createFromParcel(parcel);
			parcel.recycle();

			assertEquals(effect.type, copy.type);
			assertEquals(effect.nameId, copy.nameId);
			// The type name is the failure message, so a failing assertion names the effect.
			assertEquals(effect.type.name(), effect.getParameters(), copy.getParameters());
			if (effect instanceof PopsterEffectInfo) {
				PopsterEffectInfo popster = (PopsterEffectInfo) effect, popsterCopy = (PopsterEffectInfo) copy;
				assertEquals(effect.type.name(), popster.darkColor.rgb(), popsterCopy.darkColor.rgb());
				assertEquals(effect.type.name(), popster.midDarkColor.rgb(), popsterCopy.midDarkColor.rgb());
				assertEquals(effect.type.name(), popster.midLightColor.rgb(), popsterCopy.midLightColor.rgb());
				assertEquals(effect.type.name(), popster.lightColor.rgb(), popsterCopy.lightColor.rgb());
			}
		}
	}
}
