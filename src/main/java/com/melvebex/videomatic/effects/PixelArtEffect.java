/*
 * Pixelates each frame: it shrinks the frame by an integer factor with nearest-neighbour sampling,
 * smooths the small image with a bilateral filter, and stretches it back into the same frame, so
 * each block of output repeats one filtered pixel. Two small working images persist between frames
 * and are rebuilt only when the frame size changes.
 */
package com.melvebex.videomatic.effects;

import android.content.Context;

import com.googlecode.javacv.cpp.opencv_core;
import com.googlecode.javacv.cpp.opencv_imgproc;
import com.melvebex.util.Log;

public final class PixelArtEffect extends Effect {
    
    private opencv_core.IplImage mFilteredImage;
    private opencv_core.IplImage mScaledImage;
    private final int mScaleFactor;
    
    public PixelArtEffect(Context context, PixelArtEffectInfo info) {
        super(context, info);
        Log.v(this, "PixelArtEffect()");
        // For strength in 0..1 this gives a factor from 1 to 16; the default 0.4 gives round(6.0)
        // + 1 = 7, so a 640x480 frame is worked on at 91x68.
        mScaleFactor = Math.round(15.0f * info.strength) + 1;
    }
    
    private void init(int width, int height) {
        // A size change drops both images so they are rebuilt at the new size; integer division
        // rounds the small dimensions down.
        if (mWidth != width || mHeight != height) {
            mWidth = width;
            mHeight = height;
            mFilteredImage = null;
            mScaledImage = null;
        }
        if (mFilteredImage == null) {
            mFilteredImage = opencv_core.IplImage.create(mWidth / mScaleFactor,
                    mHeight / mScaleFactor,
                    opencv_core.IPL_DEPTH_8U, 3);
        }
        if (mScaledImage == null) {
            mScaledImage = opencv_core.IplImage.create(mWidth / mScaleFactor,
                    mHeight / mScaleFactor,
                    opencv_core.IPL_DEPTH_8U, 3);
        }
    }
    
    @Override
    public opencv_core.IplImage processFrame(opencv_core.IplImage frame) {
        Log.v2(this, "processFrame()");
        
        if (frame != null) {
            init(frame.width(), frame.height());
            opencv_imgproc.cvResize(frame, mScaledImage, opencv_imgproc.CV_INTER_NN);
            // The bilateral filter writes to a separate image, so the scaled copy and the filtered
            // copy must be distinct.
            opencv_imgproc.bilateralFilter(mScaledImage, mFilteredImage, 5, 32.0, 32.0, 4);
            // The result is written back into the caller's frame, so the effect works in place and
            // returns the same object.
            opencv_imgproc.cvResize(mFilteredImage, frame, opencv_imgproc.CV_INTER_NN);
        }
        
        return (frame);
    }
    
}
