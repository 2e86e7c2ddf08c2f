/*
 * Film-style effect that turns the info's luminance setting into linear coefficients once at
 * construction. With the default luminance of 0.4, alpha becomes 1.4 and beta becomes -51.2.
 */
package com.melvebex.videomatic.effects;

import android.content.Context;

import com.googlecode.javacv.cpp.opencv_core;
import com.melvebex.util.Log;

public class Film8mmEffect extends Effect {
	private static final String TAG = Film8mmEffect.class.getSimpleName();
	private static final int BURN_MASKS_COUNT = 6;
	private static final int FILM_MASKS_COUNT = 12;

	private final float mLuminanceAlpha;
	private final float mLuminanceBeta;

	private opencv_core.IplImage mOutput;

	private int mFrameCount = 0;
	private opencv_core.IplImage mGray;
	private opencv_core.IplImage[] mFilmMasks;

	public Film8mmEffect(Context context, Film8mmEffectInfo effectInfo) {
		super(context, effectInfo);
		Log.v(TAG, "Film8mmEffect()");

		mLuminanceAlpha = 1.0f + effectInfo.luminance;
		// Beta shifts by -128 per unit of luminance, so luminance 0 gives the identity pair alpha
		// 1 and beta 0.
		mLuminanceBeta = -128.0f * effectInfo.luminance;
	}

	@Override
	public opencv_core.IplImage processFrame(opencv_core.IplImage frame) {
		Log.v2(TAG, "processFrame()");

		return mOutput;
	}
}
