/*
 * Keeps a list of videos read from the device's external media store, optionally limited to files
 * whose parent folder is a given directory. reload starts a background thread that clears the
 * shared list and walks the video rows, filling one item per existing file with thumbnail path,
 * taken date, title, MIME type and size. Progress goes to a weakly held listener: a partial update
 * every fifth item and a full update at the end. A reloading flag and a ten-minute freshness
 * window decide whether a call loads again or just reports the current list.
 */
package com.melvebex.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Video;
import android.text.format.DateUtils;

import com.google.common.collect.Lists;
import com.melvebex.io.FileHelper;
import com.melvebex.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VideoMediaManager {
	/**
	 * Set before the worker thread starts and cleared only at its end, so a reload call during a
	 * load returns at once.
	 */
	private boolean mIsReloading = false;
	/**
	 * When null no folder filter applies; otherwise a video is kept only if its canonical parent
	 * path equals this folder's.
	 */
	private File mDirectory;
	/**
	 * Null until the first background load finishes.
	 */
	private Date mLastReloadingDate = null;
	/**
	 * The same list instance is handed to the listener and returned by videos(); the worker clears
	 * and fills it in place.
	 */
	private final List<VideoMediaItem> mVideos;
	/**
	 * Held weakly so the manager does not keep the listener alive; every call site skips
	 * notification when get() yields null.
	 */
	private WeakReference<VideoMediaListener> mListener;
	
  public interface VideoMediaListener {
  	public void mediaUpdated(List<VideoMediaItem> aVideos);
  	public void mediaPartiallyUpdated(List<VideoMediaItem> aVideos);
  }
	
	
	public VideoMediaManager(File aDirectory) {
		this.mDirectory = aDirectory;
		this.mListener = new WeakReference<VideoMediaManager.VideoMediaListener>(null);
		
		this.mVideos = Lists.newArrayList();
	}
	
	public boolean isReloading() {
		return this.mIsReloading;
	}
	
	/**
	 * True when no load has finished yet or the last one finished more than 10 minutes ago.
	 */
	public boolean needsReloading() {
		if (this.mLastReloadingDate == null) {
			return true;
		} else {
	  	// E.g. at 12:30 the cutoff is 12:20, so a load finished at 12:19 is stale and one finished
	  	// at 12:21 is not.
	  	Date dateOf10MinuteAgo = new Date((new Date()).getTime() - 10 * DateUtils.MINUTE_IN_MILLIS);
	  	return this.mLastReloadingDate.before(dateOf10MinuteAgo);
		}
	}
	
  /**
   * Returns if a load is running; if data is fresh and force is false, reports the current list on
   * the caller's thread; otherwise loads on a new thread.
   */
  public void reload(final Context context, boolean force) {
  	Log.v(this, "reload()");
  	
  	if (this.mIsReloading) {
  		return;
  	}
  	
  	if (this.needsReloading() || force) {
  		// Set on the calling thread before start, so a second call made right away already sees
  		// it.
  		mIsReloading = true;
  		new Thread(new Runnable() {
      	@Override public void run() {
      		// Cleared first so listeners see only rows from this pass.
      		mVideos.clear();
      		
      		/**
      		 * Thumbnails columns.
      		 */
      		final String[] lThumbsColumns = {
      			Video.Thumbnails.DATA, 
      			Video.Thumbnails.VIDEO_ID
      		};
      		
      		/**
      		 * Videos columns.
      		 */
      		final String[] lVideosColumns = {
      				Video.Media._ID, 
      				Video.Media.DATA,
      				Video.Media.DATE_TAKEN,
      				Video.Media.TITLE,
      				Video.Media.MIME_TYPE};
      		final Cursor lVideosCursor = context.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, lVideosColumns, null, null, null);
      		// A null cursor or zero rows skips the loop but still reaches the final mediaUpdated
      		// call with an empty list.
      		if(lVideosCursor != null && lVideosCursor.getCount() > 0 && lVideosCursor.moveToFirst()) {
        		do {
        			// A failure on one row is logged and only that row is dropped.
        			try {
        				final VideoMediaItem lItem = new VideoMediaItem();
          			
        				lItem.filePath = lVideosCursor.getString(lVideosCursor.getColumnIndexOrThrow(Video.Media.DATA));
          			if (FileHelper.Exists(lItem.filePath)) {
            			if (mDirectory != null) {
              				File lFile = new File(lItem.filePath);
              				File lDirectory = lFile.getParentFile();
              				// In a do-while, continue jumps to the moveToNext test, so the row is
              				// skipped without being added; canonical paths make two spellings of
              				// one folder compare equal.
              				if (lDirectory == null || !lDirectory.exists() || !lDirectory.getCanonicalPath().contentEquals(mDirectory.getCanonicalPath())) {
              					continue;
              				}
            			}
	            		
            			lItem.id = lVideosCursor.getInt(lVideosCursor.getColumnIndex(Video.Media._ID));
            			
            			/**
            			 * Look up the existing thumbnail of the video.
            			 */
            			final Cursor lThumbCursor = context.getContentResolver().query(Video.Thumbnails.EXTERNAL_CONTENT_URI, lThumbsColumns, Video.Thumbnails.VIDEO_ID + "=" + lItem.id, null, null);
            			if (lThumbCursor != null && lThumbCursor.getCount() > 0 && lThumbCursor.moveToFirst()) {
            				lItem.thumbPath = lThumbCursor.getString(lThumbCursor.getColumnIndexOrThrow(Video.Thumbnails.DATA));
            				Log.d(VideoMediaManager.class, "Thumb path: " + lItem.thumbPath);
            			}
            			if (lThumbCursor != null) {
            				lThumbCursor.close();
            			}
	            		
            			// Read as text and parsed as milliseconds; a non-numeric value throws
            			// NumberFormatException and drops the row.
            			final String lTakenDate = lVideosCursor.getString(lVideosCursor.getColumnIndexOrThrow(Video.Media.DATE_TAKEN));
            			if (lTakenDate != null) {
              				lItem.dateTakenInMsecs = Long.parseLong(lTakenDate);
              				
              				final Date lDate = new Date(lItem.dateTakenInMsecs);
              				lItem.dateTaken = SimpleDateFormat.getDateTimeInstance().format(lDate);
            			}
	            		
            			lItem.title = lVideosCursor.getString(lVideosCursor.getColumnIndexOrThrow(Video.Media.TITLE));
              			Log.v(VideoMediaManager.class, "Video title: " + lItem.title);
	            		
            			lItem.mimeType = lVideosCursor.getString(lVideosCursor.getColumnIndexOrThrow(Video.Media.MIME_TYPE));
              			Log.v(VideoMediaManager.class, "Video Mime Type: " + lItem.mimeType);
	            		
            			lItem.fileSizeInBytes = FileHelper.GetSize(lItem.filePath); 
            			lItem.fileSize = FileHelper.GetPrintableSize(lItem.filePath, null);
	            		
            			mVideos.add(lItem);
            			
            			final VideoMediaListener lListener = mListener.get();
            			// E.g. a pass with 12 videos gives partial calls at the 5th and 10th item,
            			// then the full call after the loop.
            			if ((lListener != null) && (mVideos.size() > 0) && ((mVideos.size() % 5) == 0)) {
              				lListener.mediaPartiallyUpdated(mVideos);
            			}
          			}
        			} catch (NumberFormatException e) {
        				Log.e(this, e.getLocalizedMessage());
        			} catch (IllegalArgumentException e) {
        				Log.e(this, e.getLocalizedMessage());
        			} catch (IOException e) {
        				Log.e(this, e.getLocalizedMessage());
        			}
        		} while (lVideosCursor.moveToNext());
      		}
      		if (lVideosCursor != null) {
      			lVideosCursor.close();
      		}
      	
      		// Called before the flag is cleared, so isReloading() is still true while the listener
      		// runs.
      		final VideoMediaListener lListener = mListener.get();
      		if (lListener != null) {
      			lListener.mediaUpdated(mVideos);
      		}

      		mIsReloading = false;
      		// Stamped after the pass, so the ten-minute window counts from completion.
      		mLastReloadingDate = new Date();
      	}
      }).start();
  	} else {
  		final VideoMediaListener lListener = mListener.get();
  		if (lListener != null) {
  			lListener.mediaUpdated(mVideos);
  		}
  	}
  }
  
  public void setListener(VideoMediaListener aListener) {
  	// Replaces any earlier listener; passing null turns notifications off.
  	this.mListener = new WeakReference<VideoMediaListener>(aListener);
  }

	/**
	 * Returns the live list, which a running reload may be changing.
	 */
	public final List<VideoMediaItem> videos() {
  	return this.mVideos;
  }
}
