package com.melvebex.videomatic.effects;

import android.content.Context;

import com.googlecode.javacv.cpp.opencv_core;
import com.melvebex.util.Log;

/**
 * Mixes the colour channels in place using fixed-point coefficients.
 */
public class ColorMatrixEffect extends Effect {
    private final int bb;
    private final int bg;
    private final int br;
    private final int gb;
    private final int gg;
    private final int gr;
    private final int rb;
    private final int rg;
    private final int rr;

    public ColorMatrixEffect(Context context, ColorMatrixEffectInfo info) {
        super(context, info);
        Log.v(this, "ColorMatrixEffect()");

        // Scales by 256 so that 1.0 becomes 256 and 0.5 becomes 128. The native side is expected
        // to shift the product back.
        bb = Math.round(info.blueBlue * 256f);
        bg = Math.round(info.blueGreen * 256f);
        br = Math.round(info.blueRed * 256f);
        gb = Math.round(info.greenBlue * 256f);
        gg = Math.round(info.greenGreen * 256f);
        gr = Math.round(info.greenRed * 256f);
        rb = Math.round(info.redBlue * 256f);
        rg = Math.round(info.redGreen * 256f);
        rr = Math.round(info.redRed * 256f);
    }

    private void init(int width, int height) {
        // Only records the size, because this effect needs no working buffer.
        if (mWidth != width || mHeight != height) {
            // We either haven't been initialized with the first image,
            // or the size has changed, so reset.
            mWidth = width;
            mHeight = height;
        }
    }

    /**
     * Mixes the color channels of the frame with a fixed-point color matrix.
     *
     * @return the processed input frame
     */
    @Override
    public opencv_core.IplImage processFrame(opencv_core.IplImage src) {
        Log.v2(this, "processFrame()");

        // A null frame is passed through unchanged.
        if (src != null) {
            init(src.width(), src.height());
            processColorMatrix(src.imageData().asBuffer(), mWidth, mHeight,
                    bb, bg, br, gb, gg, gr, rb, rg, rr);
        }

        return src;
    }
}
