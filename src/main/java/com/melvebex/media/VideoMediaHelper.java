/*
 * Works with video files and video resolutions, using only static methods and no mutable shared
 * state. The Convert2* methods rescale a (width, height) pair toward the LD, SD or HD constants
 * and keep its aspect ratio. Frames and thumbnails come from the platform MediaMetadataRetriever,
 * ThumbnailUtils and MediaStore. GetInfo opens a file with FFmpegFrameGrabber, and IsVideo and
 * TestVideo use it as a probe that either succeeds or throws. GetMetadata collects retriever
 * fields into a map, and SaveToGallery inserts a row into the external video table of the media
 * store.
 */
package com.melvebex.media;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Pair;

import com.google.common.collect.Maps;
import com.melvebex.io.FileHelper;
import com.melvebex.javacv.FFmpegFrameGrabber;
import com.melvebex.javacv.FrameGrabber;
import com.melvebex.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helper methods for video files.
 */
public class VideoMediaHelper {
	/**
	 * Uses the fully qualified class name, unlike the simple name used elsewhere; some methods
	 * below pass the class itself to Log instead of this tag.
	 */
	private static final String TAG = VideoMediaHelper.class.getName();
	
	/**
	 * Every mode is a Pair of (width, height), and the Convert2* methods and IsHD read first as
	 * width and second as height.
	 */
	public static final Pair<Integer, Integer> VIDEO_MODE_720p = new Pair<Integer, Integer>(1280, 720);
	public static final Pair<Integer, Integer> VIDEO_MODE_1080i = new Pair<Integer, Integer>(1920, 1080);
	public static final Pair<Integer, Integer> VIDEO_MODE_1080p = new Pair<Integer, Integer>(1920, 1080);
	public static final Pair<Integer, Integer> VIDEO_MODE_2000p = new Pair<Integer, Integer>(2048, 1536);
	public static final Pair<Integer, Integer> VIDEO_MODE_2160p = new Pair<Integer, Integer>(3840, 2160);
	public static final Pair<Integer, Integer> VIDEO_MODE_2540p = new Pair<Integer, Integer>(4520, 2540);
	public static final Pair<Integer, Integer> VIDEO_MODE_4000p = new Pair<Integer, Integer>(4096, 3072);
	public static final Pair<Integer, Integer> VIDEO_MODE_4320p = new Pair<Integer, Integer>(7680, 4320);

	public static final Pair<Integer, Integer> VIDEO_MODE_LD = new Pair<Integer, Integer>(320, 240);
	public static final Pair<Integer, Integer> VIDEO_MODE_SD = new Pair<Integer, Integer>(640, 480);
	public static final Pair<Integer, Integer> VIDEO_MODE_HD = new Pair<Integer, Integer>(1280, 720);
	
	/**
	 * @param videoMode
	 * @return
	 */
	public static Pair<Integer, Integer> Convert2HD(Pair<Integer, Integer> videoMode) {
		// Returns the same Pair object when no scaling is needed, and a new Pair otherwise.
		Pair<Integer, Integer> retMode = videoMode;
		
		// The products are computed in int and then widened to float. They are exact for these
		// sizes, for example 1280*720 = 921600.
		float totalPixelsHD = VIDEO_MODE_HD.first.intValue()*VIDEO_MODE_HD.second.intValue();
    	float totalPixelsMode = videoMode.first.intValue()*videoMode.second.intValue();
    	float ratio = totalPixelsHD/totalPixelsMode;

    	// More than 20% difference.
    	if (ratio > 1.2f) {
	    	// Scales by the longer side, so the result's longer side becomes 1280. For 640x480,
	    	// the pixel ratio is 921600/307200 = 3 > 1.2, the factor is 1280/640 = 2, and the
	    	// result is 1280x960. A portrait 480x640 becomes 960x1280.
	    	final int size = Math.max(VIDEO_MODE_HD.first, VIDEO_MODE_HD.second);
	    	final int maxSize = Math.max(videoMode.first, videoMode.second);
	    	final float factor = (float)size / maxSize;
	    	final int first = Math.round(videoMode.first*factor);
	    	final int second = Math.round(videoMode.second*factor);
	    	retMode = new Pair<Integer, Integer>(first, second);
    	}
    	return retMode;
	}
	
	/**
	 * @param videoMode
	 * @return
	 */
	public static Pair<Integer, Integer> Convert2LD(Pair<Integer, Integer> videoMode) {
		// Scales only downward: a ratio below 0.8 means the mode has more than 1.25 times the
		// 76800 pixels of LD. Smaller modes are returned unchanged.
		Pair<Integer, Integer> retMode = videoMode;
		
		float totalPixelsLD = VIDEO_MODE_LD.first.intValue()*VIDEO_MODE_LD.second.intValue();
    	float totalPixelsMode = videoMode.first.intValue()*videoMode.second.intValue();
    	float ratio = totalPixelsLD/totalPixelsMode;

    	// More than 20% difference.
    	if (ratio < 0.8f) {
	    	// For 1280x720, the ratio is 76800/921600 ≈ 0.083, the factor is 320/1280 = 0.25, and
	    	// the result is 320x180.
	    	final int size = Math.max(VIDEO_MODE_LD.first, VIDEO_MODE_LD.second);
	    	final int maxSize = Math.max(videoMode.first, videoMode.second);
	    	final float factor = (float)size / maxSize;
	    	final int first = Math.round(videoMode.first*factor);
	    	final int second = Math.round(videoMode.second*factor);
	    	retMode = new Pair<Integer, Integer>(first, second);
    	}
    	return retMode;
	}
	
	/**
	 * @param videoMode
	 * @return
	 */
	public static Pair<Integer, Integer> Convert2SD(Pair<Integer, Integer> videoMode) {
		// Scales in both directions. Modes within 20% of SD's 307200 pixels are kept as they are;
		// for example, 720x480 has ratio ≈ 0.889 and is returned unchanged.
		Pair<Integer, Integer> retMode = videoMode;
		
		float totalPixelsSD = VIDEO_MODE_SD.first.intValue()*VIDEO_MODE_SD.second.intValue();
    	float totalPixelsMode = videoMode.first.intValue()*videoMode.second.intValue();
    	float ratio = totalPixelsSD/totalPixelsMode;

    	// More or less than 20% difference.
    	if (ratio < 0.8f || ratio > 1.2f) {
	    	// For 1920x1080, the ratio is ≈ 0.148 and the factor is 640/1920 ≈ 0.3333. Math.round
	    	// gives 640x360.
	    	final int size = Math.max(VIDEO_MODE_SD.first, VIDEO_MODE_SD.second);
	    	final int maxSize = Math.max(videoMode.first, videoMode.second);
	    	final float factor = (float)size / maxSize;
	    	final int first = Math.round(videoMode.first*factor);
	    	final int second = Math.round(videoMode.second*factor);
	    	retMode = new Pair<Integer, Integer>(first, second);
    	}
    	return retMode;
	}
	
	/**
	 * @param fullpath
	 * @return
	 */
	public static Bitmap GetFullscreenThumbFromVideo(String fullpath) {
		Log.v(TAG, "GetFullscreenThumbFromVideo()");
		
		Bitmap thumbnail = null;
        // Returns null without calling ThumbnailUtils when the path does not exist; ThumbnailUtils
        // itself can also return null.
        if (FileHelper.Exists(fullpath)) {
        	// The mini kind would give a scaled down bitmap.
        	thumbnail = ThumbnailUtils.createVideoThumbnail(fullpath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        }
 
    	return thumbnail;
	}
	

    /**
     * Get a frame from the video.
     * 
     * @param fullpath
     * @return
     */
    public static Bitmap GetFrame(String fullpath) {
		Log.v(TAG, "GetFrame(String)");
		
		Bitmap frame = null;
		try {
		    // Any exception from setDataSource, getFrameAtTime or release is logged, not thrown.
		    // If release fails, the frame already extracted is still returned.
		    MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
		    mediaRetriever.setDataSource(fullpath);
		    frame = mediaRetriever.getFrameAtTime();
		    mediaRetriever.release();
		} catch (IllegalArgumentException ex) {
			Log.e(TAG, ex.getLocalizedMessage());
			
		} catch (RuntimeException ex) {
			Log.e(TAG, ex.getLocalizedMessage());
		} catch (IOException ex) {
			Log.e(TAG, ex.getLocalizedMessage());
		}
		return frame;
    } 

	/**
	 * Get the sync frame closest to a relative position in the video.
	 * 
	 * @param fullpath
	 * @param position
	 * @return
	 */
    public static Bitmap GetFrame(String fullpath, float position) {
    	Log.v(TAG, "GetFrame(String, float)");
    	
    	Bitmap frame = null;
    	
        // setDataSource sits outside any try here, so its exceptions reach the caller.
        MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
        mediaRetriever.setDataSource(fullpath);
        
        long ms = 0;
        try {
	        // The duration metadata is in milliseconds, and getFrameAtTime takes microseconds. For
	        // example, "10000" becomes 10,000,000 µs, and a position of 0.5 gives 5,000,000 µs,
	        // which is 5 s.
	        Float duration = (Float.valueOf(mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000);
	        ms = (long)(duration*position);
        } catch (NumberFormatException | NullPointerException e) {
        	// An absent or unparsable duration leaves ms at 0, so the sync frame at the start is used.
        	Log.e(TAG, e.getLocalizedMessage());
        }
        
        // OPTION_CLOSEST_SYNC returns the sync (key) frame nearest to ms, so the frame can come
        // from slightly before or after the requested position.
        frame = mediaRetriever.getFrameAtTime(ms, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        try {
        	mediaRetriever.release();
        } catch (IOException e) {
        	Log.e(TAG, e.getLocalizedMessage());
        }
    	return frame;
    }
    
    /**
     * @param fullpath
     * @return
     * @throws FrameGrabber.Exception
     * @throws UnsatisfiedLinkError
     */
    public static Map<String, Object> GetInfo(final String fullpath) 
    		throws FrameGrabber.Exception, UnsatisfiedLinkError {
    	Log.v(TAG, "GetInfo()");
    	
    	// The map holds exactly three entries, under "height", "rotation" and "width". Exceptions
    	// from createDefault or start propagate to the caller.
    	Map<String, Object> info = Maps.newHashMap();
    	
    	FFmpegFrameGrabber grabber = FFmpegFrameGrabber.createDefault(fullpath);
		grabber.start();
		info.put("height", grabber.getImageHeight());
		info.put("rotation", grabber.getRotation());
		info.put("width", grabber.getImageWidth());
		grabber.stop();
		
    	return info;
    }

    /**
     * @param fullpath
     * @return
     */
    @SuppressLint("InlinedApi")
	public static Map<Integer, String> GetMetadata(String fullpath) {
    	Log.v(TAG, "GetMetadata()");
    	
        // The keys are copied into locals from MediaMetadataRetriever constants.
        // @SuppressLint("InlinedApi") covers the constants that come from newer API levels.
        final int METADATA_KEY_COMPILATION = MediaMetadataRetriever.METADATA_KEY_COMPILATION;
        final int METADATA_KEY_TITLE = MediaMetadataRetriever.METADATA_KEY_TITLE;
        final int METADATA_KEY_MIMETYPE = MediaMetadataRetriever.METADATA_KEY_MIMETYPE;
        final int METADATA_KEY_ALBUM = MediaMetadataRetriever.METADATA_KEY_ALBUM;
        final int METADATA_KEY_ARTIST = MediaMetadataRetriever.METADATA_KEY_ARTIST;
        final int METADATA_KEY_AUTHOR = MediaMetadataRetriever.METADATA_KEY_AUTHOR;
        final int METADATA_KEY_DATE = MediaMetadataRetriever.METADATA_KEY_DATE;
        final int METADATA_KEY_GENRE = MediaMetadataRetriever.METADATA_KEY_GENRE;
        final int METADATA_KEY_CD_TRACK_NUMBER = MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER;
        final int METADATA_KEY_DISC_NUMBER = MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER;
        final int METADATA_KEY_ALBUMARTIST = MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST;
        final int METADATA_KEY_COMPOSER = MediaMetadataRetriever.METADATA_KEY_COMPOSER;
        final int METADATA_KEY_DURATION = MediaMetadataRetriever.METADATA_KEY_DURATION;
        final int METADATA_KEY_NUM_TRACKS = MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS;
        final int METADATA_KEY_WRITER = MediaMetadataRetriever.METADATA_KEY_WRITER;
        final int METADATA_KEY_BITRATE = MediaMetadataRetriever.METADATA_KEY_BITRATE;
        final int METADATA_KEY_HAS_AUDIO = MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO;
        final int METADATA_KEY_HAS_VIDEO = MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO;
        final int METADATA_KEY_VIDEO_WIDTH = MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
        final int METADATA_KEY_VIDEO_HEIGHT = MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
        final int METADATA_KEY_VIDEO_ROTATION = MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION;
        final int METADATA_KEY_LOCATION = MediaMetadataRetriever.METADATA_KEY_LOCATION;
        final int METADATA_KEY_YEAR = MediaMetadataRetriever.METADATA_KEY_YEAR;
    	
    	Map<Integer, String> metadata = Maps.newHashMap();
    	
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        // List all keys to retrieve from the media retriever.
        int[] keys = new int[] {
    			METADATA_KEY_COMPILATION,
    			METADATA_KEY_TITLE,
    			METADATA_KEY_MIMETYPE,
    			METADATA_KEY_ALBUM,
    			METADATA_KEY_ARTIST,
    			METADATA_KEY_AUTHOR,
    			METADATA_KEY_DATE,
    			METADATA_KEY_GENRE,
    			METADATA_KEY_CD_TRACK_NUMBER,
    			METADATA_KEY_DISC_NUMBER,
    			METADATA_KEY_ALBUMARTIST,
    			METADATA_KEY_COMPOSER,
    			METADATA_KEY_DURATION,
    			METADATA_KEY_NUM_TRACKS,
    			METADATA_KEY_WRITER,
    			METADATA_KEY_BITRATE,
    			METADATA_KEY_HAS_AUDIO,
    			METADATA_KEY_HAS_VIDEO,
    			METADATA_KEY_VIDEO_WIDTH,
    			METADATA_KEY_VIDEO_HEIGHT,
    			METADATA_KEY_VIDEO_ROTATION,
    			METADATA_KEY_LOCATION,
    			METADATA_KEY_YEAR
    	};

        // setDataSource is not caught, so a bad path throws to the caller before any key is read.
        retriever.setDataSource(fullpath);
        
        // Get data for each key.
        for (Integer key : keys) {
        	// Keys with a null value are left out of the map, so a caller sees an absent key and
        	// never a null entry.
        	String value = retriever.extractMetadata(key);
        	if (value != null) {
        		metadata.put(key, value);
        	}
        }
        try {
        	retriever.release();
        } catch (IOException e) {
        	Log.e(TAG, e.getLocalizedMessage());
        }
        return metadata;
    }
    
    /**
     * @param fullpath
     * @return
     */
    public static Bitmap GetMiniThumbFromVideo(String fullpath) {
		Log.v(TAG, "GetMiniThumbFromVideo()");
		
		// Unlike GetFullscreenThumbFromVideo, this does not check that the file exists and relies
		// on ThumbnailUtils returning null when it cannot make a thumbnail.
		Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(fullpath, MediaStore.Images.Thumbnails.MINI_KIND);
    	return thumbnail;
    }
    

    /**
     * @param context
     * @param fileId
     * @return
     */
    public static Bitmap GetMiniThumbFromVideo(Context context, Integer fileId) {
		Log.v(TAG, "GetMiniThumbFromVideo()");
		
		ContentResolver cr = context.getContentResolver();
		// fileId is unboxed to the long row id that getThumbnail expects, so a null fileId throws
		// NullPointerException. The null options argument asks for default decoding.
		Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, fileId, MediaStore.Video.Thumbnails.MINI_KIND, null);
     	return bitmap;
    }

    

    /**
     * @param videoMode
     * @return
     */
	public static boolean IsHD(Pair<Integer, Integer> videoMode) {
		// Compares pixel counts with 1280*720 = 921600 rather than comparing each side. So
		// 1024x768 (786432) is not HD, while 1080x1080 (1166400) is.
		final int modeProduct = videoMode.first * videoMode.second;
		final int HDProduct = VIDEO_MODE_720p.first * VIDEO_MODE_720p.second;
    	return modeProduct >= HDProduct;
	}
    
    
    /**
     * @param fullpath
     * @return
     */
    public static boolean IsVideo(String fullpath) {
    	Log.v(TAG, "IsVideo()");
    	
    	boolean isVideo = false;
    	
        if (FileHelper.Exists(fullpath)) {
        	// Simple check for filetype of video through mime.
        	String mime = FileHelper.GetMimeType(fullpath);
        	// The MIME type is lowercased before the "video" substring check, so only files that
        	// pass this check are opened with the frame grabber.
        	if (mime != null && mime.toLowerCase().contains("video")) {
        		// Opening it with the frame grabber shows whether it really is a video file.
        		try {
					// The returned map is ignored: a call that completes without throwing is what
					// makes isVideo true.
					GetInfo(fullpath);
	        		isVideo = true;
				} catch (FrameGrabber.Exception e) {
					// Throws on video file open problems.
					Log.e(TAG, e.getLocalizedMessage());
					
				} catch (UnsatisfiedLinkError e) {
					// Throws on library open problems.
					Log.e(TAG, e.getLocalizedMessage());
					
				}
        	}
        }
        return isVideo;
    }


    /**
     * Adds the video to the media store so gallery apps can show it.
     * Width and height are only stored on api 16 and above.
     *
     * @param movieFile The video file to save.
     * @param w
     * @param h
     * @param title
     * @param displayName
     * @param description The description of the video.
     */
    @TargetApi(16)
	public static void SaveToGallery(Context context, String movieFile, int w, 
    		int h, String title, String displayName, String description) {
		Log.v(TAG, "SaveToGallery()");
		
		ContentValues values = new ContentValues();
		
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Video.Media.DESCRIPTION, description);
        values.put(MediaStore.Video.Media.MIME_TYPE, FileHelper.GetMimeType(movieFile));
        
        // Width and height are added only on API 16 (JELLY_BEAN) and later, which matches
        // @TargetApi(16). Older devices get a row without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	        values.put(MediaStore.Video.Media.WIDTH, w);
	        values.put(MediaStore.Video.Media.HEIGHT, h);
	        
        }

        File f = new File(movieFile);
        // movieFile must have a parent directory, because folder is dereferenced right away.
        File folder = f.getParentFile();
        final String folderPath = folder.toString().toLowerCase(Locale.getDefault());
        final String folderName = folder.getName().toLowerCase(Locale.getDefault());
	    // The bucket id is the hashCode of the lowercased folder path, so paths that differ only
	    // in case share one bucket.
	    values.put(MediaStore.Video.Media.BUCKET_ID, folderPath.hashCode());
	    values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, folderName);
        
	    values.put(MediaStore.Video.Media.DATA, movieFile);

	    // The Uri of the inserted row is not kept, and nothing here checks whether the insert
	    // succeeded.
	    context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

    }


    /**
     * @param fullpath
     * @return
     */
    public static synchronized boolean TestVideo(final String fullpath) {
    	// Same probe as IsVideo but with no MIME check, and failures are logged at verbose level.
    	// Being static synchronized, it runs one at a time with TestVideoAudio on the class lock,
    	// but not with IsVideo or GetInfo.
    	boolean opens = false;
    	
        if (FileHelper.Exists(fullpath)) {
        	// Opening it with the frame grabber shows whether it really is a video file.
        	try {
				GetInfo(fullpath);
        		opens = true;
			} catch (FrameGrabber.Exception e) {
				Log.v(VideoMediaHelper.class, e.getLocalizedMessage());
			} catch (UnsatisfiedLinkError e) {
				Log.v(VideoMediaHelper.class, e.getLocalizedMessage());
			}
        }
    	
        return opens;
    }

	/**
	 * @param fullpath
	 * @return
	 */
	public static synchronized boolean TestVideoAudio(final String fullpath) {
		// decodes becomes true only when createDefault, start, one grabFrame call and stop all
		// complete without throwing. The grabbed frame itself is not examined.
		boolean decodes = false;
		
	    if (FileHelper.Exists(fullpath)) {
	    	// Grabbing a frame shows whether the file can really be decoded.
	    	FFmpegFrameGrabber grabber = null;
	    	try {
				grabber = FFmpegFrameGrabber.createDefault(fullpath);
				grabber.start();
				grabber.grabFrame(true, true);
				grabber.stop();
	    		decodes = true;
			} catch (FrameGrabber.Exception e) {
				Log.v(VideoMediaHelper.class, e.getLocalizedMessage());
			} catch (UnsatisfiedLinkError e) {
				Log.v(VideoMediaHelper.class, e.getLocalizedMessage());
			}
			
	    }
	    
	    return decodes;
	}
}
