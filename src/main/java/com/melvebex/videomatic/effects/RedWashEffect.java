/*
 * Blends each frame with a blurred, red-tinted mask image from the app assets, using cvAddWeighted
 * with weights fixed at construction from a RedWashEffectInfo's settings. processFrame calls init
 * on every frame, which rebuilds the cached frame-sized images whenever the size changes, then
 * writes the blend into a reused output image.
 */
package com.melvebex.videomatic.effects;

import android.content.Context;

import com.googlecode.javacv.cpp.opencv_core.IplImage;
import com.melvebex.javacv.CvUtils;
import com.melvebex.util.Log;

import static com.googlecode.javacv.cpp.opencv_core.IPL_DEPTH_8U;
import static com.googlecode.javacv.cpp.opencv_core.cvAddWeighted;
import static com.googlecode.javacv.cpp.opencv_highgui.CV_LOAD_IMAGE_COLOR;
import static com.googlecode.javacv.cpp.opencv_imgproc.CV_GAUSSIAN;
import static com.googlecode.javacv.cpp.opencv_imgproc.cvResize;
import static com.googlecode.javacv.cpp.opencv_imgproc.cvSmooth;

public final class RedWashEffect extends Effect
{
    private static final String TAG = RedWashEffect.class.getSimpleName();

    private final float mAlpha;
    private final float mBeta;
    private final float mGamma;

    private IplImage mColorMask;
    private IplImage mOutput;
    private IplImage mVignetteMask;

    public RedWashEffect(Context context, RedWashEffectInfo effectInfo)
    {
        super(context, effectInfo);

        Log.v(TAG, "RedWashEffect()");

        mAlpha = effectInfo.contrast + effectInfo.brightness * 0.5f;
        mBeta = effectInfo.color + effectInfo.brightness * 0.5f;
        // With the defaults (contrast 0.5, color 0.5, brightness 0.2), alpha and beta are both
        // 0.6, so gamma is -255 * (1.2 - 1) = -51; weight sums of 1 or less give 0.
        mGamma = -255.0f * Math.max(0.0f, mAlpha + mBeta - 1.0f);
    }

    private void init(int width, int height)
    {
        if(mWidth != width || mHeight != height)
        {
            mWidth = width;
            mHeight = height;

            mColorMask = null;
            mOutput = null;
            mVignetteMask = null;
        }

        if(mColorMask == null)
        {
            IplImage colorMask = CvUtils.loadImageFromAsset(mContext, "red_wash_mask.jpg", CV_LOAD_IMAGE_COLOR);
            // Resizing the mask to frame size as a 3-channel 8-bit image lets cvAddWeighted take
            // it alongside the frame.
            mColorMask = IplImage.create(mWidth, mHeight, IPL_DEPTH_8U, 3);

            cvResize(colorMask, mColorMask);
            cvSmooth(mColorMask, mColorMask, CV_GAUSSIAN, 5);
        }

        if(mOutput == null)
        {
            mOutput = IplImage.create(mWidth, mHeight, IPL_DEPTH_8U, 3);
        }

        if(mVignetteMask == null)
        {
            IplImage vignetteMask = CvUtils.loadImageFromAsset(mContext, "vignette_mask.jpg", CV_LOAD_IMAGE_COLOR);
            mVignetteMask = IplImage.create(mWidth, mHeight, IPL_DEPTH_8U, 3);

            cvResize(vignetteMask, mVignetteMask);
            cvSmooth(mVignetteMask, mVignetteMask, CV_GAUSSIAN, 5);
        }
    }

    @Override
    public IplImage processFrame(IplImage frame)
    {
        Log.v2(TAG, "processFrame()");

        if(frame != null)
        {
            init(frame.width(), frame.height());

            // For each channel, output = frame*alpha + mask*beta + gamma, saturated to 0..255;
            // with the defaults, a frame value of 200 over a mask value of 100 gives 120 + 60 - 51
            // = 129.
            cvAddWeighted(frame, mAlpha, mColorMask, mBeta, mGamma, mOutput);

            // The caller gets the shared mOutput buffer, which the next call overwrites; a null
            // frame comes back as null.
            frame = mOutput;
        }

        return frame;
    }
}
