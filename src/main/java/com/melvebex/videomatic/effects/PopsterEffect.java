/*
 * Prepares a posterizing pass: it derives a gain, an offset and three cut points from the settings
 * once at construction. For each frame it median-blurs the input in place, then passes it, the
 * four tone colors and the cut points to processPopster, which writes into a three-channel output
 * image owned by this object.
 */
package com.melvebex.videomatic.effects;

import android.content.Context;

import com.googlecode.javacv.cpp.opencv_core;
import com.googlecode.javacv.cpp.opencv_imgproc;
import com.melvebex.util.Log;

public final class PopsterEffect extends Effect {
    
    private final float mAlpha;
    private final float mBeta;
    private final Color mDarkColor;
    private final Color mMidDarkColor;
    private final Color mMidLightColor;
    private final Color mLightColor;
    private final double mThresholds[];
    opencv_core.IplImage mOutput;
    
    public PopsterEffect(Context context, PopsterEffectInfo info) {
        super(context, info);
        Log.v(this, "PopsterEffect()");
        
        float sum;
        
        // With the defaults (contrast 0.5, brightness 0.2) this gives alpha 0.6 and beta 0.1.
        mAlpha = info.contrast + (info.brightness * 0.5f);
        mBeta = info.brightness * 0.5f;
        mDarkColor = info.darkColor;
        mMidDarkColor = info.midDarkColor;
        mMidLightColor = info.midLightColor;
        mLightColor = info.lightColor;
        mThresholds = new double[3];
        // The thresholds are cumulative shares of 0..255 by weight; default weights of 0.5 each
        // sum to 2.0 and give 63.75, 127.5 and 191.25, passed on as 63, 127 and 191.
        sum = info.dark + info.midDark + info.midLight + info.light;
        // A total of 0.2 or less falls back to even quarters, which also keeps a zero sum from
        // being used as a divisor.
        if(sum > 0.2) {
            mThresholds[0] = (info.dark / sum) * 255.0;
            mThresholds[1] = mThresholds[0] + ((info.midDark / sum) * 255.0);
            mThresholds[2] = mThresholds[1] + ((info.midLight / sum) * 255.0);
        }
        else {
            mThresholds[0] = 64.0;
            mThresholds[1] = 128.0;
            mThresholds[2] = 192.0;
        }
    }
    
    private void init(int width, int height) {
        if (mWidth != width || mHeight != height) {
            mWidth = width;
            mHeight = height;
            mOutput = null;
        }
        // The output is three-channel at full frame size and is reused across frames until the
        // size changes.
        if(mOutput == null) {
            mOutput = opencv_core.IplImage.create(mWidth, mHeight, opencv_core.IPL_DEPTH_8U, 3);
        }
    }
    
    @Override
    public opencv_core.IplImage processFrame(opencv_core.IplImage frame) {
        Log.v2(this, "processFrame()");
        
        if (frame != null) {
            init(frame.width(), frame.height());
            opencv_imgproc.cvSmooth(frame, frame, opencv_imgproc.CV_MEDIAN, 5);
            processPopster(frame.imageData().asBuffer(), mOutput.imageData().asBuffer(), mWidth, mHeight,
                    mAlpha, mBeta,
                    mDarkColor.rgb(), mMidDarkColor.rgb(), mMidLightColor.rgb(), mLightColor.rgb(),
                    (int) mThresholds[0], (int) mThresholds[1], (int) mThresholds[2]);
            // The returned image is mOutput, not the input, so its contents are overwritten by the
            // next call.
            frame = mOutput;
        }
        
        return (frame);
    }
    
}
