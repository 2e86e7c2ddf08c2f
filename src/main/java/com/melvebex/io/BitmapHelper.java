package com.melvebex.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.melvebex.util.Log;

import java.io.FileNotFoundException;

/**
 * Helper methods for decoding and transforming bitmaps.
 */
public class BitmapHelper {
	private static final String TAG = BitmapHelper.class.getSimpleName();

	/**
	 * Decodes an image file no larger than needed: it is subsampled by the largest power of two
	 * that keeps both sides at or above the requested size.
	 *
	 * @param path
	 * @param width Requested width, above 0.
	 * @param height Requested height, above 0.
	 * @return The bitmap, or null when the file cannot be decoded.
	 * @throws FileNotFoundException When the file is missing.
	 */
	public static Bitmap decode(String path, int width, int height) throws FileNotFoundException {
		Log.v(TAG, "decode()");
		
		if (!FileHelper.Exists(path)) {
			throw new FileNotFoundException(path);
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		
		int sampleSize = 1;
		while ((options.outWidth / (sampleSize * 2)) >= width && (options.outHeight / (sampleSize * 2)) >= height) {
			sampleSize *= 2;
		}
		
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * @param bitmap
	 * @param degrees Clockwise.
	 * @return A rotated copy of the bitmap.
	 */
	public static Bitmap RotateBitmap(Bitmap bitmap, float degrees) {
		Log.v(TAG, "RotateBitmap()");
		
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
