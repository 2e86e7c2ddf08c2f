/*
 * Makes frames look like a comic print. At construction it rescales the settings of a
 * ComicEffectInfo. On each non-null frame, init builds a blurred halftone dot mask sized to the
 * frame, or reuses the existing one. The frame and mask buffers then go with the rescaled levels
 * to processComic, which changes the frame in place. init must run first, since the mask is only
 * created there.
 */
package com.melvebex.videomatic.effects;

import android.content.Context;

import com.googlecode.javacv.cpp.opencv_core;
import com.googlecode.javacv.cpp.opencv_imgproc;
import com.melvebex.util.Log;

public class ComicEffect extends Effect {

    private opencv_core.IplImage mDotsMask;

    private final float mBrightness;
    private final float mColorDarkLevel;
    private final float mColorLightLevel;
    private final float mContrast;
    private final float mDotScale;
    private final float mDotSpace;

    public ComicEffect(Context context, ComicEffectInfo info) {
        super(context, info);
        Log.v(this, "ComicEffect()");

        mBrightness = info.brightness;

        // When dark is below light, both are used as given. Otherwise dark is squeezed into 0–0.5
        // and light into 0.5–1, so for inputs in 0–1 dark stays at most light. For example, dark
        // 0.8 and light 0.2 become 0.4 and 0.6.
        if (info.colorDarkLevel < info.colorLightLevel) {
            mColorDarkLevel = info.colorDarkLevel;
            mColorLightLevel = info.colorLightLevel;
        } else {
            mColorDarkLevel = info.colorDarkLevel / 2;
            mColorLightLevel = info.colorLightLevel / 2 + 0.5f;
        }

        mContrast = info.contrast * 4;
        // The added 0.1 keeps both factors above zero when a setting is 0.
        mDotScale = info.dotScale + 0.1f;
        mDotSpace = info.dotSpace + 0.1f;
    }

    private void init(int width, int height) {
        if (mWidth != width || mHeight != height) {
            // We either haven't been initialized with the first image,
            // or the size has changed, so reset.
            mWidth = width;
            mHeight = height;
            // Clearing the mask makes the block below rebuild it at the new size.
            mDotsMask = null;
        }

        // Create the halftone dots mask:
        if (mDotsMask == null) {
            int centerX;
            int centerY;
            int channels = 1;

            // The single-channel 8-bit mask starts black, and the dots are then drawn white.
            mDotsMask = opencv_core.IplImage.create(mWidth, mHeight, opencv_core.IPL_DEPTH_8U, channels);
            opencv_core.cvSet(mDotsMask, opencv_core.CvScalar.BLACK);

            // Sizes come from the shorter side. With the defaults (0.6 and 0.3) on a 640×480
            // frame, the radius is 9, the space is 4 and the step is 26, giving 25 columns and 18
            // rows.
            int radius = Math.round(0.03f * mDotScale * Math.min(width, height));
            int space = Math.round(0.03f * mDotSpace * Math.min(width, height));
            float step = Math.round(2.0 * (radius + space));
            int horizontalDotsNum = Math.round(mDotsMask.width() / step);
            int verticalDotsNum = Math.round(mDotsMask.height() / step);

            for (int i = 0; i < horizontalDotsNum; i++) {
                centerX = Math.round(i * step);
                int offset = 0;
                // Odd columns are shifted down by half a step, which staggers the dots.
                if (i % 2 != 0) {
                    offset = Math.round(0.5f * step);
                }
                for (int j = 0; j < verticalDotsNum; j++) {
                    centerY = Math.round(j * step) + offset;
                    opencv_core.CvPoint center = opencv_core.cvPoint(centerX, centerY);
                    // anti-aliased (16)
                    opencv_core.cvCircle(mDotsMask, center, radius, opencv_core.CvScalar.WHITE,
                            opencv_core.CV_FILLED, 16, 0);
                }
            }

            // Three Gaussian passes soften the dot edges, so the mask holds values between black
            // and white.
            opencv_imgproc.cvSmooth(mDotsMask, mDotsMask,
                    opencv_imgproc.CV_GAUSSIAN, 5);
            opencv_imgproc.cvSmooth(mDotsMask, mDotsMask,
                    opencv_imgproc.CV_GAUSSIAN, 5);
            opencv_imgproc.cvSmooth(mDotsMask, mDotsMask,
                    opencv_imgproc.CV_GAUSSIAN, 3);
        }
    }

    /**
     * This effect resembles a comic print using a halftone dots mask.
     *
     * @return the processed input frame
     */
    @Override
    public opencv_core.IplImage processFrame(opencv_core.IplImage src) {
        Log.v2(this, "processFrame()");

        if (src != null) {
            init(src.width(), src.height());
            processComic(src.imageData().asBuffer(), mDotsMask.imageData().asBuffer(),
                    mWidth, mHeight,
                    mBrightness, mContrast, mColorDarkLevel, mColorLightLevel);
        }

        return src;
    }

}
