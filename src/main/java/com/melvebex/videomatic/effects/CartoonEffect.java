/*
 * Smooths each non-null frame in place with four 3×3 median blurs, moving the data between the
 * frame and a scratch image of the same size.
 */
package com.melvebex.videomatic.effects;

import android.content.Context;

import com.googlecode.javacv.cpp.opencv_core;
import com.googlecode.javacv.cpp.opencv_imgproc;
import com.melvebex.util.Log;

public final class CartoonEffect extends Effect {

    private final Integer mStrength;
    private opencv_core.IplImage mFilteredImage;

    public CartoonEffect(Context context, CartoonEffectInfo info) {
        super(context, info);
        Log.v(this, "CartoonEffect()");

        // The strength 0.4 gives round(144) + 8 = 152.
        mStrength = Math.round(360 * info.strength) + 8;
    }

    /**
     * Keeps one scratch image that matches the current frame size. A size change drops it, and a
     * new one is then allocated with the frame's channel count.
     */
    private void init(int width, int height, int channels) {
        if (mWidth != width || mHeight != height) {
            // We either haven't been initialized with the first image,
            // or the size has changed, so reset.
            mWidth = width;
            mHeight = height;
            mFilteredImage = null;
        }


        if (mFilteredImage == null) {
            mFilteredImage = opencv_core.IplImage.create(mWidth, mHeight, opencv_core.IPL_DEPTH_8U, channels);
        }
    }

    /**
     * Smooths the frame with repeated median blurs.
     *
     * @return the processed input frame
     */
    @Override
    public opencv_core.IplImage processFrame(opencv_core.IplImage src) {
        Log.v2(this, "processFrame()");

        if (src != null) {
            init(src.width(), src.height(), src.nChannels());

            int num = 2;
            // Each pass blurs src into the scratch image and back again, so after two passes src
            // holds the result and can be returned without a copy.
            for (int i = 0; i < num; i++) {
                opencv_imgproc.medianBlur(src, mFilteredImage, 3);
                opencv_imgproc.medianBlur(mFilteredImage, src, 3);
            }
        }

        return src;
    }
}
