/*
 * Decodes an image from a URL on a background thread with the project's BitmapFactory, bounded by
 * a maximum width and height, then hands the result to a listener on the main thread.
 */
package com.melvebex.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.melvebex.graphics.BitmapFactory;

import java.net.URL;

public class ImageDownloader extends AsyncTask<Void, Void, Bitmap> {
	private int                mMaxHeight;
	private int                mMaxWidth;
	private Context            mContext;
	private Listener           mListener;
	private URL                mUrl    = null;
	
  public interface Listener {
  	public void onImageDownloaded(Bitmap aImage);
  }

	public ImageDownloader(Context aContext, Listener aListener, URL aUrl, int aMaxWidth, int aMaxHeight) {
		mContext  = aContext;
		mListener = aListener;
		mUrl      = aUrl;
		
		mMaxWidth  = aMaxWidth;
		mMaxHeight = aMaxHeight;
	}
	
	/**
	 * The true flag goes to decodeUrl unchanged.
	 */
	@Override protected Bitmap doInBackground(Void... aArgs) {
		return BitmapFactory.decodeUrl(mContext,
				                           mUrl, 
				                           true, 
				                           mMaxWidth, 
				                           mMaxHeight);
	}
	
	@Override protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override protected void onPostExecute(Bitmap aImage) {
		super.onPostExecute(aImage);
	
		// The listener gets whatever decodeUrl returned, null included.
		if(mListener != null) {
			mListener.onImageDownloaded(aImage);
		}
	}
}
