/*
 * Applies the green-field adjustment in place: the constructor turns the brightness and contrast
 * settings into linear alpha/beta pairs, one for luminance and one for the green color channel.
 */
package com.melvebex.videomatic.effects;

import android.content.Context;

import com.googlecode.javacv.cpp.opencv_core;
import com.melvebex.util.Log;

public class GreenFieldEffect extends Effect {
	private final float mColorAlpha;
	private final float mColorBeta;
	private final float mLuminanceAlpha;
	private final float mLuminanceBeta;

	public GreenFieldEffect(Context context, GreenFieldEffectInfo effectInfo) {
		super(context, effectInfo);
		Log.v(this, "GreenFieldEffect()");

		mColorAlpha = 1.0f + effectInfo.greenContrast;
		// Example: greenContrast 0.2 and greenBrightness 0.1 give alpha 1.2 and beta -25.5, which
		// the call below truncates to -25.
		mColorBeta = -255.0f * (effectInfo.greenContrast - effectInfo.greenBrightness);

		mLuminanceAlpha = 1.0f + effectInfo.contrast;
		mLuminanceBeta = -255.0f * (effectInfo.contrast - effectInfo.brightness);
	}

	@Override
	public opencv_core.IplImage processFrame(opencv_core.IplImage frame) {
		Log.v2(this, "processFrame()");

		if (frame != null) {
			// The size is refreshed on every frame, since this effect caches no buffers that would
			// depend on it.
			mWidth = frame.width();
			mHeight = frame.height();

			processGreenField(frame.imageData().asBuffer(), mWidth, mHeight, mLuminanceAlpha, (int) mLuminanceBeta, mColorAlpha, (int) mColorBeta);
		}

		return frame;
	}
}
