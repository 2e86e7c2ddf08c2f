/*
 * Adjusts each frame in place through processRedLips, using one gain-and-offset pair for luminance
 * and another for color, both computed once from the settings.
 */
package com.melvebex.videomatic.effects;

import android.content.Context;

import com.googlecode.javacv.cpp.opencv_core;
import com.melvebex.util.Log;

public class RedLipsEffect extends Effect {
    
    private final float mColorAlpha;
    private final float mColorBeta;
    private final float mLuminanceAlpha;
    private final float mLuminanceBeta;
    
    public RedLipsEffect(Context context, RedLipsEffectInfo info) {
        super(context, info);
        Log.v(this, "RedLipsEffect()");
        
        // Alpha is contrast plus 1 and beta is (contrast - brightness) * -255; the defaults 0.5
        // and 0.2 give alpha 1.5 and beta -76.5, which the int cast passes as -76.
        mColorAlpha = info.redContrast + 1.0f;
        mColorBeta = (info.redContrast - info.redBrightness) * -255.0f;
        mLuminanceAlpha = info.contrast + 1.0f;
        mLuminanceBeta = (info.contrast - info.brightness) * -255.0f;
    }
    
    @Override
    public opencv_core.IplImage processFrame(opencv_core.IplImage frame) {
        Log.v2(this, "processFrame()");
        
        if (frame != null) {
            // No buffers depend on the frame size, so the dimensions are simply refreshed each
            // frame.
            mWidth = frame.width();
            mHeight = frame.height();
            processRedLips(frame.imageData().asBuffer(),
                    mWidth, mHeight,
                    mLuminanceAlpha, (int) mLuminanceBeta,
                    mColorAlpha, (int) mColorBeta);
        }
        
        return (frame);
    }
    
}
