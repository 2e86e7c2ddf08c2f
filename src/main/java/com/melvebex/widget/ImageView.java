/*
 * An ImageView that shows an image from a URL at a bounded size. It decodes from a cache when it
 * can; otherwise it starts an ImageDownloader, which calls onImageDownloaded with the result. The
 * running download is stored in the view tag, so a later setImageURL call can cancel it.
 */
package com.melvebex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.melvebex.graphics.BitmapFactory;
import com.melvebex.net.ImageDownloader;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class ImageView extends android.widget.ImageView implements ImageDownloader.Listener
{

	public ImageView(Context context) {
		super(context);
	}
	
	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public synchronized void setImageURL(String imageURLString, int maxWidth, int maxHeight)
			throws URISyntaxException, MalformedURLException
	{
		// A malformed string throws MalformedURLException before any download work starts.
		setImageURL(new URL(imageURLString), maxWidth, maxHeight);
	}
	
	public synchronized void setImageURL(URL imageURL, int maxWidth, int maxHeight)
	{
		// A download still running for an earlier URL must not replace this one's image.
		if (getTag() instanceof ImageDownloader)
		{
			((ImageDownloader) getTag()).cancel(true);
		}
		
		final Bitmap bitmap = BitmapFactory.decodeUrlFromCache(getContext(),
				imageURL, maxWidth, maxHeight);
		
		// A recycled cached bitmap cannot be drawn, so it is treated as a cache miss.
		if (bitmap == null || bitmap.isRecycled())
		{
			final ImageDownloader downloadTask = new ImageDownloader(getContext(), this,
					imageURL, maxWidth, maxHeight);
			// The task is kept in the tag so that the next setImageURL call can find it and cancel
			// it.
			setTag(downloadTask);
			downloadTask.execute();
		}
		else
		{
			// Posting sets the bitmap on the view's UI thread rather than on the calling thread.
			post(new Runnable()
			{
				@Override
				public void run()
				{
					setImageBitmap(bitmap);
				}
			});
			
		}
	}
	
	@Override
	public void onImageDownloaded(Bitmap bitmap)
	{
		// A failed or recycled download leaves the current image in place.
		if (bitmap != null && !bitmap.isRecycled()) {
			setImageBitmap(bitmap);
		}
	}
	
}
