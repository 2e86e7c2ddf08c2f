package com.melvebex.io;

import android.graphics.Bitmap;

import com.melvebex.media.VideoMediaHelper;
import com.melvebex.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Caches video thumbnails and preview frames as JPEG files.
 */
public class CacheHelper {

	
	/**
	 * @param cachePath
	 * @param path
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap GetVideoMiniThumb(String cachePath, String path, int width, int height) {
		Log.v2(CacheHelper.class, "GetVideoMiniThumb()");
		Bitmap thumbnail = null;

		// hashCode can be negative, giving names like "-123.jpg", and two paths with equal hashes
		// share one file. GetVideoPreviewFrame builds a name of its own, so a path's thumbnail and
		// its frame are cached apart.
		int cacheKey = (path+"video_thumb").hashCode();
		// Create where in cache to store this picture.
		String cacheFile = cachePath+ "/" +cacheKey+".jpg";

		// If image has been previously stored in cache, no need to extract it from the video again.
		if (!FileHelper.Exists(cacheFile)) {
			thumbnail = VideoMediaHelper.GetMiniThumbFromVideo(path);
			if (thumbnail != null) {
				try {
					FileOutputStream out = new FileOutputStream(cacheFile);
					thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
				} catch (Exception e) {
					Log.e(CacheHelper.class, e.getLocalizedMessage());
				}
			}
		}

		// Checked again so that a file just written is also decoded. If writing failed, the
		// unscaled extracted bitmap is returned; if extraction failed, null is returned.
		if (FileHelper.Exists(cacheFile)) {
			try {
				// Decode the cached image at the requested size.
				thumbnail = BitmapHelper.decode(cacheFile, width, height);
			
			} catch (FileNotFoundException e) {
				Log.e(CacheHelper.class, e.getLocalizedMessage());
			}
		}
		
		// Return modified bitmap
		return thumbnail;
	}


	/**
	 * @param cachePath
	 * @param path
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap GetVideoPreviewFrame(String cachePath, String path, int width, int height) {
		Log.v(CacheHelper.class, "GetVideoPreviewFrame()");
		Bitmap frame = null;

		int cacheKey = (path+"video_frame").hashCode();
		// Create where in cache to store this picture.
		String cacheFile = cachePath + File.separator + cacheKey+".jpg";

		// If image has been previously stored in cache, no need to extract it from the video again.
		if (!FileHelper.Exists(cacheFile)) {
			// Here the cache is filled from a full video frame rather than a mini thumbnail.
			frame = VideoMediaHelper.GetFrame(path);
			if (frame != null) {
				try {
					FileOutputStream out = new FileOutputStream(cacheFile);
					frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
				} catch (Exception e) {
					Log.e(CacheHelper.class, e.getLocalizedMessage());
				}
			}
		}

		if (FileHelper.Exists(cacheFile)) {
			try {
				// Decode the cached image at the requested size.
				frame = BitmapHelper.decode(cacheFile, width, height);
			} catch (FileNotFoundException e) {
				Log.e(CacheHelper.class, e.getLocalizedMessage());
			}
		}
		
		// Return modified bitmap
		return frame;
	}
}
