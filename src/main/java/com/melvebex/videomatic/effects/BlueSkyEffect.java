/*
 * Turns the settings of a BlueSkyEffectInfo into two gain and offset pairs, one for luminance and
 * one for blue, once at construction. Each non-null frame's pixel buffer is then handed with them
 * to processBlueSky, which changes the frame in place before it is returned.
 */
package com.melvebex.videomatic.effects;

import android.content.Context;

import com.googlecode.javacv.cpp.opencv_core;
import com.melvebex.util.Log;

public class BlueSkyEffect extends Effect {

    private final float mLuminanceAlpha;
    private final float mLuminanceBeta;
    private final float mColorAlpha;
    private final float mColorBeta;

    public BlueSkyEffect(Context context, BlueSkyEffectInfo info) {
        super(context, info);
        Log.v(this, "BlueSkyEffect()");

        mColorAlpha = info.blueContrast + 1;
        // With the defaults, contrast 0.5 and brightness 0.2, alpha is 1.5 and beta is -76.5,
        // which the int cast in processFrame truncates to -76.
        mColorBeta = 255 * -1 * (info.blueContrast - info.blueBrightness);

        mLuminanceAlpha = info.contrast + 1;
        mLuminanceBeta = 255 * -1 * (info.contrast - info.brightness);
    }

    @Override
    public opencv_core.IplImage processFrame(opencv_core.IplImage src) {
        Log.v2(this, "processFrame()");

        if (src != null) {
            mWidth = src.width();
            mHeight = src.height();
            processBlueSky(src.imageData().asBuffer(), mWidth, mHeight,
                    mLuminanceAlpha, (int) mLuminanceBeta, mColorAlpha, (int) mColorBeta);
        }
        return src;
    }
}
