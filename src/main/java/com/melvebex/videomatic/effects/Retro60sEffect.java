/*
 * Feeds each frame's buffer to processRetro60s together with a frame-sized 3-channel color mask, a
 * 1-channel grayscale vignette mask, and fixed brightness, color and contrast weights. The masks
 * are cached across frames: init, called at the start of every processFrame, reloads them from
 * assets only when they are absent or after the frame size changes.
 */
package com.melvebex.videomatic.effects;

import android.content.Context;

import com.googlecode.javacv.cpp.opencv_core.IplImage;
import com.melvebex.javacv.CvUtils;
import com.melvebex.util.Log;

import static com.googlecode.javacv.cpp.opencv_core.IPL_DEPTH_8U;
import static com.googlecode.javacv.cpp.opencv_highgui.CV_LOAD_IMAGE_COLOR;
import static com.googlecode.javacv.cpp.opencv_highgui.CV_LOAD_IMAGE_GRAYSCALE;
import static com.googlecode.javacv.cpp.opencv_imgproc.cvResize;

public final class Retro60sEffect extends Effect
{
    private final float mAlpha;
    private final float mBeta;
    private final float mGamma;

    private IplImage mColorMask;
    private IplImage mVignetteMask;

    public Retro60sEffect(Context context, Retro60sEffectInfo effectInfo)
    {
        super(context, effectInfo);

        Log.v(this, "Retro60sEffect()");

        mAlpha = effectInfo.contrast + effectInfo.brightness * 0.5f;
        mBeta = effectInfo.color + effectInfo.brightness * 0.5f;
        // Brightness is split equally between the two weights, so the defaults give 0.6 each;
        // gamma of -51 is the 0.2 by which their sum exceeds 1, scaled by 255.
        mGamma = -255.0f * Math.max(0.0f, mAlpha + mBeta - 1.0f);
    }

    private void init(int width, int height)
    {
        // Comparing against the stored size detects a change of resolution; mWidth and mHeight are
        // updated before the masks are recreated with them.
        if(mWidth != width || mHeight != height)
        {
            mWidth = width;
            mHeight = height;

            mColorMask = null;
            mVignetteMask = null;
        }

        if(mColorMask == null)
        {
            IplImage colorMask = CvUtils.loadImageFromAsset(mContext, "retro_60s_color_mask.jpg", CV_LOAD_IMAGE_COLOR);
            mColorMask = IplImage.create(mWidth, mHeight, IPL_DEPTH_8U, 3);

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

            processRetro60s(
                    frame.imageData().asBuffer(),
                    mColorMask.imageData().asBuffer(),
                    mVignetteMask.imageData().asBuffer(),
                    mWidth, mHeight, mAlpha, mBeta, mGamma);
        }

        // The given frame object is returned; for null, nothing is initialized or processed.
        return frame;
    }
}
