/*
 * Downloads a URL through HttpURLConnection and, when caching is on, copies the whole body into a
 * file in the external cache directory and serves it from there. Cache files are keyed by
 * CacheFileName, so the static helpers and instance methods given the same URL resolve to the same
 * file. fetchFromCache deletes an entry older than a week before opening it, and purgeCache
 * applies that rule to the whole directory.
 */
package com.melvebex.net;

import android.content.Context;
import android.text.format.DateUtils;

import com.melvebex.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import junit.framework.Assert;

/**
 * Fetches a URL, optionally through files in the external cache directory named by CacheFileName().
 */
public class HttpDownloader {
	/**
	 * When true, fetch tries the cache first and routes network downloads through a cache file.
	 */
	private boolean mUseCache = false;
	private Context mContext = null;
	private URL mUrl = null;
	
	public HttpDownloader(Context aContext, String aUrl, boolean aCache) throws MalformedURLException {
		this.mUseCache = aCache;
		this.mContext = aContext;
		this.mUrl = new URL(aUrl);
	}
	
	public HttpDownloader(Context aContext, URL aUrl, boolean aCache) {
		this.mUseCache = aCache;
		this.mContext = aContext;
		this.mUrl = aUrl;
	}
	
  /**
   * @return - the cache file name: the hash of the url plus the extension of its path.
   */
  private static String CacheFileName(URL aUrl) {
  	Assert.assertNotNull(aUrl);
  	
    String lPath = aUrl.getPath();
    String lFileName = lPath;

    if(lPath.contains("/")) {
    	String[] lTokens = lPath.split("/");
    	lFileName = lTokens.length > 0 ? lTokens[lTokens.length - 1] : "";
    }
    
    String lExt = "cache";
    if(lFileName.contains(".")) {
    	String[] lTokens = lFileName.split("\\.");
    	if(lTokens.length > 0) {
    		lExt = lTokens[lTokens.length - 1];
    	}
    }
    
    // The hash covers the full URL including its query, so URLs differing only in query get
    // different files.
    return String.valueOf(Math.abs(aUrl.toExternalForm().hashCode())) + "." + lExt;
  }
  
  /**
   * False when the URL cannot be parsed; checks only existence, not age.
   */
  public static boolean CanFetchFromCache(Context aContext, String aUrl) {
  	File lFile = null;
  	
  	try {
    	final URL lUrl = new URL(aUrl);
    	lFile = new File(aContext.getExternalCacheDir(), CacheFileName(lUrl));
		} catch (MalformedURLException e) {
			Log.e(HttpDownloader.class, e.getLocalizedMessage());
		} 
  	
  	return lFile != null && lFile.exists();
  }
  
  public static String CachePath(Context aContext, String aUrl) throws MalformedURLException {
  	final URL                 lUrl = new URL(aUrl);
    final File                lFile = new File(aContext.getExternalCacheDir(), CacheFileName(lUrl));
  	
    // Falls back to the URL string itself, so the caller can use the result either way.
    return (lFile != null && lFile.exists()) ? lFile.getAbsolutePath() : aUrl;
  }
  
  public static void clearCache(Context aContext) {
  	// Deletes every file in the external cache directory, not only those this class wrote.
  	for (File f : aContext.getExternalCacheDir().listFiles()) {
  		f.delete();
  	}
  }

  public void clearFromCache() {
    final File lFile = new File(mContext.getExternalCacheDir(), CacheFileName(mUrl));
  	lFile.delete();
  }
  
  public InputStream fetch() {
  	InputStream lStream = null;

  	// A missing or expired cache file yields null and falls through to the network.
  	if(mUseCache) {
  		lStream = fetchFromCache();
  		if(lStream != null) {
  			return lStream;
  		}
  	}
  	
		try {
    	final HttpURLConnection lConnection = (HttpURLConnection) mUrl.openConnection();
    	lConnection.setUseCaches(true);
    	lConnection.connect();
    	// The body is fully written to disk, then reopened, so the caller gets a file stream
    	// rather than the network stream.
    	if(mUseCache) {
    		writeInCache(lConnection.getInputStream());
    		lConnection.disconnect();
    		lStream = fetchFromCache();
    	}
    	else {
    		// Here the connection stays open and the caller reading the stream owns it.
    		lStream = lConnection.getInputStream();
    	}
		} catch (IOException e) {
			// Any network or write failure returns null, which callers must check.
			lStream = null;
			
			e.printStackTrace();
		}
    
  	return lStream;
  }
  
  public InputStream fetchFromCache() {
  	Assert.assertNotNull(mContext);
  	Assert.assertNotNull(mContext.getExternalCacheDir());
  	Assert.assertNotNull(mUrl);

    InputStream lStream = null;
    
    final File lFile = new File(mContext.getExternalCacheDir(), CacheFileName(mUrl));
    Log.d(this, lFile.getName() + " " + lFile.length());
    if(lFile.exists()) {
    	final Date lCacheFileDate = new Date(lFile.lastModified());
    	final Date lOneWeekAgo = new Date((new Date()).getTime() - DateUtils.WEEK_IN_MILLIS);
    	// E.g. a file modified eight days ago falls before the cutoff and is deleted, so the next
    	// existence check fails and null is returned.
    	if(lCacheFileDate.before(lOneWeekAgo)) {
    		lFile.delete();
    	}
    }
    
    if(lFile.exists()) {
    	try {
    		lStream = new FileInputStream(lFile);
    	} catch (final FileNotFoundException e) {
    		Log.e(this, e.getLocalizedMessage());
    	}
    }
    
    return lStream;
  }
  
  public long getFileSizeInCache() {
  	final File lFile = new File(mContext.getExternalCacheDir(), CacheFileName(mUrl));
  	// -1 means no cache file; an empty file gives 0.
  	return lFile.exists() ? lFile.length() : -1;
  }
  
  /**
   * Purge cache files that are older than a week.
   */
  public static void purgeCache(Context aContext) {
  	final Date lOneWeekAgo = new Date((new Date()).getTime() - DateUtils.WEEK_IN_MILLIS);
  	
  	for (File lFile : aContext.getExternalCacheDir().listFiles()) {
  		/**
    	 * Get the file last modification date.
    	 */
    	final Date lCacheFileDate = new Date(lFile.lastModified());
    	
    	/**
    	 * If the last modification date is older than a week, then
    	 * we delete the file.
    	 */
    	if(lCacheFileDate.before(lOneWeekAgo)) {
    		lFile.delete();
    	}
  	}
  }
  
  private void writeInCache(InputStream aStreamToWrite) throws IOException {
    final File lFile = new File(mContext.getExternalCacheDir(), CacheFileName(mUrl));
    // FileOutputStream then truncates any existing file to start fresh.
    lFile.createNewFile();

    final FileOutputStream lStream = new FileOutputStream(lFile);
    
    final byte[] lData = new byte[2048];
    
    int lCount = 0;
    try {
      do {
      	// The first pass writes zero bytes since lCount starts at 0; later passes write each chunk
      	// before the next read, stopping when read returns 0 or -1.
      	lStream.write(lData, 0, lCount);
      	lCount = aStreamToWrite.read(lData);
      } while(lCount > 0);
    } catch (IOException e) {
      // A download cut short leaves no partial file for the cache to serve.
      lFile.delete();
      throw e;
    } finally {
      // Both streams are closed on success and failure alike, including the connection's input
      // stream.
      lStream.close();
      aStreamToWrite.close();
    }
  }
}
