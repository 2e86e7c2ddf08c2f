/*
 * Gives each video frame a retro 70s look by passing its pixel buffer, a color mask, a vignette
 * mask and three blend factors to processRetro70s. The factors are fixed when the effect is built.
 * The masks are loaded from assets and scaled to the frame size on first use, and again only when
 * the size changes. The frame is changed in place and returned.
 */
package com.melvebex.videomatic.effects;

import android.content.Context;

import com.googlecode.javacv.cpp.opencv_core;
import com.googlecode.javacv.cpp.opencv_highgui;
import com.googlecode.javacv.cpp.opencv_imgproc;
import com.melvebex.javacv.CvUtils;
import com.melvebex.util.Log;

public final class Retro70sEffect extends Effect
{
	
	private opencv_core.IplImage mColorMask, mVignetteMask;
	
	private final float mAlpha, mBeta, mGamma; 
	
	public Retro70sEffect(Context context, Retro70sEffectInfo info) {
		super(context, info);
		Log.v(this, "Retro70sEffect()");
		
		// With the defaults (contrast 0.5, brightness 0.2, color 0.5): alpha = 0.6, beta = 0.6,
		// and gamma = -255 × max(0, 0.2) = -51. Gamma is non-zero only when alpha + beta exceeds
		// 1.
		mAlpha = info.contrast + 0.5f * info.brightness;
		mBeta = info.color + 0.5f * info.brightness;
		mGamma = -255.0f * Math.max(0f, mAlpha + mBeta - 1f);
	}
	
	private void init(int width, int height)
	{
		// A change in size drops both cached masks so that they are rebuilt to match the new
		// frame.
		if (mWidth != width || mHeight != height)
		{
			mWidth = width;
			mHeight = height;
			
			mColorMask = null;
			mVignetteMask = null;
		}
		
		if (mColorMask == null)
		{
			opencv_core.IplImage maskLarge = CvUtils.loadImageFromAsset(mContext, "retro_70s_color_mask.jpg",
					opencv_highgui.CV_LOAD_IMAGE_COLOR);
			// The asset is scaled into a new 8-bit, 3-channel image of the frame size, so its
			// pixels line up with the frame's.
			mColorMask = opencv_core.IplImage.create(mWidth, mHeight, opencv_core.IPL_DEPTH_8U, 3);
			opencv_imgproc.cvResize(maskLarge, mColorMask);
		}
		
		if (mVignetteMask == null)
		{
			opencv_core.IplImage maskLarge = CvUtils.loadImageFromAsset(mContext, "basic_vignette_mask.jpg",
					opencv_highgui.CV_LOAD_IMAGE_GRAYSCALE);
			mVignetteMask = opencv_core.IplImage.create(mWidth, mHeight, opencv_core.IPL_DEPTH_8U, 1);
			opencv_imgproc.cvResize(maskLarge, mVignetteMask);
		}
	}

	@Override
	public opencv_core.IplImage processFrame(opencv_core.IplImage src) {
		Log.v2(this, "processFrame()");
		// A null frame is returned unchanged, with no masks loaded.
		if (src != null)
		{
			init(src.width(), src.height());
			processRetro70s(
					src.imageData().asBuffer(),
					mColorMask.imageData().asBuffer(),
					mVignetteMask.imageData().asBuffer(),
					mWidth, 
					mHeight,
					mAlpha, mBeta, mGamma);
		}
		return src;
	}
}
