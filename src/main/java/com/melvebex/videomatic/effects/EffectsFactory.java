/*
 * Builds the list of effects offered to the user and turns a chosen EffectInfo into a running
 * Effect.
 */
package com.melvebex.videomatic.effects;

import android.content.Context;

import com.google.common.collect.Lists;
import com.melvebex.util.Log;

import java.util.ArrayList;

public final class EffectsFactory {
	public static final String TAG = EffectsFactory.class.getName();

	public static
	EffectInfo[] AvailableEffects() {
		Log.v(TAG, "AvailableEffects()");

		EffectInfo[] ret;

		ArrayList<EffectInfo> effects = Lists.newArrayList();

		EffectInfo.Type[] types = EffectInfo.Type.values();
		// One default instance per Type, in enum order. Types whose isAvailable returns false,
		// such as Film8mm, are left out.
		for (EffectInfo.Type type : types) {
			EffectInfo effect = EffectInfo.create(type, null);
			if (effect != null && effect.isAvailable())
				effects.add(effect);
		}

		ret = effects.toArray(new EffectInfo[] {});

		return ret;
	}

	public static
	Effect Create(Context context, EffectInfo info) {
		Log.v(TAG, "Create()");

		// A null info throws here; the concrete Effect class depends entirely on the info's
		// subclass.
		return info.createEffect(context);
	}
}
