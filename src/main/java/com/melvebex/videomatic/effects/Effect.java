/*
 * Base class for frame processors whose pixel work runs in the "videomatic" native library, which
 * is loaded once when the class is first used. Subclasses turn their EffectInfo settings into
 * numeric coefficients in their constructors. Each frame then goes to processFrame, which passes
 * the frame's raw pixel buffer, its size and any cached helper buffers to one of the native
 * process methods. The shared width and height fields let subclasses notice a change of frame size
 * between calls.
 */
package com.melvebex.videomatic.effects;

import android.content.Context;

import com.googlecode.javacv.cpp.opencv_core;
import com.melvebex.util.Log;

import java.nio.Buffer;

public abstract class Effect {
	static { System.loadLibrary("videomatic"); }
	
	private static final String TAG = Effect.class.getSimpleName();

	/**
	 * Both start at -1, which no real frame can match, so a size check such as
	 * FlashbackEffect.init always allocates its buffers on the first frame.
	 */
	protected int mWidth = -1;
	protected int mHeight = -1;	
	protected final Context mContext;


	// native methods
	protected native
	int 		processComic(Buffer buffer, Buffer dots, int width, int height, float brightness, float contrast, float darkLevel, float lightLevel);
	protected native
	int 		processColorMatrix(Buffer buffer, int width, int height, int blueBlue, int blueGreen, int blueRed, int greenBlue, int greenGreen, int greenRed, int redBlue, int redGreen, int redRed);
	protected native
	int 		processFlashback(Buffer buffer, Buffer blur, Buffer mask, int width, int height, int strength);
	protected native
	int 		processRetro20s(Buffer buffer, Buffer colorMask, Buffer vignetteMask, int width, int height, float alpha, float beta, float gamma);
	protected native
	int 		processRetro30s(Buffer buffer, Buffer colorMask, Buffer vignetteMask, int width, int height, float alpha, float beta, float gamma);
	protected native
	int 		processRetro50s(Buffer buffer, Buffer colorMask, Buffer vignetteMask, int width, int height, float alpha, float beta, float gamma);
	protected native
	int 		processRetro60s(Buffer buffer, Buffer colorMask, Buffer vignetteMask, int width, int height, float alpha, float beta, float gamma);
	protected native
	int 		processRetro70s(Buffer buffer, Buffer colorMask, Buffer vignetteMask, int width, int height, float alpha, float beta, float gamma);
	protected native
	int 		processPixelArt(Buffer buffer, Buffer art, int width, int height, int pixelSize);
	/**
	 * BlueSky, RedLips and GreenField share one signature: float alpha with int beta for luminance
	 * and for color. Callers must therefore convert their float betas to int, as GreenFieldEffect
	 * does by truncation.
	 */
	protected native
	int 		processBlueSky(Buffer buffer, int width, int height, float luminanceAlpha, int luminanceBeta, float colorAlpha, int colorBeta);
	protected native
	int 		processRedLips(Buffer buffer, int width, int height, float luminanceAlpha, int luminanceBeta, float colorAlpha, int colorBeta);
	protected native
	int 		processGreenField(Buffer buffer, int width, int height, float luminanceAlpha, int luminanceBeta, float colorAlpha, int colorBeta);
	protected native
	int 		processPopster(Buffer buffer, Buffer output, int width, int height, float alpha, float beta, int darkColor, int midDarkColor, int midLightColor, int lightColor, int darkThreshold, int midDarkThreshold, int midLightThreshold);


	/**
	 * Receives one frame and returns the image to show. FlashbackEffect and GreenFieldEffect
	 * return the same frame object they were given, so their native results must land in its own
	 * buffer.
	 */
	public abstract opencv_core.IplImage processFrame(opencv_core.IplImage frame);
	
	public
	Effect(Context context, EffectInfo info) {
		Log.v(TAG, "Effect()");

		mContext = context;
	}
}
