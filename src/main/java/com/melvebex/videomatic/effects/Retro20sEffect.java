/*
 * Passes each single-channel frame's buffer, with two frame-sized grayscale masks for color and
 * vignette, to processRetro20s together with weights derived from brightness, color and contrast.
 * init runs on every frame but loads the asset masks only when they are absent or when the frame
 * size changes. Alpha and beta get a small random jitter on each call.
 */
package com.melvebex.videomatic.effects;

import android.content.Context;

import com.googlecode.javacv.cpp.opencv_core.CvScalar;
import com.googlecode.javacv.cpp.opencv_core.IplImage;
import com.melvebex.javacv.CvUtils;
import com.melvebex.util.Log;

import static com.googlecode.javacv.cpp.opencv_core.IPL_DEPTH_8U;
import static com.googlecode.javacv.cpp.opencv_core.cvSet;
import static com.googlecode.javacv.cpp.opencv_highgui.CV_LOAD_IMAGE_GRAYSCALE;
import static com.googlecode.javacv.cpp.opencv_imgproc.cvResize;

public final class Retro20sEffect extends Effect
{
    private final float mAlpha;
    private final float mBeta;
    private final float mGamma;

    private IplImage mColorMask;
    private IplImage mVignetteMask;

    public Retro20sEffect(Context context, Retro20sEffectInfo effectInfo)
    {
        super(context, effectInfo);

        Log.v(this, "Retro20sEffect()");

        mAlpha = effectInfo.contrast + effectInfo.brightness * 0.5f;
        mBeta = effectInfo.color + effectInfo.brightness * 0.5f;
        // The defaults give alpha 0.6, beta 0.6 and gamma -255 * (1.2 - 1) = -51; gamma stays
        // fixed while alpha and beta are jittered per frame.
        mGamma = -255.0f * Math.max(0.0f, mAlpha + mBeta - 1.0f);
    }

    private void init(int width, int height)
    {
        if(mWidth != width || mHeight != height)
        {
            mWidth = width;
            mHeight = height;

            mColorMask = null;
            mVignetteMask = null;
        }

        if(mColorMask == null)
        {
            IplImage colorMask = CvUtils.loadImageFromAsset(mContext, "retro_20s_color_mask.jpg", CV_LOAD_IMAGE_GRAYSCALE);
            // One channel, consistent with the GRAY image mode that Retro20sEffectInfo requests.
            mColorMask = IplImage.create(mWidth, mHeight, IPL_DEPTH_8U, 1);

            cvResize(colorMask, mColorMask);
        }

        if(mVignetteMask == null)
        {
            IplImage vignetteMask = CvUtils.loadImageFromAsset(mContext, "basic_vignette_mask.jpg", CV_LOAD_IMAGE_GRAYSCALE);
            mVignetteMask = IplImage.create(mWidth, mHeight, IPL_DEPTH_8U, 1);

            // The vignette buffer is filled with black before the asset is resized into it.
            cvSet(mVignetteMask, CvScalar.BLACK);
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
            float alpha = Math.max(0, mAlpha + 0.05f * (float)(Math.random() - 0.5));
            // Math.random() - 0.5 lies in [-0.5, 0.5), so alpha shifts by less than 0.025 and beta
            // by less than 0.05; from the default 0.6, beta ranges over [0.55, 0.65). The clamp
            // keeps both weights non-negative.
            float beta = Math.max(0, mBeta + 0.10f * (float)(Math.random() - 0.5));
            processRetro20s(
                    frame.imageData().asBuffer(),
                    mColorMask.imageData().asBuffer(),
                    mVignetteMask.imageData().asBuffer(),
                    mWidth, mHeight, alpha, beta, mGamma);
        }

        return frame;
    }
}
