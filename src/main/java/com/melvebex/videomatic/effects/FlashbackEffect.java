/*
 * Applies the flashback look to a frame in place through the native processFlashback. Before each
 * frame, init makes sure two helper images match the frame size: a one-channel radial mask and a
 * three-channel scratch image. Both are rebuilt only when the size changes. The strength setting
 * is converted once, in the constructor, to a small integer level.
 */
package com.melvebex.videomatic.effects;

import android.content.Context;

import com.googlecode.javacv.cpp.opencv_core;
import com.googlecode.javacv.cpp.opencv_imgproc;
import com.melvebex.util.Log;

public final class FlashbackEffect extends Effect {
	private final Integer mStrength;
	private opencv_core.IplImage mColorMask;
	private opencv_core.IplImage mSmoothedImage;

	public
	FlashbackEffect(Context context, FlashbackEffectInfo effectInfo) {
		super(context, effectInfo);
		Log.v(this, "FlashbackEffect()");

		// The 0–1 setting is scaled to about 0–8 and rounded; for example, the default 0.2 gives
		// round(1.6) = 2.
		mStrength = Math.round(8 * effectInfo.strength);
	}

	private
	void init(int width, int height) {
		// A size change discards both helpers so the null checks below rebuild them at the new
		// dimensions; at equal size the cached ones are reused.
		if (mWidth != width || mHeight != height) {
			mWidth = width;
			mHeight = height;

			mColorMask = null;
			mSmoothedImage = null;
		}

		if (mColorMask == null) {
			mColorMask = opencv_core.IplImage.create(mWidth, mHeight, opencv_core.IPL_DEPTH_8U, 1);

			opencv_core.cvSet(mColorMask, opencv_core.CvScalar.BLACK);

			// Radii come from the shorter side. For a 640x480 frame, the center is (320, 240), the
			// gray disc has radius 120 and the white disc radius 60.
			opencv_core.CvPoint center = opencv_core.cvPoint(mColorMask.width() / 2, mColorMask.height() / 2);
			int minSide = Math.min(mColorMask.width(), mColorMask.height());

			opencv_core.cvCircle(mColorMask, center, minSide / 4, opencv_core.CvScalar.GRAY, opencv_core.CV_FILLED, 16, 0);
			opencv_core.cvCircle(mColorMask, center, minSide / 8, opencv_core.CvScalar.WHITE, opencv_core.CV_FILLED, 16, 0);

			// The large first blur and two smaller passes smear the hard disc edges into a gradual
			// falloff from the white center through gray to the black border.
			opencv_imgproc.cvSmooth(mColorMask, mColorMask, opencv_imgproc.CV_GAUSSIAN, 127);
			opencv_imgproc.cvSmooth(mColorMask, mColorMask, opencv_imgproc.CV_GAUSSIAN,  31);
			opencv_imgproc.cvSmooth(mColorMask, mColorMask, opencv_imgproc.CV_GAUSSIAN,  31);
		}

		// This is the scratch image passed to the native call as its blur buffer; it has three
		// channels, unlike the one-channel mask.
		if (mSmoothedImage == null)
			mSmoothedImage = opencv_core.IplImage.create(mWidth, mHeight, opencv_core.IPL_DEPTH_8U, 3);
	}

	@Override
	public
	opencv_core.IplImage processFrame(opencv_core.IplImage frame) {
		Log.v2(this, "processFrame()");

		// A null frame skips all work and is returned as is.
		if (frame != null) {
			init(frame.width(), frame.height());

			processFlashback(frame.imageData().asBuffer(), mSmoothedImage.imageData().asBuffer(), mColorMask.imageData().asBuffer(), mWidth, mHeight, mStrength);
		}
		return frame;
	}
}
