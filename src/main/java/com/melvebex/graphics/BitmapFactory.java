package com.melvebex.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import com.melvebex.net.HttpDownloader;
import com.melvebex.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Decodes bitmaps from URLs, fetched through HttpDownloader
 * and optionally its cache.
 */
public class BitmapFactory extends android.graphics.BitmapFactory {
    /**
     * Decodes a bitmap from a URL.
     *
     * @param url
     * @return
     * @throws MalformedURLException
     */
    public static Bitmap decodeUrl(Context context, String url, boolean saveToCache, int width, int height)
            throws MalformedURLException {
        return decodeUrl(context, new URL(url), saveToCache, width, height);
    }

	/**
	 * Decodes a bitmap from a URL, retrying the download when decoding fails.
	 * 
	 * @param context
	 * @param url
	 * @param saveToCache
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap decodeUrl(Context context, URL url, boolean saveToCache, int width, int height) {
		Bitmap bitmap = null;
		// With the post-decrement test below, the loop checks 2, 1, 0 and -1. That allows at most
		// four passes before giving up.
		int refetchCount = 2;
		
		try {
    		HttpDownloader downloader = new HttpDownloader(context, url, saveToCache);
    		
	    	while (true) {
	    		BitmapFactory.Options options = new BitmapFactory.Options();
	    		// Lets the system reclaim pixel memory on older Android versions. Both flags are
	    		// ignored from API 21.
	    		options.inPurgeable = true;
	    		options.inInputShareable = true;
	    		bitmap = android.graphics.BitmapFactory.decodeStream(downloader.fetch(), null, options);
		        
	    		if (bitmap == null) {
	        		// Retry once at half resolution for larger cached files.
	        		if (saveToCache) {
	        			// Cached files of size 8000 or less skip the half-size retry.
	        			if (downloader.getFileSizeInCache() > 8000) {
	        				options.inSampleSize = 2;
	        				bitmap = android.graphics.BitmapFactory.decodeStream(downloader.fetch(), null, options);
	        			}
	        		}
        		}
	    		if (bitmap == null) {
	        		// Dropping the cached copy makes the next fetch download again instead of
	        		// rereading the same undecodable file.
	        		downloader.clearFromCache();
        		}
	    		if (bitmap != null || refetchCount-- < 0) {
		    		break;
	    		}
	    	}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
    	if (bitmap == null) {
    		Log.w(BitmapFactory.class, "Bitmap failed to decode from url: "+url.toExternalForm());
    	}
    	return bitmap;
	}
	

	/**
	 * @param context
	 * @param url
	 * @return
	 * @throws MalformedURLException
	 */
	public static Bitmap decodeUrlFromCache(Context context, String url, int width, int height) throws MalformedURLException {
		return decodeUrlFromCache(context, new URL(url), width, height);
	}

	/**
	 * @param context
	 * @param url
	 * @return
	 */
	public static Bitmap decodeUrlFromCache(Context context, URL url, int width, int height) {
		Bitmap bitmap = null;
		try {
    		HttpDownloader downloader = new HttpDownloader(context, url, true);
    		if (downloader.fetchFromCache() == null) {
    			return null;
    		}
    		BitmapFactory.Options options = new BitmapFactory.Options();
    		// Without a positive width and height, the image is decoded at full size.
    		if (width > 0 && height > 0) {
    			// This pass only fills outWidth/outHeight and returns no bitmap. The stream is
    			// fetched again for the real decode because this one is consumed.
    			options.inJustDecodeBounds = true;
    			bitmap = android.graphics.BitmapFactory.decodeStream(downloader.fetchFromCache(), null, options);
    			if (options.outWidth > width || options.outHeight > height) {
    				// NOTE: The decoder uses a final value based on powers of 2, any other value will be rounded
    				// down to the nearest power of 2.
    				final double ratio = Math.max((double)options.outWidth/width, (double)options.outHeight/height);
    				if (ratio > 2) {
    					Log.w(BitmapFactory.class, "Detected huge image ["+options.outWidth+","+options.outHeight+"] with URL: "+url);
    				}
    				// E.g. 1000x600 into 300x300: the ratios are 3.33 and 2, ceil gives 4, and the
    				// image decodes at 250x150.
    				options.inSampleSize = (int) Math.ceil(ratio);
    			}
            	options.inJustDecodeBounds = false;
    		}
    		options.inPurgeable = true;
    		options.inInputShareable = true;
			bitmap = android.graphics.BitmapFactory.decodeStream(downloader.fetchFromCache(), null, options);
	        
    		if (bitmap == null) {
        		// Retry once at half resolution.
    			options.inSampleSize = Math.max(1, options.inSampleSize) * 2;
	    		bitmap = android.graphics.BitmapFactory.decodeStream(downloader.fetchFromCache(), null, options);
    		}
		} catch (OutOfMemoryError e) {
			Log.d(BitmapFactory.class, "Out of Memory " + url);
			if (e != null && e.getLocalizedMessage() != null) {
				Log.e(BitmapFactory.class, e.getLocalizedMessage());
			}
		}
    	return bitmap;
	}
}
