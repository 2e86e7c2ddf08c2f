/*
 * Sends each single-channel frame's buffer, with frame-sized grayscale color and vignette masks
 * loaded from assets, to processRetro30s. It passes contrast and color weights that are randomly
 * jittered on every call, plus a fixed gamma. init runs before each frame and reloads the masks
 * only when they are missing or the frame size has changed.
 */
package com.melvebex.videomatic.effects;

import android.content.Context;

import com.googlecode.javacv.cpp.opencv_core.IplImage;
import com.melvebex.javacv.CvUtils;
import com.melvebex.util.Log;

import static com.googlecode.javacv.cpp.opencv_core.IPL_DEPTH_8U;
import static com.googlecode.javacv.cpp.opencv_highgui.CV_LOAD_IMAGE_GRAYSCALE;
import static com.googlecode.javacv.cpp.opencv_imgproc.cvResize;

public final class Retro30sEffect extends Effect
{
    private final float mAlpha;
    private final float mBeta;
    private final float mGamma;

    private IplImage mColorMask;
    private IplImage mVignetteMask;

    public Retro30sEffect(Context context, Retro30sEffectInfo effectInfo)
    {
        super(context, effectInfo);

        Log.v(this, "Retro30sEffect()");

        mAlpha = effectInfo.contrast + effectInfo.brightness * 0.5f;
        mBeta = effectInfo.color + effectInfo.brightness * 0.5f;
        // The defaults give alpha 0.6 and beta 0.6, so gamma is -255 * 0.2 = -51; a weight sum of
        // 1 or less gives 0.
        mGamma = -255.0f * Math.max(0.0f, mAlpha + mBeta - 1.0f);
    }

    private void init(int width, int height)
    {
        // A new size discards both masks, so they are rebuilt at the new dimensions.
        if(mWidth != width || mHeight != height)
        {
            mWidth = width;
            mHeight = height;

            mColorMask = null;
            mVignetteMask = null;
        }

        if(mColorMask == null)
        {
            IplImage colorMask = CvUtils.loadImageFromAsset(mContext, "retro_30s_color_mask.jpg", CV_LOAD_IMAGE_GRAYSCALE);
            mColorMask = IplImage.create(mWidth, mHeight, IPL_DEPTH_8U, 1);

            cvResize(colorMask, mColorMask);
        }

        if(mVignetteMask == null)
        {
            IplImage vignetteMask = CvUtils.loadImageFromAsset(mContext, "basic_vignette_mask.jpg", CV_LOAD_IMAGE_GRAYSCALE);
            mVignetteMask = IplImage.create(mWidth, mHeight, IPL_DEPTH_8U, 1);

            cvResize(vignetteMask, mVignetteMask);
        }
    }

    @Override
    public IplImage processFrame(IplImage frame)
    {
        Log.v2(this, "processFrame()");

        if(frame != null)
        {
            init(frame.width(), frame.height());

            // Slight random flicker of contrast and color per frame
            float alpha = Math.max(0, mAlpha + 0.03f * (float)(Math.random() - 0.5));
            // The color weight jitters far more than in Retro20sEffect: the offset spans [-0.3,
            // 0.3), so the default beta of 0.6 ranges over [0.3, 0.9), while alpha moves by less
            // than 0.015. Gamma is not recomputed.
            float beta = Math.max(0, mBeta + 0.60f * (float)(Math.random() - 0.5));
            processRetro30s(
                    frame.imageData().asBuffer(),
                    mColorMask.imageData().asBuffer(),
                    mVignetteMask.imageData().asBuffer(),
                    mWidth, mHeight, alpha, beta, mGamma);
        }

        return frame;
    }
}
