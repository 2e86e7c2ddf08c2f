package com.melvebex.javacv;

import android.content.Context;

import com.google.common.io.ByteStreams;
import com.googlecode.javacv.cpp.opencv_core;
import com.googlecode.javacv.cpp.opencv_highgui;
import com.melvebex.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * OpenCV helpers.
 */
public class CvUtils {

	private static final String TAG = CvUtils.class.getSimpleName();

	/**
	 * Decodes an image from the app's assets.
	 *
	 * @param context
	 * @param asset the asset's name, e.g. "vignette_mask.jpg"
	 * @param flags opencv_highgui.CV_LOAD_IMAGE_GRAYSCALE (1 channel) or CV_LOAD_IMAGE_COLOR (3)
	 * @return the image, or null when the asset cannot be read or decoded
	 */
	public static opencv_core.IplImage loadImageFromAsset(Context context, String asset, int flags) {
		opencv_core.IplImage image = null;
		try {
			InputStream in = context.getAssets().open(asset);
			try {
				image = opencv_highgui.cvDecodeImage(ByteStreams.toByteArray(in), flags);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
		return image;
	}
}
